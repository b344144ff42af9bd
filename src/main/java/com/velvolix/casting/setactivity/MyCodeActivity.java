/*
 * Shows which sign-in methods (phone number, Sina Weibo, WeChat, QQ) are linked to the logged-in
 * account, and lets the user bind or unbind each one, change the phone number or open password
 * change after checking the old password. A bind click locks the four buttons, then runs the
 * provider's authorisation and reads the user's nickname. It then posts UpdateUserInfo4, and
 * getResult updates the buttons and the application's login data. An unbind goes through a
 * confirmation dialog, UpdateUserInfo5 and then getResult. The operation in flight is carried
 * between these asynchronous steps by txt_all, QQOpenId, MyName, LoginType and the static WeChat
 * fields, reached through the static instance.
 */
package com.velvolix.casting.setactivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.config.KBSpreferences;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.FileUtils;
import com.velvolix.casting.util.L;
import com.velvolix.casting.util.Md5Cipher;
import com.velvolix.casting.util.WBAccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.t.Weibo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCodeActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "resTra";
	BaseApplication application;
	private ImageView back;
	private TextView txt_bundlingsina, txt_bundlingwx, txt_bundlingqq, txt_bundlingphone, txt_sinaname, txt_wxname,
			txt_qqname, txt_phonenum;
	/**
	 * Written by the Sina and QQ authorisation callbacks before the nickname is fetched, and read
	 * again in getResult to store the new ID once the server confirms the bind.
	 */
	private String QQOpenId = "";// 新浪或QQ的用户ID
	/**
	 * Holds the nickname fetched from Sina, QQ or WeChat until getResult shows it and saves it
	 * into the login data.
	 */
	private String MyName = "";// 第三方获取的用户名称
	/**
	 * Points at the button of the operation in flight; getResult restyles whichever view this
	 * holds, so each click path sets it before starting a request that ends in getResult.
	 */
	private TextView txt_all = null;
	/**
	 * Selects the provider whose reply onActivityResult forwards: 1 goes to the Sina SSO handler
	 * and 3 goes to Tencent; WeChat (2) replies through bdHandler instead.
	 */
	private int LoginType = 0;
	protected Weibo mWeibo;
	/**
	 * Static reference so the static bdHandler, GetAccessToken and getWXResult can reach this
	 * screen's views and instance methods.
	 */
	private static MyCodeActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏

		setContentView(R.layout.activity_my_code);
		application = (BaseApplication) getApplicationContext();
		KBSpreferences.initPreferences(this);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyCodeActivity.this.finish();
			}
		});

		txt_phonenum = (TextView) findViewById(R.id.txt_phonenum);
		txt_wxname = (TextView) findViewById(R.id.txt_wxname);
		txt_qqname = (TextView) findViewById(R.id.txt_qqname);
		txt_sinaname = (TextView) findViewById(R.id.txt_sinaname);

		txt_bundlingsina = (TextView) findViewById(R.id.txt_bundlingsina);
		txt_bundlingsina.setOnClickListener(this);
		RelativeLayout relayout_pwd = (RelativeLayout) findViewById(R.id.relayout_pwd);
		relayout_pwd.setOnClickListener(this);
		// 手机号码
		txt_bundlingphone = (TextView) findViewById(R.id.txt_bundlingphone);
		txt_bundlingphone.setOnClickListener(this);
		txt_bundlingqq = (TextView) findViewById(R.id.txt_bundlingqq);
		txt_bundlingqq.setOnClickListener(this);
		txt_bundlingwx = (TextView) findViewById(R.id.txt_bundlingwx);
		txt_bundlingwx.setOnClickListener(this);
		// Set before any WeChat request can be sent; the static WeChat callbacks dereference it
		// and rely on onCreate having run.
		instance = this;
		// 只有普通账号才能修改原密码
		if (KBConfig.getUserType() != null && KBConfig.getUserType().length() != 0
				&& !KBConfig.getUserType().equals("0")) {
			relayout_pwd.setVisibility(View.GONE);
		}
		// For the phone number and each of the three providers, a non-empty ID gives the filled
		// background, the unbind (or change number) label and the name in brackets. An empty ID
		// gives the bind label. If there is no login data, the layout defaults remain.
		if (application.getLoginData() != null) {
			if (!FileUtils.isNULL(application.getLoginData().getTelephone())) {
				txt_bundlingphone.setBackgroundResource(R.drawable.bg_fillet_17dp);
				txt_phonenum.setText("(" + application.getLoginData().getTelephone() + ")");
				txt_phonenum.setVisibility(View.VISIBLE);
				txt_bundlingphone.setText("更换手机号");
			} else {
				txt_bundlingphone.setBackgroundResource(R.drawable.bg_setmobile_21dp);
				txt_bundlingphone.setText("绑定");
			}

			if (!FileUtils.isNULL(application.getLoginData().getSinaID())) {
				txt_bundlingsina.setBackgroundResource(R.drawable.bg_fillet_17dp);
				txt_sinaname.setText("(" + application.getLoginData().getSinaName() + ")");
				txt_bundlingsina.setText("解绑");
			} else {
				txt_bundlingsina.setBackgroundResource(R.drawable.bg_setmobile_21dp);
				txt_bundlingsina.setText("绑定");
			}

			if (!FileUtils.isNULL(application.getLoginData().getWeixinID())) {
				txt_bundlingwx.setBackgroundResource(R.drawable.bg_fillet_17dp);
				txt_bundlingwx.setText("解绑");
				txt_wxname.setText("(" + application.getLoginData().getWeixinName() + ")");
			} else {
				txt_bundlingwx.setBackgroundResource(R.drawable.bg_setmobile_21dp);
				txt_bundlingwx.setText("绑定");
			}

			if (!FileUtils.isNULL(application.getLoginData().getQqID())) {
				txt_bundlingqq.setBackgroundResource(R.drawable.bg_fillet_17dp);
				txt_qqname.setText("(" + application.getLoginData().getQQName() + ")");
				txt_bundlingqq.setText("解绑");
			} else {
				txt_bundlingqq.setBackgroundResource(R.drawable.bg_setmobile_21dp);
				txt_bundlingqq.setText("绑定");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// QQ replies must be passed to Tencent with the same loginListener used for login. Sina
		// replies are forwarded only if an SSO handler was created by a bind click.
		if (LoginType == 3) {
			Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
		} else if (LoginType == 1) {
			L.v("新浪回调 ");
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}

		// Request code 10 is the change-number flow and 11 is the bind flow started in onClick or
		// Bunding_Dialog; after a first bind, the button also switches to the change-number style.
		if (requestCode == 10 && resultCode == 11) {
			txt_phonenum.setText("" + application.getLoginData().getTelephone());
		}
		if (requestCode == 11 && resultCode == 10) {
			txt_phonenum.setText("" + application.getLoginData().getTelephone());
			txt_phonenum.setVisibility(View.VISIBLE);
			txt_bundlingphone.setBackgroundResource(R.drawable.bg_fillet_17dp);
			txt_bundlingphone.setText("更换手机号");
		}
	}

	/**
	 * Acts as a lock on the four buttons: a bind or unbind sets it to false, and the completion,
	 * failure and cancel paths set it back to true.
	 */
	private void setEnable(boolean isEnable) {
		txt_bundlingsina.setClickable(isEnable);
		txt_bundlingwx.setClickable(isEnable);
		txt_bundlingqq.setClickable(isEnable);
		txt_bundlingphone.setClickable(isEnable);
	}

	@Override
	public void onClick(View v) {
		// Clicks that CommonUtils.isFastClick reports as too quick are ignored entirely.
		if (!CommonUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.txt_bundlingsina:
				setEnable(false);
				txt_all = txt_bundlingsina;

				// If Sina is already bound but is the only sign-in method (no QQ, WeChat or
				// phone), a dialog with type "4" offers to bind a phone instead of unbinding.
				// Otherwise the type "1" dialog confirms the unbind.
				if (!FileUtils.isNULL(application.getLoginData().getSinaID())) {

					if (FileUtils.isNULL(application.getLoginData().getQqID())
							&& FileUtils.isNULL(application.getLoginData().getWeixinID()) // 绑定微信
							&& FileUtils.isNULL(application.getLoginData().getTelephone())) {// 绑定手机号
						Bunding_Dialog bunding_qq = new Bunding_Dialog(MyCodeActivity.this, R.style.MyDialog2,
								getString(R.string.only_three_login), "4");
						bunding_qq.show();
					} else {
						// 解绑新浪微博
						Bunding_Dialog bunding_sina = new Bunding_Dialog(MyCodeActivity.this, R.style.MyDialog2,
								getString(R.string.data_bunding_sina), "1");
						bunding_sina.show();
					}
				} else {
					// Binding needs the provider's client app installed and a network; each failed
					// check shows a toast, unlocks the buttons and leaves the switch.
					if (!CommonUtils.isInstallApplication(MyCodeActivity.this, "com.sina.weibo")) {
						Toast.makeText(MyCodeActivity.this, "请安装新浪微博客户端", Toast.LENGTH_LONG).show();
						setEnable(true);
						break;
					}
					if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
						Toast.makeText(MyCodeActivity.this, getResources().getString(R.string.err_network),
								Toast.LENGTH_SHORT).show();
						setEnable(true);
						break;
					}

					// 绑定新浪微博
					LoginType = 1;
					mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://203.0.113.25:8080",
							"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
					// Kept in a field because onActivityResult must pass the SSO reply back to
					// this same handler for AuthListener to be called.
					mSsoHandler = new SsoHandler(MyCodeActivity.this, mAuthInfo);
					mSsoHandler.authorizeClientSso(new AuthListener());
				}

				break;
			case R.id.txt_bundlingwx:
				setEnable(false);
				txt_all = txt_bundlingwx;
				// Same rule as for Sina: unbinding WeChat when it is the only sign-in method turns
				// into the type "4" phone-binding offer.
				if (!FileUtils.isNULL(application.getLoginData().getWeixinID())) {

					if (FileUtils.isNULL(application.getLoginData().getQqID())
							&& FileUtils.isNULL(application.getLoginData().getSinaID()) // 绑定新浪
							&& FileUtils.isNULL(application.getLoginData().getTelephone())) {// 绑定手机号
						new Bunding_Dialog(MyCodeActivity.this, R.style.MyDialog2,
								getString(R.string.only_three_login), "4").show();
					} else {
						new Bunding_Dialog(MyCodeActivity.this, R.style.MyDialog2, getString(R.string.data_bunding_wx),
								"2").show();
					}
				} else {
					if (!CommonUtils.isInstallApplication(MyCodeActivity.this, "com.tencent.mm")) {
						Toast.makeText(MyCodeActivity.this, "请安装微信客户端", Toast.LENGTH_LONG).show();
						setEnable(true);
						break;
					}
					if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
						Toast.makeText(MyCodeActivity.this, getResources().getString(R.string.err_network),
								Toast.LENGTH_SHORT).show();
						setEnable(true);
						break;
					}
					// 绑定微信
					application.setWxFlag(2);
					LoginType = 2;
					regToWx();
				}
				break;
			case R.id.txt_bundlingqq:
				setEnable(false);
				txt_all = txt_bundlingqq;
				// Same rule as for Sina and WeChat: the last remaining sign-in method cannot be
				// unbound, and the type "4" phone-binding offer is shown instead.
				if (!FileUtils.isNULL(application.getLoginData().getQqID())) {
					if (FileUtils.isNULL(application.getLoginData().getWeixinID())
							&& FileUtils.isNULL(application.getLoginData().getSinaID()) // 绑定新浪
							&& FileUtils.isNULL(application.getLoginData().getTelephone())) {// 绑定手机号
						new Bunding_Dialog(MyCodeActivity.this, R.style.MyDialog2,
								getString(R.string.only_three_login), "4").show();
					} else {
						new Bunding_Dialog(MyCodeActivity.this, R.style.MyDialog2, getString(R.string.data_bunding_qq),
								"3").show();
					}

				} else {
					if (!CommonUtils.isInstallApplication(MyCodeActivity.this, "com.tencent.mobileqq")) {
						Toast.makeText(MyCodeActivity.this, "请安装手机QQ客户端", Toast.LENGTH_LONG).show();
						setEnable(true);
						break;
					}
					if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
						Toast.makeText(MyCodeActivity.this, getResources().getString(R.string.err_network),
								Toast.LENGTH_SHORT).show();
						setEnable(true);
						break;
					}
					// 绑定QQ
					LoginType = 3;
					// A new Tencent instance is created for each bind; getQQUserInfo later reads
					// its token, so it must exist before the login reply arrives.
					mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
					loginQQ();
				}
				break;

			// The phone flow does not lock the buttons; the "style" extra and request code (10
			// change, 11 bind) are what onActivityResult later tells apart.
			case R.id.txt_bundlingphone:// 绑定手机号
				L.v("txt_bundlingphone");
				Intent intent = new Intent();
				intent.setClass(MyCodeActivity.this, BundlingMobileActivity.class);
				txt_all = txt_bundlingphone;
				if (!FileUtils.isNULL(application.getLoginData().getTelephone())) {
					intent.putExtra("style", "change");
					startActivityForResult(intent, 10);
				} else {
					intent.putExtra("style", "bunding");
					startActivityForResult(intent, 11);
				}

				break;
			case R.id.relayout_pwd:
				// 原密码
				Dialog dia = new CheckPwd_Dialog(MyCodeActivity.this, R.style.MyDialog2);
				dia.show();
				break;
			}
		}

	}

	/**
	 * Static so the handler created in onClick is the one onActivityResult later uses; mAuthInfo
	 * carries the app key, redirect address and requested scopes.
	 */
	private static SsoHandler mSsoHandler;
	private static AuthInfo mAuthInfo;

	class AuthListener implements WeiboAuthListener {

		/**
		 * On success the Sina uid is copied into QQOpenId before the validity check, the token is
		 * saved and the nickname lookup starts. An invalid session shows a toast that includes the
		 * returned code when there is one.
		 */
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			String phoneNum = mAccessToken.getPhoneNum();
			String Userid = mAccessToken.getUid();
			L.v("Userid = " + Userid);
			L.v("phoneNum = " + phoneNum);
			QQOpenId = Userid;// 新浪用户ID

			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				WBAccessTokenKeeper.writeAccessToken(MyCodeActivity.this, mAccessToken);
				getSinaUserInfo();

			} else {
				// 授权失败，提示返回的 Code
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			txt_bundlingsina.setClickable(true);
			txt_bundlingwx.setClickable(true);
			txt_bundlingqq.setClickable(true);
			txt_bundlingphone.setClickable(true);
			Log.i("resTra", "新浪微博授权取消");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			txt_bundlingsina.setClickable(true);
			txt_bundlingwx.setClickable(true);
			txt_bundlingqq.setClickable(true);
			txt_bundlingphone.setClickable(true);
			Log.v("resTra", "Auth exception : " + e.getMessage());
		}

	}

	private IWXAPI api;
	private Tencent mTencent;

	/**
	 * Reuses the app-wide WeChat API object, or creates and registers one with the app ID if there
	 * is none, then sends an auth request with the user-info scope and a fixed state string.
	 */
	private void regToWx() {
		final SendAuth.Req req = new SendAuth.Req();
		api = BaseApplication.getWxApi();
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, BaseApplication.WX_APP_ID);
			api.registerApp(BaseApplication.WX_APP_ID);
		}
		req.scope = "snsapi_userinfo";
		req.state = "Casting";
		api.sendReq(req);
	}

	/**
	 * A single listener is shared by mTencent.login and Tencent.onActivityResultData so the QQ
	 * reply reaches BaseUiListener.
	 */
	IUiListener loginListener = new BaseUiListener() {
	};

	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// A null response is only logged and the method returns early.
			if (null == response) {
				Log.i("resTra", "login onComplete...");
				return;
			}
			try {
				JSONObject jb = (JSONObject) response;

				// Only ret 0 counts as success; openid, token and expiry must be set on mTencent
				// before getQQUserInfo, because UserInfo is built from mTencent.getQQToken. A
				// missing key throws and is only printed.
				int ret = jb.getInt("ret");
				Log.i("resTra", "login onComplete..." + ret);
				if (0 == ret) {
					// 授权成功，实现授权后的方法
					QQOpenId = jb.getString("openid");
					String accesstoken = jb.getString("access_token"); // 使用access token调用接口
					String expires = jb.getString("expires_in");
					mTencent.setOpenId(QQOpenId); // 登录凭证
					mTencent.setAccessToken(accesstoken, expires); // access token
					getQQUserInfo();
					L.v("openid = " + QQOpenId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("resTra", "login onComplete...");
		}

		@Override
		public void onError(UiError error) {
			txt_bundlingsina.setClickable(true);
			txt_bundlingwx.setClickable(true);
			txt_bundlingqq.setClickable(true);
			txt_bundlingphone.setClickable(true);
			Log.i("resTra", "login onError...");
		}

		@Override
		public void onCancel() {
			txt_bundlingsina.setClickable(true);
			txt_bundlingwx.setClickable(true);
			txt_bundlingqq.setClickable(true);
			txt_bundlingphone.setClickable(true);
			Log.i("resTra", "login onCancel...");
		}

	}

	private void loginQQ() {
		// Login is started only when the Tencent session is not already valid; with a valid
		// session this call does nothing.
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", loginListener);
		}
	}

	// 绑定第三方账号
	public void UpdateUserInfo4(String ID, final int type, String NickName) {
		// WX qq sinaWeiBO
		RequestParams paramsBd = new RequestParams();

		// Maps the provider type to the server field names, for example type 3 sends QQID and
		// QQName. Type 0 sends only ID, and any other type sends an empty parameter set.
		switch (type) {
		case 1:
			paramsBd.put("SinaID", ID);
			paramsBd.put("SinaName", NickName);
			break;
		case 2:
			paramsBd.put("WeixinID", ID);
			paramsBd.put("WeixinName", NickName);
			break;
		case 3:
			paramsBd.put("QQID", ID);
			paramsBd.put("QQName", NickName);
			break;
		case 0:
			paramsBd.put("ID", ID);
			break;
		}
		// A non-empty reply is handed to getResult with flag 1 (bind); a failed request only
		// unlocks the buttons.
		HttpUtil.post_http(application, "UpdateUserInfo4", paramsBd, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null && responseBody.length != 0) {
					L.v("rec = " + new String(responseBody));
					getResult(new String(responseBody), 1, "" + type);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				setEnable(true);
			}
		});
	}

	// 解绑操作
	public void UpdateUserInfo5(String ID, final String DataType) {
		// Sends the current ID and the provider code (0 phone, 1 Sina, 2 WeChat, 3 QQ) as strings;
		// a reply goes to getResult with flag 2 (unbind).
		RequestParams params = new RequestParams();
		params.put("ID", "" + ID);// 第三方账号ID
		params.put("DataType", "" + DataType);// 第三方登陆的用户类型
		// 0手机 1新浪 2微信 3qq
		HttpUtil.post_http(application, "UpdateUserInfo5", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				if (responseBody != null) {
					Log.v(TAG, "rec = " + new String(responseBody));
					getResult(new String(responseBody), 2, DataType);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure the buttons are unlocked only when the server sent a body.
				if (responseBody != null) {
					Log.v(TAG, "rec = " + new String(responseBody));
					setEnable(true);
				}

			}
		});
	}

	/**
	 * 绑定解绑结果
	 * 
	 * @param result
	 * @param flag
	 *            1 为绑定 2 为解绑
	 * @param type
	 *            0 1 2 3 分别为手机 新浪 微信 qq
	 */
	private void getResult(String result, int flag, String type) {
		// Result "0" applies the change. A bind restyles txt_all as unbind and stores MyName with
		// QQOpenId or WXopenid. An unbind clears the label and ID. "-1" reports the account as
		// already registered, and other results show the server Message in an error dialog, for
		// binds only.
		try {
			JSONObject jsonObject = new JSONObject(result);

			if (jsonObject.getString("Result").equals("0")) {
				if (flag == 1) {
					L.toast_L(MyCodeActivity.this, "绑定成功~");
					txt_all.setBackgroundResource(R.drawable.bg_fillet_17dp);
					txt_all.setText("解绑");

					// Type "0" (phone) changes only the button itself; for example a successful QQ
					// unbind (flag 2, type "3") clears txt_qqname and sets QqID to an empty
					// string.
					if (!type.equals("0")) {
						if (type.equals("1")) {
							txt_sinaname.setText("(" + MyName + ")");
							application.getLoginData().setSinaName(MyName);
							application.getLoginData().setSinaID("" + QQOpenId);
						} else if (type.equals("2")) {
							txt_wxname.setText("(" + MyName + ")");
							application.getLoginData().setWeixinName(MyName);
							application.getLoginData().setWeixinID("" + WXopenid);
						} else if (type.equals("3")) {
							txt_qqname.setText("(" + MyName + ")");
							application.getLoginData().setQQName(MyName);
							application.getLoginData().setQqID("" + QQOpenId);
						}
					}

				} else if (flag == 2) {
					txt_all.setBackgroundResource(R.drawable.bg_setmobile_21dp);
					txt_all.setText("绑定");

					if (!type.equals("0")) {
						if (type.equals("1")) {
							txt_sinaname.setText("");
							application.getLoginData().setSinaID("");
						} else if (type.equals("2")) {
							txt_wxname.setText("");
							application.getLoginData().setWeixinID("");
						} else if (type.equals("3")) {
							txt_qqname.setText("");
							application.getLoginData().setQqID("");
						}
					}
					L.toast_L(MyCodeActivity.this, "解绑成功~");
				}
			} else if (jsonObject.getString("Result").equals("-1")) {
				L.toast_L(MyCodeActivity.this, "绑定失败,此账号已经注册过了~");
			} else {
				// 绑定接口
				if (flag == 1) {
					BundingErr_Dialog dia = new BundingErr_Dialog(MyCodeActivity.this, R.style.MyDialog2,
							jsonObject.getString("Message"));
					dia.show();
				}
			}
			// A missing Result or Message key is caught below; in every case the code after the
			// catch still unlocks the buttons.
			Log.v(TAG, "Message = " + jsonObject.getString("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		txt_all.setEnabled(true);
		setEnable(true);
	}

	/**
	 * The WeChat authorisation code, written by bdHandler and read by GetAccessToken; it is static
	 * because both run in a static context.
	 */
	static String code = "";
	/**
	 * Message codes handled by bdHandler: success carries the authorisation code as its obj, and
	 * failure or denial only unlocks the buttons.
	 */
	public static final int WEIXIN_LOGIN_DENIDE = 30;// 微信登录拒绝
	public static final int WEIXIN_LOGIN_FAILED = 20;// 微信登录失败
	public static final int WEIXIN_LOGIN_SUCCESS = 10;// 微信登录成功

	/**
	 * Static so the WeChat reply can be posted here without a reference to the activity. It
	 * reaches the activity's views through instance, which onCreate sets.
	 */
	public static Handler bdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WEIXIN_LOGIN_SUCCESS:// 目的得到code 获得用户基本信息
				code = (String) msg.obj;
				L.v("code  ====== " + code);
				GetAccessToken();
				break;
			case WEIXIN_LOGIN_FAILED:
				instance.txt_bundlingsina.setClickable(true);
				instance.txt_bundlingwx.setClickable(true);
				instance.txt_bundlingqq.setClickable(true);
				instance.txt_bundlingphone.setClickable(true);
				break;
			case WEIXIN_LOGIN_DENIDE:// 用户拒绝
				instance.txt_bundlingsina.setClickable(true);
				instance.txt_bundlingwx.setClickable(true);
				instance.txt_bundlingqq.setClickable(true);
				instance.txt_bundlingphone.setClickable(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Filled by getWXResult and read by getWxUserInfo; WXopenid is also what getResult stores as
	 * the WeChat ID after a successful bind.
	 */
	static String WXopenid = null;
	static String access_token = null;
	private Oauth2AccessToken mAccessToken;

	// 用code换取微信access_token
	private static void GetAccessToken() {
		// Exchanges the authorisation code for a token using the app ID, app secret and grant type
		// authorization_code. This is the first of three chained requests: token, then user info,
		// then UpdateUserInfo4.
		String url = DensityUtil.WEIXIN_API + "/sns/oauth2/access_token?appid=" + BaseApplication.WX_APP_ID + "&secret="
				+ BaseApplication.WX_SECRECT + "&code=" + code + "&grant_type=authorization_code";

		HttpUtil.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.v("resTra32", "access_token response received");
				getWXResult(new String(responseBody));

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	// 获取用户基本信息 包括昵称
	private static void getWXResult(String result) {
		// JSONObject.getString throws on a missing key rather than returning null, so an error
		// reply without openid lands in the catch, which unlocks the buttons.
		try {
			JSONObject jsonObject = new JSONObject(result);

			WXopenid = jsonObject.getString("openid");
			access_token = jsonObject.getString("access_token");

			Log.v("resTra", "openid = " + WXopenid);
			Log.v("resTra", "access_token received");
			if ((WXopenid != null) && (access_token != null)) {
				instance.getWxUserInfo();
			} else {
				instance.setEnable(true);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			instance.setEnable(true);
		}

	}

	/**
	 * Uses the token set on mTencent to read the QQ profile. With ret 0 the nickname is stored in
	 * MyName and sent with QQOpenId as a type 3 bind. Null responses, other ret values and parse
	 * errors unlock the buttons, and cancel only logs.
	 */
	private void getQQUserInfo() {
		UserInfo mUserInfo = new UserInfo(MyCodeActivity.this, mTencent.getQQToken());
		mUserInfo.getUserInfo(new IUiListener() {
			public void onError(UiError error) {
				Log.i(TAG, "getUserInfo onError...");
				setEnable(true);
			}

			public void onComplete(final Object response) {
				if (null == response) {
					setEnable(true);

				} else {

					try {
						JSONObject jb = (JSONObject) response;
						L.v("jb = " + jb.toString());
						int ret = jb.getInt("ret");
						if (0 == ret) {// 用户名
							String nickName = jb.getString("nickname");
							MyName = nickName;
							UpdateUserInfo4(QQOpenId, 3, nickName);
						} else {
							setEnable(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						setEnable(true);
					}

					Log.i(TAG, "getUserInfo onComplete...");
				}
			}

			public void onCancel() {
				Log.i(TAG, "getUserInfo onCancel...");
			}
		});
	}

	private void getSinaUserInfo() {

		// Looks up the Sina profile with the saved token and uid; the uid is the same value
		// AuthListener copied into QQOpenId.
		String url = DensityUtil.WEIBO_API + "/2/users/show.json?access_token=" + mAccessToken.getToken() + "&uid="
				+ mAccessToken.getUid();
		L.v("uid = " + mAccessToken.getUid());
		HttpUtil.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					L.v("rec = " + new String(responseBody));
					// If the body does not parse into a User, the buttons are unlocked and no bind
					// request is sent.
					User user = User.parse(new String(responseBody));
					if (user != null) {
						L.v("获取User信息成功，用户昵称：" + user.screen_name);
						MyName = user.screen_name;
						UpdateUserInfo4(QQOpenId, 1, user.screen_name);
					} else {
						setEnable(true);
					}
				} else {

					L.toast_S(MyCodeActivity.this, "绑定失败,请重试~");
					setEnable(true);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				setEnable(true);
			}
		});
	}

	private void getWxUserInfo() {
		// Uses the static token and openid from getWXResult; the nickname becomes MyName and a
		// type 2 bind is posted with WXopenid.
		String url = DensityUtil.WEIXIN_API + "/sns/userinfo?access_token=" + access_token + "&openid=" + WXopenid;
		HttpUtil.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (new String(responseBody) != null && new String(responseBody).length() != 0) {
					try {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						String nickName = jsonObject.getString("nickname");
						MyName = nickName;
						instance.UpdateUserInfo4(WXopenid, 2, nickName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}

	// 解绑确认提示框
	private class Bunding_Dialog extends Dialog {
		/**
		 * Confirmation dialog: on OK, DataType "1", "2", "3" or "0" unbinds the matching account
		 * using its current ID from the login data, and "4" opens phone binding with request code
		 * 11. Every button dismisses it and unlocks the buttons, the OK button doing so right
		 * after sending the request.
		 */
		private Context mContext;
		private String title;
		private TextView txt_data;
		private String DataType;
		private ImageView close;

		public Bunding_Dialog(Context context, int theme, String title, String DataType) {
			super(context, theme);
			this.mContext = context;
			this.title = title;
			this.DataType = DataType;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_bundling);

			close = (ImageView) findViewById(R.id.close);

			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					setEnable(true);
				}
			});
			txt_data = (TextView) findViewById(R.id.txt_data);
			txt_data.setText(title + "");
			TextView txt_cancel = (TextView) findViewById(R.id.txt_cancel);
			txt_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					setEnable(true);
				}
			});
			TextView txt_ok = (TextView) findViewById(R.id.txt_ok);
			txt_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (DataType != null && DataType.length() != 0) {
						if (DataType.equals("1")) {
							UpdateUserInfo5(application.getLoginData().getSinaID(), "1");
						} else if (DataType.equals("2")) {
							UpdateUserInfo5(application.getLoginData().getWeixinID(), "2");
						} else if (DataType.equals("3")) {
							UpdateUserInfo5(application.getLoginData().getQqID(), "3");
						} else if (DataType.equals("0")) {
							UpdateUserInfo5(application.getLoginData().getTelephone(), "0");// 手机号解绑
						} else if (DataType.equals("4")) {
							// 跳转至绑定手机号
							Intent intent = new Intent();
							intent.setClass(MyCodeActivity.this, BundlingMobileActivity.class);
							intent.putExtra("style", "bunding");
							startActivityForResult(intent, 11);
						}
					}
					dismiss();
					setEnable(true);
				}
			});

		}
	}

	/**
	 * Shows the server's failure Message after a rejected bind; both the close and the OK buttons
	 * only dismiss it.
	 */
	private class BundingErr_Dialog extends Dialog {
		private Context mContext;
		private TextView txt_data;
		private String title;
		private String DataType;
		private ImageView close;

		public BundingErr_Dialog(Context context, int theme, String title) {
			super(context, theme);
			this.mContext = context;
			this.title = title;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_bunding_failed);
			close = (ImageView) findViewById(R.id.close);

			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			txt_data = (TextView) findViewById(R.id.txt_zhanghao);
			txt_data.setText(title + "");
			TextView txt_ok = (TextView) findViewById(R.id.txt_phone_login);
			txt_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	// 验证原密码 提示框
	private class CheckPwd_Dialog extends Dialog {

		private Context mContext;
		private EditText et_pwd;
		private String title;
		private String data;

		private ImageView close;

		protected CheckPwd_Dialog(Context context) {
			super(context);
			this.mContext = context;
		}

		public CheckPwd_Dialog(Context context, int theme) {
			super(context, theme);
			this.mContext = context;
		}

		public CheckPwd_Dialog(Context context, int theme, String title, String data) {
			super(context, theme);
			this.mContext = context;
			this.title = title;
			this.data = data;
		}

		/**
		 * Password check dialog: the typed text is passed through Md5Cipher.encrypt and compared
		 * with KBConfig.getUserPsw(). A match closes the dialog and opens ModifyPwdActivity, while
		 * empty input and a mismatch each show a toast.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_pwd);

			et_pwd = (EditText) findViewById(R.id.et_pwd);
			close = (ImageView) findViewById(R.id.close);
			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			TextView txt_cancel = (TextView) findViewById(R.id.txt_cancel);
			txt_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			TextView txt_ok = (TextView) findViewById(R.id.txt_ok);
			txt_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (et_pwd.getText().toString() != null && et_pwd.getText().toString().length() != 0) {
						// 验证密码
						if (Md5Cipher.encrypt(et_pwd.getText().toString()).equals("" + KBConfig.getUserPsw())) {
							dismiss();
							Intent intent = new Intent();
							intent.setClass(mContext, ModifyPwdActivity.class);
							mContext.startActivity(intent);
						} else {
							Toast.makeText(mContext, "输入的原密码不正确，请重新输入", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(mContext, "请输入原密码", Toast.LENGTH_LONG).show();
					}

				}
			});
			TextView view = (TextView) findViewById(R.id.txt_data);
			TextView view1 = (TextView) findViewById(R.id.txt_title);
		}

		boolean isFirst = false;

		/**
		 * When the window gains focus, a Timer shows the soft keyboard for the password field
		 * after a 118 ms delay.
		 */
		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);
			if (hasFocus && !isFirst) {
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) et_pwd.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(et_pwd, 0);
					}

				}, 118);
			}
		}
	}
}
