package com.velvolix.casting.util;

import android.os.Environment;

import java.io.File;

/**
 * File and path helpers.
 */
public class FileUtils {

	/** The external storage root, or null when no card is mounted. */
	public static String getSDPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().toString();
	}

	public static boolean isFileExists(String path) {
		return path != null && new File(path).exists();
	}

	/** Creates the directory and any missing parents. */
	public static void createDirFile(String path) {
		new File(path).mkdirs();
	}

	/** Deletes everything inside the directory, sub-directories included; the directory stays. */
	public static void delAllFile(String path) {
		if (path == null) {
			return;
		}
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				delAllFile(f.getPath());
			}
			f.delete();
		}
	}

	/** The part after the last '/', e.g. "a.jpg" for "/sdcard/Casting/a.jpg". */
	public static String getNameByPath(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** True for null and "". */
	public static boolean isNULL(String text) {
		return text == null || text.length() == 0;
	}
}
