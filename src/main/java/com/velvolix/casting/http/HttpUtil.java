/*
 * Static helpers around one shared AsyncHttpClient with an 8-second timeout. The plain get and
 * post methods pass requests straight through. post_http builds the app's API URL from host, port,
 * app version and method name, adds a Sign made by MD5-hashing the action, the form parameters and
 * a tick, and posts the parameters to that URL. Responses arrive asynchronously on the handler
 * that is passed in.
 */
package com.velvolix.casting.http;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.L;
import com.velvolix.casting.util.Md5Cipher;

public class HttpUtil {
	
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		// Timeout in milliseconds, so 8000 is 8 seconds for every request made through this
		// client.
		client.setTimeout(8000);
	}

	public static void get(String urlString, AsyncHttpResponseHandler res) // 用一个完整url获取一个string对象
	{
		client.get(urlString, res);
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(url, params, responseHandler);
	}

	public static void get(String uString, BinaryHttpResponseHandler bHandler) // 下载数据使用，会返回byte数据
	{
		client.get(uString, bHandler);
	}
	
	public static void post_http(BaseApplication application,String action,RequestParams params,
			AsyncHttpResponseHandler responseHandler){
		// When offline, a short toast is shown, but the request is still built and sent.
		if (!CommonUtils.isNetWorkConnected(application)) {
			Toast.makeText(
					application,
					application.getResources().getString(
							R.string.err_network), Toast.LENGTH_SHORT)
					.show();			
		}
		
		String urlUserIdString = "";
		String urlApiKeyString = "";
		// The UserName and ApiKey query parts are added only when the value is non-null and
		// non-empty; otherwise they stay empty strings.
		if(application.getUserID() != null && application.getUserID().length() != 0){
			urlUserIdString = "&UserName=" + application.getUserID();
		}
		
		if(application.getApiKey() != null && application.getApiKey().length() != 0)
		{
			urlApiKeyString = "&ApiKey=" + application.getApiKey();
		}

		String urlString = DensityUtil.SOCKET_Host + ":" + DensityUtil.SOCKET_Port + "/App?v="
				+ application.getVersion() + "&Method=" + action +urlUserIdString + urlApiKeyString;
		
		
		// Millisecond timestamp, sent as Tick and also hashed into the Sign, so each call gets a
		// different signature.
		String tick = String.valueOf(System.currentTimeMillis());
		
		String Secretkey = "";
		if(application.getMyToken() != null && application.getMyToken().length() != 0)
		{
			Secretkey = application.getMyToken();
		}
		// The hash input is action, then the params text, then the token (empty if there is none),
		// then the tick; for example, action A, params text P, no token and tick T give
		// MD5(A+P+T).
		String Md5 = Md5Cipher.encrypt(action+params.toString()+Secretkey+tick);
		
		urlString = urlString +                           
				"&Sign=" + Md5 
				+"&Tick="+tick;

		
		
		// the API key is kept out of the log
		L.v("URL = "+urlString.replace(urlApiKeyString, ""));
		L.v("params = "+params.toString());
		
		client.post(urlString, params, responseHandler);
	}

	
	/**
	 * Variant where the caller supplies the tick: the URL carries no UserName, ApiKey or Tick, and
	 * the Sign covers only the action, the params and the tick, with no token.
	 */
	public static void post_http(BaseApplication application,String tick,String action,RequestParams params,
			AsyncHttpResponseHandler responseHandler){
		if (!CommonUtils.isNetWorkConnected(application)) {
			Toast.makeText(
					application,
					application.getResources().getString(
							R.string.err_network), Toast.LENGTH_SHORT)
					.show();			
		}

		String urlString = DensityUtil.SOCKET_Host + ":" + DensityUtil.SOCKET_Port + "/App?v="
				+ application.getVersion() + "&Method=" + action;
		
		
		String Md5 = Md5Cipher.encrypt(action+params.toString()+tick);
		
		urlString = urlString +                           
				"&Sign=" + Md5;

		
		
		L.v("URL = "+urlString);
		L.v("params = "+params.toString());
		
		client.post(urlString, params, responseHandler);
	}

}
