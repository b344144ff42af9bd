/*
 * Shortcuts over android.util.Log and Toast, with a fixed tag for the one-argument log forms.
 */
package com.velvolix.casting.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Logging and toast shortcuts. The one-argument forms log under the tag "Casting".
 */
public class L {

	private static final String TAG = "Casting";

	public static void v(String msg) {
		// Prefixing "" logs a null msg as the text "null" rather than passing null to Log.
		Log.v(TAG, "" + msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, "" + msg);
	}

	public static void i(String msg) {
		Log.i(TAG, "" + msg);
	}

	public static void e(String msg) {
		Log.e(TAG, "" + msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, "" + msg);
	}

	public static void toast_L(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void toast_S(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
