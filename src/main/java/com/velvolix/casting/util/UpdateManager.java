/*
 * setUpdatepath must run before the user picks download in checkUpdateInfo; otherwise the request
 * goes out with a null URL. The positive button starts downloadApk, and the negative one just
 * closes the dialog. downloadApk creates progressDialog, and the download callbacks update and
 * dismiss it.
 */
package com.velvolix.casting.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.http.HttpUtil;

import org.apache.http.Header;

import java.io.File;

/**
 * Offers a new version: on "yes" the APK at the set URL is downloaded into the app's folder
 * (BaseApplication.SAVE_PATH/Casting.apk) with a progress dialog, then handed to the installer.
 */
public class UpdateManager {

	private Context mContext;
	private String updatePath;
	private ProgressDialog progressDialog;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void setUpdatepath(String apkUrl) {
		this.updatePath = apkUrl;
	}

	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新").setMessage("有新版本，是否现在下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadApk();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void downloadApk() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle("正在下载");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		// Not cancelable, so the dialog stays up until the success or failure callback dismisses
		// it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		new File(BaseApplication.SAVE_PATH).mkdirs();
		File apk = new File(BaseApplication.SAVE_PATH, "Casting.apk");
		HttpUtil.get(updatePath, new FileAsyncHttpResponseHandler(apk) {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				if (totalSize > 0) {
					// The percentage, e.g. 512 of 2048 bytes gives 25. It is skipped when the size
					// is unknown (0 or less), which also avoids dividing by zero.
					progressDialog.setProgress((int) (bytesWritten * 100 / totalSize));
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				progressDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// Needed because mContext need not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				progressDialog.dismiss();
				L.toast_S(mContext, "下载失败");
			}
		});
	}
}
