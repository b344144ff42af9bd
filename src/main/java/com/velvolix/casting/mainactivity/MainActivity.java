/*
 * Runs the home screen: a two-page swipeable header with a sliding indicator bar, a bottom tab bar
 * that opens the other sections, and a "new message" badge (txt_newmsg). onCreate fires several
 * server requests (signature, optional login, version check, unread notices), and every response
 * except the signature one is routed through getResult, which branches on an int flag. Push
 * broadcasts reach setCostomMsg, which may store a notice in a local database through addNote and
 * set the badge and the application's HaSys flag. sqlInit runs before registerMessageReceiver in
 * onCreate, so noteDao and cursor exist before any push can reach addNote.
 */
package com.velvolix.casting.mainactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.BaseFragmentActicity;
import com.velvolix.casting.activity.PlayActivity;
import com.velvolix.casting.activity.UpdateUserInfoActivity;
import com.velvolix.casting.adapter.MyFragmentPagerAdapter;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.config.KBSpreferences;
import com.velvolix.casting.data.LoginData;
import com.velvolix.casting.data.MessageData;
import com.velvolix.casting.data.MsgData;
import com.velvolix.casting.data.OtherUserData;
import com.velvolix.casting.fragment.ButtonFragment;
import com.velvolix.casting.fragment.TestFragment;
import com.velvolix.casting.hotactivity.HotActivity;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.msgactivity.MsgActivity;
import com.velvolix.casting.myreceiver.GetPushDataService;
import com.velvolix.casting.setactivity.PersonActivity;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.L;
import com.velvolix.casting.util.Md5Cipher;
import com.velvolix.casting.util.UpdateManager;

import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;
import de.greenrobot.daoexample.Order;
import de.greenrobot.daoexample.OrderDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 */
public class MainActivity extends BaseFragmentActicity implements View.OnClickListener {
	/**
	 * Time of the last back press that showed the toast; starting at 0 makes the first press
	 * always count as a first press.
	 */
	private long exitTime = 0;// 点击返回键时间控制
	BaseApplication application;
	/**
	 * Static, so it is shared by every instance; onCreate clears it and onDestroy sets it, and
	 * getResult checks it before starting an update.
	 */
	private static boolean isDestroy = false;
	private static String version_name;
	private static String apkUrl = "";
	private String Action;
	private ViewPager mPager;//页卡内容
	private ArrayList<android.support.v4.app.Fragment> fragmentList;// Tab页面列表
	private TextView  view1,view2;// 页卡头标
	/**
	 * Index of the selected header page, written by onPageSelected and read by onPageScrolled to
	 * place the indicator; starts at 0 to match setCurrentItem(0).
	 */
	private int currIndex;// 当前页卡编号
	FrameLayout lay_cursor;
	ImageView vMain;
	TextView tab_main;
	/**
	 * Badge that several paths show; only onCreate and ActivityReceiver hide it.
	 */
	private TextView txt_newmsg;

