// Stand-in for the QQ SDK (not served): sign-in through the QQ client; it signs in its own account, whose open id is the
// system property casting.signin.id (default 5012345678), with a token of its own.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/** Keeps the open id and token the app sets; listeners are called on the main thread. */
public class Tencent {

	private String openId, accessToken;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public QQToken getQQToken() {
		return new QQToken();
	}

	public boolean isSessionValid() {
		return openId != null && accessToken != null;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/** expiresIn (seconds) is not checked here. */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
	}

	/** Answers onComplete with ret 0, openid, access_token and expires_in; returns 0 (the request was taken). */
	public int login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject answer = new JSONObject();
		try {
			answer.put("ret", 0);
			answer.put("openid", System.getProperty("casting.signin.id", "5012345678"));
			answer.put("access_token", "qq" + UUID.randomUUID().toString().replace("-", ""));
			answer.put("expires_in", "7776000");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(answer);
			}
		});
		return 0;
	}

	/** No sign-in screen was started, so no result is handled. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
