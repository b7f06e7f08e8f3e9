package com.norterex.app.utils;

import android.content.Context;

import java.io.File;

/**
 * Utility class with util methods for files.
 */
public class FileUtils {

    /**
     * Delete the file from the file system
     *
     * @param path The path of the file to delete
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }


    /**
     * No trailing slash. Callers append "/name" themselves.
     */
    public static String getBooksLocalFolder(Context context) {
        File file = context.getExternalFilesDir(null);
        return file + "/books";
    }

    public static String getImagesLocalFolder(Context context) {
        File file = context.getExternalFilesDir(null);
        return file + "/images";
    }

    /**
     * The cache folder is the external files root itself, with no subfolder.
     */
    public static String getCacheLocalFolder(Context context) {
        File file = context.getExternalFilesDir(null);
        return file + "";
    }

}
