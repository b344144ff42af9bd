// Stand-in for the QQ SDK (not served): with no QQ client here, it signs nobody in and answers a sign-in with a cancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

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

	/** Answers onCancel; returns 0 (the request was taken). */
	public int login(Activity activity, String scope, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel();
			}
		});
		return 0;
	}

	/** No sign-in screen was started, so no result is handled. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
