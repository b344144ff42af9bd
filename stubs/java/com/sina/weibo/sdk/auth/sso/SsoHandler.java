// Stand-in for the Sina Weibo SDK (not served): sign-in through the Weibo client; it signs in its own account, whose uid is
// the system property casting.signin.id (default 5012345678), with a token of its own.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/** The listener hears onComplete with the values Oauth2AccessToken.parseAccessToken reads, on the main thread. */
	public void authorizeClientSso(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("uid", System.getProperty("casting.signin.id", "5012345678"));
		values.putString("access_token", "wb" + UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", "86400");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** No sign-in screen was started, so there is no result to read. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
