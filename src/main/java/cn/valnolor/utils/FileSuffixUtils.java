/*
 * Extracts a file name's extension from after its last dot.
 */
package cn.valnolor.utils;

public class FileSuffixUtils {

    /** The text after the last '.', as written (no case change); null when there is none. */
    public static String getSuffix(String fileName) {
        // "a.tar.gz" yields "gz"; a null name or one with no dot yields null.
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? null : fileName.substring(dot + 1);
    }
}
