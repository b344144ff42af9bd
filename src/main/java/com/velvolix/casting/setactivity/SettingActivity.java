/*
 * Settings screen. Two switches flip the save-video and auto-play flags in KBConfig and keep their
 * icons in step. Other rows open the personal code page, message alerts and feedback, clear the
 * cache, or log out. The code and message entries show Login_Dialog instead while application
 * reports a first login. Logout asks for confirmation, sends the UnLogin request, then clears the
 * session fields held in application. Each action is skipped when CommonUtils.isFastClick returns
 * true.
 */
package com.velvolix.casting.setactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.config.KBSpreferences;
import com.velvolix.casting.dialog.Dialog_Tips;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.DataCleanManager;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.L;

import org.apache.http.Header;

public class SettingActivity extends BaseActivity implements OnClickListener {
	BaseApplication application;
	ImageView in_wifiplay, save_video;
	TextView txt_clear;
	private TextView txt_version_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		ImageView back=(ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtils.isFastClick()) { 
				finish();
				}
			}
		});
		application = (BaseApplication) getApplicationContext();
		// Preferences are set up here, before the KBConfig reads below set the switch icons.
		KBSpreferences.initPreferences(this);
		RelativeLayout my_code = (RelativeLayout) findViewById(R.id.my_code);
		my_code.setOnClickListener(this);
		in_wifiplay = (ImageView) findViewById(R.id.in_wifiplay);
		save_video = (ImageView) findViewById(R.id.save_video);
		txt_clear = (TextView) findViewById(R.id.txt_clear);
		txt_version_name=(TextView) findViewById(R.id.txt_version_name);
		txt_version_name.setText("Casting " + DensityUtil.getAppVersionName(this)+" ");
		save_video.setOnClickListener(this);
		in_wifiplay.setOnClickListener(this);
		RelativeLayout feedback = (RelativeLayout) findViewById(R.id.feedback);
		feedback.setOnClickListener(this);
		RelativeLayout new_msg = (RelativeLayout) findViewById(R.id.new_msg);
		new_msg.setOnClickListener(this);
		RelativeLayout clear_save = (RelativeLayout) findViewById(R.id.clear_save);
		clear_save.setOnClickListener(this);
		RelativeLayout quit = (RelativeLayout) findViewById(R.id.quit);
		quit.setOnClickListener(this);
		if (KBConfig.getSaveVideo()) {
			save_video
			.setImageResource(R.drawable.my_setting_btn_switch_on);
		}else{
			save_video
			.setImageResource(R.drawable.my_setting_btn_switch_off);
		}
		if (KBConfig.getAutoPlay()) {
			in_wifiplay
			.setImageResource(R.drawable.my_setting_btn_switch_on);
		}else{
			in_wifiplay
			.setImageResource(R.drawable.my_setting_btn_switch_off);
		}
		// Shows the cache size that DataCleanManager reports; if that throws, the label keeps its
		// layout text.
		try {
			txt_clear.setText(""+DataCleanManager.getTotalCacheSize(this));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The whole switch is skipped on a repeated quick tap, so a double tap cannot flip a
		// switch twice.
		if (!CommonUtils.isFastClick()) {
			int id = v.getId();
			Intent it = new Intent();
			switch (id) {
			case R.id.my_code:
				if(application.getIsFirstLogin()){
					it.setClass(this, Login_Dialog.class);
				}else{
					it.setClass(this, MyCodeActivity.class);
				}
				startActivity(it);
				break;
			case R.id.save_video:
				// Reads the stored flag, shows the opposite icon, then stores the flipped value.
				if (KBConfig.getSaveVideo()) {
					save_video
					.setImageResource(R.drawable.my_setting_btn_switch_off);
					KBConfig.setSaveVideo(false);
				} else {
					save_video
					.setImageResource(R.drawable.my_setting_btn_switch_on);
					KBConfig.setSaveVideo(true);
				}
				break;
			case R.id.in_wifiplay:
				if (KBConfig.getAutoPlay()) {
					in_wifiplay
					.setImageResource(R.drawable.my_setting_btn_switch_off);
					KBConfig.setAutoPlay(false);
				} else {
					in_wifiplay
					.setImageResource(R.drawable.my_setting_btn_switch_on);
					KBConfig.setAutoPlay(true);
				}
				break;
			case R.id.new_msg:
				if(application.getIsFirstLogin()){
					it.setClass(this, Login_Dialog.class);
				}else{
					it.setClass(this, NewMsgWarnActivity.class);
				}
				startActivity(it);
				break;
			case R.id.feedback:
				it.setClass(this, FreeBackActivity.class);
				startActivity(it);
				break;
			case R.id.clear_save:
				// Any failure while clearing is ignored, and the label is reset to "0" regardless.
				try {
					DataCleanManager.clearAllCache(this);
				} catch (Exception e) {
				}
				txt_clear.setText("0");
				break;
			case R.id.quit:
				// Logging out needs an active session; without one only a toast is shown.
				if(application.getIsFirstLogin()){
					L.toast_L(this, "您还没有登录");
				}else{
					Dialog_Tips mDialog_Tips = new Dialog_Tips(
							this,
							R.style.MyDialog2,
							4,
							new Dialog_Tips.ITips() {
								@Override
								public void ShowTips() {
									// UnLogin reads the user ID and API key into its parameters at
									// once, so it must run before the fields below are blanked.
									// The reply arrives later, and only then are KBConfig login
									// settings cleared.
									UnLogin();
									application.setMyToken("");
									application.setUserID("");
									application.setPhoto("");
									application.setUserName("");
									application.setIsFirstLogin(true);
									application.setLoginData(null);
									// The Tencent session is logged out only if Login_Dialog holds
									// one.
									if(Login_Dialog.getTencent()!=null){
										Login_Dialog.getTencent().logout(SettingActivity.this);
									}
								}
							});
					mDialog_Tips.show();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Posts the current user ID as UserName, plus the API key and LoginType "0". On success it
	 * clears stored login settings and shows a confirmation toast; a failed request changes
	 * nothing.
	 */
	public void UnLogin() {
		RequestParams params = new RequestParams();
		params.put("UserName", "" + application.getUserID());
		params.put("ApiKey", "" + application.getApiKey());
		params.put("LoginType", "0");
		HttpUtil.post_http(application, "UnLogin", params,new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				KBConfig.clearAllLoginConfig();
				L.v("rec = " + new String(arg2));
				L.toast_L(SettingActivity.this, "退出登录成功");
			}
		});
	}
}
