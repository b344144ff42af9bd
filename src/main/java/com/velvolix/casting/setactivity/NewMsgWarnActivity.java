/*
 * Shows three on/off switches for new-fan, new-comment and new-like notifications, each held as a
 * KBConfig string "1" or "0" and as an int weight. A tap flips the stored string, the icon and the
 * weight together, and marks the screen as changed. Leaving by the back arrow or the hardware back
 * key sums the weights into one ID and posts it to SetNoticeItem when something changed, then
 * finishes. getResult turns the server reply into a toast.
 */
package com.velvolix.casting.setactivity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.config.KBSpreferences;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.L;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMsgWarnActivity extends BaseActivity implements OnClickListener{
	BaseApplication application;
	ImageView new_like,new_fans,new_comment;
	// 各开关的位值: 粉丝1, 评论2, 点赞4, 相加后作为设置项提交
	int  fans,comment,parise;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_msg_warn);
		application = (BaseApplication) getApplicationContext();
		KBSpreferences.initPreferences(this);
		ImageView back = (ImageView) findViewById(R.id.back);
		new_like = (ImageView) findViewById(R.id.new_like);
		new_fans = (ImageView) findViewById(R.id.new_fans);
		new_comment = (ImageView) findViewById(R.id.new_comment);
		new_comment.setOnClickListener(this);
		new_fans.setOnClickListener(this);
		new_like.setOnClickListener(this);
		back.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(isChanged){
					// Example: fans on, comment off and like on give 1 + 0 + 4 = 5; each weight is
					// a distinct power of two, so every combination from 0 to 7 yields its own ID.
					int ID = parise+comment+fans;
				SetNoticeItem(""+ID);
				}
				finish();				
			}
		});
		// A missing or empty stored setting counts as on: the switch is drawn on, the weight is
		// set and "1" is written back. The click handler depends on that stored string, because it
		// compares it directly.
		if(KBConfig.getNewFans()!=null&&KBConfig.getNewFans().length()!=0){
			if(KBConfig.getNewFans().equals("1")){
				new_fans.setImageResource(R.drawable.my_setting_btn_switch_on);
				fans = 1;
			}else {
				new_fans.setImageResource(R.drawable.my_setting_btn_switch_off);
				fans = 0;
			}
		}else {
			new_fans.setImageResource(R.drawable.my_setting_btn_switch_on);
			KBConfig.setNewFans("1");
			fans = 1;
		}
		if(KBConfig.getComment()!=null&&KBConfig.getComment().length()!=0){
			if(KBConfig.getComment().equals("1")){
				new_comment.setImageResource(R.drawable.my_setting_btn_switch_on);
				comment =2;
			}else {
				new_comment.setImageResource(R.drawable.my_setting_btn_switch_off);
				comment = 0;
			}
		}else {
			new_comment.setImageResource(R.drawable.my_setting_btn_switch_on);
			KBConfig.setComment("1");
			comment =2;
		}
		if(KBConfig.getParise()!=null&&KBConfig.getParise().length()!=0){
			if(KBConfig.getParise().equals("1")){
				new_like.setImageResource(R.drawable.my_setting_btn_switch_on);
				parise = 4;
			}else {
				new_like.setImageResource(R.drawable.my_setting_btn_switch_off);
				parise = 0;
			}
		}else {
			new_like.setImageResource(R.drawable.my_setting_btn_switch_on);
			KBConfig.setParise("1");
			parise = 4;
		}
		}
	/**
	 * Set to true by any tap on a switch, even when two taps restore the starting state; it alone
	 * decides whether leaving sends a request.
	 */
	private Boolean isChanged = false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.new_like:
        	isChanged = true;
        	// A stored value other than "0" or "1" matches neither branch, so the switch and
        	// weight stay unchanged even though isChanged is already true.
        	if(KBConfig.getParise().equals("0")){
        		new_like.setImageResource(R.drawable.my_setting_btn_switch_on);
        		parise = 4;
        		KBConfig.setParise("1");
			}else if(KBConfig.getParise().equals("1")) {
				new_like.setImageResource(R.drawable.my_setting_btn_switch_off);
				parise = 0;
				KBConfig.setParise("0");
			}
			break;
        case R.id.new_fans:
        	isChanged = true;
        	if(KBConfig.getNewFans().equals("0")){
				new_fans.setImageResource(R.drawable.my_setting_btn_switch_on);
				fans = 1;
				KBConfig.setNewFans("1");
			}else if(KBConfig.getNewFans().equals("1")) {	
				new_fans.setImageResource(R.drawable.my_setting_btn_switch_off);
				fans = 0;
				KBConfig.setNewFans("0");
			}
			
			break;
        case R.id.new_comment:
        	isChanged = true;
        	if(KBConfig.getComment().equals("0")){
        		new_comment.setImageResource(R.drawable.my_setting_btn_switch_on);
        		comment =2;
        		KBConfig.setComment("1");
			}else if(KBConfig.getComment().equals("1")) {
				new_comment.setImageResource(R.drawable.my_setting_btn_switch_off);
				comment = 0;
				KBConfig.setComment("0");
			}
			break;

		default:
			break;
		}
		
	}
	/**
	 * The summed ID is sent as a decimal string. A failed request shows a failure toast, and a
	 * server reply goes to getResult.
	 */
	public void SetNoticeItem(String ID){
		RequestParams params = new RequestParams();
		params.put("ID",""+ID);
		HttpUtil.post_http(application,"SetNoticeItem",params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				L.v("rec = "+ new String(arg2));
				getResult(new String(arg2), 0);
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				L.toast_S(NewMsgWarnActivity.this, "新消息提醒设置失败");
			}});
	}
	/**
	 * Only Result "0" and "-1" produce a toast; any other code is just logged with its Message.
	 * Unparsable JSON or a missing field is printed by the catch.
	 */
	public void getResult(String result,int where){
		try {
			JSONObject json = new JSONObject(result);
			if (json.getString("Result").equals("0")) {
				L.toast_S(NewMsgWarnActivity.this, "新消息提醒设置成功");
			} else if (json.getString("Result").equals("-1")) {
				L.toast_S(NewMsgWarnActivity.this, "新消息提醒设置失败");
			} 
			L.v("Message = "+json.getString("Message"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Repeat events from a held key are skipped, so one press sends at most one request.
		// Returning true consumes the key, and all other keys fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(isChanged){
				int ID = parise+comment+fans;
			SetNoticeItem(""+ID);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
