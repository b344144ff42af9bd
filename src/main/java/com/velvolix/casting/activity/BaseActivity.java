package com.velvolix.casting.activity;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Base of the app's plain activities: a modal progress dialog for long work (joining, transcoding,
 * saving). BACK is left to Activity, which finishes on key-up.
 */
public class BaseActivity extends Activity {
	private ProgressDialog mProgressDialog;

	public void showProgress(String title, String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setTitle(title);
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	public void hideProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
