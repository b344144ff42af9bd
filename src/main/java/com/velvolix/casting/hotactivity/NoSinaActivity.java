/*
 * Shows the logged-in user's Sina Weibo followed accounts, split into those who already have an
 * account on this app and those who do not. When the stored login has no Sina id or no valid Weibo
 * token, a bind prompt starts Weibo SSO, and AuthListener either binds the uid through
 * UpdateUserInfo4 or loads at once. Loading runs as a chain: GetSinaFocusFriends fills
 * mListMobileIsNo, SetUserContact asks the server which of those ids are registered, getResult
 * with flag 0 splits the list, and SetUserContact2 with getResult flag 1 fills mListUser.
 * Unregistered rows share an invitation through the Weibo client, and registered rows change
 * follow status through SetUserFocus, whose reply getResult applies with flag 2. The adapters,
 * listeners and replies share the activity's list and position fields instead of passing data
 * along.
 */
package com.velvolix.casting.hotactivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.data.SetUserContact2Data;
import com.velvolix.casting.dialog.Dialog_Tips;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.setactivity.UserMainActivity;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.FileUtils;
import com.velvolix.casting.util.L;
import com.velvolix.casting.util.WBAccessTokenKeeper;
import com.velvolix.casting.view.ListViewForScrollView;
import com.velvolix.casting.view.RoundImageView;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.open.t.Weibo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the click listener for the bind button and as the receiver of Weibo share
 * results, which reach onResponse after handleWeiboResponse is called in onCreate or onNewIntent.
 */
