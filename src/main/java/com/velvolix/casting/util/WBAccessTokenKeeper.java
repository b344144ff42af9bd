package com.velvolix.casting.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token (uid, token, expiry time) in SharedPreferences across starts.
 */
public class WBAccessTokenKeeper {

	private static final String PREFERENCES_NAME = "weibo_access_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString("uid", token.getUid())
				.putString("access_token", token.getToken())
				.putLong("expires_time", token.getExpiresTime())
				.apply();
	}

	/** The stored token, rebuilt the way a sign-in reply is read; invalid when none was written. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Bundle values = new Bundle();
		values.putString("uid", pref.getString("uid", ""));
		values.putString("access_token", pref.getString("access_token", ""));
		// the reply form gives the seconds left
		long left = (pref.getLong("expires_time", 0) - System.currentTimeMillis()) / 1000;
		values.putString("expires_in", String.valueOf(left));
		return Oauth2AccessToken.parseAccessToken(values);
	}
}
