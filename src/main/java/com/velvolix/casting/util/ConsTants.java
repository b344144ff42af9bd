package com.velvolix.casting.util;

/**
 * Fixed names. BASE_IMAGE_CACHE is relative to the external storage root (ImageLoaderConfig falls
 * back to the app's cache directory without it).
 */
public class ConsTants {

	public static final String BASE_IMAGE_CACHE = "Casting/ImageCache";
}
