package com.velvolix.casting.image;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * Sets up the image loader once per process, with its disk cache in cacheDir under the external
 * storage root (or the app's cache folder when that cannot be used).
 */
public class ImageLoaderConfig {

	public static void initImageLoader(Context context, String cacheDir) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(context, cacheDir)))
				.build();
		ImageLoader.getInstance().init(config);
	}
}
