// Replacement for the Tencent cloud upload SDK (not served): uploads to stubs/server's /upload endpoint.
package com.tencent.upload;

import android.content.Context;

import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.VideoUploadTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the task's file as the body of POST {casting.host}:{casting.port}/upload?dest=..&sign=..
 * on a thread of its own and reports progress, then the served URL or the failure, to the task's
 * listener on that thread.
 */
public class UploadManager {

	public UploadManager(Context context, String appId, Const.FileType type, String persistenceId) {
	}

	public boolean upload(final VideoUploadTask task) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				send(task);
			}
		}, "video-upload").start();
		return true;
	}

	/**
	 * Only progress, success and failure reach the listener here; onUploadStateChange is never
	 * called (the stub's TaskState has no values), unlike the SDK, which also reports the task's
	 * state changes.
	 */
	private void send(VideoUploadTask task) {
		try {
			File file = new File(task.srcFilePath);
			long total = file.length();
			String host = System.getProperty("casting.host", "http://127.0.0.1");
			int port = Integer.getInteger("casting.port", 18088);
			URL url = new URL(host + ":" + port + "/upload?dest=" + URLEncoder.encode(task.destFilePath, "UTF-8")
					+ "&sign=" + URLEncoder.encode(task.auth == null ? "" : task.auth, "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(total);
			InputStream in = new FileInputStream(file);
			try {
				OutputStream out = conn.getOutputStream();
				byte[] buf = new byte[64 * 1024];
				long sent = 0;
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					sent += n;
					task.listener.onUploadProgress(total, sent);
				}
				out.close();
			} finally {
				in.close();
			}
			int status = conn.getResponseCode();
			InputStream body = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			if (body != null) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = body.read(buf)) > 0) {
					reply.write(buf, 0, n);
				}
				body.close();
			}
			conn.disconnect();
			if (status != 200) {
				task.listener.onUploadFailed(status, "HTTP " + status + " " + reply.toString("UTF-8"));
				return;
			}
			JSONObject json = new JSONObject(reply.toString("UTF-8"));
			if (json.optInt("code", -1) != 0) {
				task.listener.onUploadFailed(json.optInt("code", -1), json.optString("message"));
				return;
			}
			FileInfo info = new FileInfo();
			info.url = json.getString("url");
			task.listener.onUploadSucceed(info);
		} catch (Exception e) {
			task.listener.onUploadFailed(-1, String.valueOf(e));
		}
	}
}
