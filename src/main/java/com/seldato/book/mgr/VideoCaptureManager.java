/*
 * Exports a playback session in the way set by mode. Recording saves the note view to numbered
 * frame files on every handler turn while playback runs, then passes the frame rate and voice
 * track to FfmpegExporter. Image and PDF export copy one page snapshot per handler turn into the
 * export folder, reporting progress, then return the image list or build a PDF. All state and
 * results reach the caller as integer-coded messages on its handler, and the frame cache is
 * emptied when built and in cleanUp.
 */
package com.seldato.book.mgr;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.log.util.LogUtils;
import com.seldato.book.utils.BitmapCompressor;
import com.seldato.book.utils.FileUtils;
import com.seldato.book.utils.PdfUtils;
import com.seldato.book.video.export.FfmpegExporter;
import com.seldato.book.video.export.ImageNames;
import com.seldato.book.video.play.PlayControlNew;
import com.seldato.book.video.ui.LNoteGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoCaptureManager {
    private Activity activity;
    private PlayControlNew playControl;
    private LNoteGroup noteGroup;

    private String taskId;
    private int mode;
    private int frameIndex;

    private boolean started;
    private boolean released;
    private boolean exportPdf;

    private String videoPath;

    private FfmpegExporter capturer;

    private Handler handler;

    private List<String> imagePaths;

    /**
     * Clears the frame cache left by any earlier run. If the export folder is missing and cannot
     * be made, it posts 1001 but still builds.
     */
    public VideoCaptureManager(int mode, Activity activity, PlayControlNew playControl, Handler handler) {
        this.mode = mode;
        this.activity = activity;
        this.playControl = playControl;
        this.noteGroup = playControl.getNoteGroup();
        this.taskId = playControl.getSaveFolder();
        this.handler = handler;

        this.imagePaths = new ArrayList<>();

        FileUtils.deleteByPath(StoragePaths.getFrameCacheDir(), true);

        File pdfFolder = new File(StoragePaths.getExportDir());
        if (!pdfFolder.exists() && !pdfFolder.mkdirs()) {
            handler.sendEmptyMessage(1001);
        }
    }

    /**
     * Cancels only the exporter; frameCaptureTask keeps reposting until finishCapture removes it.
     */
    public void stopCapture() {
        if (capturer != null) {
            capturer.cancel();
        }
    }

    public void cleanUp() {
        // Frames are deleted in every case.
        FileUtils.deleteByPath(StoragePaths.getFrameCacheDir(), true);
        // After release() the recorded mp4 is kept; otherwise a partial video this run recorded at
        // videoPath is deleted along with the frames.
        if (!released && capturer != null && !TextUtils.isEmpty(videoPath)) {
            FileUtils.deleteByPath(videoPath, true);
        }
    }

    public void release() {
        this.released = true;
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Sets videoPath as a side effect, and startCapture and cleanUp rely on it.
     */
    private boolean videoFileExists() {
        videoPath = StoragePaths.getExportDir() + "yybj_" + taskId + ".mp4";
        return new File(videoPath).exists();
    }

    // 100: record mp4 (second call finishes it), 101: export images, 102: export pdf
    public void dispatchMode() {
        switch (mode) {
            case 100:
                if (started) {
                    finishCapture();
                } else {
                    startCapture();
                }
                break;

            case 101:
                startPdfExport();
                break;

            case 102:
                exportPdf = true;
                startPdfExport();
                break;
        }
    }

    /**
     * Saves the view as the next numbered frame, starting at 1, then reposts itself, so frames are
     * taken as fast as the handler loop allows. An exception skips the repost and ends capture.
     */
    Runnable frameCaptureTask = new Runnable() {
        @Override
        public void run() {
            try {
                frameIndex++;
                String imagePath = StoragePaths.getFrameCacheDir() + ImageNames.imageFileName(frameIndex);
                BitmapCompressor.saveViewToFile(noteGroup, imagePath);
                handler.post(frameCaptureTask);
            } catch (Exception e) {
                LogUtils.d(e.getMessage());
            }
        }
    };

    /**
     * If the mp4 already exists, it posts 1000 and records nothing, leaving capturer null.
     * Otherwise the capture task is posted before the playback toggle on the same handler, so a
     * frame is saved before playback starts.
     */
    private void startCapture() {
        started = true;
        frameIndex = 0;

        if (videoFileExists()) {
            handler.sendEmptyMessage(1000);

        } else {
            handler.sendEmptyMessage(999);
            handler.post(frameCaptureTask);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    playControl.togglePlayback();
                }
            });

            capturer = new FfmpegExporter(activity, videoPath, handler);
            capturer.setDuration(playControl.duration);
        }
    }

    private void finishCapture() {
        handler.removeCallbacks(frameCaptureTask);
        // Frames divided by duration in seconds, rounded up. For example, 300 frames over 12000 ms
        // gives 25, and 301 gives 26. A duration of 0 makes the float result Infinity, which casts
        // to Integer.MAX_VALUE, or NaN with no frames, which casts to 0.
        int fps = (int) Math.ceil(frameIndex / (playControl.duration / 1000f));
        // Nothing is exported when the video already existed and the capturer stayed null.
        if (capturer != null) {
            capturer.exportFrame(playControl.voicePath, fps);
        }
    }

    /**
     * Copies snapshot number frameIndex to yybj_<taskId>_<index>.jpg in the export folder. It
     * needs at least one snapshot, since get(0) on an empty list throws.
     */
    Runnable pdfBuildTask = new Runnable() {
        @Override
        public void run() {
            String sourcePath = playControl.getPageSnapshots().get(frameIndex);

            String imagePath = StoragePaths.getExportDir() +
                    "yybj_" + taskId + "_" + frameIndex +
                    ".jpg";
            FileUtils.copyFile(sourcePath, imagePath);
            imagePaths.add(imagePath);
            frameIndex++;

            float percent = frameIndex / (float) (playControl.getPageSnapshots().size());
            // The int is boxed into msg.obj, as hundredths of a percent; for example, 3 of 4 pages
            // gives 0.75, sent as 7500.
            Message msg = handler.obtainMessage(1004, (int) (percent * 10000));
            handler.sendMessage(msg);

            // Only image export adds each copy to the media scanner; PDF export keeps the copies
            // out of it.
            if (!exportPdf) {
                FileUtils.scanMediaFile(activity, imagePath);
            }

            if (frameIndex < playControl.getPageSnapshots().size()) {
                handler.post(pdfBuildTask);
            } else {

                handler.removeCallbacks(pdfBuildTask);
                if (exportPdf) {
                    // The PDF goes to the external storage root, not the export folder, and
                    // PdfUtils reports through the same handler.
                    String pdfPath = Environment.getExternalStorageDirectory() + "/yybj_" + taskId + ".pdf";
                    PdfUtils.createPdfFromImages(activity, handler, pdfPath, imagePaths);
                } else {
                    // Image export ends with 1000, carrying the list of copied paths in obj.
                    Message respMsg = handler.obtainMessage();
                    respMsg.what = 1000;
                    respMsg.obj = imagePaths;
                    handler.sendMessage(respMsg);
                }
            }
        }
    };

    /**
     * Posts 999, restarts at the first snapshot and waits 500 ms before copying the first page.
     */
    private void startPdfExport() {
        handler.sendEmptyMessage(999);
        frameIndex = 0;
        handler.postDelayed(pdfBuildTask, 500);
    }
}