	// 捕获两次按键，判断是否退出App
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: exitTime 0 and a press at 10000 ms gives a gap over 2000, so the toast
			// shows and exitTime becomes 10000; a second press at 11500 ms gives 1500, so the app
			// exits.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				// Finishes this screen, brings up the home launcher, then ends the app's own
				// process.
				finish();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			// Returning true consumes the back key so the default handling does not also finish
			// the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_main);
		isDestroy = false;
		application = (BaseApplication) getApplicationContext();
		KBSpreferences.initPreferences(this);
		//第一次调用Login接口
		if (application.getIsFirstLogin()) {
			if (KBConfig.getUserType() != null
					&& KBConfig.getUserType().length() != 0) {
				Login();// 调用登录接口
				application.setIsFirstLogin(false);
			}
		}
		//判断是否有新消息
		txt_newmsg = (TextView) findViewById(R.id.txt_newmsg);
		// Initial badge state comes from the application flags; later responses and broadcasts may
		// change it.
		if (application.isHasNew() || application.isHaSys()) {
			txt_newmsg.setVisibility(View.VISIBLE);
		}else{
			txt_newmsg.setVisibility(View.GONE);
		}
		
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		lay_cursor = (FrameLayout) findViewById(R.id.lay_cursor);
		// InitTextBar casts lay_cursor's params to LinearLayout.LayoutParams, so these params
		// (half the screen width, 1 dp high) must be set before it runs.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dm.widthPixels / 2, DensityUtil.dip2px(MainActivity.this, 1));//实例化布局  
			lay_cursor.setLayoutParams(params);  
		//页卡头标初始化
		view1 = (TextView) findViewById(R.id.tv_guid1);
		view2 = (TextView) findViewById(R.id.tv_guid2);
		// Each header tab carries the page index it jumps to, matching the order of fragmentList.
		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));
        InitTextBar();
        InitViewPager();
        
        // 设置TAB标签图片与文字
		LinearLayout layoutMain = (LinearLayout) findViewById(R.id.menu_main);
		LinearLayout layoutHot = (LinearLayout) findViewById(R.id.menu_hot);
		LinearLayout layoutPlay = (LinearLayout) findViewById(R.id.menu_play);
		LinearLayout layoutMsg = (LinearLayout) findViewById(R.id.menu_msg);
		LinearLayout layoutPerson = (LinearLayout) findViewById(R.id.menu_person);
		vMain = (ImageView) findViewById(R.id.menu_main_img);
		tab_main = (TextView) findViewById(R.id.tab_main);

		// 设置进入首页时点亮首页按钮
		vMain.setImageResource(R.drawable.tab_icon_home_selected);
		tab_main.setTextColor(getResources().getColor(R.color.C4)); 

		// 设置监听事件
		layoutMain.setOnClickListener(this);
		layoutHot.setOnClickListener(this);
		layoutPlay.setOnClickListener(this);
		layoutPerson.setOnClickListener(this);
		layoutMsg.setOnClickListener(this);
		// 3600*24*60 evaluates to 5184000 and is sent as text.
		String Expired = 3600*24*60+"";
		String BucketName = "casting";
		getCalSignature(Expired,BucketName);
		// Must run before registerMessageReceiver, because a received push ends in addNote, which
		// uses noteDao and cursor.
		sqlInit();
		registerMessageReceiver();//注册接收广播事件
		// Concatenating "" makes a null version name the text "null" rather than a null parameter.
		RemoteUpdate(DensityUtil.getAppVersionName(MainActivity.this)+"");
		//启动服务接收极光推送的消息
		Intent msgIntent = new Intent(MainActivity.this,GetPushDataService.class);
		startService(msgIntent);
		//获取是否有新的消息提示
		GetUnreadNotice();
	};
	
	//**************************************【接收广播】**************************************
	//广播接收器
			private MessageReceiver mMessageReceiver;//接收极光推送消息
			private ActivityReceiver acReceiver;//接收自定义广播
			/**
			 * Must equal the action of the broadcasts the push handling sends.
			 */
			private final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION"; 
			private final String KEY_MESSAGE = "message";
			//注册广播
			private void registerMessageReceiver() {
				mMessageReceiver = new MessageReceiver();
				IntentFilter filter = new IntentFilter();
				// A higher priority makes this receiver run earlier among receivers of an ordered
				// broadcast.
				filter.setPriority(1000);   //设置广播的优先级别
				filter.addAction(MESSAGE_RECEIVED_ACTION);//注册的事件需要是Action
				// Passing a permission restricts delivery to senders that hold the app's message
				// permission.
				registerReceiver(mMessageReceiver, filter, com.velvolix.casting.Manifest.permission.JPUSH_MESSAGE, null);//进行注册
				
				acReceiver = new ActivityReceiver();
				IntentFilter filter2 = new IntentFilter();
				filter2.addAction("com.traffic.receiver.PUSHDATARECEIVER");//注册的事件需要是Action
				registerReceiver(acReceiver, filter2);
			} 
			
		
			@Override
			protected void onDestroy() {
				// Set before anything else so a response arriving afterwards skips the update step
				// in getResult.
				isDestroy = true;
				super.onDestroy();
				// mMessageReceiver is always registered in onCreate, so it is unregistered without
				// a null check; acReceiver is checked.
				unregisterReceiver(mMessageReceiver);
				// 切换到其它页面时改变底部按钮样式
				vMain.setImageResource(R.drawable.tab_icon_home_normal);
				tab_main.setTextColor(0xff929292);
				if(acReceiver!=null)
					unregisterReceiver(acReceiver);
			}
			
			
			@Override
			protected void onResume() {
				super.onResume();		
			}
			
			
			@Override
			protected void onPause() {
				super.onPause();
			}
			
			public void InitTextBar() {
				Display display = getWindow().getWindowManager()
						.getDefaultDisplay();
				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);
				// Half the width because the header holds two tabs, so the indicator spans one
				// tab.
				int tabLineLength = metrics.widthPixels / 2; // 获取分辨率宽度
		        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lay_cursor
						.getLayoutParams();
				lp.width = tabLineLength;
				lay_cursor.setLayoutParams(lp);
			}
			public void InitViewPager() {
				mPager = (ViewPager) findViewById(R.id.viewpager);
				fragmentList = new ArrayList<android.support.v4.app.Fragment>();
				// Page 0 is ButtonFragment and page 1 is TestFragment; txListener indices 0 and 1
				// refer to these positions.
				Fragment btFragment = new ButtonFragment();
				Fragment secondFragment = new TestFragment();
				fragmentList.add(btFragment);
				fragmentList.add(secondFragment);
				// 给ViewPager设置适配器
				mPager.setAdapter(new MyFragmentPagerAdapter(
						getSupportFragmentManager(), fragmentList));
				mPager.setCurrentItem(0);// 设置当前显示标签页为第一页
				mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
			}
			
			/**
			 * 页卡切换监听
			 */
			public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

				/**
				 * arg0 is the leftmost visible page and arg1 the fraction scrolled past it. With
				 * the bar 540 px wide: currIndex 0, arg0 0, arg1 0.5 gives leftMargin 270; moving
				 * back, currIndex 1, arg0 0, arg1 0.25 gives 540 − 0.75·540 = 135.
				 */
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					// 滑动时移动页卡下方的指示条
                    LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) lay_cursor.getLayoutParams();
					
					if (currIndex == arg0) { // 页卡1 -> 页卡2 偏移量
						ll.leftMargin = (int) (currIndex * (lay_cursor.getWidth()) + arg1
								* (lay_cursor.getWidth()));
					} else if (currIndex > arg0) { // 页卡2 -> 页卡1 偏移量
						ll.leftMargin = (int) (currIndex * (lay_cursor.getWidth()) - (1 - arg1)
								* (lay_cursor.getWidth()));
					}
					
					lay_cursor.setLayoutParams(ll);
				}
				public void onPageSelected(int arg0) {
					// Updating here changes which branch onPageScrolled takes for the next drag.
					currIndex = arg0;
				}

				public void onPageScrollStateChanged(int arg0) {
										
				}

			}
			
			/**
			 * 标题栏点击监听
			 */
			public class txListener implements View.OnClickListener {
				private int index = 0;
				public txListener(int i) {
					index = i;
				}
				public void onClick(View v) {
					mPager.setCurrentItem(index);//跳转到指定页面
                    
				}
			};
		
			/**
			 * The home tab (menu_main) falls to default and does nothing; hot, message and person
			 * finish this screen after starting theirs, while play leaves it on the back stack.
			 */
			public void onClick(View v) {
				int id = v.getId();
				Intent intent = new Intent();

				switch (id) {
				case R.id.menu_hot: {
					intent.setClass(MainActivity.this, HotActivity.class);
					startActivity(intent);
					finish();
					break;
				}
				case R.id.menu_play: {
					intent.setClass(MainActivity.this, PlayActivity.class);
					startActivity(intent);
					break;
				}
				case R.id.menu_msg: {
					intent.setClass(MainActivity.this, MsgActivity.class);
					startActivity(intent);
					finish();
					break;
				}
				case R.id.menu_person: {
					intent.setClass(MainActivity.this, PersonActivity.class);
					startActivity(intent);
					finish();
					break;
				}
				default:
					break;
				}
			}
			
			//**************************************服务器交互**************************************
			//0 表示成功 -1 表示失败
			private int backRet = 0;
			private String backStr = "";
			private final String TAG = "CastingInterface";
			//获取签名信息
			private final String CALSIGNATURE = "CalSignature";
			/**
			 * Success with Result "0" parses the nested Info string, stores its Signature in
			 * backStr and on the application via setqCloudSign; Result "-1" keeps Info as backStr;
			 * a transport failure sets backRet to 1. The method returns whatever backRet holds
			 * when post_http returns.
			 */
			public int getCalSignature(String Expired,String BucketName){
				RequestParams params = new RequestParams();
				params.add("Expired", Expired);
				params.add("BucketName", BucketName);
				Log.v(TAG, "params = "+params);
				HttpUtil.post_http(application,CALSIGNATURE, params, new AsyncHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								backRet = 1;
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								try {
									JSONObject jsonObject = new JSONObject(new String(responseBody));
									if(jsonObject.getString("Result").equals("0")){
										JSONObject jsonObject_info = new JSONObject(jsonObject.getString("Info"));
										backStr = jsonObject_info.getString("Signature");
										backRet = 0;
										Log.v("restRa","ret = "+backRet);
										application.setqCloudSign(backStr);
									}else if(jsonObject.getString("Result").equals("-1")){
										backRet = -1;
										backStr = jsonObject.getString("Info");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						});
						return backRet;
			}
			
			/**
			 * 登录
			 */
			private void Login() {
				// The stored password is passed through Md5Cipher.encrypt together with the tick,
				// so the Password value changes with the send time; the tick itself is sent too.
				final String tick = String.valueOf(System.currentTimeMillis());
				RequestParams params = new RequestParams();
				params.put("UserName", KBConfig.getUserId() + "");
				String pwd = KBConfig.getUserPsw();
				params.put("Tick", tick);
				params.put(
						"Password",
						Md5Cipher.encrypt(pwd + tick));
				params.put("LoginType", KBConfig.getUserType() + "");
				HttpUtil.post_http(application,"Login", params, new AsyncHttpResponseHandler() {
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								getResult(new String(responseBody), 0);
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
							}

						});
			}
			
			/**
			 * Dispatches by flag: 0 login, 1 version check, 12 message counts, 30 unread notices.
			 * Every branch reads "Result", and "Info" is itself a JSON string parsed a second
			 * time; a missing key throws JSONException, which is printed and ends processing.
			 */
			private void getResult(String result, int flag) {
				UpdateManager mUpdateManager = new UpdateManager(MainActivity.this);
				try {
					
					JSONObject jsonObject = new JSONObject(result);
					if (flag == 0) {
						if (jsonObject.getString("Result").equals("0")) {
							Gson gson = new Gson();
							LoginData data = gson.fromJson(
									jsonObject.getString("Info"), LoginData.class);
							// If name, sex, address or birthday is null or empty, the profile edit
							// screen opens with the known fields, and the session values below are
							// not stored on the application.
							if (data.getUserName() == null || data.getSex() == null || data.getAddress() == null || 
									data.getBirthday() == null||(data.getUserName()).length()==0||(data.getSex()).length()==0
									||(data.getAddress()).length()==0||(data.getBirthday()).length()==0) {
					        	// 进行修改个人信息的操作
					        	Intent i = new Intent();
					        	OtherUserData userData = new OtherUserData();
					        	userData.setCity(data.getAddress());
					        	userData.setGender(data.getSex());
					        	userData.setNickName(data.getUserName());
					        	userData.setPhoto(data.getPhoto());
					        	userData.setUserId(KBConfig.getUserId());
					        	userData.setPwd(KBConfig.getUserPsw());
					        	// Login type is sent to the edit screen as "0" whatever KBConfig
					        	// holds.
					        	userData.setLoginType("0");
					        	i.putExtra("UserData", userData);
					        	i.setClass(MainActivity.this, UpdateUserInfoActivity.class);
					        	startActivity(i);
					        }else{
					        	application.setApiKey(data.getApiKey());
								application.setMyToken(data.getSecretkey());
								application.setUserID(data.getUserID());
								application.setLoginData(data);
								application.setPhoto(data.getPhoto());
								application.setUserName(data.getUserName());
								application.setIsCertification(data.getIsCertification());
								application.setQqVideoUrl(data.getQqID());
								application.setSex(data.getSex());
								//启动服务接收极光推送的消息(登陆完成后)
								Intent msgIntent = new Intent(MainActivity.this,GetPushDataService.class);
								startService(msgIntent);
					        }
						}
					// 检查版本更新
					} else if (flag == 1) {
						if (jsonObject.getString("Result").equals("0")) {
							JSONObject jsonObject2 = new JSONObject(jsonObject.getString("Info"));
							String IsNeedUpdate = jsonObject2.getString("IsNeedUpdate");
							// "1" leaves nothing to do; "2" and "3" both pass UpdateUrl to
							// UpdateManager and start its check, skipped once onDestroy has run.
							if(IsNeedUpdate.equals("1")){
								
							}else if(IsNeedUpdate.equals("2")){
								if(!isDestroy){
									apkUrl = jsonObject2.getString("UpdateUrl");
									mUpdateManager.setUpdatepath(apkUrl);
									mUpdateManager.checkUpdateInfo();
								}
							}else if(IsNeedUpdate.equals("3")){
								if(!isDestroy){
									apkUrl = jsonObject2.getString("UpdateUrl");
									mUpdateManager.setUpdatepath(apkUrl);
									mUpdateManager.checkUpdateInfo();
								}
							}
						}
						// Logged for every version-check response whatever its Result.
						L.v("Message = " + jsonObject.getString("Message"));
					//查询是否有新的消息更新
					}else if(flag == 12){
						// Each count that passes its check shows the badge; this branch never
						// hides it.
						if (jsonObject.getString("Result").equals("0")) {
							JSONObject jsonObject2 = new JSONObject(jsonObject.getString("Info"));
							if(jsonObject2.getString("PraiseCount") != null && jsonObject2.getString("PraiseCount").length() > 0){
								txt_newmsg.setVisibility(View.VISIBLE);
							}
							if(jsonObject2.getString("CommentCount") != null && jsonObject2.getString("PraiseCount").length() > 0){
								txt_newmsg.setVisibility(View.VISIBLE);
							}
							if(jsonObject2.getString("UserCount") != null && jsonObject2.getString("PraiseCount").length() > 0){
								txt_newmsg.setVisibility(View.VISIBLE);
							}
						}
					//检查是否有未读消息
					}else if(flag == 30){
						if (jsonObject.getString("Result").equals("0")) {
							L.v("***************************************");
							L.v("Info = " + jsonObject.getString("Info"));
							L.v("***************************************");
							// Info is a JSON array of notices: non-empty shows the badge and sets
							// HaSys; empty clears HaSys but leaves the badge as it was.
							JSONArray jsonObjs = new JSONArray(jsonObject.getString("Info"));
							if(jsonObjs.length()>0){
								txt_newmsg.setVisibility(View.VISIBLE);
								application.setHaSys(true);
							}else{
								application.setHaSys(false);
							}
						}
					}

				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
			
			
			//**************************************【数据处理】**************************************
			// for receive customer msg from jpush server
			private void setCostomMsg(String msg) {
				Log.v("LoginDialog", "" + msg);
				MsgData msgdata = null;
				try {
					JSONObject jsonObject = new JSONObject(msg);
					if (jsonObject.getString("MsgType").equals("1")) {
						String info = jsonObject.getString("Info");
						JSONArray jsonObjs = new JSONArray(info);
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata;
							jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							msgdata = gson.fromJson(jsondata, MsgData.class);
						}
					} else {
						String info = jsonObject.getString("Info");
						JSONArray jsonObjs = new JSONArray(info);
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata;
							jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							msgdata = gson.fromJson(jsondata, MsgData.class);
							//如果有消息返回则开启提示按钮
							if(msgdata.getActionType().equals("1")){
								txt_newmsg.setVisibility(View.VISIBLE);
								return;
							}
						}
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
					Log.v("resTra", ex.toString());
				}

				if (msgdata != null && msgdata.getActionType().equals("1")) {
					// Timestamps are month-day hour:minute text, which is also what sqlInit's
					// cursor sorts on.
					SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");    
				     Date curDate = new Date(System.currentTimeMillis());//获取当前时间     
				     String str = formatter.format(curDate); 
					MessageData data = new MessageData();
					if (msgdata != null) {
						data.setData(msgdata.getMsgTitle());
						data.setMsgID(msgdata.getID());
						data.setTitle("系统通知");
						data.setTime(str);
						addNote(data);
					}
				}
			}
			
			/**
		     * 自定义数据库存储
		     */
		    private SQLiteDatabase db;
		    private DaoMaster daoMaster;
		    private DaoSession daoSession;
		    private OrderDao noteDao;
		    private Cursor cursor;//系统消息数据库接口

		    private void sqlInit() {
		        // Opens the "message-db" database; greenDAO's DevOpenHelper drops and recreates
		        // its tables when the schema version changes.
		        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "message-db", null);
		        db = helper.getWritableDatabase();
		        // 注意：该数据库连接属于 DaoMaster，所以多个 Session 指的是相同的数据库连接。
		        daoMaster = new DaoMaster(db);
		        daoSession = daoMaster.newSession();
		        noteDao = daoSession.getOrderDao();
		        String textColumn = OrderDao.Properties.Time.columnName;
		        // Sorts by the Time text column with localized collation, ascending; the cursor
		        // stays open in a field and is refreshed in addNote.
		        String orderBy = textColumn + " COLLATE LOCALIZED ASC";
		        cursor = db.query(noteDao.getTablename(), noteDao.getAllColumns(), null, null, null, null, orderBy);
		    }

		    private long addNote(MessageData data) {
		        // A null id lets the database assign the key, which greenDAO writes back so getId
		        // returns it after insert.
		        Order note = new Order(null, data.getTime(), data.getTitle(), data.getData(),data.getMsgID());
		        noteDao.insert(note);
		        // Setting HaSys too keeps the badge visible when ActivityReceiver runs next.
		        txt_newmsg.setVisibility(View.VISIBLE);
		        application.setHaSys(true);
		        cursor.requery();
		        return note.getId();
		    }
		    
		    
		    /**
			 * 软件更新模块
			 */
			private boolean get_app_result = false;
			/**
			 * Sends the current version with Client "1"; the reply goes to getResult with flag 1,
			 * and failures are ignored.
			 */
			private void RemoteUpdate(String Version){
				L.v("Version ======== "+Version);
				RequestParams params = new RequestParams();
				params.put("Version",Version+ "");
				params.put("Client","1");
				HttpUtil.post_http(application,"RemoteUpdate", params, new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						L.v("rec = " + new String(responseBody));
						getResult(new String(responseBody), 1);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

				});
			}
			
			/**
			 * 查询是否有新的消息
			 */
			private void GetUnreadNotice(){
				// Sends no parameters; the reply goes to getResult with flag 30.
				RequestParams params = new RequestParams();
				HttpUtil.post_http(application,"GetUnreadNotice", params, new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						L.v("rec = " + new String(responseBody));
						getResult(new String(responseBody), 30);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

				});
			}
			
			// 接收极光信息广播
			private class MessageReceiver extends BroadcastReceiver {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
						String messge = intent.getStringExtra(KEY_MESSAGE);
						StringBuilder showMsg = new StringBuilder();
						// Appending a null extra yields the text "null", which passes the length
						// check and then fails JSON parsing inside setCostomMsg, where it is
						// caught.
						showMsg.append(messge);
						if (showMsg.toString() !=null && showMsg.toString().length() != 0) {
							setCostomMsg(showMsg.toString());
							Log.v("LoginDialog", "" + showMsg.toString());
						}
					}
				}
			}
			
			// 自定义的广播
			private class ActivityReceiver extends BroadcastReceiver {
				@Override
				public void onReceive(Context context, Intent intent) {
					// HasNew shows the badge; the badge is hidden only when neither flag is set,
					// and with only HaSys set it is left unchanged.
					if(application.isHasNew()){
						txt_newmsg.setVisibility(View.VISIBLE);
					}else if(!application.isHaSys()){
						txt_newmsg.setVisibility(View.GONE);
					}
				}
			}
}
