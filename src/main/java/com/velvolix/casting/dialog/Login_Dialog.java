/*
 * Runs the social sign-in screen for Weibo, WeChat and QQ, and also links to phone login,
 * registration and the service agreement. A tap on a provider checks that its app is installed and
 * the network is up, disables the login buttons and records the provider in LoginType. It then
 * starts that provider's authorization. The resulting open id is sent to the server's "Register"
 * call, and the reply is handled in getResult. A new account (Result "0") or an incomplete profile
 * leads to a provider profile fetch and then UpdateUserInfoActivity. An existing account (Result
 * "1") goes through "Login", which stores the session in the application and KBConfig. WeChat
 * results arrive through the static loginHandler, so it relies on the static ld, code, WXopenid
 * and access_token fields that onCreate and the callbacks fill in.
 */
package com.velvolix.casting.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.LoginActivity;
import com.velvolix.casting.activity.RegistActivity;
import com.velvolix.casting.activity.ServiceAgreementActivity;
import com.velvolix.casting.activity.UpdateUserInfoActivity;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.data.LoginData;
import com.velvolix.casting.data.OtherUserData;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.L;
import com.velvolix.casting.util.WBAccessTokenKeeper;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.t.Weibo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown as a dialog-styled activity; every button in the layout reports to onClick below.
 */
