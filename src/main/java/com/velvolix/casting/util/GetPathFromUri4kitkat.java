/*
 * Resolves a picked item's Uri to a file path by its kind. getPath picks a branch: document Uris
 * by their authority, other content Uris through the provider's _data column, and file Uris by
 * their own path. getDataColumn runs that one-column query. Null comes back for any Uri no branch
 * handles and for any query with no row.
 */
package com.velvolix.casting.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked image's Uri into a file path: document Uris (KitKat and later) of external
 * storage, downloads and media, content Uris through their _data column, and file Uris.
 */
public class GetPathFromUri4kitkat {

	public static String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String id = DocumentsContract.getDocumentId(uri);
			// A document id reads "type:rest", e.g. "primary:DCIM/a.jpg" splits into "primary" and
			// "DCIM/a.jpg".
			String[] split = id.split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// A downloads document id is used whole, as a number appended to the downloads
				// content Uri.
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
						Long.parseLong(id));
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// Any type other than video or audio is looked up among images.
				Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
						: MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty result gives null; the finally closes the cursor either way.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : null;
		} finally {
			cursor.close();
		}
	}
}
