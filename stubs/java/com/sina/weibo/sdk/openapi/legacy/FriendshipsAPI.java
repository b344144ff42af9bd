// Stand-in for the Sina Weibo SDK (not served): the friendships open API; with no Weibo service here, each request fails.
package com.sina.weibo.sdk.openapi.legacy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/** Each request answers onWeiboException on the main thread, with a JSON error as its message. */
public class FriendshipsAPI {

	public FriendshipsAPI(Context context, String appKey, Oauth2AccessToken token) {
	}

	public void friends(long uid, int count, int cursor, boolean trimStatus, RequestListener listener) {
		fail("/2/friendships/friends.json", listener);
	}

	public void followers(long uid, int count, int cursor, boolean trimStatus, RequestListener listener) {
		fail("/2/friendships/followers.json", listener);
	}

	private void fail(final String request, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onWeiboException(new WeiboException("{\"error\":\"Weibo service not available\",\"error_code\":\"-1\",\"request\":\"" + request + "\"}"));
			}
		});
	}
}
