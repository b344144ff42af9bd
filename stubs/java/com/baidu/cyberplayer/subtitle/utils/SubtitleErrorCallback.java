// Stand-in for the Baidu Cyberplayer SDK (not served): told of subtitle failures.
package com.baidu.cyberplayer.subtitle.utils;

public interface SubtitleErrorCallback {

	void onSubtitleError(SubtitleError error);
}
