// Stand-in for the Sina Weibo SDK (not served): the friendships open API; the stand-in account's friends and followers
// are the short list below (one of them the Weibo id that stubs/server's seed holds for a Casting user).
package com.sina.weibo.sdk.openapi.legacy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Each request answers onComplete with one page (next_cursor 0) of users, on the main thread. */
public class FriendshipsAPI {

	/** id, screen name */
	private static final String[][] FRIENDS = { { "2719384756", "阿强的微博" }, { "1888000001", "路人甲" }, { "1888000002", "路人乙" } };

	public FriendshipsAPI(Context context, String appKey, Oauth2AccessToken token) {
	}

	public void friends(long uid, int count, int cursor, boolean trimStatus, RequestListener listener) {
		page(listener);
	}

	public void followers(long uid, int count, int cursor, boolean trimStatus, RequestListener listener) {
		page(listener);
	}

	private void page(final RequestListener listener) {
		final JSONObject page = new JSONObject();
		try {
			JSONArray users = new JSONArray();
			for (String[] f : FRIENDS) {
				users.put(new JSONObject().put("id", Long.parseLong(f[0])).put("idstr", f[0]).put("screen_name", f[1]));
			}
			page.put("users", users).put("next_cursor", 0).put("previous_cursor", 0).put("total_number", FRIENDS.length);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(page.toString());
			}
		});
	}
}
