// Stand-in for the Baidu Cyberplayer SDK (not served): a subtitle failure, with a code and a message.
package com.baidu.cyberplayer.subtitle.utils;

public class SubtitleError {

	public final int errorCode;

	public final String errorMsg;

	public SubtitleError(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}
}
