/*
 * Runs the live session: it publishes JSON messages through a bound MQTTService and drives the
 * voice engine `api` in and out of a channel. init binds the service and then joins at once if the
 * engine is already ready. Otherwise it starts the engine, and onEvent joins on event 0, sets up
 * audio on event 2 and, a second later, announces the local user. Every send wraps its payload in
 * a LiveMessage and a LiveMessageInfo, then publishes it once the connection has a service.
 * liveUsers is the shared roster that updateUser and setUserMicState keep, and isHost changes
 * which of them act.
 */
package com.seldato.book.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.log.util.LogUtils;
import com.seldato.book.bean.Result;
import com.seldato.book.bean.UploadBean;
import com.seldato.book.bean.cmd.PlayCmd;
import com.seldato.book.bean.live.DownImag;
import com.seldato.book.bean.live.LiveInfo;
import com.seldato.book.bean.live.LiveMessage;
import com.seldato.book.bean.live.LiveMessageInfo;
import com.seldato.book.bean.live.LiveUserInfo;
import com.seldato.book.callback.ResultListener;
import com.seldato.book.callback.TextListener;
import com.seldato.book.net.HttpApi;
import com.seldato.book.net.ParamsBuilder;
import com.seldato.book.service.MQTTService;
import com.seldato.book.service.MqttServiceConnection;
import com.seldato.book.utils.BitmapCompressor;
import com.seldato.book.utils.StringUtil;
import com.seldato.book.utils.ViewUtil;
import com.youme.voiceengine.MemberChange;
import com.youme.voiceengine.YouMeCallBackInterface;
import com.youme.voiceengine.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that receives the voice engine callbacks itself, so the state it sets in onEvent is
 * the state later calls read.
 */
public class LiveTalkManager implements YouMeCallBackInterface {
    /**
     * Set only by event 0. Because the instance lives on, a later init sees it true and joins
     * directly instead of initialising the engine again.
     */
    private boolean engineReady;
    private boolean isHost;
    /**
     * Result of bindService; it guards unbindService in release and gates uploadHeadImage.
     */
    private boolean bound;
    private MqttServiceConnection serviceConnection;

    private static LiveTalkManager instance;

    public String channelId;

    public List<LiveUserInfo> liveUsers = new ArrayList<>();

    /**
     * Created lazily on first call; every later session reuses the same instance with its
     * engineReady flag, channelId and roster.
     */
    public static LiveTalkManager getInstance() {
        if (instance == null) {
            instance = new LiveTalkManager();
        }
        return instance;
    }

    /**
     * The no-argument Handler takes the Looper of the thread that first builds the instance;
     * setupChannelAudio posts its delayed status through it.
     */
    private Handler handler = new Handler();

