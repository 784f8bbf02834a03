/*
 * Turns a Uri into a file path in one of three ways. File Uris give their path directly. Document
 * Uris are split at ':' into a type and the rest, then either joined to the external storage root
 * or looked up by id among gallery images. Other content Uris are asked for their DATA column.
 */
package com.dravirix.neirushop.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FilesUtils {

	/**
	 * The file path behind a file Uri or a content Uri of the gallery (also as a document of the
	 * media or external storage provider); null when there is none.
	 */
	public static String getPath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			// For example, an id "image:42" splits into "image" and "42", and the 42 is used
			// below.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// Looks up the id in the external images table as _id=?.
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[] { split[1] });
			}
			// Documents from any other provider yield null.
			return null;
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		// Asks for only the DATA column. A null cursor means the query could not run.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection, selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			// With no first row the result is null; the finally block closes the cursor even if
			// reading the column throws.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) : null;
		} finally {
			cursor.close();
		}
	}
}
