// Stand-in for com.shuyu.waveview.FileUtils (AudioWaveView, not served): the file helper the app calls.
package com.shuyu.waveview;

import java.io.File;

public class FileUtils {

    public static void deleteFile(String path) {
        if (path == null) return;
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }
}
