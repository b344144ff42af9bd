// Stand-in for the Sina Weibo SDK (not served): a failed sign-in or request; the message may be a JSON error (see ErrorInfo).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
