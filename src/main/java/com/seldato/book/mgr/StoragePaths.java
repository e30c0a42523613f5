/*
 * Resolves the storage root again on every call, so paths follow whether external storage is
 * currently available. For example, getImageDir() returns root + "image/". Only the folder getters
 * create anything, and the result of mkdirs is not checked. Several getters are aliases of the
 * video folder or the frames folder, so they return identical strings.
 */
package com.seldato.book.mgr;

import java.io.File;

/**
 * Folders of the app under its own storage (external files dir, or internal files dir when there is
 * none). Lessons live one folder each (named by saveFolder) in the video folder, which is also the
 * notes root. Folder getters create the folder and end with a separator.
 */
public class StoragePaths {

    private static String root() {
        // getExternalFilesDir returns null when shared storage is unavailable, which triggers the
        // fallback below.
        File dir = UbApp.getContext().getExternalFilesDir(null);
        if (dir == null) dir = UbApp.getContext().getFilesDir();
        return dir.getAbsolutePath() + File.separator;
    }

    /** A path below the storage root, e.g. getPath("myscript/conf"); getPath("") is the root. */
    public static String getPath(String sub) {
        return root() + sub;
    }

    /**
     * The name is suffixed with a separator, so callers can append file names directly.
     */
    private static String dir(String name) {
        String path = getPath(name + File.separator);
        new File(path).mkdirs();
        return path;
    }

    public static String getVideoDir() {
        return dir("video");
    }

    /**
     * Notes, the root path and the root dir are all the video folder, so changing getVideoDir
     * moves all four.
     */
    public static String getNotesRoot() {
        return getVideoDir();
    }

    public static String getRootPath() {
        return getVideoDir();
    }

    public static String getRootDir() {
        return getVideoDir();
    }

    public static String getImageDir() {
        return dir("image");
    }

    public static String getTempDir() {
        return dir("temp");
    }

    public static String getHeadImageDir() {
        return dir("head");
    }

    public static String getExportDir() {
        return dir("export");
    }

    public static String getFrameCacheDir() {
        return dir("frames");
    }

    /**
     * The same folder as getFrameCacheDir.
     */
    public static String getFrameDir() {
        return getFrameCacheDir();
    }

    /**
     * Creates only the apk folder; the update.apk file itself is not created here.
     */
    public static String getApkPath() {
        return dir("apk") + "update.apk";
    }
}
