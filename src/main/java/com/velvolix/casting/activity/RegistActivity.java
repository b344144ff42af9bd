/*
 * Runs one screen that either registers a phone-number account or resets its password, with the
 * mode taken from the "regist" intent extra in onCreate. The user types an 11-digit number, a
 * password and a verification code. The code button checks the number and network, starts its
 * countdown and calls GetValidateCode; the submit button checks all fields and calls Register.
 * Both post through HttpUtil, and their success callbacks pass the response text to getResult with
 * a flag: 1 for register, 2 for reset, 3 for code request. getResult reads the JSON "Result" and
 * "Message" keys and either shows the message or moves on to the next screen.
 */
package com.velvolix.casting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.data.OtherUserData;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.L;
import com.velvolix.casting.util.Md5Cipher;
import com.velvolix.casting.view.TimeButton;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_number;
	private EditText et_pswd;
	private EditText et_code;
	private TimeButton txt_getcode ;
	private TextView txt_regist;
	private TextView txt_showcity;
	private BaseApplication application;
	/**
	 * Set once in onCreate: true means register and false means password reset; GetValidateCode
	 * and Register both branch on it.
	 */
	private Boolean isRegist;
	/**
	 * Filled only after a successful registration in getResult and then sent as the "UserData"
	 * extra.
	 */
	private OtherUserData Userdata = new OtherUserData();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist);
		application = (BaseApplication) getApplicationContext();
		
		ImageView back = (ImageView) findViewById(R.id.back);
		
		et_number = (EditText)findViewById(R.id.et_number);
		et_pswd = (EditText)findViewById(R.id.et_pswd);
		et_code = (EditText)findViewById(R.id.et_code);
		txt_getcode = (TimeButton)findViewById(R.id.txt_getcode);
		// Gives the saved state to the countdown button before it is set up.
		txt_getcode.onCreate(savedInstanceState);
		// setLenght receives 60*1000 = 60000; setStart(false) keeps the countdown idle until
		// onClick starts it for a valid number.
		txt_getcode.setTextAfter("秒后重新获取").setTextBefore("获取验证码").setLenght(60*1000).setStart(false);
		
		txt_regist = (TextView)findViewById(R.id.txt_regist);
		txt_showcity = (TextView)findViewById(R.id.txt_showcity);
		
		// A missing extra defaults to true, so the screen opens in registration mode.
		isRegist = getIntent().getBooleanExtra("regist", true);
		// In reset mode only the title and button labels change; the input fields are the same.
		if(!isRegist) {
			txt_showcity.setText("找回密码");
			txt_regist.setText("确定");
		}
		
		txt_getcode.setOnClickListener(this);
		txt_regist.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	
	/**
	 * 获取验证码
	 */
	private void GetValidateCode() {
		// ActionType follows isRegist: "0" when registering, "1" when resetting.
		RequestParams params = new RequestParams();
		params.put("UserName", et_number.getText().toString());
		if(isRegist)
			params.put("ActionType", "0");
		else
			params.put("ActionType", "1");
		HttpUtil.post_http(application, "GetValidateCode", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						L.v("rec = " + new String(arg2));
						// Flag 3 makes getResult only show the server's Message.
						getResult(new String(arg2), 3);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {

					}
				});
	}
	
	/**
	 * 服务器注册
	 */
	private void Register(){
		// Both branches send UserName, the encrypted Password and Code; only registration adds
		// RegisterType "0" and posts to "Register", while reset posts to "FindPwd".
		if(isRegist){
			RequestParams params = new RequestParams();
			params.put("UserName", et_number.getText().toString());
			// The password is passed through Md5Cipher.encrypt before it goes into the request.
			String pwd = Md5Cipher.encrypt(et_pswd.getText().toString());
			params.put("Password", pwd);
			params.put("Code", et_code.getText().toString());
			params.put("RegisterType", "0");
	
			HttpUtil.post_http(application, "Register", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
							L.v("rec = " + new String(arg2));
							// Flag 1 selects the registration handling in getResult.
							getResult(new String(arg2), 1);
						}

						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
							
						}
					});
		}
		else{
			RequestParams params = new RequestParams();
			params.put("UserName", et_number.getText().toString());
			String pwd = Md5Cipher.encrypt(et_pswd.getText().toString());
			params.put("Password", pwd);
			params.put("Code", et_code.getText().toString());
			HttpUtil.post_http(application, "FindPwd", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
							L.v("rec = " + new String(arg2));
							// Flag 2 selects the password-reset handling in getResult.
							getResult(new String(arg2), 2);
						}

						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						}
					});
		}
	}
	
	/**
	 * A Result of "0" counts as success; "1" and "-1" show the server's Message; any other Result
	 * does nothing. A JSON error, including a missing key, is caught at the end and only printed.
	 */
	private void getResult(String result, int flag) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(flag == 1){
					if (jsonObject.getString("Result").equals("0")) {
						Intent intent = new Intent();
						Userdata.setCity("");
						Userdata.setGender("0");
						Userdata.setLoginType("0");
						Userdata.setNickName("");
						Userdata.setPhoto("");
						Userdata.setProvince("");
						// The stored password is the same encrypted form sent in Register, so
						// UpdateUserInfoActivity gets the value the server knows.
						Userdata.setPwd(""+Md5Cipher.encrypt(et_pswd.getText().toString()));
						// The typed phone number becomes the user id.
						Userdata.setUserId(""+et_number.getText().toString());
						intent.putExtra("UserData", Userdata);
						intent.setClass(RegistActivity.this, UpdateUserInfoActivity.class);
						startActivity(intent);
						// Finishing after startActivity takes this screen off the back stack, so
						// Back from the profile screen does not return here.
						finish();
						L.toast_L(this, "注册成功");
					} else if(jsonObject.getString("Result").equals("1")){
						String Message = jsonObject.getString("Message");
						L.toast_L(this, Message);
					} else if(jsonObject.getString("Result").equals("-1")) {
						String Message = jsonObject.getString("Message");
						L.toast_L(this, Message);
					} 
				}
				if(flag == 2){
					if (jsonObject.getString("Result").equals("0")) {
						L.toast_L(this, "找回密码成功");
						// A successful reset closes the screen and returns to whatever launched
						// it.
						finish();
					} else if(jsonObject.getString("Result").equals("1")){
						String Message = jsonObject.getString("Message");
						L.toast_L(this, Message);
					} else if(jsonObject.getString("Result").equals("-1")) {
						String Message = jsonObject.getString("Message");
						L.toast_L(this, Message);
					} 
				}
				
				if(flag == 3){
					String Message = jsonObject.getString("Message");
					L.v("Message = "+Message);
					L.toast_L(this, Message);
				}
				
				L.v("Message = "+jsonObject.getString("Message"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * The keyboard is scheduled only on a focus gain while this is false.
	 */
	boolean isFirst = false;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus&&!isFirst){
			// The keyboard request for the phone field runs 118 ms later on the Timer's own
			// thread, not on the UI thread.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					InputMethodManager inputManager =
		                (InputMethodManager)et_number.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.showSoftInput(et_number, 0);
				}
			}, 118);
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.txt_getcode:
			// Checks run in order: empty number, length not 11, then no network; the first failure
			// shows a toast and break skips the request.
			if(et_number.getText().toString() == null || et_number.getText().toString().length() == 0){
				Toast.makeText(this, "请输入您的手机号,再获取验证码", Toast.LENGTH_SHORT).show();
				break;
			}
			if(et_number.getText().toString().length() != 11){
				Toast.makeText(this, "请输入11位手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			if(!CommonUtils.isNetWorkConnected(application)){
				Toast.makeText(application, application.getResources().getString(R.string.err_network), Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Starts the countdown and sends the code request for the number.
			if(et_number.getText().toString().length() == 11){
				txt_getcode.setEnabled(true);
				txt_getcode.setClickable(true);
				txt_getcode.setStart(true);
				GetValidateCode();
			}else{
				txt_getcode.setEnabled(false);
				txt_getcode.setClickable(false);
				txt_getcode.setStart(false);
			}
			break;
		case R.id.txt_regist:
			// Submit checks run in order: number present, number of exactly 11 characters,
			// password present, password of 6 to 20 characters, code present. For example, a
			// 5-character password stops at the range toast and Register is not called.
			if(et_number.getText().toString() == null || et_number.getText().toString().length() == 0){
				Toast.makeText(this, "请输入您的手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			if(et_number.getText().toString().length() !=11){
				Toast.makeText(this, "请输入11位手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			if(et_pswd.getText().toString() == null || et_pswd.getText().toString().length() == 0){
				Toast.makeText(this, "请输入您的密码", Toast.LENGTH_SHORT).show();
				break;
			}
			if(et_pswd.getText().toString().length() < 6 || et_pswd.getText().toString().length() > 20){
				Toast.makeText(this, "请输入密码(6-20位数字或英文)", Toast.LENGTH_SHORT).show();
				break;
			}
			if(et_code.getText().toString() == null || et_code.getText().toString().length() == 0){
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				break;
			}
			// Every field check passed, so the request goes out in the mode chosen by isRegist.
			Register();
			break;
		default:
			break;
		}
	}
}
