// Stand-in for the Baidu Cyberplayer SDK (not served): checks a local subtitle file or fetches one from a URL.
package com.baidu.cyberplayer.subtitle;

import android.os.Handler;
import android.os.Looper;

import com.baidu.cyberplayer.subtitle.utils.DownFinishCallback;
import com.baidu.cyberplayer.subtitle.utils.SubtitleError;
import com.baidu.cyberplayer.subtitle.utils.SubtitleErrorCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Draws nothing; it checks and fetches the files. Callbacks come on the main thread. */
public class SubtitleManager {

	private final Handler main = new Handler(Looper.getMainLooper());

	private final SubtitleErrorCallback errorCallback;

	public SubtitleManager(SubtitleErrorCallback errorCallback) {
		this.errorCallback = errorCallback;
	}

	public void setIsShowSubtitle(boolean show) {
	}

	/** Uses a subtitle file already on disk. */
	public void startSubtitle(String localPath) {
		if (!new File(localPath).isFile()) {
			error(1, "No subtitle file " + localPath);
		}
	}

	/** Fetches the subtitle at url to savePath on a thread of its own. */
	public void startSubtitle(final String url, final String savePath, int type, final DownFinishCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				String msg = null;
				File file = new File(savePath);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (conn.getResponseCode() != 200) {
						msg = "HTTP " + conn.getResponseCode() + " for " + url;
					} else {
						file.getParentFile().mkdirs();
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(file);
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
						}
						out.close();
						in.close();
						ok = true;
					}
					conn.disconnect();
				} catch (Exception e) {
					msg = String.valueOf(e);
					file.delete();
				}
				final boolean success = ok;
				final String failure = msg;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!success) {
							error(2, failure);
						}
						callback.onDownFinished(success, savePath);
					}
				});
			}
		}, "subtitle-download").start();
	}

	private void error(int code, String msg) {
		if (errorCallback != null) {
			errorCallback.onSubtitleError(new SubtitleError(code, msg));
		}
	}
}
