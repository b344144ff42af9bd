// Stand-in for the WeChat SDK (not served): the WeChat client grants each sign-in with a code of its own (ERR_OK).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

/**
 * As the WeChat client would, the answer goes to the app's <package>.wxapi.WXEntryActivity, whose
 * handleIntent hands it to onResp.
 */
public class WXAPIFactory {

	private static final String EXTRA_ERRCODE = "wxapi_stand_in_errcode";
	private static final String EXTRA_CODE = "wxapi_stand_in_code";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof SendAuth.Req)) {
					return false;
				}
				Intent answer = new Intent();
				answer.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				answer.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
				answer.putExtra(EXTRA_CODE, "wx" + UUID.randomUUID().toString().replace("-", ""));
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				resp.code = intent.getStringExtra(EXTRA_CODE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
