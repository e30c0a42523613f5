/*
 * Replays a recorded note session: VideoPlayLoader loads the video and its PlayCmd list, and the
 * presenter applies those commands to a NoteOperator as the play position moves. attachView
 * creates the control, recorder and export view and then starts loading, so onCmdsSaved and the
 * handler always find them set. Position changes arrive as handler message 10. Small forward steps
 * run commands inline, while large jumps pause playback and replay in batches of 100 posted to the
 * handler. The intent's download mode picks playback or export (100 means full download) and
 * decides when finishPlay freezes the recorder.
 */
package com.seldato.book.video.play;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.log.util.LogUtils;
import com.seldato.book.R;
import com.seldato.book.base.BaseActivity;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.bean.cmd.PlayCmd;
import com.seldato.book.mgr.MessageDispatcher;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.video.callback.CmdSaveListener;
import com.seldato.book.video.export.ExportProgressView;
import com.seldato.book.video.note.NoteOperator;

import java.util.ArrayList;
import java.util.List;

public class PlayPresenter implements CmdSaveListener {

    private BaseActivity activity;
    private VideoPlayLoader videoLoader;//视频加载器
    private VideoBean video;//视频信息

    private List<PlayCmd> cmdList;//播放命令列表

    //根据下载命令的确定的播放记录器
    private NoteOperator recorder;

    private PlayControlNew control;
    private ExportProgressView exportView;

    /**
     * Index of the next command not yet executed; it goes back to 0 on a backward seek.
     */
    private int cmdIndex;
    /**
     * Target position of the latest seek, compared against PlayCmd.t.
     */
    private long lastPos;

    private int downloadMode;//下载模式 0->播放 >0正在下载
    private boolean fromPlay;//点击播放列表的直接播放
    /**
     * Set by the first finishPlay call so that its work runs only once.
     */
    private boolean finished;

    /**
     * Read once at construction; every replayed command is applied under this id.
     */
    private String sessionId = UserManager.getCurrentUserId();

    /**
     * what 10 seeks to arg1, and 11 sets the duration in full download. 999 to 1004 forward to the
     * export view, and for 1002 to 1004 msg.obj must be an Integer.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    seekTo(msg.arg1);
                    break;
                case 11:
                    if (isFullDownload()) {
                        exportView.setDuration((long) control.duration);
                    }
                    break;
                case 999:
                    exportView.onCancelClick();
                    break;
                case 1000:
                    exportView.showComplete((ArrayList) msg.obj);
                    break;
                case 1001:
                    exportView.showFailure();
                    break;
                case 1002:
                    exportView.updateProgress((int) msg.obj);
                    break;
                case 1003:
                    exportView.setProgressSecondHalf((int) msg.obj);
                    break;
                case 1004:
                    exportView.setProgressValue((int) msg.obj);
                    break;
            }
        }
    };


    /**
     * Missing intent extras give mode 0 and fromPlay false, which is plain playback.
     */
    public PlayPresenter(BaseActivity activity) {
        this.activity = activity;
        this.videoLoader = new VideoPlayLoader(activity);
        videoLoader.setCommandListener(this);
        this.video = videoLoader.getVideoBean();
        Intent intent = activity.getIntent();
        this.downloadMode = intent.getIntExtra("extra_key_video_down", 0);
        this.fromPlay = intent.getBooleanExtra("extra_key_video_formPlay", false);
    }

    /**
     * 释放播放资源
     */
    public void release() {
        if (control != null) {
            control.release();
        }
        if (exportView != null) {
            exportView.stop();
        }
    }


    /**
     * 请求视频列表
     *
     * @param view 播放控制view
     */
    public void attachView(View view) {

        this.control = new PlayControlNew(activity, view, videoLoader, handler);
        // The recorder draws into the control's note group, so the control must be built first;
        // the export view also takes the control.
        this.recorder = new NoteOperator(activity, video.getSaveFolder(), control.getNoteGroup(), null, null);
        this.exportView = new ExportProgressView(activity, view, downloadMode, control, handler);

        recorder.setMode(videoLoader.isVideo() ? 1002 : 1001);
        control.setImageMode(isDownloadMode());

        // The progress shown here is hidden only by finishPlay.
        MessageDispatcher.showProgress(R.string.loading);
        videoLoader.load();
    }

