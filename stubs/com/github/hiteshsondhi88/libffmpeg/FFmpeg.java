package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.github.hiteshsondhi88.libffmpeg.FFmpeg (unserved): runs the host's ffmpeg
 * (/usr/bin/ffmpeg) with ProcessBuilder and reports to the handler on the main thread, as the
 * library does; each stderr line is a progress message.
 */
public class FFmpeg {
    private static final String BINARY = "/usr/bin/ffmpeg";
    private static FFmpeg instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Process process;

    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Checks the binary is there: a() on failure, b() on success, between c() start and d() finish. */
    public void loadBinary(f handler) throws FFmpegNotSupportedException {
        if (!new File(BINARY).canExecute()) {
            throw new FFmpegNotSupportedException("no " + BINARY);
        }
        // Start, success and finish run at once on the calling thread before loadBinary returns,
        // and the failure callback a() is never called; the library loads its binary in a
        // background task and reports afterwards on the main thread.
        handler.c();
        handler.b();
        handler.d();
    }

    /** e.c() start, e.b(line) per output line, then e.a(output) or e.c(output), then e.d() finish. */
    public synchronized void execute(String[] cmd, final e handler) throws FFmpegCommandAlreadyRunningException {
        if (process != null && process.isAlive()) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        final List<String> args = new ArrayList<>();
        args.add(BINARY);
        for (String s : cmd) args.add(s);
        try {
            process = new ProcessBuilder(args).redirectErrorStream(true).start();
        } catch (Exception ex) {
            // A command that can't start reports failure and finish without the start callback
            // c(); the library calls its onStart before it tries to run the command.
            post(handler, 1, String.valueOf(ex));
            return;
        }
        final Process p = process;
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.c();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder all = new StringBuilder();
                StringBuilder line = new StringBuilder();
                int exit = -1;
                try (Reader in = new InputStreamReader(p.getInputStream())) {
                    for (int ch; (ch = in.read()) != -1; ) {
                        if (ch == '\r' || ch == '\n') {
                            if (line.length() > 0) {
                                final String msg = line.toString();
                                all.append(msg).append('\n');
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.b(msg);
                                    }
                                });
                            }
                            line.setLength(0);
                        } else {
                            line.append((char) ch);
                        }
                    }
                    exit = p.waitFor();
                } catch (Exception ex) {
                    all.append(ex);
                }
                post(handler, exit, all.toString());
            }
        }).start();
    }

    private void post(final e handler, final int exit, final String output) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (exit == 0) {
                    handler.a(output);
                } else {
                    handler.c(output);
                }
                handler.d();
            }
        });
    }

    /** Stops the running command (the library's killRunningProcesses). */
    public synchronized boolean a() {
        if (process == null || !process.isAlive()) return false;
        process.destroy();
        return true;
    }
}
