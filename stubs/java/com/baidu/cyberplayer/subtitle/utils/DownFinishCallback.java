// Stand-in for the Baidu Cyberplayer SDK (not served): told when a subtitle download has ended.
package com.baidu.cyberplayer.subtitle.utils;

public interface DownFinishCallback {

	void onDownFinished(boolean isSuccess, String filePath);
}
