package com.alsator.template.globals;

import android.content.Context;

import java.io.File;

/**
 * The app's folders and files, all inside its private files folder.
 */
public final class Globals {
    public static File directoryFiles;
    public static File directoryPhotos;
    public static File directoryLeads;
    public static File directoryContent;
    /**
     * Where the camera writes a new picture (shared through the FileProvider).
     */
    public static File fileImageTemp;

    public static void initialize(Context context) {
        directoryFiles = new File(context.getFilesDir(), "files");
        directoryPhotos = new File(directoryFiles, "photos");
        directoryLeads = new File(directoryFiles, "leads");
        directoryContent = new File(directoryFiles, "content");
        fileImageTemp = new File(directoryFiles, "image_temp.jpg");
    }
}
