/*
 * Sorts files into broad categories from a file-name suffix, from a category folder in a
 * URL-encoded path, or from an upper-case category name, and falls back to ALL each time.
 */
package cn.valnolor.model.symbol;

import cn.valnolor.utils.FileSuffixUtils;

import java.net.URLDecoder;

public enum FileType {
    ALL,
    PDF,
    PPT,
    WORD,
    EXCEL,
    PHOTO,
    VIDEO;

    public static FileType getSuffixType(String fileName) {
        return getType(FileSuffixUtils.getSuffix(fileName));
    }

    public static FileType getType(String str) {
        // Matching is exact and case-sensitive, so "PDF" or "jpeg" give ALL, and null also gives
        // ALL because equals on a literal accepts null.
        return "pdf".equals(str) ? PDF : !"doc".equals(str) && !"docx".equals(str) ? !"ppt".equals(str) && !"pptx".equals(str) ? (!"jpg".equals(str) && !"png".equals(str)) ? "mp4".equals(str) ? VIDEO : ALL : PHOTO : PPT : WORD;
    }

    public static FileType parsePath(String str) {
        if (str == null || str.isEmpty()) {
            return ALL;
        }
        // A malformed percent escape makes decode throw IllegalArgumentException.
        String decoded = URLDecoder.decode(str);
        // Using > 0 ignores a marker at index 0, so "/PDF/a.pdf" gives ALL; the checks run PDF,
        // WORD, PPT, PHOTO, VIDEO and the first hit wins.
        return decoded.indexOf("/PDF/") > 0 ? PDF : decoded.indexOf("/WORD/") > 0 ? WORD : decoded.indexOf("/PPT/") > 0 ? PPT : decoded.indexOf("/PHOTO/") > 0 ? PHOTO : decoded.indexOf("/VIDEO/") > 0 ? VIDEO : ALL;
    }

    public static FileType toFileType(String str) {
        return (str == null || str.isEmpty()) ? ALL : str.equals("PDF") ? PDF : str.equals("WORD") ? WORD : str.equals("PPT") ? PPT : str.equals("PHOTO") ? PHOTO : str.equals("VIDEO") ? VIDEO : ALL;
    }
}
