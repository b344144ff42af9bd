package com.velvolix.casting.hotactivity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.BaseFragmentActicity;
import com.velvolix.casting.activity.PlayActivity;
import com.velvolix.casting.adapter.MyFragmentPagerAdapter;
import com.velvolix.casting.data.MessageData;
import com.velvolix.casting.data.MsgData;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.fragment.FucosFragment;
import com.velvolix.casting.fragment.HotFragment;
import com.velvolix.casting.fragment.SelectedFragment;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.msgactivity.MsgActivity;
import com.velvolix.casting.setactivity.PersonActivity;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.L;

import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;
import de.greenrobot.daoexample.Order;
import de.greenrobot.daoexample.OrderDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotActivity extends BaseFragmentActicity implements View.OnClickListener{

	private TextView txt_fucos,txt_select,txt_hottest,txt_newmsg;
	TextView  cursor;
	TextView tab_hot;
	BaseApplication application;
	ImageView vHot;
	private ViewPager mPager;//页卡内容
	private ArrayList<Fragment> fragmentList;//Fragment列表
	private int currIndex = 1;//当前页卡编号
	private long exitTime = 0;
	private final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	private final String KEY_MESSAGE = "message";
	private MessageReceiver mMessageReceiver;
	private ActivityReceiver acReceiver;
	private SQLiteDatabase db;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private OrderDao noteDao;
	private Cursor cursorDB;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hot);
		application = (BaseApplication) getApplicationContext();
		LinearLayout layoutMain=(LinearLayout) findViewById(R.id.menu_main);
		LinearLayout layoutHot=(LinearLayout) findViewById(R.id.menu_hot);
		LinearLayout layoutPlay=(LinearLayout) findViewById(R.id.menu_play);
		LinearLayout layoutMsg=(LinearLayout) findViewById(R.id.menu_msg);
		LinearLayout layoutPerson=(LinearLayout) findViewById(R.id.menu_person);
		vHot = (ImageView) findViewById(R.id.menu_hot_img);
		tab_hot = (TextView) findViewById(R.id.tab_hot);
		vHot.setImageResource(R.drawable.tab_icon_hot_selected);
	    tab_hot.setTextColor(this.getResources().getColor(R.color.C4));
		
		
		layoutMain.setOnClickListener(this);
		layoutHot.setOnClickListener(this);
		layoutPlay.setOnClickListener(this);
		layoutPerson.setOnClickListener(this);
		layoutMsg.setOnClickListener(this);
		txt_fucos = (TextView) findViewById(R.id.txt_fucos);
		txt_select = (TextView) findViewById(R.id.txt_select);
		txt_hottest = (TextView) findViewById(R.id.txt_hottest);
		txt_fucos.setOnClickListener(new txListener(0));
		txt_select.setOnClickListener(new txListener(1));
		txt_hottest.setOnClickListener(new txListener(2));
		cursor = (TextView) findViewById(R.id.cursor_hot);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 55), DensityUtil.dip2px(this, 2));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cursor.setLayoutParams(params);
		txt_newmsg = (TextView) findViewById(R.id.txt_newmsg);
		if(application.isHasNew()||application.isHaSys()){
			txt_newmsg.setVisibility(View.VISIBLE);
		}else{
			txt_newmsg.setVisibility(View.GONE);
		}
		InitTextBar();
		InitViewPager();
		ImageView new_friend = (ImageView) findViewById(R.id.new_friend);
		new_friend.setOnClickListener(this);
		sqlInit();
		registerMessageReceiver();
	}
	
	@Override
	protected void onDestroy() {
	 super.onDestroy();
	 unregisterReceiver(mMessageReceiver);
	 vHot.setImageResource(R.drawable.tab_icon_hot_normal);
	    tab_hot.setTextColor(0xff929292);
	 if (acReceiver != null)
	 {
	     unregisterReceiver(acReceiver);
	 }
	 cursorDB.close();
	 db.close();
	}




public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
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
		return true;
	}
	return super.onKeyDown(keyCode, event);
}

public void InitTextBar(){
	Display currDisplay = getWindow().getWindowManager().getDefaultDisplay();
	DisplayMetrics dm = new DisplayMetrics();
	currDisplay.getMetrics(dm);
	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cursor
			.getLayoutParams();
	lp.leftMargin = DensityUtil.dip2px(this, 55);
	lp.width = DensityUtil.dip2px(this, 55);
	lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	cursor.setLayoutParams(lp);
}
/**
 * 初始化ViewPager
 */
public void InitViewPager() {
	mPager = (ViewPager) findViewById(R.id.viewpager);
	fragmentList = new ArrayList<Fragment>();

	Fragment fucos = new FucosFragment();
	Fragment Selected = new SelectedFragment();
	Fragment hot = new HotFragment();
	fragmentList.add(fucos);
	fragmentList.add(Selected);
	fragmentList.add(hot);
	mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
	mPager.setCurrentItem(1);// 默认显示中间页
	mPager.setOnPageChangeListener(new MyOnPageChangeListener());
}

public class txListener implements View.OnClickListener {
	private int index = 0;

	public txListener(int i) {
		index = i;
	}

	@Override
	public void onClick(View v) {
		if(!(CommonUtils.isFastClick())){
			mPager.setCurrentItem(index);
		}
	}
}

