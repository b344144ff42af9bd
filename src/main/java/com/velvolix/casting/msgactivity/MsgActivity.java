/*
 * onCreate wires the bottom tabs and the three entries, binds the notice list to mListNotice,
 * opens the greenDAO session and registers a receiver. onResume rebuilds the notice list from
 * every stored Order, newest first, and hides all three badges. For a logged-in user it then asks
 * the server for the real counts. The same request runs again whenever the push broadcast arrives.
 */
package com.velvolix.casting.msgactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.PlayActivity;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.hotactivity.HotActivity;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.setactivity.PersonActivity;
import com.velvolix.casting.util.L;

import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.Order;
import de.greenrobot.daoexample.OrderDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 消息: the messages tab. Entries for new comments, new fans and new praise with their unread
 * counts (GetUnreadPraiseCount), and the system notices that the tab screens stored in message-db.
 */
public class MsgActivity extends BaseActivity implements View.OnClickListener {
	private BaseApplication application;
	private TextView txt_comment_count, txt_fans_count, txt_praise_count;
	private ListView list_notice;
	private OrderDao orderDao;
	/**
	 * Each map has a "title" key (title and time) and a "data" key, which the SimpleAdapter binds
	 * to the two text lines.
	 */
	private List<Map<String, String>> mListNotice = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private ActivityReceiver acReceiver;
	/**
	 * Time of the last BACK press that showed the exit toast; 0 until the first press.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_msg);
		application = (BaseApplication) getApplicationContext();
		int[] ids = { R.id.menu_main, R.id.menu_hot, R.id.menu_play, R.id.menu_person,
				R.id.layout_comment, R.id.layout_fans, R.id.layout_praise };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		txt_comment_count = (TextView) findViewById(R.id.txt_comment_count);
		txt_fans_count = (TextView) findViewById(R.id.txt_fans_count);
		txt_praise_count = (TextView) findViewById(R.id.txt_praise_count);
		list_notice = (ListView) findViewById(R.id.list_notice);
		// The txt_nonotice view shows automatically while mListNotice is empty.
		list_notice.setEmptyView(findViewById(R.id.txt_nonotice));
		adapter = new SimpleAdapter(this, mListNotice, android.R.layout.simple_list_item_2,
				new String[] { "title", "data" }, new int[] { android.R.id.text1, android.R.id.text2 });
		list_notice.setAdapter(adapter);
		// Opens message-db, the database into which other screens write the notice Orders.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "message-db", null);
		orderDao = new DaoMaster(helper.getWritableDatabase()).newSession().getOrderDao();
		// 未读数由 GetPushDataService 轮询后广播通知
		acReceiver = new ActivityReceiver();
		// Registered in onCreate and removed only in onDestroy, so counts refresh even while
		// another tab covers this one.
		registerReceiver(acReceiver, new IntentFilter("com.traffic.receiver.PUSHDATARECEIVER"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 系统通知在本页列出即为已读
		application.setHaSys(false);
		mListNotice.clear();
		List<Order> orders = orderDao.loadAll();
		for (int i = orders.size() - 1; i >= 0; i--) {// 最新的在前
			Map<String, String> map = new HashMap<String, String>();
			// For example, an Order with title "更新" and time "10:00" shows as "更新  10:00".
			map.put("title", orders.get(i).getTitle() + "  " + orders.get(i).getTime());
			map.put("data", "" + orders.get(i).getData());
			mListNotice.add(map);
		}
		adapter.notifyDataSetChanged();
		// Badges start hidden, so a skipped or failed request shows no numbers rather than stale
		// ones.
		showCount(txt_comment_count, "0");
		showCount(txt_fans_count, "0");
		showCount(txt_praise_count, "0");
		// A true getIsFirstLogin is treated as a guest: no count request, and the entries open
		// Login_Dialog.
		if (!application.getIsFirstLogin()) {
			GetUnreadPraiseCount();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(acReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A press more than 2000 ms after the last toast only shows the toast again. A second
			// press within 2000 ms finishes, goes to the home screen and kills the process.
			// Presses at 0 and 1500 ms exit; presses at 0 and 2500 ms only toast twice.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			// BACK is consumed in both cases, so Activity's default finish never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// The main, hot and person tabs replace this screen; the play tab opens on top of it.
		case R.id.menu_main:
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.menu_hot:
			intent.setClass(this, HotActivity.class);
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
		case R.id.layout_comment:
		case R.id.layout_fans:
		case R.id.layout_praise:
			// All three entries share one path: guests go to Login_Dialog, others to the matching
			// list screen.
			if (application.getIsFirstLogin()) {
				intent.setClass(this, Login_Dialog.class);
			} else if (v.getId() == R.id.layout_comment) {
				intent.setClass(this, NewCommentActivity.class);
			} else if (v.getId() == R.id.layout_fans) {
				intent.setClass(this, NewMsgFriendActivity.class);
			} else {
				intent.setClass(this, NewPraiseActivity.class);
			}
			startActivity(intent);
			break;
		}
	}

	/**
	 * 查询未读的评论、粉丝和赞的数量(DataType 1 只查询,不清零)
	 */
	private void GetUnreadPraiseCount() {
		RequestParams params = new RequestParams();
		params.put("DataType", "1");
		HttpUtil.post_http(application, "GetUnreadPraiseCount", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] headers, byte[] response) {
				L.v("rec = " + new String(response));
				try {
					JSONObject jsonObject = new JSONObject(new String(response));
					if (jsonObject.getString("Result").equals("0")) {
						JSONObject info = new JSONObject(jsonObject.getString("Info"));
						// optString returns "" for a missing key, which showCount hides like zero.
						// The fans badge reads UserCount.
						showCount(txt_comment_count, info.optString("CommentCount"));
						showCount(txt_fans_count, info.optString("UserCount"));
						showCount(txt_praise_count, info.optString("PraiseCount"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
			}
		});
	}

	/**
	 * null, empty and "0" all hide the badge; any other text, such as "12", is shown as it is.
	 */
	private void showCount(TextView view, String count) {
		if (count == null || count.length() == 0 || count.equals("0")) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(count);
			view.setVisibility(View.VISIBLE);
		}
	}

	private class ActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each push broadcast sends a fresh count request for logged-in users; guests are
			// ignored.
			if (!application.getIsFirstLogin()) {
				GetUnreadPraiseCount();
			}
		}
	}
}
