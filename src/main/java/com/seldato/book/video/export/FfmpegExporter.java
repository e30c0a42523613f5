/*
 * Turns the numbered JPEG frames in the frame directory and an audio file into a video at
 * outputPath, using the FFmpeg wrapper. The constructor loads the binary, exportFrame builds and
 * runs the command, and the execution callback reports progress and outcome through handler
 * messages. The finished flag is shared between the callbacks: once the branch that deletes the
 * output has run, the other branch no longer sends its message or publishes the file. setDuration
 * has to be called before progress arrives, since percentages divide by it.
 */
package com.seldato.book.video.export;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.log.util.LogUtils;
import com.seldato.book.mgr.StoragePaths;
import com.seldato.book.utils.FileUtils;
import com.seldato.book.utils.TimeUtils;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.e;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.github.hiteshsondhi88.libffmpeg.f;

/**
 * 使用ffmpeg进行视频的生成,即视频的导出
 */

public class FfmpegExporter {

    private Context context;
    private Handler handler;
    private String outputPath;
    private FFmpeg ffmpeg;
    private boolean finished;
    private long duration;

    public FfmpegExporter(Context context, String outputPath, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.outputPath = outputPath;
        ffmpeg = FFmpeg.getInstance(context);
        try {
            // All load callbacks are empty, so load results are not reported; only a not-supported
            // exception is printed.
            ffmpeg.loadBinary(new f() {
                @Override
                public void a() {

                }

                @Override
                public void b() {

                }

                @Override
                public void c() {

                }

                @Override
                public void d() {

                }
            });
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void exportFrame(String audioPath, int mCurK) {
        LogUtils.d(mCurK);
        // -y overwrites outputPath, -r sets the input frame rate to mCurK, and image%05d.jpg
        // matches the names from ImageNames. The scale filter rounds width and height down to even
        // numbers, for example 1081x721 becomes 1080x720.
        runCommand(new String[]{
                "-y",
                "-r",
                mCurK + "",
                "-i",
                StoragePaths.getFrameDir() + "image%05d.jpg",
                "-i",
                audioPath,
                "-vf",
                "scale=trunc(iw/2)*2:trunc(ih/2)*2",
                outputPath});
    }

    private void runCommand(String[] cmd) {
        try {
            ffmpeg.execute(cmd, new e() {
                @Override
                public void a(String message) {
                }
                @Override
                public void b(String message) {
                    // Only lines with both time= and bitrate= are parsed. The timestamp cut from
                    // six characters after time= up to bitrate= becomes a fraction of duration,
                    // scaled to 0 to 10000 and sent as message 1003. Example: 30 s of a 60000 ms
                    // duration gives 5000.
                    if (!message.contains("time=") || !message.contains("bitrate=")) {
                        return;
                    }
                    String time = message.substring(message.indexOf("time=") + 6, message.indexOf(" bitrate="));
                    long elapsedMillis = TimeUtils.parseTimeToMillis(time);
                    float percent = elapsedMillis / (float) duration;
                    Message msg = handler.obtainMessage(1003, (int) (percent * 10000));
                    handler.sendMessage(msg);
                }
                @Override
                public void c() {
                    LogUtils.d("--------------" + " ");
                }
                @Override
                public void c(String s) {
                    LogUtils.d("--------------" + " " + s);
                    // Setting finished first makes d() skip its success work for this run before
                    // the output is deleted.
                    finished = true;
                    handler.sendEmptyMessage(1001);
                    FileUtils.deleteByPath(outputPath, true);
                    cancel();
                }
                @Override
                public void d() {
                    LogUtils.d("--------------" + " ");
                    // Skipped when finished is set, so a run whose output was deleted is not added
                    // to the media store and keeps its frames.
                    if (!finished) {
                        handler.sendEmptyMessage(1000);
                        FileUtils.insertVideoToMediaStore(context, outputPath);
                        FileUtils.deleteByPath(StoragePaths.getFrameDir(), true);
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
        ffmpeg.a();
    }
}
