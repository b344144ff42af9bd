/*
 * Loads the native ffmpeg_jni library and exposes its single native entry point through a lazily
 * created shared instance. getInstance builds the instance on first use, and the constructor calls
 * loadLibs and throws when any library fails to load. In that case getInstance prints the error
 * and returns null, so a later call tries again.
 */
package com.media.ffmpeg.jni;

import android.util.Log;

import com.media.ffmpeg.FFMpegException;

/**
 * Wrapper around the native ffmpeg library
 */
public class FFMpegEx {

	public static final int CROP_VIDEO = 0;
	public static final int CUT_VOICE = 1;
	public static final int COMBINE_VIDEOANDVOICE = 2;
	public static final int ADD_LRC = 3;
	public static final int GET_TIMEIMAGE=6;
	public static final int DO_ALL = 10;
	public static final String LIBS[] = { "ffmpeg_jni" };

	private static boolean sLoaded = false;
	
	private static FFMpegEx mRef;

	public static FFMpegEx getInstance() {
		if (mRef == null) {
			try {
				mRef = new FFMpegEx();
			} catch (FFMpegException e) {
				e.printStackTrace();
			}
			return mRef;
		} else {
			return mRef;
		}
	}

	private static boolean loadLibs() {
		if (!sLoaded) {
			boolean err = false;
			for (int i = 0; i < LIBS.length; i++) {
				try {
					System.loadLibrary(LIBS[i]);
				} catch (UnsatisfiedLinkError e) {
					Log.d("FFMpeg", "Couldn't load lib: " + LIBS[i] + " - "
							+ e.getMessage());
					err = true;
				}
			}
			// sLoaded stays false if any load failed, so the next call retries every library.
			if (!err) {
				sLoaded = true;
			}
		}
		return sLoaded;
	}

	public FFMpegEx() throws FFMpegException {
		if (!loadLibs()) {
			throw new FFMpegException(-1, "Couldn't load native libs");
		}
	}

	public native int native_ffmpeg_main(String path1, String path2,
			String outfile, String params, int method);

}
