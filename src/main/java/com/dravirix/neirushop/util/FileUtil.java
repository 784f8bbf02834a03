/*
 * Saves bitmaps and strings to files, picks an image folder on external or internal storage,
 * reports storage capacity, and reads text from a file path or an asset. saveImageToGallery ties
 * the pieces together: getImageDir supplies the folder, a millisecond timestamp names the JPEG,
 * and saveBitmap writes it and announces it to the media scanner. I/O failures are printed and
 * turned into null, -1 or an empty string rather than thrown.
 */
package com.dravirix.neirushop.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.dravirix.neirushop.NeiruApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtil {
    /**
     * Uses a mallhub/image folder under external storage when it is mounted, otherwise under the
     * app's private files directory; returns null only when context is null.
     */
    public static File getImageDir(Context context) {
        File ret = null;
        if (null != context) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                ret = new File(Environment.getExternalStorageDirectory(), "mallhub" + File.separator + "image");
                // A plain file at this path would block mkdirs, so it is removed first.
                if (ret.isFile()) {
                    ret.delete();
                }
                if (!ret.exists()) {
                    ret.mkdirs();
                }
            } else {
                ret = new File(context.getFilesDir(), "mallhub" + File.separator + "image");
                if (ret.isFile()) {
                    ret.delete();
                }
                if (!ret.exists()) {
                    ret.mkdirs();
                }
            }
        }

        return ret;
    }

    public static Uri saveBitmap(Bitmap bitmap, File file) {
        Uri ret = null;
        if (null != bitmap && null != file) {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                // Quality 100 is the highest JPEG setting; the output is JPEG whatever the file's
                // extension.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                ret = Uri.parse("file://" + file.getAbsolutePath());
                // Asks the media scanner, through the application context, to index the new file
                // so gallery apps can list it; this is reached only after the write and flush
                // succeeded.
                NeiruApplication.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, ret));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != fileOutputStream) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return ret;
    }

    /** 保存图片到相册 (the image dir, announced to the media scanner) */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        // FileOutputStream truncates an existing file, so two saves within the same millisecond
        // map to one name and the second replaces the first.
        saveBitmap(bitmap, new File(getImageDir(context), System.currentTimeMillis() + ".jpg"));
    }

    public static Uri saveString(String data, File file) {
        Uri ret = null;
        if (!TextUtils.isEmpty(data)) {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                fileOutputStream.write(data.getBytes());
                fileOutputStream.flush();
                ret = Uri.parse("file://" + file.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != fileOutputStream) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return ret;
    }

    public static boolean isWriteAble(String strPathFileName) {

        return false;
    }

    /** 获取SD卡存储地址 */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /** 获取剩余空间 */
    public static long getAvailableBytes(String sdcardRootPath) {
        // -1 means StatFs could not read the path, for example because it does not exist.
        long ret = -1;
        try {
            StatFs statFs = new StatFs(sdcardRootPath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ret = statFs.getAvailableBytes();
            } else {
                // Before API 18 only block figures exist; both factors are widened to long before
                // multiplying so the product cannot overflow int, e.g. 4096-byte blocks times
                // 1,000,000 blocks is 4,096,000,000, above Integer.MAX_VALUE.
                ret = ((long) statFs.getBlockSize()) * ((long) statFs.getAvailableBlocks());
            }
        } catch (Exception e) {
        }

        return ret;
    }

    /** 获取SDCard总容量 */
    public static long getTotalBytes(String sdcardRootPath) {
        long ret = -1;
        try {
            StatFs statFs = new StatFs(sdcardRootPath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ret = statFs.getTotalBytes();
            } else {
                // Same long widening as in getAvailableBytes; here the block count covers the
                // whole filesystem, used or free.
                ret = ((long) statFs.getBlockSize()) * ((long) statFs.getBlockCount());
            }
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Returns the whole text, an empty string when context or path is missing or the file cannot
     * be opened, and whatever was read so far if an IOException occurs mid-read.
     */
    public static String readString(Context context, String filePath) {
        StringBuilder stringBuilder = new StringBuilder();
        if (context != null && !TextUtils.isEmpty(filePath)) {
            InputStream is =null;
            try {
                if (filePath.startsWith("file:///android_asset/")) {
                    is = context.getAssets().open(filePath.replace("file:///android_asset/",""));
                }else {
                    is = new FileInputStream(new File(filePath));
                }
                // The reader decodes across chunks, so a multibyte character split by the buffer
                // stays whole.
                InputStreamReader reader = new InputStreamReader(is);
                char[] buffer = new char[1024 * 10];
                int len = -1;
                // read reports how many chars it filled, up to 10240, so only that many are
                // appended; -1 marks the end of the stream.
                while ((len = reader.read(buffer)) != -1) {
                    stringBuilder.append(buffer,0,len);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return  stringBuilder.toString();
    }
}
