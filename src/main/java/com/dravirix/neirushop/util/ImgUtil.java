/*
 * Caches bitmaps as PNG files in one folder on external storage. saveBmpToSd creates the folder if
 * needed and skips saving when free space is below the threshold. Otherwise it calls removeCache
 * to prune old files, then writes the image. removeCache totals the folder's file sizes and, when
 * that total is over the cache size or free space is low, deletes the oldest files by modification
 * time. Failures are only logged.
 */
package com.dravirix.neirushop.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class ImgUtil {

    private final String TAG = "neiru_ImgUtil";

    /**
     * Both saving and pruning use this folder; filenames are appended directly, so the trailing
     * slash is required.
     */
    public static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/meiyueshop/";

    /**
     * Minimum free space in megabytes, compared with the whole-megabyte value from freeSpaceOnSd.
     */
    private int FREE_SD_SPACE_NEEDED_TO_CACHE =  30;
    
    /**
     * Folder size limit in bytes (30 MB); above it removeCache deletes files.
     */
    private int CACHE_SIZE =  30 * 1024 * 1024;
    
    /**
     * 保存bitmap到SD卡
     */
    public void saveBmpToSd(Bitmap bm, String filename) {
        if (bm == null) {
            LogUtils.i(TAG, " trying to save null bitmap");
            return;
        }
        
        File dirFile = new File(ALBUM_PATH);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        
        //判断sd空间是否足够
        if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
            LogUtils.i(TAG, "Low free space onsd, do not cache");
            return;
        }
        
        // Pruning runs before the write, so the new file cannot be among the files it deletes.
        removeCache();
        
        File file = new File(ALBUM_PATH+ filename);
        try {
            // If the name already exists, createNewFile returns false and FileOutputStream
            // truncates the file, so the old image is overwritten.
            file.createNewFile();
            OutputStream outStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
            LogUtils.i(TAG, "save success");
            
        } catch (FileNotFoundException e) {
            LogUtils.i(TAG, "FileNotFoundException:" + e.getMessage());
        } catch (IOException e) {
            LogUtils.i(TAG, "IOException:" + e.getMessage());
        }
    }
    
    
    /**
     * Calculates sd card's free space size on Mb and returns it's value as int
     * 
     */
    private int freeSpaceOnSd() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Bytes are divided by 1048576 (1024×1024) and truncated by the int cast; 10000 blocks of
        // 4096 bytes gives 40,960,000 bytes, which is 39 MB.
        double sdFreeMB = ((double)stat.getAvailableBlocks() * (double)stat.getBlockSize()) / 1048576;
        return (int) sdFreeMB;
    }

    /**
     * Remove cache files if necessary
     * 
     */
    private void removeCache() {
        File dir = new File(ALBUM_PATH);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        int dirSize = 0;
        for (int i=0; i < files.length; i++) {
            dirSize += files[i].length();
        }
        
        if(dirSize > CACHE_SIZE || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
            
            // Deletes about 40% of the files plus one; with 10 files that is (int)(4.0+1) = 5.
            int removeCount =(int)  ((0.4*files.length)+1);
        
            // Ascending modification time puts the oldest files first, so the loop deletes those.
            Arrays.sort(files, new FileLastModifSort());
            
            for (int i=0; i < removeCount; i++) {
                files[i].delete();
            }
        }

    }
    
    // file最后修改时间排名
    class FileLastModifSort implements Comparator<File> {
        
        @Override
        public int compare(File arg0, File arg1) {
            // Compares the long timestamps directly rather than subtracting, so the int result
            // cannot overflow.
            return arg0.lastModified() > arg1.lastModified() ? 1 : (arg0.lastModified() == arg1.lastModified() ? 0 : -1);
        }
    }
    
    
}
