/*
 * Splash screen that decides where the app starts. On a first install it opens GuideActivity. With
 * no saved user it waits 500 ms and opens MainActivity. Otherwise it logs in again in the
 * background with the saved credentials. Every outcome of that login (success, a non-zero Result,
 * unparsable JSON or a network failure) ends by posting message 0 to myHandler, which opens
 * MainActivity and finishes this screen. A successful login also fills BaseApplication with the
 * session fields, starts GetPushDataService and registers the user ID as the JPush alias through
 * mHandler and mAliasCallback.
 */
package com.velvolix.casting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.config.KBSpreferences;
import com.velvolix.casting.data.LoginData;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.myreceiver.GetPushDataService;
import com.velvolix.casting.util.L;
import com.velvolix.casting.util.Md5Cipher;

import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadActivity extends Activity{
	
	/**
	 * Shared session store, filled in getResult before the delayed navigation fires.
	 */
	BaseApplication application;
	
	/**
	 * Message 0 is the only navigation signal; other what values fall through the switch and are
	 * ignored.
	 */
	Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 0:
					Intent i = new Intent();
					i.setClass(LoadActivity.this, MainActivity.class);
					startActivity(i);
					finish();
				break;
			}
		}
		
	}; 
	/**
	 * 防止内存泄露
	 */
	@Override
	protected void onDestroy() {
		// Drops a pending delayed navigation so that a destroyed splash screen does not start
		// MainActivity.
		myHandler.removeMessages(0);
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_load);
		application = (BaseApplication) getApplicationContext();
		// Runs before any KBConfig read in this screen.
		KBSpreferences.initPreferences(this);
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		// A null or empty first-install marker sends the user to GuideActivity; on this path the
		// screen is not finished and no navigation message is posted.
		if(KBConfig.getFirstInstall()==null || KBConfig.getFirstInstall().length()==0){
			startActivity(new Intent(LoadActivity.this,GuideActivity.class));
		}else{
			// Automatic login is attempted only when a user ID has been saved.
			if(KBConfig.getUserId()==null){
				myHandler.sendEmptyMessageDelayed(0, 500);
			}else{
				Login();
			}
		}
		
	}
	
	private void Login(){
		// The millisecond timestamp is sent as Tick and also joined to the password, so the
		// Password value differs on each request.
		String tick = System.currentTimeMillis() + ""; 
		RequestParams params = new RequestParams();
		params.put("UserName", KBConfig.getUserId()+"");
		// This is the value LoginActivity saved, which has already been passed once through
		// Md5Cipher.encrypt, so both screens send encrypt(encrypt(raw) + tick).
		String pwd = KBConfig.getUserPsw();
		params.put("Tick", tick);
		params.put("Password", Md5Cipher.encrypt(pwd+tick));
		params.put("LoginType", KBConfig.getUserType()+"");
		HttpUtil.post_http(application, "Login", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				L.v("login rec = "+new String(responseBody));
				getResult(new String(responseBody),0);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A network failure still leads to MainActivity, just without any session data in
				// BaseApplication.
				myHandler.sendEmptyMessageDelayed(0, 500);
			}
		});
	}
	
	private void getResult(String result, int flag) {
	    try {
	            JSONObject jsonObject = new JSONObject(result);
		        // Result "0" means success; any other code only navigates, leaving BaseApplication
		        // unfilled.
		        if(jsonObject.getString("Result").equals("0")){
					Gson gson=new Gson();
					LoginData data = gson.fromJson(jsonObject.getString("Info"), LoginData.class);
					application.setApiKey(data.getApiKey());
					application.setMyToken(data.getSecretkey());
					application.setUserID(data.getUserID());
					application.setIsFirstLogin(false);
					application.setLoginData(data);
					application.setPhoto(data.getPhoto());
					application.setUserName(data.getUserName());
					application.setIsCertification(data.getIsCertification());
					application.setQqVideoUrl(data.getQqID());
					application.setSex(data.getSex());
					// The service is started only after the session fields above have been set.
					Intent msgIntent = new Intent(this,GetPushDataService.class);
					startService(msgIntent);
					setAlias(data.getUserID());
					myHandler.sendEmptyMessageDelayed(0, 500);
					L.v(" UserID:" +application.getUserID());
		        }else{
		        	myHandler.sendEmptyMessageDelayed(0, 500);
		        }
		} catch (JSONException e) {
			e.printStackTrace();
			// JSON errors, such as a missing Result or Info key, also navigate so the splash
			// screen never stalls.
			myHandler.sendEmptyMessageDelayed(0, 500);
		}
  }
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	/**
	 * Message code that mHandler turns into an alias registration.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private void setAlias(String UserId){
		String alias = UserId;
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	/**
	 * Code 0 only logs success; 6002 reposts the same alias after 1000 * 60 = 60000 ms, and this
	 * can repeat for as long as timeouts continue; any other code is logged as an error with no
	 * retry.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
            case 0:
                logs = "Set tag and alias success";
                Log.i("LoginDialog", logs);
                break;
                
            case 6002:
                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                Log.i("LoginDialog", logs);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                break;
            
            default:
                logs = "Failed with errorCode = " + code;
                Log.e("LoginDialog", logs);
            }
        }
        
    };

    /**
     * Runs setAliasAndTags with the alias carried in msg.obj and null tags, so only the alias is
     * passed.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d("LoginDialog", "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                    
                default:
                    Log.i("LoginDialog", "Unhandled msg - " + msg.what);
            }
        }
    };
    
}
