/*
 * Resolves a File for "maner.png" inside the app's obb directory on external storage, creating
 * that directory if needed. If anything throws during setup, file is left null, so callers must
 * check for null before using it.
 */
package com.fendatia.countrychecker;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class manerStruct {
    File file;
    String baner_name = "";
    String link = "";
    private String fileName = "maner.png";
    Context mContext;

    public manerStruct(Context parent) {
        mContext = parent;

        try {
            File root = Environment.getExternalStorageDirectory();
            String path = "/Android/obb/" + mContext.getPackageName() + "/";

            File dir = new File(root.getAbsolutePath() + path);

            if (!dir.exists()) {
                dir.mkdirs();
            }

            file = new File(dir, fileName);
        } catch (Exception e) {
            file = null;
        }

    }
}
