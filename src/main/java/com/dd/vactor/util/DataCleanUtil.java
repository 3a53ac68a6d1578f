package com.dd.vactor.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * Measures and clears the app's cache folders.
 */
public class DataCleanUtil {

    /**
     * Total bytes of the files under the folder (or of the file itself); a null or missing
     * folder counts 0.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        // listFiles gives null for an unreadable folder or an I/O error, and that folder then
        // counts 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Bytes as text in the largest unit that keeps the number at least 1, two decimals: 0 gives
     * "0.00K", 1536 gives "1.50K", 3145728 gives "3.00M".
     */
    public static String getFormatSize(double size) {
        String[] units = {"K", "M", "G", "T"};
        // The first division happens before the loop, so the smallest unit is K: 512 bytes gives
        // "0.50K".
        double value = size / 1024;
        int unit = 0;
        // The unit stops at T, so larger sizes stay in T: 2^50 bytes gives "1024.00T".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }

    /**
     * Deletes every file under the path; the folder itself goes too when deleteThisPath is true.
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (filePath == null || filePath.length() == 0) {
            return;
        }
        File file = new File(filePath);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children are always deleted, whatever deleteThisPath says; only the top path
                    // is kept.
                    deleteFolderFile(child.getAbsolutePath(), true);
                }
            }
        }
        if (deleteThisPath) {
            // A folder is reached only after its children, since File.delete fails on a non-empty
            // folder. Failed deletes are ignored.
            file.delete();
        }
    }

    /**
     * Empties the external cache folder, which stays in place.
     */
    public static void cleanExternalCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File cache = context.getExternalCacheDir();
            if (cache != null) {
                deleteFolderFile(cache.getAbsolutePath(), false);
            }
        }
    }
}
