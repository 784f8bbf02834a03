/*
 * Picks an image cache directory once, at construction, and writes bitmaps into it as files. With
 * external storage mounted it tries the first fixed path, creating it, and moves to the second
 * path only if the first still does not exist. Without external storage it builds the path from
 * the app's internal cache directory. addBitmapToSdCard creates the directory again if needed and
 * returns the saved file's absolute path.
 */
package com.dravirix.neirushop.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {

	private File cacheDir;//缓存目录
	// 在SD卡上生成的缓存目录
	public final String cachePath = "/mnt/sdcard/appcache/appcache/";
	// 图片缓存的目录
	public final String imgCacheDir = "CacheDir/";
	// 另一个目录
	public final String fallbackCachePath = "/sdcard/appcache/appcache/";

	public FileCache(Context context) {
		// 有SD卡时先尝试cachePath，不存在时再尝试fallbackCachePath
		if (hasSDCard()) {
			cacheDir = createFilePath(cachePath + imgCacheDir);
			if (!cacheDir.exists()) {
				cacheDir = createFilePath(fallbackCachePath + imgCacheDir);
			}
		} else {
			 // 没有SD卡时使用context.getCacheDir()获取缓存目录
			cacheDir = createFilePath(context.getCacheDir() + imgCacheDir);
		}
	}
	//判断SD卡是否存在
	public boolean hasSDCard() {
		// Only MEDIA_MOUNTED counts; read-only or removed storage returns false.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	private File createFilePath(String filePath) {
		return createFilePath(new File(filePath));
	}

	/**
	 * 创建缓存目录
	 * 
	 * @param filePath
	 *            缓存目录
	 * @return 缓存目录
	 */
	private File createFilePath(File filePath) {
		// 创建缓存目录
		if (!filePath.exists()) {
			// The mkdirs result is ignored; callers check exists() themselves when they need to.
			filePath.mkdirs();
		}
		return filePath;
	}
	/**
	 * 添加bitmap到文件缓存
	 * 
	 * @param bitmap
	 *            图片
	 * @return 添加到文件缓存后返回文件路径
	 */
	public String addBitmapToSdCard(Bitmap bitmap) {
		// Stays null when bitmap is null or when creating or writing the file throws IOException.
		String path = null;
		try {
			if (bitmap != null) {

				File mFile;

				// The name is the current time in milliseconds, so a second call in the same
				// millisecond writes over the first file.
				String filename = System.currentTimeMillis() + ".jpg";
				createFilePath(cacheDir);
				mFile = new File(cacheDir, filename);

				// 创建文件流存入数据
				mFile.createNewFile();
				BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(mFile));

				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.flush();
				outStream.close();
				path = mFile.getAbsolutePath();
			}
		} catch (IOException e) {
			Log.e("", "FileCache:an" + e);
		}
		return path;
	}
	
}
