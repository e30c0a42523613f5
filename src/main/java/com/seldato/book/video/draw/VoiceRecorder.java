package com.seldato.book.video.draw;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.seldato.book.video.cmd.CmdRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Wraps one mp3 file per session; repeated start calls after the first toggle the pause state
 * instead of creating a new file.
 */
public class VoiceRecorder {

    private CmdRecorder session;
    private com.czt.mp3recorder.b recorder;
    private String filePath;

    public VoiceRecorder(CmdRecorder session) {
        this.session = session;
    }

    public void startRecording() {
        // The recorder starts before the session is resumed, so the session's resume time is taken
        // after recording has begun.
        beginRecording();
        session.resumeAt(System.currentTimeMillis());
        session.setRecording(true);
    }

    public void stopRecording() {
        toggleRecorderPause();
        session.tick();
        session.setRecording(false);
        session.logPause();
    }

    public String finishRecording() {
        releaseRecorder();
        session.logEnd();
        return filePath;
    }

    private void beginRecording() {
        // A set filePath means recording already started once, so this call toggles the pause
        // state instead.
        if (!TextUtils.isEmpty(filePath)) {
            toggleRecorderPause();
            return;
        }
        filePath = session.getFolderPath() + "recvoice.mp3";
        if (recorder == null) {
            recorder = new com.czt.mp3recorder.b(new File(filePath));
            recorder.a(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Message 22 reports a missing microphone permission; the partly written file
                    // is then discarded.
                    if (msg.what == 22) {
                        com.b.a.a_2.d("没有麦克风权限");
                        discardRecording();
                    }
                }
            });
            session.logAudio();
        }
        try {
            recorder.a();
            session.logStart();
        } catch (IOException e) {
            com.b.a.a_2.d("录音出现异常");
            discardRecording();
        }
    }

    private void toggleRecorderPause() {
        // Flips the pause state; when no recorder exists, for example after discardRecording, this
        // call fails.
        if (recorder.d()) {
            recorder.a(false);
        } else {
            recorder.a(true);
        }
    }

    private void releaseRecorder() {
        if (recorder != null && recorder.c()) {
            recorder.a(false);
            recorder.b();
            recorder = null;
        }
    }

    private void discardRecording() {
        // The file is deleted before the recorder is released.
        com.shuyu.waveview.a_2.a(filePath);
        if (recorder != null && recorder.c()) {
            recorder.b();
            recorder = null;
        }
    }
}