    /**
     * Must run before any send, since sendMessage returns silently until serviceConnection exists
     * and reports a service. channelId and isHost are kept for joinChannel and the role checks.
     */
    public void init(Activity activity, boolean isHost, String channelId, TextListener textListener) {
        this.isHost = isHost;
        this.channelId = channelId;

        serviceConnection = new MqttServiceConnection();
        serviceConnection.setListener(textListener);

        // BIND_AUTO_CREATE starts the service if needed; a false result leaves bound false, so
        // release will not unbind.
        bound = activity.bindService(new Intent(activity, MQTTService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        // Event 0 arrives only after api.init, so an engine already set up by an earlier session
        // must join from here or it would never join.
        if (engineReady) {
            joinChannel();
        } else {
            api.init("YOUR_YOUME_APP_KEY",
                    "YOUR_YOUME_APP_SECRET"
                    , 0, "cn");

            // From here on engine results arrive in onEvent, which joins the channel on success.
            api.SetCallback(this);
            api.setUseMobileNetworkEnabled(true);
            LogUtils.d(api.getSdkInfo());
        }
    }

    /**
     * Leaves every channel, then unbinds only if the bind succeeded; resetting bound keeps a
     * second call from unbinding again.
     */
    public void release(Activity activity) {
        leaveChannel();
        if (bound) {
            activity.unbindService(serviceConnection);
        }
        bound=false;
    }

    /**
     * Saves the bitmap as a JPEG at quality 100 named after imageId and uploads it. On success the
     * Base64-decoded media_id becomes the download URL sent as a downImg message under the same
     * id. Upload failures and progress are ignored, and nothing happens without a bound service.
     */
    public void uploadHeadImage(Bitmap source, String imageId) {
        if (!bound) {
            return;
        }
        String filePath = StoragePaths.getHeadImageDir() + imageId + ".jpg";
        BitmapCompressor.saveBitmap(source, filePath, 100, false);
        HttpApi.requestJson("upload/img/head", "upload/img/head", ParamsBuilder.fileUploadParams(filePath), new ResultListener() {
            @Override
            public void respSucc(String url, int errCode, Result result) {
                UploadBean bean = JSON.parseObject(result.data, UploadBean.class);
                final String downUrl = StringUtil.decodeBase64(bean.media_id);
                DownImag image = new DownImag();
                image.id = imageId;
                image.url = downUrl;
                sendDownImag(image);
            }

            @Override
            public void onUploadProgress(int percent) {
            }

            @Override
            public void respFail(String message) {
            }
        });
    }

    // 10: write, 11: erase, 14: light
    public void sendDrawCmd(int nativeCommand, String paintType, float x, float y, int p) {
        // Codes other than 10, 11 and 14 fall back to "write"; for example 12 is sent as "write".
        String command = "write";
        switch (nativeCommand) {
            case 10:
                command = "write";
                break;
            case 11:
                command = "erase";
                break;
            case 14:
                command = "light";
                break;
        }
        PlayCmd playCmd = new PlayCmd();
        // x and y go out in device units through ViewUtil, while p is passed unchanged.
        playCmd.setC(command).setType(paintType).setP(p).setX(ViewUtil.toDeviceUnitX(x)).
                setY(ViewUtil.toDeviceUnitY(y));
        sendCmd(playCmd);
    }

    public void sendImageAdjust(String imageType, String id, float x, float y, float width, float height) {
        PlayCmd playCmd = new PlayCmd();
        // Width uses the X conversion and height the Y conversion, matching the axis of each
        // value.
        playCmd.setC("imgAdjust").setType(imageType).setId(id).
                setX(ViewUtil.toDeviceUnitX(x)).setY(ViewUtil.toDeviceUnitY(y)).
                setW(ViewUtil.toDeviceUnitX(width)).setH(ViewUtil.toDeviceUnitY(height));
        sendCmd(playCmd);
    }

    public void sendCmd(PlayCmd cmd) {
        LiveMessage message = new LiveMessage();
        message.canvas = cmd;
        sendMessage("canvas", message);
    }

    public void sendDownImag(DownImag downImag) {
        LiveMessage message = new LiveMessage();
        message.downImg = downImag;
        sendMessage("downImg", message);
    }

    public void sendUser(LiveUserInfo liveUser) {
        LiveMessage message = new LiveMessage();
        message.user = liveUser;
        sendMessage("user", message);
    }

    public void sendLiveInfo(LiveInfo liveInfo) {
        LiveMessage message = new LiveMessage();
        message.liveInfo = liveInfo;
        sendMessage("liveInfo", message);
    }

    /**
     * Drops the message silently when the host sends a "user" message, or when no connection or no
     * service exists yet. Otherwise it stamps the current time and user id as sender, leaves
     * receiver empty and publishes the JSON text.
     */
    private void sendMessage(String type, LiveMessage message) {
        // A host's user messages never leave here, including those passed on by setUserMicState.
        if (isHost && TextUtils.equals("user", type)) {
            return;
        }
        if (serviceConnection == null) {
            return;
        }
        if (serviceConnection.getService() == null) {
            return;
        }

        LiveMessageInfo messageInfo = new LiveMessageInfo();
        messageInfo.type = type;
        messageInfo.data = message;

        messageInfo.time = System.currentTimeMillis();
        messageInfo.sender = UserManager.getCurrentUserId();
        messageInfo.receiver = "";

        serviceConnection.getService().publish(JSON.toJSONString(messageInfo));
    }

    /**
     * Joins with the current user id and channelId, passing role value 5 when hosting and 1
     * otherwise. A null channelId becomes the text "null" through String.valueOf.
     */
    public void joinChannel() {
        api.joinChannelSingleMode(UserManager.getCurrentUserId(),
                String.valueOf(channelId),
                isHost ? 5 : 1);
    }

    /**
     * Called on event 2. It mutes the microphone and speaker, sets volume to 0, stops background
     * music and turns on voice-activity callbacks. After 1000 ms it sends state 1 for the local
     * user, which does nothing on the host.
     */
    public void setupChannelAudio() {
        api.setHeadsetMonitorOn(false);
        api.setMicrophoneMute(true);
        api.setVolume(0);
        api.setBackgroundMusicVolume(100);
        api.stopBackgroundMusic();
        api.setSpeakerMute(true);
        api.setVadCallbackEnabled(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendSelfStatus(1);
            }
        }, 1000);
    }

    /**
     * A null or empty list leaves the roster as it was, so it cannot clear the roster.
     */
    public void setUsers(List<LiveUserInfo> users) {
        if (users == null || users.isEmpty()) {
            return;
        }
        liveUsers.clear();
        liveUsers.addAll(users);
    }

    /**
     * Merges an incoming user into the roster. It keeps the stored joinTime, head_img and
     * nickname, moves the entry to the end, and drops it when state is 0. For example, a user
     * stored with joinTime T who arrives with state 2 keeps T and the stored nickname, while an
     * unknown user gets the current time.
     */
    public void updateUser(LiveUserInfo user) {
        long joinTime = 0L;
        for (LiveUserInfo liveUser : liveUsers) {
            if (TextUtils.equals(liveUser.user_id, user.user_id)) {
                joinTime = liveUser.joinTime;
                user.head_img = liveUser.head_img;
                user.nickname = liveUser.nickname;
                // Removing while iterating is only tolerated because the loop breaks right after
                // it; continuing would throw ConcurrentModificationException.
                liveUsers.remove(liveUser);
                break;
            }
        }
        user.joinTime = joinTime == 0 ? System.currentTimeMillis() : joinTime;
        // State 0 removes the user: the old entry is already gone and nothing is added back.
        if (user.state != 0) {
            liveUsers.add(user);
        }
    }

