/*
 * Lets a signed-in user set a new password. It shows the user's avatar, name, verification badge
 * and sex icon from values held on BaseApplication, and raises the soft keyboard on the password
 * field when the window gains focus. Pressing the finish button runs UpdateUserInfo, which checks
 * the input, posts the old and new passwords to the server and passes the reply to getResult. On
 * success, getResult saves the new value through KBConfig and closes the screen.
 */
package com.velvolix.casting.setactivity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.config.KBSpreferences;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.L;
import com.velvolix.casting.util.Md5Cipher;
import com.velvolix.casting.view.RoundImageView;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdActivity extends BaseActivity {
	BaseApplication application;
	private RoundImageView image_head;
	private ImageView image_v;
	private TextView txt_name;
	private ImageView sex;
	private EditText input_passw;
	private Button finish_btn;
	/**
	 * Avatar loading settings: the default avatar stands in while loading, for an empty URI and on
	 * failure, and loaded images are cached in memory and on disk.
	 */
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_pwd);
		application = (BaseApplication) getApplicationContext();
		KBSpreferences.initPreferences(this);
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.casting_img_default_avatar)
		.showImageForEmptyUri(R.drawable.casting_img_default_avatar)
		.showImageOnFail(R.drawable.casting_img_default_avatar)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build(); 
		image_head = (RoundImageView) findViewById(R.id.image_head);
		image_v = (ImageView) findViewById(R.id.image_v);
		txt_name = (TextView) findViewById(R.id.txt_name);
		sex = (ImageView) findViewById(R.id.sex);
		input_passw = (EditText) findViewById(R.id.input_passw);
		finish_btn = (Button) findViewById(R.id.finish_btn);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		finish_btn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				UpdateUserInfo();					
			}
		});
		image_head.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image_head.setRectAdius(100);
		
		// A null or empty photo path shows the bundled default avatar with no network load;
		// otherwise the path is appended to DensityUtil.IMAGE_URL.
		if(application.getPhoto() == null || (application.getPhoto()).length() == 0){
			image_head.setImageResource(R.drawable.casting_img_default_avatar);
		}else{
			ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL + application.getPhoto(), image_head,
					options);
		}
		
		// Only a non-empty value changes the badge: "0" hides it and any other value shows it,
		// while null or empty keeps the layout's own visibility.
		if(application.getIsCertification() != null && (application.getIsCertification()).length() != 0){
			if (application.getIsCertification().equals("0")) {
				image_v.setVisibility(View.GONE);
			} else {
				image_v.setVisibility(View.VISIBLE);
			}
		}
		if (application.getUserName() != null && (application.getUserName()).length() != 0) {
			txt_name.setText("" + application.getUserName());
		} else {
			txt_name.setText("");
		}
		// Sex "1" selects the woman icon and any other non-empty value the man icon; null or empty
		// keeps the layout default.
		if (application.getSex() != null && (application.getSex()).length() != 0) {
			if (application.getSex().equals("1")) {
				sex.setImageResource(R.drawable.my_icon_sex_woman);
			} else {
				sex.setImageResource(R.drawable.my_icon_sex_man);
			}
		}
	}

	boolean isFirst = false;
	 @Override
		public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);
			// Each focus gain while isFirst is false schedules a new Timer that, after a short
			// delay, asks the input method service to show the keyboard for input_passw.
			if(hasFocus && !isFirst){
				// 稍作延迟后弹出软键盘
				Timer timer=new Timer();  
				timer.schedule(new TimerTask() {  
				    public void run() {  
				    	InputMethodManager inputManager =
								(InputMethodManager)input_passw.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
							inputManager.showSoftInput(input_passw, 0); 
				    }                 
				    }, 118);
			}
		}
	private void UpdateUserInfo() {
		// Checks run in order: empty text gets one toast, and a length outside 6 to 20 inclusive
		// gets another; for example 5 characters is rejected while 6 or 20 pass.
		if ((input_passw.getText().toString() != null && (input_passw.getText().toString().length() != 0))) {
			if (input_passw.getText().toString().length() >= 6
					&& input_passw.getText().toString().length() <= 20) {
				RequestParams params = new RequestParams();
				// OldPwd is sent exactly as KBConfig stores it, and NewPwd is the typed text
				// passed through Md5Cipher.encrypt, the same form that getResult saves on success.
				params.put("OldPwd", "" + KBConfig.getUserPsw());
				params.put("NewPwd", Md5Cipher.encrypt(input_passw.getText().toString()));


				HttpUtil.post_http(application, "UpdateUserInfo", params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						L.v("rec = " + new String(arg2));
						getResult(new String(arg2), 0);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {

					}
				});

			} else {
				Toast.makeText(ModifyPwdActivity.this, "请输入密码(6-20位数字或英文)!",
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(ModifyPwdActivity.this, "请输入您的密码!",
					Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * Result "0" stores the encrypted text now in input_passw, which is read again here rather
	 * than taken from the request, then shows a toast and finishes. "-1" and "1" show a toast and
	 * leave the screen open, and any other code shows nothing. If the body is not JSON, or lacks
	 * Result or Message, the catch prints the error.
	 */
	private void getResult(String result, int where) {
		try {
			JSONObject json = new JSONObject(result);
			if (json.getString("Result").equals("0")) {
				KBConfig.setUserPsw("" + Md5Cipher.encrypt(input_passw.getText().toString()));
				Toast.makeText(ModifyPwdActivity.this, "修改密码成功",
						Toast.LENGTH_LONG).show();
				finish();
			} else if (json.getString("Result").equals("-1")) {
				L.toast_L(ModifyPwdActivity.this, "登录已过期,请重新登陆");
			} else if (json.getString("Result").equals("1")) {
				L.toast_L(ModifyPwdActivity.this, "修改密码失败");
			}
			L.v("Message = " + json.getString("Message"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