public class NoSinaActivity extends BaseActivity implements OnClickListener, IWeiboHandler.Response, IWeiboHandler{
	LinearLayout no_bdsina;
	ScrollView show_phone_contacts;
	/**
	 * Token used for every Weibo API call here; it starts as the token saved on the device and is
	 * replaced by the one parsed in AuthListener after a fresh authorization.
	 */
	private Oauth2AccessToken mAccessToken;
	ListViewForScrollView list_mobile;
	ListViewForScrollView list_mobile_friend;
	TextView txt_bdsina;
	ListAdapter adapter;
	FrameLayout load_layout;
	private DisplayImageOptions options;
	TextView txt_add;
	FriendshipsAPI mSinaFrined;
	ListFriendAdapter mListFriendAdapter;
	/**
	 * Static, so it outlives this instance; it stays null until GoSina runs, which is why
	 * onActivityResult checks it before forwarding.
	 */
	private static SsoHandler mSsoHandler;
	private static AuthInfo mAuthInfo;
	private static String TAG="resTra";
	String DownLoadPath="http://203.0.113.10:8080/images/Casting.apk";
	BaseApplication application;
	protected Weibo mWeibo;
	/**
	 * Set by ListAdapter row clicks and read by getTextObj as an index into mListMobileIsNo; the
	 * indices agree because, once getResult has run with flag 0, mListMobile and mListMobileIsNo
	 * are the same list object.
	 */
	int PosIndex=0;//对应位置的序号
	private TextView txt_baackground;
	/**
	 * Only the most recent follow click is remembered, so the reply handled by getResult with flag
	 * 2 updates whichever row was clicked last.
	 */
	int PosiTion=0;//当前点击行的位置
	String FucosStatu="";//当前点击行的关注状态
	/**
	 * Registered user records returned by SetUserContact2 for the friend list; rows are matched by
	 * index with mListMobileIsRes.
	 */
	List<SetUserContact2Data> mListUser=new ArrayList<SetUserContact2Data>();
	/**
	 * Unregistered users shown by ListAdapter; after the first flag 0 reply it is reassigned to
	 * the same list object as mListMobileIsNo.
	 */
	List<User> mListMobile=new ArrayList<User>();
	/**
	 * Followed Weibo users collected page by page, with no two entries sharing an id; server
	 * replies refer to its entries by index.
	 */
	List<User> mListMobileIsNo=new ArrayList<User>();
	/**
	 * Subset of mListMobileIsNo that the server reported as registered, in the order of the
	 * returned indices.
	 */
	List<User> mListMobileIsRes=new ArrayList<User>();
	private IWeiboShareAPI  mWeiboShareAPI = null;
	/**
	 * Accumulates the "|"-joined idstr values sent by SetUserContact; it is reset only when the
	 * collected list is empty.
	 */
	private String telephone="";
	/**
	 * Holds the Weibo uid from the last authorization; the three-argument getResult stores it as
	 * the Sina id once binding succeeds.
	 */
	String QQOpenId="";
	/**
	 * Paging position passed to the friends request; mFocusListener replaces it with the reply's
	 * next_cursor.
	 */
	private int cursor=0;
	/**
	 * Both lists and their adapters are set up before deciding which panel to show, so the Weibo
	 * request started here has adapters to refresh. The share API is registered after that, and
	 * when the activity is being recreated the launching intent goes to handleWeiboResponse so a
	 * pending share result still reaches onResponse.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_no_sina);
		application = (BaseApplication) getApplicationContext();
		// Avatars with an empty URI or a failed load fall back to the default avatar; loaded
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.casting_img_default_avatar)
		.showImageOnFail(R.drawable.casting_img_default_avatar)
		.cacheInMemory(true).cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		ImageView back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		txt_baackground=(TextView) findViewById(R.id.txt_baackground);
		txt_add=(TextView) findViewById(R.id.txt_add);
		txt_bdsina=(TextView) findViewById(R.id.txt_bdsina);
		txt_bdsina.setOnClickListener(this);
		load_layout=(FrameLayout) findViewById(R.id.load_layout);
		show_phone_contacts=(ScrollView) findViewById(R.id.show_phone_contacts);
		no_bdsina=(LinearLayout) findViewById(R.id.no_bdsina);
		list_mobile=(ListViewForScrollView) findViewById(R.id.list_mobile);
		list_mobile_friend=(ListViewForScrollView) findViewById(R.id.list_mobile_friend);
		adapter=new ListAdapter(NoSinaActivity.this);
		list_mobile.setAdapter(adapter);
		mListFriendAdapter= new ListFriendAdapter(NoSinaActivity.this);
		list_mobile_friend.setAdapter(mListFriendAdapter);
		// The contact lists are shown only for a logged-in account that already has a Sina id and
		// a Weibo token on this device; otherwise the bind prompt is shown.
		mAccessToken = WBAccessTokenKeeper.readAccessToken(NoSinaActivity.this);
		if (application.getLoginData()!=null&&!FileUtils.isNULL(application.getLoginData().getSinaID())&&mAccessToken.isSessionValid()) {
			show_phone_contacts.setVisibility(View.VISIBLE);
			load_layout.setVisibility(View.VISIBLE);
			GetSinaFocusFriends();//新浪获取用户通讯录
		}else {
			no_bdsina.setVisibility(View.VISIBLE);
			load_layout.setVisibility(View.GONE);
			show_phone_contacts.setVisibility(View.GONE);
		}
		mWeiboShareAPI=WeiboShareSDK.createWeiboAPI(NoSinaActivity.this, "YOUR_SINA_APP_KEY");
		mWeiboShareAPI.registerApp();
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}
	/**
	 * Only the bind button uses this listener; it needs the Weibo client installed and a network
	 * connection before authorizing, and shows a toast for whichever check fails first.
	 */
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.txt_bdsina://绑定新浪微博
			if (!CommonUtils.isInstallApplication(NoSinaActivity.this, "com.sina.weibo")) {
				Toast.makeText(NoSinaActivity.this, "请安装新浪微博客户端", Toast.LENGTH_LONG).show();
			}else {
				if(!CommonUtils.isNetWorkConnected(getApplicationContext())) {
					Toast.makeText(NoSinaActivity.this, getResources().getString(R.string.err_network), Toast.LENGTH_SHORT).show();
				} else {
					GoSina();//授权跳入新浪微博客户端
				}
			}
			break;
		default:
			break;
		}
	}
	//绑定新浪微博
	private void GoSina() {
		// The callback URL and the comma-separated permission scopes go with the app key;
		// authorizeClientSso opens the Weibo client, whose result returns through onActivityResult
		// to AuthListener.
		mAuthInfo = new AuthInfo(NoSinaActivity.this, "YOUR_SINA_APP_KEY", "http://203.0.113.10:8080",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(NoSinaActivity.this, mAuthInfo);
		mSsoHandler.authorizeClientSso(new AuthListener());
	}
	//type(0为手机号，1为新浪，2为微信，3为QQ）
	public void UpdateUserInfo4(String ID,final int type) {
		// The new id goes under the key chosen by type: 0 ID, 1 SinaID, 2 WeixinID, 3 QQID; any
		// other type adds no key.
		RequestParams paramsBd=new RequestParams();
		switch (type) {
		case 0:
			paramsBd.put("ID", ID);
			break;
		case 1:
			paramsBd.put("SinaID", ID);
			break;
		case 2:
			paramsBd.put("WeixinID", ID);
			break;
		case 3:
			paramsBd.put("QQID", ID);
			break;
		default:
			break;
		}
		// Also sends the current login's own identifier under the key for KBConfig's account type;
		// for example type "1" adds the login's Sina id as SinaID. With no type set, only the new
		// id is sent.
		if (KBConfig.getUserType()!=null) {
			switch (KBConfig.getUserType()) {
			case "0":
				paramsBd.put("ID", application.getLoginData().getTelephone());
				break;
			case "1":
				paramsBd.put("SinaID", application.getLoginData().getSinaID());
				break;
			case "2":
				paramsBd.put("WeixinID", application.getLoginData().getWeixinID());
				break;
			case "3":
				paramsBd.put("QQID", application.getLoginData().getQqID());
				break;
			default:
				break;
			}
		}
		// An empty body or a failed request leaves the screen unchanged; any other body hides the
		// bind prompt and is judged by the three-argument getResult.
		HttpUtil.post_http(application, "UpdateUserInfo4", paramsBd, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody==null||responseBody.length==0) {
				}else {
					L.v("rec = " + new String(responseBody));
					no_bdsina.setVisibility(View.GONE);
					getResult(new String(responseBody), 1,type+"");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			}
		});
	}
	/**
	 * Handles the reply to a bind request. Result "0" with flag 1 records the bound uid and starts
	 * loading followed users; any other Result brings the bind prompt back and opens the error
	 * dialog. A reply without Result, or not JSON, is only printed.
	 */
	private void getResult(String result,int flag,String type){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			if (jsonObject.getString("Result").equals("0")) {
				//成功
				if (flag==1) {
						L.toast_L(NoSinaActivity.this, "绑定成功~");
						// Updating the cached login means AuthListener's check sees a Sina id next
						// time and loads directly instead of binding again.
						application.getLoginData().setSinaID(QQOpenId);
						show_phone_contacts.setVisibility(View.VISIBLE);
						load_layout.setVisibility(View.VISIBLE);
						GetSinaFocusFriends();//新浪获取用户通讯录
				}

			}else{//失败
				no_bdsina.setVisibility(View.VISIBLE);
				// The server's Message is passed in as the dialog's title argument; the dialog's
				// visible text is set in its own onCreate.
				BundingErr_Dialog dia= new BundingErr_Dialog(NoSinaActivity.this, R.style.MyDialog2, jsonObject.getString("Message"));
				dia.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Dialog shown after a failed bind; the close icon and the confirm text both only dismiss it.
	 */
	private class BundingErr_Dialog extends Dialog {
		private Context mContext;
		private ImageView close;
		private String DataType;
		private TextView txt_data;
		private String title;
		public BundingErr_Dialog(Context context, int theme,String title) {
			super(context,theme);
			this.mContext = context;
			this.title=title;
		}
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_bunding_failed);
			close=(ImageView) findViewById(R.id.close);
			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			txt_data=(TextView) findViewById(R.id.txt_zhanghao);
			txt_data.setText("您的微博已经注册了Casting账号");
			TextView txt_ok=(TextView) findViewById(R.id.txt_phone_login);
			txt_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * Receives the SSO result. A valid token is saved with WBAccessTokenKeeper so a later visit
	 * can reuse it; an invalid one shows a toast that includes the returned code when there is
	 * one.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// The parsed token replaces the field so GetSinaFocusFriends, reached from either
			// branch below, uses the new uid and credentials.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			String phoneNum =  mAccessToken.getPhoneNum();
			String Userid=mAccessToken.getUid();
			L.v("Userid = "+Userid);
			L.v("phoneNum = "+phoneNum);
			// Kept before the session check so a successful bind reply can store it as the Sina
			// id.
			QQOpenId=Userid;
			if (mAccessToken.isSessionValid()) {
				// Binds the Weibo uid when the account has no Sina id yet; otherwise it shows the
				// lists and goes straight to loading followed users. The token is saved in both cases.
				if (FileUtils.isNULL(application.getLoginData().getSinaID())) {
					UpdateUserInfo4(QQOpenId, 1);//绑定微博
				} else {
					no_bdsina.setVisibility(View.GONE);
					show_phone_contacts.setVisibility(View.VISIBLE);
					load_layout.setVisibility(View.VISIBLE);
					GetSinaFocusFriends();//新浪获取用户通讯录
				}
				WBAccessTokenKeeper.writeAccessToken(NoSinaActivity.this, mAccessToken);
			} else {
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
			L.i("新浪微博授权取消");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			L.v("Auth exception : " + e.getMessage());
		}
	}
	/**
	 * The Weibo client returns its SSO result as an activity result; forwarding it to
	 * authorizeCallBack is what triggers AuthListener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.v("新浪回调 ");
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	//新浪获取关注人通讯录
	public void GetSinaFocusFriends() {
		mSinaFrined= new FriendshipsAPI(NoSinaActivity.this, "YOUR_SINA_APP_KEY", mAccessToken);
		// Long.parseLong needs the token's uid to be numeric; a missing or non-numeric uid throws
		// before any request is sent.
		long uid=Long.parseLong(mAccessToken.getUid());
		L.v("uid = "+mAccessToken.getUid());
		// Asks for up to 200 users followed by this uid, starting at cursor; the reply arrives in
		// mFocusListener.
		mSinaFrined.friends(uid, 200, cursor, true, mFocusListener);
	}

	//新浪获取粉丝
	private void getSINAFriend(){
		mSinaFrined= new FriendshipsAPI(NoSinaActivity.this, "YOUR_SINA_APP_KEY", mAccessToken);
		long uid=Long.parseLong(mAccessToken.getUid());
		L.v("uid = "+mAccessToken.getUid());
		mSinaFrined.followers(uid, 100, cursor, true, mListener);
	}

	/**
	 * Parses one page of followed users, adds those whose id is not yet in mListMobileIsNo, then
	 * sends the collected ids to the server. A page with no users changes nothing and sends
	 * nothing, and malformed JSON is only printed.
	 */
	private RequestListener mFocusListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				L.i("response = "+response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// The cursor values and total_number are read with getString, so a reply
					// lacking any of them ends in the JSONException handler before users are
					// parsed.
					String next_cursor=jsonObject.getString("next_cursor");
					String previous_cursor=jsonObject.getString("previous_cursor");
					String total_number=jsonObject.getString("total_number");
					L.v("next_cursor === "+next_cursor+"previous_cursor === "+previous_cursor+"total_number === "+total_number);
					JSONArray jsonObjs = new JSONArray(jsonObject.getString("users"));
					if (jsonObjs.length()>0) {
						boolean isexit=false;
						// A linear scan per user keeps repeated ids out across pages; isexit is
						// reset after each user so one match does not hide the next.
						for (int i = 0; i < jsonObjs.length(); i++) {
							User data = User.parse(jsonObjs.getJSONObject(i));
							for (int j = 0; j < mListMobileIsNo.size(); j++) {
								if (mListMobileIsNo.get(j).id.equals(data.id)) {
									isexit=true;
									break;
								}
							}
							if (!isexit) {
								mListMobileIsNo.add(data);
							}
							isexit=false;
						}
						if (mListMobileIsNo == null||mListMobileIsNo.size() == 0) {
							telephone="";
						}else {
							// Each idstr is appended with a trailing bar and the last character is
							// then cut; starting from an empty telephone, ids 11 and 22 give
							// "11|22".
							for (int i = 0; i < mListMobileIsNo.size(); i++) {
								telephone=telephone+mListMobileIsNo.get(i).idstr+"|";
							}
							telephone=telephone.substring(0, telephone.length()-1);
						}
						L.v("telephone ===================== "+telephone);
						// The server reply names registered users by index into mListMobileIsNo,
						// following the order of the ids joined above, so that list must keep its
						// order until getResult with flag 0 has used the reply.
						SetUserContact(telephone);
						cursor=Integer.parseInt(next_cursor);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Weibo errors are shown as a long toast built from the ErrorInfo parsed out of the
		// exception message.
		@Override
		public void onWeiboException(WeiboException e) {
			L.e(e.getMessage());  
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Toast.makeText(NoSinaActivity.this, info.toString(), Toast.LENGTH_LONG).show();
		}
	};
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				L.i("response = "+response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String next_cursor=jsonObject.getString("next_cursor");
					String previous_cursor=jsonObject.getString("previous_cursor");
					String total_number=jsonObject.getString("total_number");
					JSONArray jsonObjs = new JSONArray(jsonObject.getString("users"));
					L.v("next_cursor === "+next_cursor+"previous_cursor === "+previous_cursor+"total_number === "+total_number);
					if (jsonObjs.length()>0) {
						boolean isexit=false;
						for (int i = 0; i < jsonObjs.length(); i++) {
							User data = User.parse(jsonObjs.getJSONObject(i));
							for (int j = 0; j < mListMobileIsNo.size(); j++) {
								if (mListMobileIsNo.get(j).id.equals(data.id)) {
									isexit=true;
									break;
								}
							}
							if (!isexit) {
								mListMobileIsNo.add(data);
							}
							isexit=false;
						}
						cursor++;
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			L.e(e.getMessage());  
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Toast.makeText(NoSinaActivity.this, info.toString(), Toast.LENGTH_LONG).show();
		}
	};
	//新浪微博分享聊天数据构造
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		// Mentions the chosen user by screen_name together with the download path; PosIndex must
		// be a valid index into mListMobileIsNo or get throws.
		textObject.text = "我正在玩#Casting#，最火的娱乐选角APP!@"+mListMobileIsNo.get(PosIndex).screen_name+" 快来和我一起玩吧!（APP下载地址"+DownLoadPath+"）";
		return textObject;
	}

	//消息发送器及返回结果处理
	private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
		// Only hasText adds content here, so the request carries just the text object.
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}
		// 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		// The time-based transaction string identifies this request; the outcome comes back
		// through onNewIntent and onResponse.
		request.multiMessage = weiboMessage;
		// 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(NoSinaActivity.this, request);
	}
	/**
	 * @see {@link Activity#onNewIntent}
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据；执行成功，返回 true，并调用
		// {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	/**
	 * Share outcomes are only logged: success, cancel and failure each write a line, failure
	 * adding the error message and package name; other codes are ignored.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Log.i(TAG, "新浪微博分享成功");
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Log.i(TAG, "新浪微博分享取消");
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Log.i(TAG, "新浪微博分享失败"+ baseResp.errMsg+"  errCode:"+baseResp.errCode+"  reqPackageName:"+baseResp.reqPackageName);
			break;
		default:
			break;
		}
	}
	//通讯录传递服务器
	private void SetUserContact(String telephone) {
		// Posts the joined Weibo ids with DataType "1"; a successful reply goes to getResult with
		// flag 0, and a failure leaves the loading panel visible.
		RequestParams params=new RequestParams();
		params.put("Telephone", ""+telephone);
		params.put("DataType", "1");
		HttpUtil.post_http(application, "SetUserContact", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				L.v("rec = " + new String(responseBody));
				getResult(new String(responseBody),0);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {

			}
		});
	}
	//通讯录返回
	private void SetUserContact2(String telephone) {
		// Posts only the ids the server marked as registered; the reply goes to getResult with
		// flag 1 and fills mListUser.
		RequestParams params=new RequestParams();
		params.put("Telephone", ""+telephone);
		params.put("DataType", "1");
		HttpUtil.post_http(application, "SetUserContact2", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				L.v("rec = " + new String(responseBody));
				getResult(new String(responseBody),1);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {

			}
		});
	}

	/**
	 * Handles the three contact replies by flag: 0 splits followed users into registered and
	 * unregistered, 1 adds registered user records, 2 updates the follow status of the clicked
	 * row. Each branch ends by logging Message, so a reply without it still keeps the updates made
	 * before the exception.
	 */
	public void getResult(String result,int flag){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			if (flag==0) {
				// Result "-1" and any other code leave the lists and the loading panel as they
				// are.
				if (jsonObject.getString("Result").equals("0")) {
					JSONObject jsonObject2;
					// Info is a JSON string whose own Result holds "|"-separated indices into
					// mListMobileIsNo for the registered users.
					jsonObject2 = new JSONObject(jsonObject.getString("Info"));
					String telephoneurl = jsonObject2.getString("Result");
					mListMobile.clear();
					mListMobileIsRes.clear();
					// An empty index string splits into one empty element, which the check below
					// skips, so no registered users are added.
					String[] arry= convertStrToArray(telephoneurl);
					for (int i = 0; i < arry.length; i++) {
						if (arry[i]==null||arry[i].length()==0) {

						}else {
							int Index=Integer.parseInt(arry[i]);//联系人在列表中的序号
							// With mListMobileIsNo holding a, b, c and indices "0|2", this
							// collects a and c.
							mListMobileIsRes.add(mListMobileIsNo.get(Index));
							L.v("Name2 =="+mListMobileIsNo.get(Index).idstr+"  tel2 == "+mListMobileIsNo.get(Index).screen_name);
						}
					}
					String IsResTelephone="";
					// No registered users hides the friend header, background and list; otherwise
					// those views are shown and the joined idstr values of the registered users go
					// to SetUserContact2.
					if (mListMobileIsRes==null||mListMobileIsRes.size()==0) {
						txt_add.setVisibility(View.GONE);
						txt_baackground.setVisibility(View.GONE);
						list_mobile_friend.setVisibility(View.GONE);
					}else {
						txt_add.setVisibility(View.VISIBLE);
						txt_baackground.setVisibility(View.VISIBLE);
						list_mobile_friend.setVisibility(View.VISIBLE);
						for (int i = 0; i < mListMobileIsRes.size(); i++) {
							IsResTelephone=IsResTelephone+mListMobileIsRes.get(i).idstr+"|";
						}
						IsResTelephone=IsResTelephone.substring(0, IsResTelephone.length()-1);
						//将查到的用户的ID 传递服务器得到 用户信息列表
						SetUserContact2(IsResTelephone);
					}
					// From here both fields name one list, so removing entries for the
					// unregistered view also removes them from mListMobileIsNo.
					mListMobile=mListMobileIsNo;
					int len=arry.length-1;
					if (telephoneurl==null||telephoneurl.length()==0) {
						
					}else {
						// Removing from the last index backwards keeps earlier ascending indices
						// pointing at the same users; with a, b, c, d and "1|3", d goes first,
						// then b, leaving a and c.
						for (int i = len; i>= 0; i--) {
							int Index=Integer.parseInt(arry[i]);//联系人在列表中的序号
							mListMobile.remove(Index);
						}
					}
					// The loading panel is hidden only after a flag 0 reply with Result "0".
					load_layout.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					mListFriendAdapter.notifyDataSetChanged();
				}else if (jsonObject.getString("Result").equals("-1")){

				}
			}else if (flag==1) {
				// Records are appended without clearing mListUser, so each further reply adds more
				// rows.
				if (jsonObject.getString("Result").equals("0")) {
					JSONArray jsonObjs;
					// Each array element is a JSON string that Gson maps onto SetUserContact2Data.
					jsonObjs = new JSONArray(jsonObject.getString("Info"));
					if (jsonObjs.length()>0) {
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata;
							jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							SetUserContact2Data data = gson.fromJson(jsondata, SetUserContact2Data.class);
							mListUser.add(data);
						}
						mListFriendAdapter.notifyDataSetChanged();
					}	
				}else if (jsonObject.getString("Result").equals("-1")){

				}
			}
			else if (flag==2) {
				JSONObject jsonObject2;
				jsonObject2 = new JSONObject(jsonObject.getString("Info"));
				String GetFocusStatu = jsonObject2.getString("FocusStatu");
				// Only statuses "0", "1" and "2" are copied to the row at PosiTion; any other
				// value leaves it unchanged, though the list still refreshes.
				if (GetFocusStatu.equals("0")) {
					mListUser.get(PosiTion).setFocusStatu("0");
				}
				else if(GetFocusStatu.equals("1")){
					mListUser.get(PosiTion).setFocusStatu("1");
				}
				else if (GetFocusStatu.equals("2")) {
					mListUser.get(PosiTion).setFocusStatu("2");
				}
				mListFriendAdapter.notifyDataSetChanged();
			}
			L.v("Message = "+jsonObject.getString("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private String[] convertStrToArray(String str){
		String[] strArray = null;
		// The bar is escaped because split takes a regular expression; "3|7" gives "3" and "7".
		strArray = str.split("\\|"); //拆分字符为"|" ,然后把结果交给数组strArray
		return strArray;
	}

	/**
	 * Lists mListMobile, the followed users without an account here, each with an invite icon.
	 */
	private class ListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public ListAdapter(Context context) {
			this.mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mListMobile.size();
		}

		@Override
		public Object getItem(int position) {
			return mListMobile.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listview_mobile_user, null);

				holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				holder.Top=(RelativeLayout) convertView.findViewById(R.id.top);
				holder.image_follow=(ImageView) convertView.findViewById(R.id.image_follow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt_name.setText(""+mListMobile.get(position).screen_name);
			// A new listener is made on every bind so a recycled row's icon carries its current
			// position.
			holder.image_follow.setOnClickListener(new onClickFollow(position,holder.image_follow));
			return convertView;
		}

		class ViewHolder {
			public TextView txt_name;
			public ImageView image_follow;
			public RelativeLayout Top;
		}
		/**
		 * Stores the row position in PosIndex before sharing, because getTextObj reads the name
		 * through that shared field; without the Weibo client a toast is shown instead.
		 */
		class onClickFollow implements OnClickListener{
			ImageView view;
			int pos;
			onClickFollow(int pos,ImageView img){
				view=img;
				this.pos=pos;
			}
			@Override
			public void onClick(View v) {
				PosIndex=pos;
				boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
				int supportApiLevel = mWeiboShareAPI.getWeiboAppSupportAPI();
				if (isInstalledWeibo) {
					sendMultiMessage(true, false, false, false, false, false);
					Log.i(TAG, "新浪微博是否安装"+isInstalledWeibo+"  支持 SDK 的版本"+supportApiLevel);
					adapter.notifyDataSetChanged();
				}else {
					L.toast_L(NoSinaActivity.this, "当前尚未安装微博客户端,请安装。");
				}
			}
		}
	}

	/**
	 * Lists mListUser, the registered users, with avatar, verification mark, name, matching Weibo
	 * screen_name and a follow icon.
	 */
	public class ListFriendAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public ListFriendAdapter(Context context) {
			this.mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mListUser.size();
		}

		@Override
		public Object getItem(int position) {

			return mListUser.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listview_mobile_friend, null);

				holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				holder.txt_data = (TextView) convertView.findViewById(R.id.txt_data);
				holder.image_head = (RoundImageView) convertView.findViewById(R.id.image_head);
				holder.image_v = (ImageView) convertView.findViewById(R.id.image_v);
				holder.img_like = (ImageView) convertView.findViewById(R.id.img_like);
				holder.top=(RelativeLayout) convertView.findViewById(R.id.top);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mListUser.size()!=0) {

				// The Weibo screen_name comes from mListMobileIsRes at the same position, so
				// mListUser and mListMobileIsRes must keep the same order and length.
				holder.txt_data.setText("("+""+mListMobileIsRes.get(position).screen_name+")");

				holder.image_head.setScaleType(ScaleType.CENTER_CROP);
				holder.image_head.setRectAdius(100);
				// An empty or missing photo shows the default avatar; otherwise ImageLoader loads
				// DensityUtil.IMAGE_URL plus the photo path.
				if ((mListUser.get(position).getPhoto()==null||mListUser.get(position).getPhoto().length()==0)) {
					holder.image_head.setImageResource(R.drawable.casting_img_default_avatar);
				}else {
					ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+mListUser.get(position).getPhoto(), holder.image_head,options);
				}
				// The verification mark shows only when IsCertification is "1".
				if (mListUser.get(position).getIsCertification()==null||mListUser.get(position).getIsCertification().length()==0) {
					holder.image_v.setVisibility(View.GONE);
				}else {
					if (mListUser.get(position).getIsCertification().equals("1")) {
						holder.image_v.setVisibility(View.VISIBLE);
					}else {
						holder.image_v.setVisibility(View.GONE);
					}
				}
				if (mListUser.get(position).getUserName()==null||mListUser.get(position).getUserName().length()==0) {
					holder.txt_name.setText("");
				}else {
					holder.txt_name.setText(""+mListUser.get(position).getUserName());
				}
				//关注标志
				if (!application.getIsFirstLogin()&&mListUser.get(position).getUserID().equals(application.getUserID())){
					holder.img_like.setVisibility(View.GONE);
				}else {
					holder.img_like.setVisibility(View.VISIBLE);

					// Status "0" or none shows the follow icon, "1" and "2" show the two followed
					// icons, and any other value keeps the recycled row's image.
					if (mListUser.get(position).getFocusStatu()==null||mListUser.get(position).getFocusStatu().length()==0) {
						holder.img_like.setImageResource(R.drawable.video_icon_follow);
					}else {
						if (mListUser.get(position).getFocusStatu().equals("0")) {
							holder.img_like.setImageResource(R.drawable.video_icon_follow);
						}else if (mListUser.get(position).getFocusStatu().equals("1")) {
							holder.img_like.setImageResource(R.drawable.video_icon_followed1);
						}else if (mListUser.get(position).getFocusStatu().equals("2")) {
							holder.img_like.setImageResource(R.drawable.video_icon_followed2);
						}
					}
				}
				// The status is captured when the row is bound, so a click acts on the status
				// shown at that moment.
				holder.img_like.setOnClickListener(new onClickImage(
						mListUser.get(position).getFocusStatu(), position));
				holder.image_head.setOnClickListener(new OnClickHead(mListUser.get(position).getUserID()));
				holder.top.setOnClickListener(new OnClickHead(mListUser.get(position).getUserID()));
			}else {
				txt_add.setVisibility(View.GONE);
				txt_baackground.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			public TextView txt_name;
			public TextView txt_data;
			public RoundImageView image_head;
			public ImageView image_v;
			public ImageView img_like;
			public RelativeLayout top;
		}
	}
	/**
	 * Opens UserMainActivity for the id captured at bind time; it is passed as a string extra, so
	 * a null id becomes "null".
	 */
	class OnClickHead implements OnClickListener{
		String UserID;
		OnClickHead(String userID){
			UserID=userID;
		}
		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			i.putExtra("UserID", ""+UserID);
			i.setClass(NoSinaActivity.this, UserMainActivity.class);
			startActivity(i);
		}
	}
	//关注
	class onClickImage implements OnClickListener{
		String Fucos;
		int position;
		onClickImage(String Fucos,int pos){
			this.Fucos=Fucos;
			position=pos;
		}
		@Override
		public void onClick(View arg0) {
			// Both values go into activity fields because the reply handled by getResult with flag
			// 2 reads PosiTion to find the row.
			PosiTion=position;
			FucosStatu=Fucos;
			// Status "0", or none (drawn as not followed), follows at once with DataType "0"; "1"
			// and "2" ask for confirmation first and then send DataType "1".
			if (FileUtils.isNULL(FucosStatu) || FucosStatu.equals("0")) {
				SetUserFocus(""+mListUser.get(position).getUserID(),"0");
			}else if (FucosStatu.equals("1")) {//已关注状态
				// On confirmation Dialog_Tips calls ShowTips, which sends SetUserFocus with
				// DataType "1"; statuses "1" and "2" take the same path.
				Dialog_Tips mDialog_Tips = new Dialog_Tips(
						NoSinaActivity.this,
						R.style.MyDialog2, 5,new Dialog_Tips.ITips() {
							@Override
							public void ShowTips() {
								SetUserFocus(""+mListUser.get(position).getUserID(),"1");
							}
						});
				mDialog_Tips.show();
			}else if (FucosStatu.equals("2")) {
				Dialog_Tips mDialog_Tips = new Dialog_Tips(
						NoSinaActivity.this,
						R.style.MyDialog2, 5,new Dialog_Tips.ITips() {
							@Override
							public void ShowTips() {
								SetUserFocus(""+mListUser.get(position).getUserID(),"1");
							}
						});
				mDialog_Tips.show();
			}
		}
	}
	/**
	 * 关注 取消关注
	 * @param ID
	 * @param DataType
	 */
	public void SetUserFocus(String ID,String DataType) {
		// Sends the target user id and DataType, "0" from a plain click or "1" after confirmation;
		// a successful reply goes to getResult with flag 2, and failures are only logged.
		RequestParams params=new RequestParams();
		params.put("ID", ""+ID);
		params.put("DataType",""+DataType);
		HttpUtil.post_http(application, "SetUserFocus", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody!=null) {
					Log.v("resTra","rec = " + new String(responseBody));
				}
				getResult(new String(responseBody),2);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				if (responseBody!=null) {
					Log.v("resTra","rec = " + new String(responseBody));
				}
			}
		});
	}
}