public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

		RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) cursor
				.getLayoutParams();

		if (currIndex == arg0) {
			ll.leftMargin = (int) (currIndex * cursor.getWidth() + arg1
					* cursor.getWidth());
		} else if (currIndex > arg0) {
			ll.leftMargin = (int) (currIndex * cursor.getWidth() - (1 - arg1)
					* cursor.getWidth());
		}
		cursor.setLayoutParams(ll);
	}

	@Override
	public void onPageSelected(int arg0) {
		L.v("arg0 = " + arg0);
			currIndex = arg0;
			int i = currIndex + 1;

			if (i == 1) {
				txt_select.setTextColor(HotActivity.this.getResources().getColor(R.color.C1));
				txt_hottest.setTextColor(HotActivity.this.getResources().getColor(R.color.C1));
				txt_fucos.setTextColor(HotActivity.this.getResources().getColor(R.color.C4));
				if(application.getIsFirstLogin()) {
					Intent intent = new Intent();
					intent.setClass(HotActivity.this, Login_Dialog.class);
					HotActivity.this.startActivity(intent);
				}
			} else if (i == 2) {
				txt_fucos.setTextColor(HotActivity.this.getResources().getColor(R.color.C1));
				txt_hottest.setTextColor(HotActivity.this.getResources().getColor(R.color.C1));
				txt_select.setTextColor(HotActivity.this.getResources().getColor(R.color.C4));
			} else if (i == 3) {
				txt_fucos.setTextColor(HotActivity.this.getResources().getColor(R.color.C1));
				txt_select.setTextColor(HotActivity.this.getResources().getColor(R.color.C1));
				txt_hottest.setTextColor(HotActivity.this.getResources().getColor(R.color.C4));
			}

	}
}

@Override
public void onClick(View v) {
	if(!(CommonUtils.isFastClick())){
	int id = v.getId();
	Intent intent = new Intent();
	switch (id) {
	
	
	case R.id.menu_main:
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
		break;
	case R.id.menu_play:
		intent.setClass(this, PlayActivity.class);
		startActivity(intent);
		break;
	case R.id.menu_person:
		intent.setClass(this, PersonActivity.class);
		startActivity(intent);
		finish();
		break;
	case R.id.menu_msg:
		intent.setClass(this, MsgActivity.class);
		startActivity(intent);
		finish();
		break;
	case R.id.new_friend:
		if(application.getIsFirstLogin()) {
			intent.setClass(this, Login_Dialog.class);
		}else {
			intent.setClass(this, NewFriendActivity.class);
		}
		startActivity(intent);
		break;

	default:
		break;
	}
	}
}


private void registerMessageReceiver() {
    mMessageReceiver = new MessageReceiver();
    IntentFilter filter = new IntentFilter();
    filter.setPriority(1000);
    filter.addAction(MESSAGE_RECEIVED_ACTION);
    registerReceiver(mMessageReceiver, filter, com.velvolix.casting.Manifest.permission.JPUSH_MESSAGE, null);
    IntentFilter filter2 = new IntentFilter();
    acReceiver = new ActivityReceiver();
    filter2.addAction("com.traffic.receiver.PUSHDATARECEIVER");
    registerReceiver(acReceiver, filter2);
}

 private class MessageReceiver extends BroadcastReceiver {

   

    @Override
    public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
            	String messge = intent.getStringExtra(KEY_MESSAGE);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(messge);
                if (showMsg.toString() != null && showMsg.toString().length() != 0) {
                
                	setCostomMsg(showMsg.toString());
                	Log.v("LoginDialog", ""+showMsg.toString());
                }
            }
    }
}

// 解析收到的自定义消息格式
private void setCostomMsg(String msg){
	
	Log.v("LoginDialog", ""+msg);
	ArrayList<MsgData> msgs = new ArrayList<MsgData>();
	try {
		JSONObject jsonObject = new JSONObject(msg);
		String MsgType = jsonObject.getString("MsgType");
		if(MsgType.equals("1")){
			
			String info = jsonObject.getString("Info");
			JSONArray jsonObjs = new JSONArray(info);
			for(int i = 0; i < jsonObjs.length() ; i++){
				
				String jsondata = jsonObjs.getString(i);
				Gson gson = new Gson();
				msgs.add(gson.fromJson(jsondata, MsgData.class));
			}
		}
	} catch (JSONException e) {
		e.printStackTrace();
		Log.v("resTra", e.toString());
	}
	
	SimpleDateFormat formatter  =  new  SimpleDateFormat ("MM-dd HH:mm");
	Date curDate =  new Date(System.currentTimeMillis());
	String str = formatter.format(curDate); 
	for (MsgData msgdata : msgs) {
	MessageData data = new MessageData();
	if(msgdata != null){
	txt_newmsg.setVisibility(View.VISIBLE);
	application.setHaSys(true);
	data.setData(msgdata.getMsgTitle());
	data.setMsgID(msgdata.getID());
	data.setTitle("系统通知");
	data.setTime(str);
	addNote(data);
	}
	}
}

//收听广播接收器
private class ActivityReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(application.isHasNew()){
			txt_newmsg.setVisibility(View.VISIBLE);
		}else{
			if(!(application.isHaSys())){
				txt_newmsg.setVisibility(View.GONE);
			}
		}
	}
	
}
private void sqlInit(){
DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "message-db", null);
db = helper.getWritableDatabase();
// 注意：该数据库连接属于 DaoMaster，所以多个 Session 指的是相同的数据库连接。
daoMaster = new DaoMaster(db);
daoSession = daoMaster.newSession();
noteDao = daoSession.getOrderDao();
// 查询内容设置为按照时间的先后顺序
String textColumn = OrderDao.Properties.Time.columnName;
String orderBy = textColumn + " COLLATE LOCALIZED ASC";
cursorDB = db.query(noteDao.getTablename(), noteDao.getAllColumns(), null, null,
	null, null, orderBy);

}
// 添加数据，注意：在增删改数据后，要重新请求数据操作。
private long addNote(MessageData data) {
Order note = new Order(null, data.getTime(), data.getTitle(), data.getData()
	,data.getMsgID());
noteDao.insert(note);
cursorDB.requery();
return note.getId();
}
}
