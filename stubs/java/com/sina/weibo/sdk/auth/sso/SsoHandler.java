// Stand-in for the Sina Weibo SDK (not served): sign-in through the Weibo client; with none here, it signs nobody in and answers cancel.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/** The listener hears onCancel on the main thread. */
	public void authorizeClientSso(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel();
			}
		});
	}

	/** No sign-in screen was started, so there is no result to read. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
