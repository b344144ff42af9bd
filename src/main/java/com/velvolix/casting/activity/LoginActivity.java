/*
 * Login form. It checks the phone number and password locally, posts them to the Login endpoint
 * and acts on the Result code in the reply. The password is passed through Md5Cipher.encrypt once
 * into pwd; that value, joined with a millisecond tick and passed through it again, is what the
 * server receives. On success with a complete profile, it stores the session in BaseApplication
 * and the credentials in KBConfig, which LoadActivity reuses for its automatic login. With a
 * profile field missing, it hands the credentials to UpdateUserInfoActivity instead.
 */
package com.velvolix.casting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.config.KBSpreferences;
import com.velvolix.casting.data.LoginData;
import com.velvolix.casting.data.OtherUserData;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.L;
import com.velvolix.casting.util.Md5Cipher;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements OnClickListener{
	
	TextView login = null;
	EditText edit_mobilenum = null;
	EditText edit_pwd = null;
	TextView txt_forget_pwd = null;
	BaseApplication application;
	/**
	 * Holds the once-encrypted password from the last Login call; it is what gets saved to
	 * KBConfig or passed to UpdateUserInfoActivity, not the typed text.
	 */
	String pwd = "";
	/**
	 * Checked in onWindowFocusChanged before the keyboard is shown.
	 */
	boolean isFirst = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		application = (BaseApplication) getApplicationContext();
		KBSpreferences.initPreferences(this);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout regist = (LinearLayout) findViewById(R.id.regist);
		regist.setOnClickListener(this);
		login = (TextView) findViewById(R.id.login);
		edit_mobilenum = (EditText) findViewById(R.id.edit_mobilenum);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		login.setOnClickListener(this);
		txt_forget_pwd =(TextView) findViewById(R.id.txt_forget_pwd);
		txt_forget_pwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			// Registration opens RegistActivity with no extra, while password recovery opens the
			// same screen with regist set to false.
			case R.id.regist:
				Intent i = new Intent();
				i.setClass(LoginActivity.this, RegistActivity.class);
				startActivity(i);
				break;
			case R.id.txt_forget_pwd:
				Intent ii = new Intent();
				ii.putExtra("regist", false);
				ii.setClass(LoginActivity.this, RegistActivity.class);
				startActivity(ii);
				break;
			case R.id.login:
				// Checks run in order: empty phone, phone not exactly 11 characters, empty
				// password, password outside 6 to 20 characters; a 10-character number stops at
				// the second toast, and a 5-character password stops at the range toast.
				if(edit_mobilenum.getText().toString()!=null && edit_mobilenum.getText().toString().length()!=0){
					if(edit_mobilenum.getText().toString().length()!=11){
						Toast.makeText(LoginActivity.this, "请输入11位手机号！", Toast.LENGTH_SHORT).show();
					}else{
						if(edit_pwd.getText().toString()!=null && edit_pwd.getText().toString().length()!=0){
							if(edit_pwd.getText().toString().length()<6 || edit_pwd.getText().toString().length()>20){
								Toast.makeText(LoginActivity.this, "请输入密码(6-20位数字或英文)！", Toast.LENGTH_SHORT).show();
							}else{
								// This form always logs in with type "0", and the same type is
								// later saved to KBConfig.
								Login("0");
							}
						}else{
							Toast.makeText(LoginActivity.this, "请输入您的密码！", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(LoginActivity.this, "请输入您的手机号！", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
	
	private void Login(String LoginType){
		String tick = System.currentTimeMillis() + ""; 
		RequestParams params = new RequestParams();
		// Stored in the field because getResult needs the once-encrypted value after the reply
		// arrives.
		pwd = Md5Cipher.encrypt(edit_pwd.getText().toString());
		params.put("UserName", edit_mobilenum.getText().toString());
		params.put("Password", Md5Cipher.encrypt(pwd+tick));
		params.put("Tick", tick);
		params.put("LoginType", LoginType+"");
		// Unlike LoadActivity, this call uses the overload that also receives the tick.
		HttpUtil.post_http(application, tick, "Login", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				L.v("rec = "+new String(responseBody));
				getResult(new String(responseBody),0);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A network failure only shows a toast; the user stays on the form and can retry.
				L.toast_L(LoginActivity.this, getString(R.string.err_network));
			}
		});
	}
	
	public void getResult(String result, int flag) {
	    try {
	            JSONObject jsonObject = new JSONObject(result);
		        if(jsonObject.getString("Result").equals("0")){
					Gson gson=new Gson();
					LoginData data = gson.fromJson(jsonObject.getString("Info"), LoginData.class);
					// If any of nickname, sex, address or birthday is null or empty, the user goes
					// to UpdateUserInfoActivity; the birthday is checked but not copied into
					// OtherUserData.
					if(data.getUserName()==null || data.getSex()==null || data.getAddress()==null || data.getBirthday()==null
							|| data.getUserName().length()==0 || data.getSex().length()==0 || data.getAddress().length()==0
							|| data.getBirthday().length()==0){
						Intent i = new Intent();
						OtherUserData data2 = new OtherUserData();
						data2.setCity(data.getAddress());
						data2.setGender(data.getSex());
						data2.setNickName(data.getUserName());
						data2.setPhoto(data.getPhoto());
						// The user ID here is the typed phone number, not data.getUserID(); on
						// this path nothing is written to BaseApplication or KBConfig.
						data2.setUserId(edit_mobilenum.getText().toString());
						data2.setPwd(pwd);
						data2.setLoginType("0");
						i.putExtra("UserData", data2);
						i.setClass(LoginActivity.this, UpdateUserInfoActivity.class);
						startActivity(i);
						finish();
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
						// These three values are what LoadActivity reads for its next automatic
						// login.
						KBConfig.setUserId(edit_mobilenum.getText().toString()+"");
						KBConfig.setUserPsw(pwd+"");
						KBConfig.setUserType("0");
						L.toast_L(this, "登录成功");
						L.v(" UserID:" +application.getUserID());
						finish();
					}
		        }else if(jsonObject.getString("Result").equals("1")){
		        	L.toast_L(this, "用户名或者密码有误，请重新输入");
		        }else if(jsonObject.getString("Result").equals("-1")){
		        	L.toast_L(this, " 登录已过期，请重新登录");
		        }
		        // Logged for every parsed reply; a reply without Message raises JSONException
		        // after any toast, and it is caught below.
		        L.v("Message = "+jsonObject.getString("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
  }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// After the window gains focus, a Timer thread asks for the soft keyboard on the phone
		// field 118 ms later.
		if(hasFocus && !isFirst){
			Timer timer = new Timer();
			timer.schedule(new TimerTask(){      
				@Override
				public void run() {
					InputMethodManager inputManager =
					(InputMethodManager)edit_mobilenum.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(edit_mobilenum, 0);
				}      
			}, 118);
		}
	}

}
