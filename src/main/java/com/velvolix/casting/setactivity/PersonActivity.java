/*
 * Shows the user's profile tab. onCreate first fills the header from the name and photo already
 * held in BaseApplication. Each onResume then requests GetUserInfo; getResult parses the reply,
 * copies the profile into BaseApplication and passes the UserInfoData to the handler, which fills
 * the header, the sex and verified icons, the description line and three counters. onClick handles
 * the bottom tab bar and the profile rows, and sends users with getIsFirstLogin set to
 * Login_Dialog. Two receivers registered in onCreate and released in onDestroy drive the
 * new-message badge; pushed system notices go through setCostomMsg into the greenDAO table opened
 * by sqlInit.
 */
package com.velvolix.casting.setactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.PlayActivity;
import com.velvolix.casting.data.MessageData;
import com.velvolix.casting.data.MsgData;
import com.velvolix.casting.data.UserInfoData;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.hotactivity.HotActivity;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.msgactivity.MsgActivity;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.L;
import com.velvolix.casting.view.RoundImageView;

import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;
import de.greenrobot.daoexample.Order;
import de.greenrobot.daoexample.OrderDao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的首页
 * 
 */
public class PersonActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The only what code handled by handler; getResult sends it with the UserInfoData as msg.obj.
	 */
	private final int UPDATE_USER_DATA = 0;
	/**
	 * Image options built once in onCreate and reused for both head-image loads, so an empty URI
	 * or a failed load shows the default head drawable.
	 */
	private DisplayImageOptions options;

	private TextView txt_name;
	private TextView txt_userdata;
	LinearLayout layout_me;

	private ImageView image_sex;
	private ImageView image_v;
	private RoundImageView image_head;
	private TextView txt_video_count;
	private TextView txt_focus_count;
	private TextView txt_friend_count;

	/**
	 * Written into the "Type_List" extra when opening UserMainActivity; the show, focus and fans
	 * rows set 1, 2 and 3, and the user row also sends 1.
	 */
	private int type_list = 1;// 1：作品列表2：关注列表3：粉丝列表

	private LinearLayout layout_show;
	private LinearLayout layout_focus;
	private LinearLayout layout_fans;

	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private OrderDao noteDao;
	private Cursor cursorDB;
	private SQLiteDatabase db;
	private BaseApplication application;
	private String Action;

	/**
	 * Created during activity construction, so it runs on the main thread's looper; getResult
	 * routes profile data through it so the views are filled on that thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case UPDATE_USER_DATA:
				UserInfoData data = (UserInfoData) msg.obj;
				// A radius of 100 makes the head image round, as in onCreate.
				image_head.setRectAdius(100);
				if (data.getPhoto() != null
						&& data.getPhoto().length() != 0) {
					ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL + data.getPhoto(), image_head, options);
				} else {
					image_head.setImageResource(R.drawable.default_image_head);
				}

				// A null flag is not equal to "0", so in that case the verified icon stays
				// visible.
				if ("0".equals(data.getIsCertification())) {
					image_v.setVisibility(View.GONE);
				} else {
					image_v.setVisibility(View.VISIBLE);
				}

				if (data.getUserName() != null
						&& data.getUserName().length() != 0) {
					txt_name.setText("" + data.getUserName());
				} else {
					txt_name.setText("");
				}

				// Null or empty sex hides the icon. Otherwise "1" selects the woman icon and any
				// other value selects the man icon.
				if (data.getSex() != null && data.getSex().length() != 0) {
					if (data.getSex().equals("1"))// 女
					{
						image_sex
								.setImageResource(R.drawable.my_icon_sex_woman);
					} else {
						image_sex
								.setImageResource(R.drawable.my_icon_sex_man);
					}
				} else {
					image_sex.setVisibility(View.GONE);
				}

				// txt_userdata changes only when the certification flag is non-empty; otherwise it
				// keeps its previous text.
				if (data.getIsCertification() != null
						&& data.getIsCertification().length() != 0) {
					// 是否认证（0-否）
					if (data.getIsCertification().equals("0")) {
						// ""+null becomes the text "null", which fails to parse in
						// getConstellation, so a missing birthday gives an empty sign.
						String constellation = getConstellation(""
								+ data.getBirthday());
						txt_userdata.setText(data.getAddress() + " "
								+ constellation);
					} else if (data.getMagnumOpus() != null
							&& data.getMagnumOpus().length() != 0) {
						String cerdata = "";
						if (data.getCertificationInstructions() != null
								&& data.getCertificationInstructions().length() != 0) {
							cerdata = data.getCertificationInstructions() + ",";
						}

						txt_userdata.setText(cerdata + "代表作品《"
								+ data.getMagnumOpus() + "》");
					} else {
						String constellation = getConstellation(""
								+ data.getBirthday());
						txt_userdata.setText(data.getAddress() + " "
								+ constellation);
					}
				}

				// The three counters arrive as strings; null or empty shows "0".
				if (data.getVideoCount() != null
						&& data.getVideoCount().length() != 0) {
					txt_video_count.setText("" + data.getVideoCount());
				} else {
					txt_video_count.setText("0");
				}

				if (data.getFocusCount() != null
						&& data.getFocusCount().length() != 0) {
					txt_focus_count.setText("" + data.getFocusCount());
				} else {
					txt_focus_count.setText("0");
				}

				if (data.getFriendCount() != null
						&& data.getFriendCount().length() != 0) {
					txt_friend_count.setText("" + data.getFriendCount());
				} else {
					txt_friend_count.setText("0");
				}
				break;
			}
		};

	};

	private ImageView vPerSon;
	private TextView tab_person;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_person);
		application = (BaseApplication) getApplicationContext();
		// Placeholder, empty-URI and failure images are all the default head, cached in memory and
		// on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_image_head) // 默认图片
				.showImageForEmptyUri(R.drawable.default_image_head) // url爲空時的圖片
				.showImageOnFail(R.drawable.default_image_head) // 加载図片出现问题时的图片
				.cacheInMemory(true) // 缓存到内存
				.cacheOnDisc(true)// 缓存到sdcard
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();

		LinearLayout layoutMain = (LinearLayout) findViewById(R.id.menu_main);
		LinearLayout layoutHot = (LinearLayout) findViewById(R.id.menu_hot);
		LinearLayout layoutPlay = (LinearLayout) findViewById(R.id.menu_play);
		LinearLayout layoutMsg = (LinearLayout) findViewById(R.id.menu_msg);
		LinearLayout layoutPerson = (LinearLayout) findViewById(R.id.menu_person);
		vPerSon = (ImageView) findViewById(R.id.menu_person_img);

		tab_person = (TextView) findViewById(R.id.tab_person);

		// Marks the person tab as the selected one in the shared bottom bar.
		vPerSon.setImageResource(R.drawable.tab_icon_my_selected);
		tab_person.setTextColor(getResources().getColor(R.color.C4));
		image_v = (ImageView) findViewById(R.id.image_v);
		txt_newmsg = (TextView) findViewById(R.id.txt_newmsg);

		// The badge shows if there is either a new private message or a system notice pending.
		if (application.isHasNew() || application.isHaSys()) {
			txt_newmsg.setVisibility(View.VISIBLE);
		} else {
			txt_newmsg.setVisibility(View.GONE);
		}
		layoutMain.setOnClickListener(this);
		layoutHot.setOnClickListener(this);
		layoutPlay.setOnClickListener(this);
		layoutPerson.setOnClickListener(this);
		layoutMsg.setOnClickListener(this);

		RelativeLayout joined_play = (RelativeLayout) findViewById(R.id.joined_play);// 我参与的Play
		RelativeLayout liked_play = (RelativeLayout) findViewById(R.id.liked_play);// 我具有的Play
		RelativeLayout draft_box = (RelativeLayout) findViewById(R.id.draft_box);// 草稿箱
		RelativeLayout setting = (RelativeLayout) findViewById(R.id.setting);// 设置
		RelativeLayout relayout_user = (RelativeLayout) findViewById(R.id.relayout_user);// 个人信息
		layout_me = (LinearLayout) findViewById(R.id.layout_me);
		layout_show = (LinearLayout) findViewById(R.id.layout_show);
		layout_focus = (LinearLayout) findViewById(R.id.layout_focus);
		layout_fans = (LinearLayout) findViewById(R.id.layout_fans);
		layout_show.setOnClickListener(this);
		layout_focus.setOnClickListener(this);
		layout_fans.setOnClickListener(this);
		layout_me.setOnClickListener(this);
		setting.setOnClickListener(this);
		draft_box.setOnClickListener(this);
		liked_play.setOnClickListener(this);
		joined_play.setOnClickListener(this);
		relayout_user.setOnClickListener(this);

		image_head = (RoundImageView) findViewById(R.id.image_head);
		txt_name = (TextView) findViewById(R.id.txt_name);
		image_sex = (ImageView) findViewById(R.id.image_sex);

		txt_userdata = (TextView) findViewById(R.id.txt_userdata);
		txt_video_count = (TextView) findViewById(R.id.txt_video_count);
		txt_focus_count = (TextView) findViewById(R.id.txt_focus_count);
		txt_friend_count = (TextView) findViewById(R.id.txt_friend_count);

		// Paints the cached profile right away so the header is not blank before the GetUserInfo
		// reply arrives.
		image_head.setRectAdius(100);
		if (application.getPhoto() != null
				&& application.getPhoto().length() != 0) {
			ImageLoader.getInstance().displayImage(
					DensityUtil.IMAGE_URL + application.getPhoto(), image_head,
					options);
		} else {
			image_head.setImageResource(R.drawable.default_image_head);
		}

		if (application.getUserName() != null
				&& application.getUserName().length() != 0) {
			txt_name.setText("" + application.getUserName());
		} else {
			txt_name.setText("");
		}
		// sqlInit must run before registerMessageReceiver, because a received notice reaches
		// addNote, which uses noteDao and cursorDB.
		sqlInit();
		registerMessageReceiver();
	}

	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long exitTime = 0;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Two back presses within 2000 ms exit. For example, a press at t shows the toast and
			// stores t; a press at t+1500 gives 1500 ≤ 2000, so the app finishes, launches the
			// home screen and kills its own process. A press at t+2500 shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			// Back is always consumed here, so the default back handling never runs on this
			// screen.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored whenever CommonUtils.isFastClick() returns true.
		if (!CommonUtils.isFastClick()) {
			int id = v.getId();
			Intent intent = new Intent();
			switch (id) {
			case R.id.relayout_user:
				// Each gated row opens Login_Dialog while getIsFirstLogin is true, and the target
				// screen otherwise.
				if (application.getIsFirstLogin()) {
					intent.setClass(PersonActivity.this, Login_Dialog.class);
				} else {
					type_list = 1;
					intent.putExtra("Type_List", type_list);
					intent.setClass(PersonActivity.this, UserMainActivity.class);
				}
				startActivity(intent);
				break;
			case R.id.layout_show:
				if (application.getIsFirstLogin()) {
					intent.setClass(PersonActivity.this, Login_Dialog.class);
				} else {
					type_list = 1;
					intent.putExtra("Type_List", type_list);
					intent.setClass(PersonActivity.this, UserMainActivity.class);
				}
				startActivity(intent);
				break;

			case R.id.layout_focus:
				if (application.getIsFirstLogin()) {
					intent.setClass(PersonActivity.this, Login_Dialog.class);
				} else {
					type_list = 2;
					intent.putExtra("Type_List", type_list);
					intent.setClass(PersonActivity.this, UserMainActivity.class);
				}
				startActivity(intent);
				break;

			case R.id.layout_fans:
				if (application.getIsFirstLogin()) {
					intent.setClass(PersonActivity.this, Login_Dialog.class);
				} else {
					type_list = 3;
					intent.putExtra("Type_List", type_list);
					intent.setClass(PersonActivity.this, UserMainActivity.class);
				}
				startActivity(intent);
				break;

			case R.id.joined_play:// 我参与的Play
				if (application.getIsFirstLogin()) {
					intent.setClass(PersonActivity.this, Login_Dialog.class);
				} else {
					intent.setClass(PersonActivity.this,
							JoinedPlayActivity.class);
				}
				startActivity(intent);
				break;
			case R.id.liked_play:
				if (application.getIsFirstLogin()) {
					intent.setClass(PersonActivity.this, Login_Dialog.class);
				} else {
					intent.setClass(PersonActivity.this,
							LikedPlayActivity.class);
				}
				// These extras are added whichever class was chosen, including Login_Dialog.
				intent.putExtra("Action", "na");
				intent.putExtra("titlename", true);
				startActivity(intent);
				break;
			// The draft box reuses LikedPlayActivity with titlename false and has no login check.
			case R.id.draft_box:
				intent.setClass(PersonActivity.this, LikedPlayActivity.class);
				intent.putExtra("Action", "na");
				intent.putExtra("titlename", false);
				startActivity(intent);
				break;
			case R.id.setting:
				intent.setClass(PersonActivity.this, SettingActivity.class);
				startActivity(intent);
				break;

			// Main, hot and message tabs finish this activity after starting the target; the play
			// tab does not, so back returns here. menu_person has a listener but no case, so
			// tapping it does nothing.
			case R.id.menu_main:
				intent.setClass(PersonActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.menu_hot:
				intent.setClass(PersonActivity.this, HotActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.menu_play:
				intent.setClass(PersonActivity.this, PlayActivity.class);
				startActivity(intent);
				break;
			case R.id.menu_msg:
				intent.setClass(PersonActivity.this, MsgActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	}

	@Override
	protected void onRestart() {
		L.v("onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		L.v("onResume");
		super.onResume();
		// The request is only posted here; its reply is handled later in getResult, after the
		// logged-out placeholders below may already be applied.
		GetUserInfo();
		if (application.getIsFirstLogin()) {
			txt_name.setText("未登录");
			txt_userdata.setText("登录Casting查看你的精彩空间");
			image_head.setImageResource(R.drawable.default_image_head);
			txt_video_count.setText("0");
			txt_focus_count.setText("0");
			txt_friend_count.setText("0");
			image_v.setVisibility(View.GONE);
			// Hides the layout_me row while logged out.
			layout_me.setVisibility(View.GONE);
		}else{
			layout_me.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mMessageReceiver is always set in onCreate, so it needs no null check, unlike
		// acReceiver.
		unregisterReceiver(mMessageReceiver);

		// Resets the person tab icon and label colour on destroy.
		vPerSon.setImageResource(R.drawable.tab_icon_home_normal);
		tab_person.setTextColor(0xff929292);
		if (acReceiver != null)
			unregisterReceiver(acReceiver);
	}

	/**
	 * 获取用户信息
	 */

	public void GetUserInfo() {
		RequestParams params = new RequestParams();
		// ""+ turns a null user ID into the text "null" rather than throwing.
		params.put("ID", "" + application.getUserID());
		HttpUtil.post_http(application, "GetUserInfo", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statueCode, Header[] header,
							byte[] bytes, Throwable throwable) {

					}

					@Override
					public void onSuccess(int statueCode, Header[] header,
							byte[] bytes) {

						L.v("rec = " + new String(bytes));
						// flag 0 is passed, but getResult does not read flag.
						getResult(new String(bytes), 0);

					}
				});
	}

	/**
	 * 解析返回数据
	 * 
	 * @param result
	 * @param flag
	 */

	public void getResult(String result, int flag) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			// "0" is success, "-1" clears the stored session, and any other result only logs
			// Message. A missing key throws JSONException, which is caught below.
			if (jsonObject.getString("Result").equals("0")) {
				String Info = jsonObject.getString("Info");
				// An empty Info returns before the Message log line.
				if (Info == null || Info.length() == 0) {
					return;
				}
				Gson gson = new Gson();
				UserInfoData data = gson.fromJson(
						jsonObject.getString("Info"), UserInfoData.class);
				
				// 1是女 0为其他
				application.setPhoto(data.getPhoto());
				application.setIsCertification(data.getIsCertification());
				application.setUserName(data.getUserName());
				application.setSex(data.getSex());
				application.setQqVideoUrl(data.getQqVideoUrl());
				application.setVisibility(data.getVisibility());

				Message msg = handler.obtainMessage();
				msg.what = UPDATE_USER_DATA;
				msg.obj = data;
				handler.sendMessage(msg);
			} else if (jsonObject.getString("Result").equals("-1")) {

				// Result "-1" clears the user ID, token, photo and login data, then shows the
				// logged-out placeholders directly.
				application.setUserID("");
				application.setMyToken("");
				application.setPhoto("");
				application.setLoginData(null);

				txt_name.setText("未登录");
				txt_userdata.setText("登录Casting查看你的精彩空间");
				image_head.setImageResource(R.drawable.default_image_head);
				txt_video_count.setText("0");
				txt_focus_count.setText("0");
				txt_friend_count.setText("0");
			}
			L.v("Message = " + jsonObject.getString("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// for receive customer msg from jpush server
	private MessageReceiver mMessageReceiver;
	/**
	 * Broadcast action matched in MessageReceiver; KEY_MESSAGE names the extra that holds the JSON
	 * text.
	 */
	private final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	private final String KEY_MESSAGE = "message";

	private void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The first receiver only accepts broadcasts from senders holding the JPUSH_MESSAGE
		// permission. The second receiver, for the badge refresh action, has no permission
		// requirement.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter, com.velvolix.casting.Manifest.permission.JPUSH_MESSAGE, null);
		acReceiver = new ActivityReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.traffic.receiver.PUSHDATARECEIVER");
		registerReceiver(acReceiver, filter2);
	}

	private void setCostomMsg(String msg) {
		Log.v("LoginDialog", "" + msg);
		MsgData msgdata = null;
		try {
			JSONObject jsonObject = new JSONObject(msg);
			// Only MsgType "1" is handled. Info is itself a JSON array in string form, and each
			// element is mapped to MsgData, so msgdata ends up holding the last element. An empty
			// array leaves it null.
			if (jsonObject.getString("MsgType").equals("1")) {
				String info = jsonObject.getString("Info");

				JSONArray jsonObjs = new JSONArray(info);
				for (int i = 0; i < jsonObjs.length(); i++) {
					String jsondata = jsonObjs.getString(i);
					Gson gson = new Gson();
					msgdata = gson.fromJson(jsondata, MsgData.class);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.v("resTra", e.toString());
		}

		// The pattern has no year. For example, 5 March at 14:07 gives "03-05 14:07".
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		MessageData data = new MessageData();

		// When no notice was parsed, including on a JSON error, nothing is shown or stored.
		if (msgdata != null) {
			txt_newmsg.setVisibility(View.VISIBLE);
			application.setHaSys(true);
			data.setData(msgdata.getMsgTitle());
			data.setMsgID(msgdata.getID());
			data.setTitle("系统通知");
			data.setTime(str);
			// The badge and the HaSys flag are set even when the notice has no ID; only the
			// database insert needs the ID.
			if (msgdata.getID() != null) {
				addNote(data);
			}
		}
	}

	private void sqlInit() {
		// Opens or creates the "message-db" database through greenDAO's DevOpenHelper and builds
		// the session and OrderDao from it.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "message-db",
				null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		noteDao = daoSession.getOrderDao();
		String textColumn = OrderDao.Properties.Time.columnName;
		// COLLATE LOCALIZED sorts the Time strings ("MM-dd HH:mm") using locale text rules.
		String orderBy = textColumn + " COLLATE LOCALIZED ASC";
		// Kept open for the life of the activity; addNote requeries it after each insert.
		cursorDB = db.query(noteDao.getTablename(), noteDao.getAllColumns(),
				null, null, null, null, orderBy);
	}

	private long addNote(MessageData data) {

		// The id is passed as null so the insert assigns it; the value read after the insert is
		// returned.
		Order note = new Order(null, data.getTime(), data.getTitle(),
				data.getData(), data.getMsgID());
		noteDao.insert(note);
		cursorDB.requery();
		return note.getId();

	}

	private ActivityReceiver acReceiver;
	TextView txt_newmsg;

	/**
	 * Refreshes the badge on the badge refresh broadcast. A new private message shows the badge;
	 * it is hidden only when there is neither a new message nor a system notice, so a pending
	 * notice keeps it shown.
	 */
	private class ActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			L.v("onReceive = " + application.isHasNew());
			if (application.isHasNew()) {
				txt_newmsg.setVisibility(View.VISIBLE);
			} else {
				if (!application.isHaSys()) {
					txt_newmsg.setVisibility(View.GONE);
				}

			}
		}

	}

	/**
	 * Index 0 is the sign that begins in January, and each following index begins one month later.
	 */
	public static final String[] constellationArr = { "水瓶座", "双鱼座", "白羊座",
			"金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座" };

	/**
	 * constellationEdgeDay[m] is the day of zero-based month m on which the sign at index m
	 * begins; earlier days belong to the previous sign.
	 */
	public static final int[] constellationEdgeDay = { 20, 19, 21, 21, 21, 22,
			23, 23, 23, 23, 22, 22 };

	/**
	 * 根据日期获取星座
	 * 
	 * @param birthday
	 * @return
	 */
	public static String getConstellation(String birthday) {
		String constellation;
		int month;
		// Null or empty input gives ""; so does a string that does not match yyyy-MM-dd, because
		// parse fails and date stays null.
		if (birthday == null || birthday.length() == 0) {
			constellation = "";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date=null;
			try {
				date = sdf.parse(birthday);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (date == null) {
				return "";
			}

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			// For example, 1990-03-10 gives month 2 and 10 < 21, so month becomes 1 and index 1 is
			// returned. 1990-03-25 keeps index 2.
			if (day < constellationEdgeDay[month]) {
				month = month - 1;
			}
			if (month >= 0) {
				constellation = constellationArr[month];
			} else {
				// January days before the 20th give month -1, which wraps to index 11.
				constellation = constellationArr[11];

			}
		}
		return constellation;
	}

	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				StringBuilder showMsg = new StringBuilder();
				// append(null) writes "null", so a missing extra reaches setCostomMsg as "null".
				// That text fails JSON parsing and nothing is stored. The toString() null check is
				// always true.
				showMsg.append(messge);
				if (showMsg.toString() != null
						&& showMsg.toString().length() != 0) {
					setCostomMsg(showMsg.toString());
					Log.v("LoginDialog", "" + showMsg.toString());
				}
			}
		}
	}

}
