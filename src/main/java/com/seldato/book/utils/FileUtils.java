/*
 * Static helpers that work on path strings and share two internals: copy, a read-write loop with
 * an 8 KB buffer, and openOut, which creates missing parent folders before opening. Every writer
 * goes through openOut, so a missing target folder is never the cause of a failure. IOExceptions
 * are caught and printed and become false or null. Callers see only that result and no exception.
 */
package com.seldato.book.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: copy, delete, read and write text, merge, unzip, assets, bitmaps and the media store.
 * Failures are logged and reported by the return value.
 */
public class FileUtils {

    public static boolean exists(String path) {
        // Null-safe: a null path counts as not existing.
        return path != null && new File(path).exists();
    }

    public static void ensureDirectory(String dir) {
        // The mkdirs result is ignored; an existing folder is left as it is.
        new File(dir).mkdirs();
    }

    public static boolean isDirectoryNotEmpty(String dir) {
        // list returns null for a non-folder or an unreadable folder, and that counts as empty.
        String[] names = new File(dir).list();
        return names != null && names.length > 0;
    }

    /** Deletes a file, or a folder with what it holds (recursive) or only when empty. */
    public static boolean deleteByPath(String path, boolean recursive) {
        if (path == null) return false;
        File file = new File(path);
        // Children go first because File.delete fails on a folder that is not empty. Without
        // recursion, a folder with contents therefore returns false.
        if (recursive && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                // Failures on single children are not reported; only the final delete decides the
                // result.
                for (File child : children) deleteByPath(child.getPath(), true);
            }
        }
        return file.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        // Stops once read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }

    private static FileOutputStream openOut(String path, boolean append) throws IOException {
        File parent = new File(path).getParentFile();
        // getParentFile is null for a bare file name, which is then opened relative to the working
        // directory.
        if (parent != null) parent.mkdirs();
        return new FileOutputStream(path, append);
    }

    public static boolean copyFile(String src, String dst) {
        // dst is overwritten, not appended to, and both streams are closed on any outcome.
        try (InputStream in = new FileInputStream(src); OutputStream out = openOut(dst, false)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Writes the files one after another into dst; a missing source is skipped. */
    public static boolean mergeFiles(String[] srcs, String dst) {
        // dst is truncated first. An error partway leaves the part already written and returns
        // false.
        try (OutputStream out = openOut(dst, false)) {
            for (String src : srcs) {
                // exists also covers null entries in the array.
                if (!exists(src)) continue;
                try (InputStream in = new FileInputStream(src)) {
                    copy(in, out);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean writeText(String text, String path) {
        try (OutputStream out = openOut(path, false)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The file as UTF-8 text, or null when it cannot be read. */
    public static String readText(String path) {
        try (InputStream in = new FileInputStream(path)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copy(in, out);
            // The whole file is buffered in memory before decoding.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) return false;
        try (OutputStream out = openOut(path, false)) {
            // JPEG at quality 100. The result is what compress reports, and the bitmap is left
            // usable.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Unpacks a zip into destDir; entries that would land outside destDir are skipped. */
    public static boolean unzip(String zipPath, String destDir) {
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath))) {
            // The trailing separator keeps a sibling folder such as "out2" from passing a prefix
            // check for "out". An entry like "../x" resolves outside the base and is skipped.
            String base = new File(destDir).getCanonicalPath() + File.separator;
            for (ZipEntry entry; (entry = zin.getNextEntry()) != null; ) {
                File out = new File(destDir, entry.getName());
                // getNextEntry moves past the data of a skipped entry.
                if (!out.getCanonicalPath().startsWith(base)) continue;
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    try (OutputStream os = openOut(out.getPath(), false)) {
                        // copy reads only the current entry's data, and zin stays open for the
                        // next entry because only os is closed here.
                        copy(zin, os);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies an asset folder (and its sub folders) into destDir. */
    public static boolean copyAssetDir(Context context, String assetDir, String destDir) {
        try {
            // list returns an empty array for a file and for an empty folder.
            String[] names = context.getAssets().list(assetDir);
            if (names == null) return false;
            for (String name : names) {
                String asset = assetDir + "/" + name;
                String dest = destDir + File.separator + name;
                String[] sub = context.getAssets().list(asset);
                // An entry with children is treated as a folder and copied recursively; any other
                // entry is opened as a file.
                if (sub != null && sub.length > 0) {
                    // The recursive result is ignored, so a failure inside a sub folder is only
                    // printed and the copy goes on.
                    copyAssetDir(context, asset, dest);
                } else {
                    try (InputStream in = context.getAssets().open(asset); OutputStream out = openOut(dest, false)) {
                        copy(in, out);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The file's path for a file: uri, or the media store's data column for a content: uri. */
    public static String getFilePathFromUri(Uri uri, ContentResolver resolver) {
        // A file: uri already holds the path; any other scheme is asked for its DATA column.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // Takes the first row's DATA value. The result is null when there is no row or the
            // query throws a RuntimeException.
            if (c != null && c.moveToFirst()) return c.getString(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The media store uri of an image file, inserting a copy of it when it is not there yet. */
    public static Uri findOrInsertImageUri(Context context, File file) {
        Uri table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        try (Cursor c = resolver.query(table, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            // Appending the row id to the table uri gives the item's content uri.
            if (c != null && c.moveToFirst()) return Uri.withAppendedPath(table, String.valueOf(c.getLong(0)));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // A _data insert is refused from Android 10 on: the new entry gets the file's bytes instead.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // The MIME type is always image/jpeg, whatever the file holds.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = resolver.insert(table, values);
        if (uri == null) return Uri.fromFile(file);
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            // A copy error is only printed; the inserted uri is returned either way.
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /** The media scanner adds it to the store (a _data insert is refused from Android 10 on). */
    public static void insertVideoToMediaStore(Context context, String path) {
        scanMediaFile(context, path);
    }

    public static void scanMediaFile(Context context, String path) {
        // Runs asynchronously with no callback. The null MIME type lets the scanner infer the type
        // from the file.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
