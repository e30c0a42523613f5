/*
 * Static helpers that create files and their parent directories, then write or append text to
 * them. writeFile and appendLine are the writing entry points. Each first builds the missing
 * directories and the file, through createFileAt, createNewFile, getParentPath and
 * ensureDirectory, or through getOrCreateFile and makeDirectory, and only then opens a writer.
 * Most failures end as false or a printed stack trace; writeFile alone lets an IOException from
 * its writer propagate.
 */
package com.midera.tqlpencomm.b;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;

public class FileUtil {
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final String SEPARATOR = File.separator;
    /**
     * Computed once when the class loads: the external storage root with a trailing separator, so
     * a file name can be appended directly.
     */
    public static final String EXTERNAL_DIR = Environment.getExternalStorageDirectory() + SEPARATOR;

    public FileUtil() {
    }

    /**
     * Empty pathname or data returns false before anything touches the disk.
     */
    public static boolean writeFile(String pathname, String data, boolean isAppend) throws IOException {
        if (TextUtils.isEmpty(pathname)) {
            return false;
        } else if (TextUtils.isEmpty(data)) {
            return false;
        } else {
            // pending stays true only if the try block throws, so the finally closes the writer
            // just on that path. On success the writer is closed after the block instead.
            boolean pending = false;
            FileWriter fw = null;

            boolean success;
            try {
                pending = true;
                // The boolean result is ignored here; it is false whenever the file already
                // existed, which is normal when appending.
                createFileAt(pathname);
                File file = new File(pathname);
                boolean result;
                // After createFileAt the file normally exists; if it does not, mkdirs is tried on
                // the same path and false is returned when that fails too.
                if (!file.exists() && !file.mkdirs()) {
                    result = false;
                    pending = false;
                    return result;
                }

                // isAppend chooses between appending at the end and truncating the existing
                // content.
                fw = new FileWriter(pathname, isAppend);
                fw.write(data);
                fw.flush();
                result = true;
                pending = false;
                success = result;
            } finally {
                // only reached with pending set when writing threw
                if (pending) {
                    if (fw != null) {
                        try {
                            fw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return success;
        }
    }

    public static boolean createFileAt(String path) {
        return TextUtils.isEmpty(path) ? false : createNewFile(new File(path));
    }

    /**
     * Returns true only when the file is newly created. It returns false for null, for a parent
     * directory that cannot be made, for an IOException, and also when the file already exists.
     */
    public static boolean createNewFile(File f) {
        if (f == null) {
            return false;
        } else {
            // For "/a/b/c.txt" the parent is "/a/b". getAbsolutePath always contains a separator,
            // so this is never empty for a real file.
            String parentPath = getParentPath(f.getAbsolutePath());
            if (!ensureDirectory(parentPath)) {
                return false;
            } else if (!f.exists()) {
                try {
                    return f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    public static boolean ensureDirectory(String absolutePath) {
        boolean result = false;
        if (TextUtils.isEmpty(absolutePath)) {
            return false;
        } else {
            File file = new File(absolutePath);
            // True when the path is already a directory or mkdirs succeeds. A plain file sitting
            // at the path makes mkdirs fail, so the result is false.
            if ((!file.exists() || !file.isDirectory()) && !file.mkdirs()) {
                result = false;
            } else {
                result = true;
            }

            return result;
        }
    }

    public static String getParentPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        } else {
            int fileNameSeparatorIndex = filePath.lastIndexOf(File.separator);
            // "dir/name.txt" gives "dir"; a bare "name.txt" has no separator and gives "".
            return fileNameSeparatorIndex == -1 ? "" : filePath.substring(0, fileNameSeparatorIndex);
        }
    }

    public static void appendLine(String line, String strPath, String strFileName) {
        getOrCreateFile(strPath, strFileName);
        // The two parts are joined without a separator, so strPath must end with one, e.g.
        // "/logs/" + "a.txt".
        String strFilePath = strPath + strFileName;
        String strContent = line + "\r\n";

        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            long fileLength = file.length();
            // Seeking to the current length makes the write an append, with "\r\n" ending each
            // line. The bytes use the platform default charset.
            raf.seek(fileLength);
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the File object whether or not creation succeeded; exceptions are printed and
     * swallowed.
     */
    public static File getOrCreateFile(String strPath, String strFileName) {
        makeDirectory(strPath);
        File file = null;

        try {
            file = new File(strPath + strFileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    public static void makeDirectory(String strPath) {
        try {
            File file = new File(strPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