public class Login_Dialog extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private BaseApplication application;
	private LinearLayout login_microblog, login_wechat, login_qq;
	private Button cellphone_login;
	protected Weibo mWeibo;
	/**
	 * Static so getTencent can hand the instance to other classes; onCreate creates it again each
	 * time the screen opens.
	 */
	private static Tencent mTencent;
	private IWXAPI api;
	/**
	 * Shared by mTencent.login and Tencent.onActivityResultData, so the QQ result from either path
	 * ends in the same BaseUiListener.onComplete.
	 */
	IUiListener loginListener = new BaseUiListener() {

	};
	public static final String QQPACKAGENAME = "com.tencent.mobileqq";
	public static final String WBPACKAGENAME = "com.sina.weibo";
	public static final String WXPACKAGENAME = "com.tencent.mm";
	/* 微信 */
	public static final int	WEIXIN_LOGIN_SUCCESS	= 10;
	public static final int	WEIXIN_LOGIN_FAILED		= 20;
	public static final int	WEIXIN_LOGIN_DENIDE	= 30;

	private static String TAG = "LoginDialog";

	private static IWeiboShareAPI mWeiboShareAPI;

	private static SsoHandler mSsoHandler;
	private Oauth2AccessToken mAccessToken;
	private UsersAPI mUsersAPI;
	/**
	 * Returns the instance from the most recent onCreate, or null if this screen has not been
	 * created yet.
	 */
	public static Tencent getTencent() {
		return mTencent;
	}

	private static AuthInfo mAuthInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_login);
		application = (BaseApplication) getApplicationContext();
		// Must run before any QQ login, because login() and getQQUserInfo use mTencent without a
		// null check.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		InitView();
		mContext = this.getBaseContext();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Sizes the window to the full display width and height, so the dialog layout covers the
		// screen.
		lp.width = display.getWidth();
		lp.height = display.getHeight();
		getWindow().setAttributes(lp);
		// Published last so the static loginHandler and getWXResult can reach the live screen;
		// before this runs, a WeChat message would find ld null.
		ld = this;
	}

	/**
	 * Looks up the clickable views and points them all at onClick; the four login views are also
	 * kept in fields so setEnable can toggle them.
	 */
	private void InitView() {
		TextView register_tv = (TextView) findViewById(R.id.register_tv);
		register_tv.setOnClickListener(this);
		RelativeLayout top = (RelativeLayout) findViewById(R.id.top);
		top.setOnClickListener(this);
		ImageView close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(this);
		TextView protocol_tv = (TextView) findViewById(R.id.protocol_tv);
		protocol_tv.setOnClickListener(this);
		cellphone_login = (Button) findViewById(R.id.cellphone_login);
		cellphone_login.setOnClickListener(this);
		login_microblog = (LinearLayout) findViewById(R.id.login_microblog);
		login_microblog.setOnClickListener(this);
		login_wechat = (LinearLayout) findViewById(R.id.login_wechat);
		login_wechat.setOnClickListener(this);
		login_qq = (LinearLayout) findViewById(R.id.login_qq);
		login_qq.setOnClickListener(this);

	}

	/**
	 * Filled in by the QQ and Weibo callbacks and later reused as the UserName for Register,
	 * Login, KBConfig and the profile data. The empty default means no id has been received yet.
	 */
	private String QQOpenId = "";
	private String SinaOpenId = "";
	/**
	 * Which provider is in progress: 0 none, 1 Weibo, 2 WeChat, 3 QQ. These are the same codes
	 * sent as RegisterType and LoginType to the server.
	 */
	private int LoginType = 0;

	/**
	 * Starts QQ authorization with scope "all"; the result is delivered to loginListener.
	 */
	private void login() {
		L.v("QQLogin");
		if (!mTencent.isSessionValid()) {
			L.v("QQLogin2");
			mTencent.login(this, "all", loginListener);
		} else {
			// 仍有效的旧会话不会回调 openid,先退出再登录
			mTencent.logout(this);
			mTencent.login(this, "all", loginListener);
		}
	}

	/**
	 * Needs the openid and token that BaseUiListener.onComplete set on mTencent. It is called
	 * after the server reports a new or incomplete account, and it builds the profile for
	 * UpdateUserInfoActivity.
	 */
	private void getQQUserInfo() {
		UserInfo mUserInfo = new UserInfo(this, mTencent.getQQToken());
		mUserInfo.getUserInfo(new IUiListener() {

			public void onError(UiError e) {
				Log.i(TAG, "getUserInfo onError...");
			}

			public void onComplete(final Object response) {
				if (response != null) {
					try {
						JSONObject jb = (JSONObject) response;
						L.v("jb = " + jb.toString());
						 // QQ reports success as ret 0; any other value skips navigation and
						 // leaves the screen open.
						 final int ret = jb.getInt("ret");
						if (ret == 0) {
							OtherUserData data = new OtherUserData();
							String nickName = jb.getString("nickname");
							String gender = jb.getString("gender");

							String photo = jb.getString("figureurl_qq_2");
							String City = jb.getString("city");
							String province = jb.getString("province");
							// Joins the two fields with a dash, e.g. province "Guangdong" and city
							// "Shenzhen" give "Guangdong-Shenzhen".
							data.setCity(province + "-" + City);
							data.setGender(gender);
							data.setNickName(nickName);
							data.setPhoto(photo);
							data.setUserId(QQOpenId);
							data.setPwd("123456");
							// Login type "3" marks a QQ account, matching the code used in
							// Register and getResult.
							data.setLoginType("3");
							Intent intent = new Intent();
							intent.putExtra("UserData", data);
							intent.setClass(Login_Dialog.this,
									UpdateUserInfoActivity.class);
							startActivity(intent);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.i(TAG, "getUserInfo onComplete...");
				}
			}

			public void onCancel() {
				Log.i(TAG, "getUserInfo onCancel...");
			}
		});
	}

	/**
	 * Routes the returning authorization result by LoginType: QQ goes to the Tencent SDK and Weibo
	 * to the SSO handler. WeChat (2) is not routed here because its result comes in through
	 * loginHandler.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (LoginType == 3) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					loginListener);
		} else if (LoginType == 1) {
			L.v("新浪回调 ");
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * WeChat authorization code from the last success message; static because GetAccessToken is
	 * static and reads it while building its URL.
	 */
	static String code = "";
	private static Login_Dialog ld = null;
	/**
	 * Static handler, so it reaches the screen only through ld. On success it starts the token
	 * exchange; on failure or denial it re-enables the buttons and shows the authorization-failed
	 * toast.
	 */
	public static Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WEIXIN_LOGIN_SUCCESS: // 登录成功
				code = (String) msg.obj;
				L.v("code  ====== " + code);
				GetAccessToken();
				break;
			case WEIXIN_LOGIN_FAILED: // 登录失败
				ld.setEnable(true);
				L.toast_L(ld,"第三方授权失败");
				break;
			case WEIXIN_LOGIN_DENIDE:
				L.toast_L(ld,"第三方授权失败" );
				ld.setEnable(true);
				break;
			}
		}
	};

	/**
	 * Receives the Weibo SSO result. A valid token registers the user as type "1" and saves the
	 * token with WBAccessTokenKeeper.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			String phoneNum = mAccessToken.getPhoneNum();
			String Userid = mAccessToken.getUid();
			L.v("Userid = " + Userid);
			L.v("phoneNum = " + phoneNum);
			// Stored before the validity check so later Login and profile calls can use the uid.
			SinaOpenId = Userid;
			if (mAccessToken != null && mAccessToken.isSessionValid()) {
				Register("1", Userid);
				WBAccessTokenKeeper.writeAccessToken(Login_Dialog.this,
						mAccessToken);
			} else {
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					// Appends the code returned by Weibo, if any, to the failure toast text.
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(Login_Dialog.this, message, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onCancel() {
			setEnable(true);
			L.toast_L(
					Login_Dialog.this,"第三方授权失败" );
			Log.i(TAG, "新浪微博授权取消");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			setEnable(true);
			L.toast_L(Login_Dialog.this,"第三方授权失败" );
			Log.v(TAG, "Auth exception : " + e.getMessage());
		}

	}

	static String WXopenid = null;
	static String access_token = null;

	/**
	 * Calls the Weibo users/show endpoint with the saved token and uid. Whatever the outcome, the
	 * user ends up on UpdateUserInfoActivity and this screen closes.
	 */
	private void getSinaUserInfo() {
		String url = DensityUtil.WEIBO_API + "/2/users/show.json?access_token="
				+ mAccessToken.getToken() + "&uid=" + mAccessToken.getUid();
		HttpUtil.get(url, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (responseBody != null) {
					L.v("rec = " + new String(responseBody));
					User user = User.parse(new String(responseBody));
					if (user != null) {
						L.v("获取User信息成功，用户昵称：" + user.screen_name);
						L.v("City = " + user.city);
						L.v("privince = " + user.province);
						OtherUserData data = new OtherUserData();
						data.setCity(user.location + "");
						// Weibo gender "f" maps to female; every other value, including unknown,
						// maps to male.
						if (user.gender.equals("f")) {
							data.setGender("女");
						} else {
							data.setGender("男");
						}

						data.setNickName(user.screen_name);
						data.setPhoto(user.profile_image_url);
						data.setUserId(SinaOpenId);
						data.setPwd("123456");
						data.setLoginType("1");
						Intent intent = new Intent();
						intent.putExtra("UserData", data);
						intent.setClass(Login_Dialog.this,
								UpdateUserInfoActivity.class);
						startActivity(intent);
						finish();
					}
				} else {
					// Without a response body the profile is filled with blanks and the Weibo uid,
					// so the user can still complete it by hand.
					L.v("没有授权2");
					OtherUserData Userdata = new OtherUserData();
					Intent intent = new Intent();

					Userdata.setCity("");
					Userdata.setGender("男");
					Userdata.setLoginType("1");
					Userdata.setNickName("");
					Userdata.setPhoto("");
					Userdata.setProvince("");
					Userdata.setPwd("123456");
					Userdata.setUserId("" + SinaOpenId);
					intent.putExtra("UserData", Userdata);
					intent.setClass(Login_Dialog.this,
							UpdateUserInfoActivity.class);
					startActivity(intent);
					finish();

				}

			}

			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed request takes the same blank-profile path as an empty body.
				L.v("没有授权");
				OtherUserData Userdata = new OtherUserData();
				Intent intent = new Intent();

				Userdata.setCity("");
				Userdata.setGender("男");
				Userdata.setLoginType("1");
				Userdata.setNickName("");
				Userdata.setPhoto("");
				Userdata.setProvince("");
				Userdata.setPwd("123456");
				Userdata.setUserId("" + SinaOpenId);
				intent.putExtra("UserData", Userdata);
				intent.setClass(Login_Dialog.this,
						UpdateUserInfoActivity.class);
				startActivity(intent);
				finish();
				setEnable(true);
			}
		});
	}

	/**
	 * Needs the static access_token and WXopenid from getWXResult; only a non-empty body is passed
	 * on to setWxLogin.
	 */
	private void getWxUserInfo() {
		String url = DensityUtil.WEIXIN_API + "/sns/userinfo?access_token="
				+ access_token + "&openid=" + WXopenid;

		HttpUtil.get(url, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Log.v("resTra32 getuser",
						new String(responseBody));
				if (new String(responseBody) != null
						&& new String(responseBody).length() != 0) {
					setWxLogin(new String(responseBody));
				}

			}

			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});
	}

	/**
	 * Parses the WeChat profile JSON; a missing field throws JSONException, which is only printed,
	 * so no navigation happens.
	 */
	private void setWxLogin(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			OtherUserData data = new OtherUserData();
			String nickName = jsonObject.getString("nickname");
			String gender = jsonObject.getString("sex");
			String photo = jsonObject.getString("headimgurl");
			String City = jsonObject.getString("city");
			String province = jsonObject.getString("province");
			// City is stored as an empty string even though city and province are read above.
			data.setCity("");
			// WeChat sex "1" maps to male; any other value maps to female.
			if (gender.equals("1")) {
				data.setGender("男");
			} else {
				data.setGender("女");
			}
			data.setNickName(nickName);
			data.setPhoto(photo);
			data.setUserId(WXopenid);
			data.setPwd("123456");
			data.setLoginType("2");
			Intent intent = new Intent();
			intent.putExtra("UserData", data);
			intent.setClass(Login_Dialog.this,
					UpdateUserInfoActivity.class);
			startActivity(intent);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static because it runs from GetAccessToken's callback. It saves openid and access_token,
	 * then registers through ld as type "2".
	 */
	private static void getWXResult(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			WXopenid = jsonObject.getString("openid");
			access_token = jsonObject.getString("access_token");
			Log.v("resTra", "openid = " + WXopenid);

			if (WXopenid != null && access_token != null) {
				ld.Register("2", WXopenid + "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 获取微信的openid和token
	private static void GetAccessToken() {
		String url = DensityUtil.WEIXIN_API + "/sns/oauth2/access_token?"
				+ "appid="
				+ BaseApplication.WX_APP_ID
				+ "&secret="
				+ BaseApplication.WX_SECRECT
				+ "&code="
				+ code
				+ "&grant_type=authorization_code";

		HttpUtil.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				getWXResult(new String(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}

		});

	}

	/**
	 * Uses the application's shared WeChat API object if there is one, otherwise creates and
	 * registers its own. It then asks WeChat for authorization, and the answer comes back later as
	 * a loginHandler message.
	 */
	private void regToWx() {
		application.setWxFlag(1);
		SendAuth.Req req = new SendAuth.Req();
		api = BaseApplication.getWxApi();
		if (api == null) {
			// 通过WXAPIFactory工厂，获取IWXAPI的实例
			api = WXAPIFactory.createWXAPI(Login_Dialog.this,
					BaseApplication.WX_APP_ID);
			// 将应用的appId注册到微信
			api.registerApp(BaseApplication.WX_APP_ID);
		}
		// The snsapi_userinfo scope is what allows the later /sns/userinfo profile request; state
		// is returned unchanged by WeChat with the response.
		req.scope = "snsapi_userinfo";
		req.state = "Casting";
		api.sendReq(req);
	}

	/**
	 * Turns off clicks on all four login buttons while a provider flow is running, so a second
	 * flow cannot start. Failure callbacks and the end of getResult turn them back on.
	 */
	private void setEnable(boolean isEnable) {
		login_microblog.setClickable(isEnable);
		login_qq.setClickable(isEnable);
		login_wechat.setClickable(isEnable);
		cellphone_login.setClickable(isEnable);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Tapping the top area or the close icon both dismiss the screen.
		case R.id.top:
			finish();
			break;
		case R.id.close:
			finish();
			break;
		case R.id.login_microblog:
			if (!CommonUtils.isInstallApplication(mContext, WBPACKAGENAME)) {
				Toast.makeText(this, "请安装新浪微博客户端", Toast.LENGTH_LONG).show();
				break;
			}
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				Toast.makeText(this, "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT).show();
				break;
			}
			// Buttons are disabled only after both checks pass, so a missing app or network leaves
			// them usable.
			setEnable(false);
			LoginType = 1;
			// App key, redirect URL and requested Weibo scopes; the handler is kept in a static
			// field so onActivityResult can forward the result to it.
			mAuthInfo = new AuthInfo(
					this,
					"YOUR_WEIBO_APP_KEY",
					"http://203.0.113.25:8080",
					"email,direct_messages_read,direct_messages_write,"
							+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
							+ "follow_app_official_microblog," + "invitation_write");

			mSsoHandler = new SsoHandler(this, mAuthInfo);

			mSsoHandler.authorizeClientSso(new AuthListener());
			break;
		case R.id.login_wechat:
			if (!CommonUtils.isInstallApplication(mContext, WXPACKAGENAME)) {
				Toast.makeText(this, "您还未安装微信,请安装!", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				Toast.makeText(this, "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT).show();
				break;
			}
			setEnable(false);
			LoginType = 2;
			regToWx();
			break;
		case R.id.login_qq:
			if (!CommonUtils.isInstallApplication(mContext, QQPACKAGENAME)) {
				Toast.makeText(this, "请安装手机QQ客户端", Toast.LENGTH_LONG).show();
				break;
			}
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				Toast.makeText(this, "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT).show();
				break;
			}
			setEnable(false);
			LoginType = 3;
			login();
			break;
		case R.id.cellphone_login:
			intent.setClass(Login_Dialog.this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.register_tv:
			intent.setClass(Login_Dialog.this, RegistActivity.class);
			startActivity(intent);
			finish();
			break;
		// Unlike the login and register links, this one does not finish, so pressing back returns
		// here.
		case R.id.protocol_tv:
			intent.setClass(Login_Dialog.this,
					ServiceAgreementActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the provider id as UserName, the fixed password "123456" and the provider code. Its
	 * reply is read by getResult with flag 1.
	 */
	private void Register(final String RegisterType, String UserName) {
		RequestParams params = new RequestParams();
		params.put("UserName", UserName);
		params.put("Password", "123456");
		params.put("RegisterType", RegisterType);
		HttpUtil.post_http(application,"Register", params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						L.v("rec = " + new String(responseBody));
						getResult(new String(responseBody), 1, RegisterType);
					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	/**
	 * flag 1 means a Register reply and flag 2 a Login reply; type is the provider code "1" to
	 * "3". Result "0" means success, "1" falls through to Login, and "-1" shows an account-exists
	 * toast. Buttons are re-enabled afterwards in every case, including a parse error.
	 */
	private void getResult(String result, int flag, String type) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("Result").equals("0")) {
				if (flag == 1) {
					if (type.equals("1")) {// 注册成功,获取用户信息
						getSinaUserInfo();
					} else if (type.equals("2")) {// 注册成功,获取用户信息
						getWxUserInfo();
					} else if (type.equals("3")) {// 注册成功,获取用户信息
						L.v("注册成功,获取QQ用户信息");
						getQQUserInfo();
					}
				} else if (flag == 2) {// 登录成功
					Gson gson = new Gson();
					// This local ld is the parsed LoginData and hides the static screen reference
					// of the same name inside this block.
					LoginData ld = gson.fromJson(jsonObject.getString("Info"),
							LoginData.class);
					// A profile counts as complete only when user name, sex, address and birthday
					// are all non-null and non-empty. If any one is missing, the profile fetch
					// runs instead of signing in.
					if (ld.getUserName() != null && ld.getSex() != null
							&& ld.getAddress() != null && ld.getBirthday() != null &&
							ld.getUserName().length() !=0 && ld.getSex().length() !=0 && ld.getAddress().length() !=0 &&  ld.getBirthday().length() !=0) {
						// 资料完整,保存用户信息
						application.setApiKey(ld.getApiKey());
						application.setMyToken(ld.getSecretkey());
						application.setUserID(ld.getUserID());
						application.setLoginData(ld);
						application.setUserName(ld.getUserName());
						application.setSex(ld.getSex());
						application.setPhoto(ld.getPhoto());
						application.setUserName(ld.getUserName());
						application.setIsCertification(ld.getIsCertification());
						application.setQqVideoUrl(ld.getQqID());
						login_microblog.setClickable(true);
						login_qq.setClickable(true);
						login_wechat.setClickable(true);
						cellphone_login.setClickable(true);
						if (type.equals("1")) {
							KBConfig.setUserId(SinaOpenId + "");
							KBConfig.setUserType("1");
						} else if (type.equals("2")) {
							KBConfig.setUserId(WXopenid + "");
							KBConfig.setUserType("2");
						} else if (type.equals("3")) {
							KBConfig.setUserId(QQOpenId + "");
							KBConfig.setUserType("3");
						}
						KBConfig.setUserPsw("123456");
						L.v("finish");
						L.toast_L(this, "登录成功");
						finish();
					} else {
						if (type.equals("1")) {// 资料不完整,获取用户信息
							getSinaUserInfo();
						} else if (type.equals("2")) {// 资料不完整,获取用户信息
							getWxUserInfo();
						} else if (type.equals("3")) {// 资料不完整,获取用户信息
							getQQUserInfo();
						}
					}
				}
			} else if (jsonObject.getString("Result").equals("1")) {
				if (type.equals("1")) {
					Login("1", SinaOpenId);
				} else if (type.equals("2")) {
					Login("2", WXopenid);
				} else if (type.equals("3")) {
					Login("3", QQOpenId);
				}
			} else if (jsonObject.getString("Result").equals("-1")) {
				L.toast_L(
						this,"注册失败,该帐号已存在" );
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setEnable(true);
	}

	// 登录
	private void Login(final String LoginType, String UserName) {
		RequestParams params = new RequestParams();
		params.put("UserName", UserName);
		params.put("Password", "123456");
		params.put("LoginType", "" + LoginType);
		HttpUtil.post_http(application,"Login", params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						L.v("rec = " + new String(responseBody));
						getResult(new String(responseBody), 2, LoginType);
					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	/** 登录认证的监听器 */
	private class BaseUiListener implements IUiListener {

		public void onCancel() {
			Log.i(TAG, "login onCancel...");
			L.toast_L(Login_Dialog.this,"第三方授权失败" );
			login_microblog.setClickable(true);
			login_qq.setClickable(true);
			login_wechat.setClickable(true);
			cellphone_login.setClickable(true);
		}

		public void onComplete(Object response) {
			if (null == response) {
				Log.i(TAG, "login onComplete...");
			} else {
				try {
					JSONObject jb = (JSONObject) response;
					int ret = jb.getInt("ret");
					Log.i(TAG, "login onComplete..." + ret);
					if (ret == 0) {
						QQOpenId = jb.getString("openid");
						String accesstoken = jb.getString("access_token");
						String expires = jb.getString("expires_in");
						// The openid and token are set on mTencent before Register, because
						// getQQUserInfo later builds its request from mTencent.getQQToken().
						mTencent.setOpenId(QQOpenId);
						mTencent.setAccessToken(accesstoken, expires);
						Register("3", QQOpenId);
						L.v("openid = " + QQOpenId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i(TAG, "login onComplete...");
			}
		}

		public void onError(UiError arg0) {
			setEnable(true);
			L.toast_L(
					Login_Dialog.this,"第三方授权失败" );
			Log.i(TAG, "login onError...");

		}

	}
}
