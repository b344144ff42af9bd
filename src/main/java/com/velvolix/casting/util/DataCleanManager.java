package com.velvolix.casting.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The cache shown and cleared in the settings: the app's internal and external cache folders and
 * the image loader's disk cache.
 */
public class DataCleanManager {

	/** Total size of the caches, e.g. "0.0KB" or "1.25MB". */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = 0;
		for (File dir : cacheDirs(context)) {
			size += sizeOf(dir);
		}
		double kb = size / 1024.0;
		if (kb < 1024) {
			return String.format(Locale.US, "%.1fKB", kb);
		}
		return String.format(Locale.US, "%.2fMB", kb / 1024);
	}

	public static void clearAllCache(Context context) {
		for (File dir : cacheDirs(context)) {
			if (dir != null) { // no external cache folder without external storage
				FileUtils.delAllFile(dir.getPath());
			}
		}
	}

	/** Each folder once: without usable external storage the image cache is the app's cache folder. */
	private static Set<File> cacheDirs(Context context) {
		File images = ImageLoader.getInstance().isInited()
				? ImageLoader.getInstance().getDiskCache().getDirectory() : null;
		return new LinkedHashSet<File>(Arrays.asList(context.getCacheDir(), context.getExternalCacheDir(), images));
	}

	private static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += sizeOf(f);
			}
		}
		return size;
	}
}
