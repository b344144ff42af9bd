// Stand-in for the QQ SDK (not served): reads the signed-in user's profile; the stand-in account's profile, whose
// photo stubs/server serves ({casting.host}:{casting.port}/files/image/signin_avatar.jpg).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	/** The listener hears onComplete with ret 0 and the profile fields, on the main thread. */
	public void getUserInfo(final IUiListener listener) {
		final JSONObject profile = new JSONObject();
		try {
			profile.put("ret", 0);
			profile.put("nickname", "QQ用户" + System.getProperty("casting.signin.id", "5012345678"));
			profile.put("gender", "男");
			profile.put("figureurl_qq_2", System.getProperty("casting.host", "http://127.0.0.1") + ":"
					+ Integer.getInteger("casting.port", 18088) + "/files/image/signin_avatar.jpg");
			profile.put("city", "深圳");
			profile.put("province", "广东");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(profile);
			}
		});
	}
}
