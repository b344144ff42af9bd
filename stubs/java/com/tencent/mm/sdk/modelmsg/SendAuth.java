// Stand-in for the WeChat SDK (not served): the sign-in request and its answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	public static class Req extends BaseReq {

		public String scope;

		public String state;
	}

	public static class Resp extends BaseResp {

		/** The code to trade for a token; set when errCode is ERR_OK. */
		public String code;

		@Override
		public int getType() {
			return 1;
		}
	}
}
