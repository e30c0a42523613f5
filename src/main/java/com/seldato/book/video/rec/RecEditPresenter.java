/*
 * Replays a saved recording's drawing commands onto the note canvas when the activity is opened
 * for re-editing, then builds a new VideoBean from the edited result. When the re-edit flag is
 * set, the constructor starts a VideoPlayLoader with this presenter as its command listener.
 * onCmdsSaved hands the commands to batchRunnable, which applies 50 per handler post, reports
 * progress with message 0 and finishes with message 1. operateMgr is assigned only in switchMode,
 * so switchMode must run before commands arrive or buildVideoBean is called.
 */
package com.seldato.book.video.rec;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.seldato.book.bean.VideoBean;
import com.seldato.book.bean.cmd.PlayCmd;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.ui.dialog.ProgressHelper;
import com.seldato.book.utils.FileUtils;
import com.seldato.book.utils.ProgressUtils;
import com.seldato.book.video.callback.CmdSaveListener;
import com.seldato.book.video.callback.PlayStateListener;
import com.seldato.book.video.note.NoteOperator;
import com.seldato.book.video.play.VideoPlayLoader;
import com.log.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RecEditPresenter implements CmdSaveListener {

    private RecActivity activity;
    private PlayStateListener playerView;
    private NoteOperator operateMgr;
    private VideoPlayLoader player;
    private VideoBean videoBean;
    /**
     * Read once at construction; every replayed command is applied as this user.
     */
    private String  senderId = UserManager.getCurrentUserId();
    private boolean isReedit;

    public RecEditPresenter(RecActivity activity, PlayStateListener playerView) {
        this.activity = activity;
        this.playerView = playerView;
        // Without the flag no player is created, so player and videoBean stay null, isPlaying
        // returns false and getSaveFolder returns null.
        isReedit = activity.getIntent().getBooleanExtra("extra_key_reedit", false);
        if (isReedit) {
            openPlayer();
        }
    }

    public void switchMode() {
        operateMgr = activity.getOperateMgr();
        if (player != null) {
            // A video item sets mode 1002 and anything else sets 1001; with no player the
            // operator's mode is left unchanged.
            operateMgr.setMode(player.isVideo() ? 1002 : 1001);
        }
    }

    public void cancel() {
        // Only stops further batches: the running batch still finishes, and a later onCmdsSaved
        // just hides the progress dialog.
        cancelled = true;
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isScreenPut();
        }
        return false;
    }

    public boolean isReedit() {
        return isReedit;
    }

    public String getSaveFolder() {
        if (isReedit() && videoBean != null) {
            return videoBean.getSaveFolder();
        }
        return null;
    }

    /**
     * Needs a re-edit session and operateMgr. The new bean keeps the original id as both id and
     * old id. For a video with a voice track, the original voice and then the recorded voice are
     * merged into 1.mp3, and the result is copied back over the recorded voice path.
     */
    public VideoBean buildVideoBean() {
        String recVoice = operateMgr.getVoiceHelper().getVoicePath();
        VideoBean videoBean = operateMgr.getRecorder().createVideoBean(player.getVideoInfo().data);
        videoBean.setId(this.videoBean.getId());
        videoBean.setOldId(this.videoBean.getId());
        videoBean.setTitle(this.videoBean.getTitle());
        videoBean.setCreated_at(this.videoBean.getCreated_at());
        videoBean.setRead(VideoBean.READ_YES);
        videoBean.setIs_edit_self(1);
        /* 创建合并列表，音频合并*/
        if(!TextUtils.isEmpty(this.videoBean.voicePath) && this.videoBean.isVideo()){
            String  localPath = operateMgr.getRecorder().getFolder()+"1.mp3";
            if(TextUtils.isEmpty(recVoice)) recVoice = operateMgr.getRecorder().getFolder()+"recvoice.mp3";
            FileUtils.mergeFiles(new String[]{this.videoBean.voicePath,recVoice},localPath);
            FileUtils.copyFile(localPath,recVoice);
        }
        return videoBean;
    }

    private void openPlayer() {
        // This dialog stays up until onCmdsSaved bails out or handler message 1 hides it.
        ProgressHelper.getInstance().with(activity).showLoading(100);
        player = new VideoPlayLoader(activity);
        player.setCommandListener(this);
        player.load();
        videoBean = player.getVideoBean();
    }

    /* 指令总数 */
    private int total;
    /* 指令列表 */
    private List<PlayCmd> commandList = new ArrayList<>();
    private int index;
    private boolean cancelled = false;

    @Override
    public void onCmdsSaved(List<PlayCmd> cmds, long duration) {
        // Message 1 is never sent on this path, so playerView.onRangeChanged is not called.
        if (cmds == null || cmds.isEmpty() || cancelled) {
            ProgressHelper.getInstance().hide();
            return;
        }

        total = cmds.size();
        LogUtils.d(total);
        commandList = cmds;
        // Posting rather than running inline lets other handler messages, such as progress
        // updates, run between batches.
        handler.post(batchRunnable);

    }


    /* 分批执行线程*/
    Runnable batchRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: with total 120, the batches cover 0–49, 50–99 and 100–119, and index ends
            // at 150, which stops the loop.
            int end = index + 50;

            for (int i = index; i < end && i < total; i++) {
                PlayCmd cmd = commandList.get(i);
                operateMgr.applyCmd(true, senderId, cmd);
                /* 添加图片 */
                insertImage(cmd);
            }

            //修改执行指令进度百分比
            index = end;
            handler.sendMessage(handler.obtainMessage(0, ProgressUtils.calculatePercent(index, total), 0));

            if (index < total && !cancelled) {
                handler.post(batchRunnable);
            } else {
                //取消进度条显示
                handler.sendEmptyMessage(1);
                // Drops any queued post of this runnable, so replay ends here.
                handler.removeCallbacks(batchRunnable);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    //更新计算百分比
                    ProgressHelper.getInstance().setProgress(msg.arg1);
                    break;
                case 1:
                    // For video, endTime is the operator's end time and time is the time elapsed
                    // since then. Both are passed to the player view along with the video flag.
                    long endTime = 0;
                    long time = 0;
                    // Needs player to be non-null, which holds only in a re-edit session; for a
                    // non-video item both values stay 0.
                    if (player.getVideoBean().isVideo()) {
                        endTime = operateMgr.endTime;
                        time = (System.currentTimeMillis() - operateMgr.endTime);
                        LogUtils.print(time);
                    }
                    playerView.onRangeChanged(player.getVideoBean().isVideo(), endTime, time);
                    //取消进度条
                    ProgressHelper.getInstance().hide();
                    break;
            }
        }
    };

    private void insertImage(PlayCmd cmd) {
        // Only "imgInsert" commands carry an image; its local path and mapping name are looked up
        // from the player by command id.
        if (TextUtils.equals(cmd.c, "imgInsert")) {
            final String imgPath = player.getResourcePath(cmd.id);
            String mappingName = player.getMappingName(cmd.id);
            //此处参数：本地图片路径、文件ID、远程图片路径
            operateMgr.insertImage(imgPath, cmd.id, mappingName);
        }
    }

}
