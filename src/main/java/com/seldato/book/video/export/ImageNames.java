/*
 * Builds frame file names zero-padded to five digits, matching the image%05d.jpg pattern
 * FfmpegExporter reads. For example 7 gives image00007.jpg, and 100000 or more gives an empty
 * string.
 */
package com.seldato.book.video.export;

/**
 * 导出时视频帧图片的名字命名器
 */

public class ImageNames {
    public static String imageFileName(int mCurK) {
        String fileName = "";
        if (mCurK < 10) {
            fileName = "image0000" + mCurK + ".jpg";
        } else if (mCurK < 100) {
            fileName = "image000" + mCurK + ".jpg";
        } else if (mCurK < 1000) {
            fileName = "image00" + mCurK + ".jpg";
        } else if (mCurK < 10000) {
            fileName = "image0" + mCurK + ".jpg";
        } else if (mCurK < 100000) {
            fileName = "image" + mCurK + ".jpg";
        }
        return fileName;
    }
}