    /**
     * 加载视频信息成功
     *
     * @param cmdList 加载的命令集合
     * @param time    传给播放控制的时间
     */
    @Override
    public void onCmdsSaved(List<PlayCmd> cmdList, final long time) {
        this.cmdList = cmdList;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The handler was created with the presenter, so this runs on that thread. Because
                // && binds tighter than ||, the second test reads local playback or (download and
                // not full). Network playback or full download (mode 100) finish at once; local
                // playback or a partial download such as mode 50 only set the progress.
                long pos = control.prepare(recorder, time);

                if (isNetworkPlayback() || isFullDownload()) {
                    finishPlay();
                }
                if (isLocalPlayback() || isDownloadMode() && !isFullDownload()) {
                    control.setProgress((int) pos);
                }
            }
        });
    }


    /**
     * 屏幕点击
     */
    public void onScreenTap() {
        if (control != null) {
            control.onScreenTap();
        }
    }

    public boolean isScreenPut() {
        return videoLoader.isScreenPut();
    }


    /**
     * 点击重置播放
     */
    public void refreshPlayer() {
        control.resumePlaying();
    }


    public boolean isDownloadMode() {
        return downloadMode > 0;
    }

    public boolean isFullDownload() {
        return downloadMode == 100;
    }


    /**
     * A video in download mode is neither network nor local playback; the download checks handle
     * that case.
     */
    private boolean isNetworkPlayback() {
        return videoLoader.isVideo() && !isDownloadMode();
    }

    private boolean isLocalPlayback() {
        return !videoLoader.isVideo() && !isDownloadMode();
    }

    public boolean canResumeDownload() {
        return isScreenPut() && isDownloadMode() && !fromPlay;
    }

    /******************************* 播放控制部分 ***********************************/


    /**
     * 播放节点控制到指定点，并进入播放状态
     *
     * @param pos 指定的播放点
     */
    private void seekTo(long pos) {
        // A backward seek clears the recorder and replays from the first command. Example: lastPos
        // 5000 and pos 3000 reset cmdIndex to 0; at speed 1, |3000 - 5000| = 2000 > 50, so the
        // batched replay runs.
        if (pos < lastPos) {
            cmdIndex = 0;
            recorder.clear();
        }
        if (!isSeekJump(pos)) {//执行命令并直接修改进度
            lastPos = pos;
            // Stops at the first command later than pos and leaves cmdIndex on it, so commands
            // must be in ascending t order.
            for (int i = cmdIndex; i < cmdList.size(); i++) {
                PlayCmd cmd = cmdList.get(i);
                if (lastPos < cmd.t) {
                    return;
                }
                executeCmd(cmd);
                cmdIndex++;
            }
        } else {
            lastPos = pos;
            control.pausePlayback();
            handler.post(dispatchTask);
        }
    }

    // 分批执行命令，每次最多100条，直到到达目标位置
    Runnable dispatchTask = new Runnable() {
        @Override
        public void run() {
            long pos = 0;
            int end = cmdIndex + 100;
            for (int i = cmdIndex; i < end && i < cmdList.size(); i++) {
                PlayCmd cmd = cmdList.get(i);
                pos = cmd.t;
                if (pos >= lastPos) {
                    control.endSeek();
                    break;
                }

                executeCmd(cmd);
                cmdIndex++;
            }
            // If the list ran out while the last t was still below lastPos, the loop never called
            // endSeek, so it is called here.
            if (isPlaybackDone(pos)) {
                handler.removeCallbacks(dispatchTask);
                if (pos < lastPos) {
                    control.endSeek();
                }
                // The first replay that finishes for local playback or a partial download
                // completes setup; the finished flag ignores later calls.
                if (isLocalPlayback() || isDownloadMode()
                        && !isFullDownload()) {
                    finishPlay();
                }
            } else {
                handler.post(dispatchTask);
            }
        }
    };

    private boolean isPlaybackDone(long pos) {
        if (cmdIndex >= cmdList.size()) {
            return true;
        }
        if (pos >= lastPos) {
            return true;
        }
        return false;
    }

    /**
     * pos 0 is never a jump, and any pos under 50 * speed always is. Otherwise the distance from
     * lastPos decides. At speed 2 the limit is 100: pos 80 jumps, and from lastPos 1000, pos 1090
     * does not jump but 1200 does.
     */
    private boolean isSeekJump(final long pos) {
        if (pos == 0) {
            return false;
        }
        if (pos < 50 * control.speed) {
            return true;
        }
        long jumpTime = 50;
        if (Math.abs(pos - lastPos) > jumpTime * control.speed) {
            return true;
        }
        return false;
    }

    /**
     * Every command goes to the recorder first. imgInsert also inserts the image found through the
     * loader. paging updates the page label: "page" is absolute, while prev and next count from
     * the user's page index as read after applyCmd. Any other type gives 0, and a null type throws
     * from the string switch.
     */
    private void executeCmd(PlayCmd cmd) {
        recorder.applyCmd(true, sessionId, cmd);
        if (TextUtils.equals(cmd.c, "imgInsert")) {
            String path = videoLoader.getResourcePath(cmd.id);
            String name = videoLoader.getMappingName(cmd.id);
            recorder.insertImage(path, cmd.id, name);
        } else if (TextUtils.equals(cmd.c, "paging")) {
            int index = 0;
            switch (cmd.type) {
                case "page":
                    index = cmd.index;
                    break;
                case "prev":
                    index = recorder.getUserPageIndex(sessionId) - 1;
                    break;
                case "next":
                    index = recorder.getUserPageIndex(sessionId) + 1;
                    break;
            }
            control.setPageText(index);
        }
    }

    /**
     * 播放准备完成，只执行一次
     */
    private void finishPlay() {
        // For local playback or any download, the recorder becomes read-only and a snapshot fixes
        // the page count. Download mode also passes the duration to the export view, and the
        // progress from attachView is hidden.
        if (finished) return;
        finished = true;
        LogUtils.debug("----------------------------------------------------------");
        if (isLocalPlayback() || isDownloadMode()) {
            recorder.setReadOnly(true);
            recorder.takeSnapshot();
            control.setPageCount(recorder.getPageSnapshots().size());
            control.setImageMode(recorder.isImageMode());
        }
        if (isDownloadMode()) {
            exportView.setDuration((long) control.duration);
        }
        MessageDispatcher.hideProgress();
    }

    /**************************************************************************************/
}
