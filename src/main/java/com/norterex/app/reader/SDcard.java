package com.norterex.app.reader;

import android.content.Context;
import android.os.Environment;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * External storage, where the books and their images are kept.
 */
public class SDcard {

    /**
     * Checks that external storage is mounted and makes the books and images folders.
     *
     * @throws IOException when the storage is not mounted or a folder cannot be made
     */
    public static void initSD() throws IOException {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            throw new IOException("external storage is not mounted: " + state);
        }
        Context context = NorterexApplication.getAppContext();
        if (context == null) {
            throw new IOException("no application context");
        }
        makeFolder(FileUtils.getBooksLocalFolder(context));
        makeFolder(FileUtils.getImagesLocalFolder(context));
    }

    private static void makeFolder(String path) throws IOException {
        File folder = new File(path);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + path);
        }
    }
}
