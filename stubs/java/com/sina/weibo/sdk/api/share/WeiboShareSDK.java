// Stand-in for the Sina Weibo SDK (not served): shares through the Weibo client (com.sina.weibo) when the device has it,
// handing it the message's text; no answer comes back.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WeiboShareSDK {

	private static final String WEIBO = "com.sina.weibo";

	public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return false;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WEIBO, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public int getWeiboAppSupportAPI() {
				return -1;
			}

			/** The Weibo client gets the text as a plain-text share. */
			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
				Intent share = new Intent(Intent.ACTION_SEND).setPackage(WEIBO).setType("text/plain");
				activity.startActivity(share.putExtra(Intent.EXTRA_TEXT, request.multiMessage.textObject.text));
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
				return false;
			}
		};
	}
}
