/*
 * Drives a recording screen that can also host or join a live session. The intent chooses among a
 * LiveBean (mode 2), a live id (mode 1) or neither (record only), and only the live modes load a
 * player and enter a room. On entering, LivePresenter fetches the room's stored messages;
 * liveSyncDataSucc hands them to batchRunnable, which parses and dispatches 50 per handler post
 * with animation. Handler message 1 then applies messages that arrived over the live channel while
 * the loading dialog was up. bindViews must run before any network callback, because it sets
 * operateMgr and livePop and starts entering the room.
 */
package com.seldato.book.video.rec;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.seldato.book.R;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.bean.cmd.HeadBody;
import com.seldato.book.bean.live.DownImag;
import com.seldato.book.bean.live.LiveBean;
import com.seldato.book.bean.live.LiveInfo;
import com.seldato.book.bean.live.LiveMessageInfo;
import com.seldato.book.bean.live.LiveUserInfo;
import com.seldato.book.callback.FileListener;
import com.seldato.book.callback.TextListener;
import com.seldato.book.contract.LiveContract;
import com.seldato.book.contract.LiveControlContract;
import com.seldato.book.presenter.LiveControlPresenter;
import com.seldato.book.presenter.LivePresenter;
import com.seldato.book.mgr.LiveTalkManager;
import com.seldato.book.mgr.ToastHelper;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.net.HttpApi;
import com.seldato.book.ui.dialog.AppDialog;
import com.seldato.book.ui.dialog.ProgressHelper;
import com.seldato.book.ui.layout.RecCrowdLayout;
import com.seldato.book.ui.pop.LivePop;
import com.seldato.book.ui.view.RecButton;
import com.seldato.book.utils.AppUtils;
import com.seldato.book.utils.FileUtils;
import com.seldato.book.utils.ProgressUtils;
import com.seldato.book.utils.StringUtil;
import com.seldato.book.utils.TimeUtils;
import com.seldato.book.video.callback.PlayStateListener;
import com.seldato.book.video.note.NoteOperator;
import com.seldato.book.video.play.VideoPlayLoader;
import com.log.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecPresenter implements LiveContract.LiveView, LiveControlContract.LiveControlView {


    /**
     * Message codes: 0 carries the progress percent in arg1, 1 ends the history replay, 2
     * refreshes the crowd view, and 3 inserts a downloaded image whose obj is {path, DownImag}.
     */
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
                    //处理加载期间缓存的消息
                    for(LiveMessageInfo info: pendingMessages){
                        RecPresenter.this.dispatchMessage(info, false);
                    }
                    pendingMessages.clear();
                    playerView.onRangeChanged(false, 0, 0);
                    //取消进度条
                    ProgressHelper.getInstance().hide();
                    dataReady = true;
                    break;
                case 2:
                    boolean showCrowd = crowdLayout.refreshCrowd();
                    crowdLayout.setVisibility(showCrowd ? View.VISIBLE : View.GONE);
                    break;
                case 3:
                    //插入已下载的图片
                    Object[] arr = (Object[])msg.obj;
                    String imgPath = (String)arr[0];
                    DownImag downImg = (DownImag)arr[1];
                    operateMgr.insertImage(imgPath, downImg.id, downImg.url);//本地图片路径、文件ID、图片地址
                    break;
            }


        }
    };

    private NoteOperator operateMgr;
    private RecActivity activity;
    private PlayStateListener playerView;
    /**
     * Stays false until the history replay finishes or a new live starts; buildVideoBean returns
     * null while it is false.
     */
    private boolean dataReady = false;
    private List<LiveMessageInfo> pendingMessages;

    private LivePresenter liveRoomApi;
    private LiveControlPresenter liveJoinApi;
    private VideoPlayLoader player;
    private LiveBean liveBean;
    private RecCrowdLayout crowdLayout;
    private LivePop livePop;
    /**
     * Set to -1 when the extra is absent; only a positive value selects mode 1.
     */
    private long liveId;
    private AppDialog dialog;

    /**
     * 链接模式：
     * 0：无链接
     * 1：通过liveId，只有liveId
     * 2：通过liveBean，一般有liveId、liveAlias等
     */
    private int mode = 0;
    /**
     * Set by onEndLiveSucc; buildVideoBean then marks the bean with is_live 0 instead of 1.
     */
    private boolean liveEnded = false;
    private boolean cancelled = false;

    /* 指令总数 */
    private int total;
    /* 指令列表 */
    private List<String> commandList = new ArrayList<>();
    private int index;

    /* 分批执行线程*/
    Runnable batchRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: with total 120, three posts dispatch 0–49, 50–99 and 100–119, leaving index
            // at 150.
            int end = index + 50;

            for (int i = index; i < end && i < total; i++) {
                LiveMessageInfo info = JSON.parseObject(commandList.get(i), LiveMessageInfo.class);
                if (info != null) {
                    // With withAnim true, canvas commands are animated, while liveInfo and user
                    // messages are ignored during replay.
                    dispatchMessage(info, true);
                }
            }

            //修改执行指令进度百分比
            index = end;
            handler.sendMessage(handler.obtainMessage(0, ProgressUtils.calculatePercent(index, total), 0));

            if (index < total && !cancelled) {
                handler.post(batchRunnable);
            } else {
                //取消进度条显示
                handler.sendEmptyMessage(1);
                handler.removeCallbacks(batchRunnable);
            }
        }
    };

    public RecPresenter(RecActivity activity, PlayStateListener playerView) {
        this.activity = activity;
        this.playerView = playerView;
        liveRoomApi = new LivePresenter(this);
        liveJoinApi = new LiveControlPresenter(this);
        pendingMessages = new ArrayList<>();
        readIntent();
        // Record-only sessions create no player and never enter a room.
        if (!isLiveMode()) return;  //如果是仅录制
        player = new VideoPlayLoader(this.activity, false);
        player.load();
    }

    public void cancel() {
        cancelled = true;
        ProgressHelper.getInstance().hide();
    }

    /**
     * Hides the crowd view until a user refresh (message 2) shows it, and wires the record button
     * and live popup. In live modes it also enters the room.
     */
    public void bindViews(RecCrowdLayout crowdLayout, RecButton recButton){
        operateMgr = activity.getOperateMgr();
        this.crowdLayout = crowdLayout;
        this.crowdLayout.setVisibility(View.GONE);

        if (isFromBean()) {
            recButton.setVisibility(View.GONE);
        }

        recButton.setOnClickRecListener(new RecButton.OnClickRecListener() {
            @Override
            public void onClickRec(View view) {
                // An existing live just reopens its popup; otherwise the server is asked to start
                // one, and the answer arrives in onStartLiveSucc.
                if (liveBean != null) {
                    livePop.showLive(true, liveBean);
                } else {
                    liveJoinApi.startLive();
                }
            }

        });

        livePop = new LivePop(activity, new LivePop.OnLiveStopListener() {
            @Override
            public void onStop() {
                // Ends the current live; success arrives in onEndLiveSucc.
                liveJoinApi.endLive(liveBean.id);
            }
        });

        if (isLiveMode()) {
            enterRoom();
        }

    }

    private void readIntent() {
        // Example: with a bean present the mode is 2 whatever the live id; with no bean and id 42
        // it is 1; with neither it stays 0.
        liveBean = (LiveBean) activity.getIntent().getSerializableExtra("bean");
        liveId = activity.getIntent().getLongExtra("extra_key_video_liveId", -1);
        if (liveBean != null) {
            mode = 2;
        } else if (liveId > 0) {
            mode = 1;
        }
    }

    private void enterRoom() {
        if (AppUtils.handleNetError(activity)) {
            activity.goBack();
            return;
        }
        // While this dialog shows, live messages are queued; it is hidden by message 1,
        // liveSyncDataFail or cancel.
        ProgressHelper.getInstance().with(activity).showLoading(100);
        if (isFromBean()) {
            joinRoom();
        } else if (isFromLiveId()) {
            // The server's answer arrives in onStartLiveByIdSucc, which then joins the room.
            liveJoinApi.startLiveById(liveId);
        }
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isScreenPut();
        }
        return false;
    }

    public String getSaveFolder() {
        if (isLiveMode() && player != null && player.getVideoBean() != null) {
            return player.getVideoBean().getSaveFolder();
        }
        return null;
    }

    public boolean isLiveMode() {
        return isFromLiveId() || isFromBean();
    }

    private boolean isFromLiveId() {
        return mode == 1;
    }

    private boolean isFromBean() {
        return mode == 2;
    }

    /**
     * With a stored player bean, its command JSON is parsed into a HeadBody, and its id, title and
     * creation time are copied; the voice tracks are merged as in re-editing. Without one, an
     * empty bean is titled with the current time. Either way liveBean.id must parse as a long.
     */
    public VideoBean buildVideoBean() {
        if (!dataReady) return null;
        VideoBean videoBean;
        if (player != null && player.getVideoBean()!=null) {
            String json = player.getVideoBean().getCmdJson();
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            HeadBody body = JSON.parseObject(json, HeadBody.class);
            videoBean = operateMgr.getRecorder().createVideoBean(body);
            videoBean.setId(player.getVideoBean().getId());
            videoBean.setTitle(player.getVideoBean().getTitle());
            videoBean.setCreated_at(player.getVideoBean().getCreated_at());
            videoBean.setIs_edit_self(1);
            /* 创建合并列表，音频合并*/
            if(!TextUtils.isEmpty(player.getVideoBean().voicePath) && player.getVideoBean().isVideo()){
                String recVoice = operateMgr.getVoiceHelper().getVoicePath();
                String  localPath = operateMgr.getRecorder().getFolder()+"1.mp3";
                if(TextUtils.isEmpty(recVoice)) recVoice = operateMgr.getRecorder().getFolder()+"recvoice.mp3";
                FileUtils.mergeFiles(new String[]{player.getVideoBean().voicePath,recVoice},localPath);
                FileUtils.copyFile(localPath,recVoice);
            }
        } else {
            videoBean = operateMgr.getRecorder().createVideoBean((HeadBody) null);
            final String time = TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            videoBean.setTitle(time);
            videoBean.setCreated_at(time);
            videoBean.setIs_edit_self(0);
        }
        videoBean.setOldId(Long.parseLong(liveBean.id));
        videoBean.setRead(VideoBean.READ_YES);
        videoBean.setIs_live(liveEnded ? 0 : 1);
        return videoBean;
    }

    /**
     * Gives the host a brush tool through removeUser and drops the host's own entry from the user
     * list. The remaining users go to LiveTalkManager, a crowd refresh is requested, and each
     * remaining user gets a brush tool.
     */
    private void syncUsers() {
        removeUser(liveBean.user_id);
        if (liveBean.user == null || liveBean.user.isEmpty()) return;
        for (LiveUserInfo user : liveBean.user) {
            if (TextUtils.equals(user.user_id, liveBean.user_id)) {
                // Breaking right after the removal ends the for-each before the modified list is
                // read again.
                liveBean.user.remove(user);
                break;
            }
        }
        LiveTalkManager.getInstance().setUsers(liveBean.user);
        handler.sendEmptyMessage(2);
        for (LiveUserInfo user : liveBean.user) {
            removeUser(user.user_id);
        }
    }

    private void removeUser(String userId){
        operateMgr.ensureBrushTool(userId);
    }

    private void listenMessages() {
        // Each incoming text is one JSON-encoded LiveMessageInfo; the flag and alias select the
        // channel.
        LiveTalkManager.getInstance().init(activity, isFromLiveId(), liveBean.alias, new TextListener() {
            @Override
            public void onText(String message) {
                final LiveMessageInfo info = JSON.parseObject(message, LiveMessageInfo.class);
                // Echoes of this user's own messages are ignored.
                if (UserManager.isCurrentUser(info.sender)) return;
                // Messages that arrive during loading are held until message 1 replays them after
                // the history.
                if (ProgressHelper.getInstance().isLoading()) {
                    pendingMessages.add(info);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchMessage(info, false);
                        }
                    });
                }

            }
        });
    }

    //解析消息数据
    private synchronized void dispatchMessage(LiveMessageInfo info, boolean withAnim) {
        switch (info.type) {
            case "canvas":
                operateMgr.applyCmd(withAnim, info.sender, info.data.canvas);
                break;
            case "liveInfo":
                // Status and user messages act only when received live, never during history
                // replay.
                if (withAnim) return;
                showLiveStatus(info.data.liveInfo);
                break;
            case "downImg":
                downloadImage(info.data.downImg);
                break;
            case "user":
                //用于用户刷新
                if (withAnim) return;
                removeUser(info.data.user.user_id);
                LiveTalkManager.getInstance().updateUser(info.data.user);
                handler.sendEmptyMessage(2);
                break;
        }
    }

    private void downloadImage(final DownImag image) {
        // The file name comes from the image URL inside the recorder folder; an existing file is
        // reused without downloading.
        final String path = activity.getOperateMgr().getRecorder().getFolder()+ StringUtil.getFileName(image.url);
        if(FileUtils.exists(path)){
            sendImage(path,image);
        }else {
            // The relative URL is joined to the base URL; sendImage routes the insertion through
            // the handler, whatever thread calls back.
            HttpApi.downloadFile(UserManager.getBaseUrl() + image.url, path, new FileListener() {
                @Override
                public void onFile(File file) {
                    sendImage(path,image);
                }
            });
        }
    }

    private void showLiveStatus(LiveInfo liveInfo) {
        // Used for any status other than PAUSE or FINISH.
        String message = "直播已结束";
        switch (liveInfo.status) {
            case LiveInfo.PAUSE:
                //直播暂停
                message = "直播暂停";
                break;
            case LiveInfo.FINISH:
                //直播结束
                message = "直播结束";
                break;
        }
        final String statusText = message;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Dismissing any earlier dialog keeps one status dialog on screen; confirming
                // leaves the activity.
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = new AppDialog(activity)
                        .setContent(statusText)
                        .setRightButtonText(R.string.confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                activity.goBack();
                            }
                        });
                dialog.show();
            }
        });
    }

    private void sendImage(String imgPath, DownImag downImg) {
        Object[] arr = {imgPath,downImg};
        Message msg = handler.obtainMessage(3, 0, 0, arr);
        handler.sendMessage(msg);
    }

    /**
     * Without a live it just leaves. Otherwise a live started by this user (mode 1) is paused,
     * with the answer in onEditLiveSucc, and a joined room (mode 2) is left, with the answer in
     * liveLeaveSucc.
     */
    public void exit() {
        if (liveBean == null) {
            activity.goBack();
            return;
        }
        if (isFromLiveId()) {
            liveJoinApi.editLive(liveBean.id, LiveInfo.PAUSE);
        } else if (isFromBean()) {
            liveRoomApi.leaveLive(liveBean.alias);
        }
    }

    private void joinRoom() {
        // The fetch is asynchronous; the listener is registered at once, so messages arriving
        // during loading are queued, not lost.
        liveRoomApi.syncLiveData(liveBean.alias);
        listenMessages();
        syncUsers();
    }

    @Override
    public void onStartLiveSucc(LiveBean liveBean) {
        // A new live has no history to replay, so data is ready at once, and mode 1 makes exit
        // pause this live.
        dataReady = true;
        mode = 1;
        this.liveBean = liveBean;
        livePop.showLive(false, liveBean);
        listenMessages();
        syncUsers();
    }

    @Override
    public void onStartLiveByIdSucc(LiveBean liveBean) {
        this.liveBean = liveBean;
        joinRoom();
    }

    @Override
    public void liveJoinSucc(LiveBean liveBean) {

    }

    @Override
    public void liveJoinFail() {

    }

    @Override
    public void onEditLiveSucc() {
        // The room is told the live is paused before the player view stops.
        LiveTalkManager.getInstance().sendLiveInfo(new LiveInfo(LiveInfo.PAUSE));
        playerView.onStop();
    }

    @Override
    public void onEndLiveSucc() {
        liveEnded = true;
        LiveTalkManager.getInstance().sendLiveInfo(new LiveInfo(LiveInfo.FINISH));
        playerView.onStop();
    }

    @Override
    public void liveLeaveSucc() {
        LiveTalkManager.getInstance().sendSelfStatus(0);
        activity.goBack();
    }

    @Override
    public void liveSyncDataSucc(List<String> rawCommands) {

        // Cleared until this replay completes through message 1.
        dataReady = false;
        if (cancelled) {
            ProgressHelper.getInstance().hide();
            return;
        }
        if (rawCommands == null || rawCommands.isEmpty()) {
            // An empty history still goes through message 1, which flushes queued messages and
            // hides the dialog.
            handler.sendEmptyMessage(1);
            return;
        }

        total = rawCommands.size();
        LogUtils.d(total);
        commandList = rawCommands;
        handler.post(batchRunnable);
    }

    @Override
    public void liveSyncDataFail() {
        // On failure the dialog is hidden, a toast is shown and the activity is left.
        ProgressHelper.getInstance().hide();
        ToastHelper.getInstance().showLongToast(activity.getString(R.string.load_fail));
        activity.goBack();
    }

}
