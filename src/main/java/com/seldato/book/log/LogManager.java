/*
 * Chooses and creates a log directory, and owns an optional worker that copies filtered command
 * output into a file. The single instance is made on the first getInstance call. initLogDir stores
 * the path in a static field, using external storage when it is mounted and otherwise the app's
 * files directory. The worker runs a command and writes each non-empty line that contains its
 * filter to its output stream, until it is stopped or the output ends. stop releases the worker
 * and drops the reference to it.
 */
package com.seldato.book.log;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogManager {

    private LogcatThread logcatThread = null;

    private static LogManager instance;
    private static String logDir;

    private LogManager(Context context) {
        initLogDir(context);
    }

    /**
     * Runs on each call and overwrites the shared path; mkdirs also creates any missing parent
     * folders.
     */
    public void initLogDir(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + "UUNoteLog";
        } else {
            logDir = context.getFilesDir().getAbsolutePath() + File.separator + "UUNoteLog";
        }

        File logDirFile = new File(logDir);
        if (!logDirFile.exists()) {
            logDirFile.mkdirs();
        }
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static LogManager getInstance(Context context) {
        if (instance == null) {
            instance = new LogManager(context);
        }
        return instance;
    }

    public void stop() {
        if (logcatThread != null) {
            logcatThread.stopReading();
            logcatThread = null;
        }
    }

    private class LogcatThread extends Thread {

        private String command;
        private String filter;
        private boolean running;
        private Process process;
        private BufferedReader reader;
        private FileOutputStream output;

        public void stopReading() {
            // Releasing first destroys the process, which lets the blocking readLine in run return
            // so the loop can exit.
            release();
            running = false;
        }

        @Override
        public void run() {
            try {
                process = Runtime.getRuntime().exec(command);
                reader = new BufferedReader(new InputStreamReader((process.getInputStream())), 1024);
                String line;
                // Copies the command's output lines that contain the filter into the output file
                while (running && null != (line = reader.readLine())) {
                    // running is checked again after the read, since stopReading may have cleared
                    // it while the read was blocked.
                    if (!running) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    // Lines are written only while an output stream is set, and each is followed
                    // by a newline.
                    if (output != null && line.contains(filter)) {
                        output.write((line + "\n").getBytes());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Release runs however the loop ends, including after an IOException.
                this.release();
            }
        }

        /**
         * run's finally block and stopReading may both call this; each resource set to null here
         * is skipped by a later call.
         */
        public void release() {
            if (process != null) {
                process.destroy();
                process = null;
            }
            if (reader != null) {
                try {
                    reader.close();
                    reader = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                output = null;
            }
        }
    }
}