    /**
     * Host only. It sets the first entry matching userId to 1 for on or 2 for off and passes it to
     * sendUser; ids not in the roster are ignored.
     */
    public void setUserMicState(String userId, boolean on) {
        if (!isHost) {
            return;
        }
        for (LiveUserInfo liveUser : liveUsers) {
            if (TextUtils.equals(liveUser.user_id, userId)) {
                liveUser.state = on ? 1 : 2;
                sendUser(liveUser);
                break;
            }
        }
    }

    /**
     * Non-hosts only. It builds a fresh entry from the current user's profile with joinTime set to
     * now, so receivers see it through updateUser.
     */
    public void sendSelfStatus(int state) {
        if (isHost) {
            return;
        }
        LiveUserInfo liveUser = new LiveUserInfo();
        liveUser.head_img = UserManager.getInstance().getUser().head_img;
        liveUser.nickname = UserManager.getInstance().getUser().nickname;
        liveUser.user_id = UserManager.getCurrentUserId();
        liveUser.state = state;
        liveUser.joinTime = System.currentTimeMillis();
        sendUser(liveUser);
    }

    public void leaveChannel() {
        api.leaveChannelAll();
    }

    /**
     * Only events 0, 2, 20 and 21 change state: they mark the engine ready and join, set up audio,
     * or update a user's microphone. Every other listed event is only logged and unlisted ones are
     * ignored.
     */
    @Override
    public void onEvent(int eventType, int errCode, String msg, Object o) {
        // eventType 为语音引擎的事件编号
        switch (eventType) {

            case 0:
                //初始化成功
                engineReady = true;
                // On this path the join happens here, because init did not call joinChannel.
                joinChannel();
                LogUtils.d("Talk 初始化成功");
                break;
            case 1:
                //初始化失败
                LogUtils.d("Talk 初始化失败");
                break;
            case 2:
                //进入频道成功
                setupChannelAudio();
                LogUtils.d("Talk 进入频道成功，频道：" + msg + " 用户id:" + o);
                break;
            case 3:
                //进入频道失败
                LogUtils.d("Talk 进入频道:" + msg + "失败,code:" + errCode);
                break;
            case 4:
                LogUtils.d("Talk 离开单个频道:" + msg);
                break;
            case 5:
                LogUtils.d("Talk 离开所有频道，这个回调channel参数为空字符串");
                break;
            case 6:
                //暂停事件
                LogUtils.d("Talk 暂停");
                break;
            case 7:
                //恢复事件
                LogUtils.d("Talk 恢复");
                break;
            case 10:
                //正在重连事件
                LogUtils.d("Talk 正在重连");
                break;
            case 11:
                //重连成功事件
                LogUtils.d("Talk 重连成功");
                break;
            case 12:
                LogUtils.d("录音启动失败，code：" + errCode);
                break;
            case 13:
                LogUtils.d("背景音乐播放结束,path：" + o);
                break;
            case 14:
                LogUtils.d("背景音乐播放失败,code：" + errCode);
                break;
            case 16:
                LogUtils.d("其他用户麦克风打开,userid:" + o);
                break;
            case 17:
                LogUtils.d("其他用户麦克风关闭,userid:" + o);
                break;
            case 18:
                LogUtils.d("其他用户扬声器打开,userid:" + o);
                break;
            case 19:
                LogUtils.d("其他用户扬声器关闭,userid:" + o);
                break;
            case 20:
                //更新该用户的麦克风状态（关）
                if (o != null) {
                    // o carries the user id, which setUserMicState matches against user_id.
                    setUserMicState(o.toString(), false);
                }
                break;
            case 21:
                //更新该用户的麦克风状态（开）
                if (o != null) {
                    setUserMicState(o.toString(), true);
                }
                break;
            case 22:
                LogUtils.d("我当前讲话的音量级别是,数值：" + errCode);
                break;
            case 23:
                LogUtils.d("自己的麦克风被其他用户打开，userid：" + o);
                break;
            case 24:
                LogUtils.d("自己的麦克风被其他用户关闭，userid：" + o);
                break;
            case 25:
                LogUtils.d("自己的扬声器被其他用户打开，userid：" + o);
                break;
            case 26:
                LogUtils.d("自己的扬声器被其他用户关闭，userid：" + o);
                break;
            case 27:
                LogUtils.d("取消屏蔽某人语音，userid：" + o);
                break;
            case 28:
                LogUtils.d("屏蔽某人语音,userid：" + o);
                break;
        }
    }

    /**
     * Required by YouMeCallBackInterface; broadcasts, member changes and REST replies are not
     * handled.
     */
    @Override
    public void onBroadcast(int i, String s, String s1, String s2, String s3) {

    }

    @Override
    public void onMemberChange(String s, MemberChange[] memberChanges, boolean b) {

    }

    @Override
    public void onRequestRestAPI(int i, int i1, String s, String s1) {

    }
}
