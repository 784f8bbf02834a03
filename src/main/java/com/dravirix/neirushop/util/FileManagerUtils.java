/*
 * Helpers for external-storage paths: a mount check, the external cache directory as a prefix, a
 * subdirectory built under it, and single-file deletion.
 */
package com.dravirix.neirushop.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileManagerUtils {
	/** 判读是否存在sd卡 */
	public static boolean isSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	public static String getSdcardPath(Context context) {
		String sdStatus = Environment.getExternalStorageState();
		// Stays "" when storage is not mounted, so getAppPath then returns dirChild alone.
		String path = "";
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			path = context.getExternalCacheDir() + "/";

		}
		return path;
	}

	/** 获取应用下路径 */
	public static String getAppPath(String dirChild, Context context) {
		String path = getSdcardPath(context) + dirChild;

		// The directory is created only when storage is mounted; otherwise the path is returned
		// and nothing is created.
		if (isSdcard()) {
			File dirFile = new File(path);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
		}

		return path;

	}

	public static void deleteFile(String fullPathFile,Context context) {
		File file = new File(fullPathFile);
		// Only regular files are deleted; directories, missing paths and a null context leave
		// everything unchanged.
		if (file.isFile() && context!=null) {
			file.delete();
		}
	}
}
