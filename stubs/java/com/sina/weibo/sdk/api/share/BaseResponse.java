// Stand-in for the Sina Weibo SDK (not served): the Weibo client's answer to a share request.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;

	public String errMsg;

	public String reqPackageName;
}
