/*
 * Records microphone audio to an MP3 file in the session folder and keeps the CmdRecorder
 * session's recording flag and log in step. start begins or resumes recording, pause pauses it,
 * and getVoicePath stops the recorder and returns the file path. A recording error deletes the
 * file and drops the recorder, so a later start creates a new one.
 */
package com.seldato.book.video.draw;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.seldato.book.video.cmd.CmdRecorder;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {

    private CmdRecorder session;
    private com.czt.mp3recorder.MP3Recorder recorder;
    private String filePath;

    public VoiceRecorder(CmdRecorder session) {
        this.session = session;
    }

    public void start() {
        beginRecording();
        session.resumeAt(System.currentTimeMillis());
        session.setRecording(true);
    }

    public void pause() {
        toggleRecorderPause();
        session.tick();
        session.setRecording(false);
        session.logPause();
    }

    public String getVoicePath() {
        releaseRecorder();
        session.logEnd();
        return filePath;
    }

    private void beginRecording() {
        // A set filePath with a live recorder means recording already started once, so this call
        // toggles the pause state instead.
        if (!TextUtils.isEmpty(filePath) && recorder != null) {
            toggleRecorderPause();
            return;
        }
        // A recorder discarded earlier leaves filePath set but recorder null, so the path is
        // rebuilt here and a new recorder made.
        filePath = session.getFolder() + "recvoice.mp3";
        if (recorder == null) {
            recorder = new com.czt.mp3recorder.MP3Recorder(new File(filePath));
            // Handler() binds to the calling thread's Looper, so the first start must run on a
            // thread that has one.
            recorder.setErrorHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == com.czt.mp3recorder.MP3Recorder.ERROR_TYPE) {
                        com.log.util.LogUtils.d("没有麦克风权限");
                        discardRecording();
                    }
                }
            });
            // logAudio runs once for each recorder created.
            session.logAudio();
        }
        try {
            recorder.start();
            session.logStart();
        } catch (IOException e) {
            com.log.util.LogUtils.d("录音出现异常");
            discardRecording();
        }
    }

    private void toggleRecorderPause() {
        // Flips the pause state; does nothing when no recorder exists, for example after
        // discardRecording.
        if (recorder == null) return;
        if (recorder.isPause()) {
            recorder.setPause(false);
        } else {
            recorder.setPause(true);
        }
    }

    private void releaseRecorder() {
        // The pause is cleared before stop; a recorder that is not recording is left as it is.
        if (recorder != null && recorder.isRecording()) {
            recorder.setPause(false);
            recorder.stop();
            recorder = null;
        }
    }

    private void discardRecording() {
        com.shuyu.waveview.FileUtils.deleteFile(filePath);
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
            recorder = null;
        }
    }
}
