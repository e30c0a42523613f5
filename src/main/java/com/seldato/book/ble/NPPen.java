/*
 * Connects a third kind of pen through a controller singleton and turns its dots into screen
 * points. The constructor binds the controller to the context, starts NPService and registers a
 * receiver for in-app broadcasts carrying dots, offline strokes, page changes, symbol taps and a
 * connection password. release undoes these steps, so it must follow exactly one construction.
 * Controller messages arrive in onReceiveMessage, which reports progress, battery and firmware,
 * asks the UI for a password through EventBus and keeps the offline-note listing. handleDot
 * converts each dot using the scales set by init and a pressure rule chosen by device name.
 */
package com.seldato.book.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.log.util.LogUtils;
import com.seldato.book.bean.NPOffline;
import com.seldato.book.bean.UbDevice;
import com.seldato.book.callback.DeviceListener;
import com.seldato.book.callback.PointListener;
import com.seldato.book.holder.ParamHolder;

import java.util.ArrayList;
import java.util.List;

import kr.neolab.sdk.ink.structure.Dot;
import kr.neolab.sdk.ink.structure.Stroke;
import kr.neolab.sdk.metadata.MetadataCtrl;
import kr.neolab.sdk.pen.PenCtrl;
import kr.neolab.sdk.pen.penmsg.IPenMsgListener;
import kr.neolab.sdk.pen.penmsg.PenMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class NPPen implements IPenMsgListener {
    private final PenCtrl penController;

    private float scaleX, scaleY;
    private int screenWidth, screenHeight;
    /**
     * Last page reported by a write_page_changed broadcast, -1 until one arrives. Symbol
     * broadcasts are acted on only when all four values match.
     */
    private int sectionId = -1, ownerId = -1, bookcodeId = -1, pageNumber = -1;

    private UbDevice device;

    private Context context;

    private DeviceListener statusListener;

    private PointListener pointListener;

    private int pendingCount = 0;

    /**
     * Offline-note listing from message 48. Together with pointListener, it gates
     * requestOfflineData.
     */
    private String offlineJson;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            String action = data.getAction();
            // An empty or missing password ends the connection instead of trying again.
            if (action.equals("note_input_connect_password")) {
                String password = data.getStringExtra("pen_password");
                if (!TextUtils.isEmpty(password)) {
                    penController.inputPassword(password);
                }
                else {
                    disconnectPen();
                }
            } else if ("action_pen_message".equals(action)) {
                // 笔的状态消息不做处理
            }
            else if ("action_pen_dot".equals(action)) {
                Dot dot = data.getParcelableExtra("dot");
                // Live dots are forced to black before handling, and offline stroke dots are
                // passed on as they are.
                dot.color = Color.BLACK;
                handleDot(dot);
            } else if ("action_offline_strokes".equals(action)) {
                // Each stroke's dots are replayed through handleDot in order, so offline ink
                // reaches the same listener as live ink. A missing array is ignored.
                Parcelable[] parcels = data.getParcelableArrayExtra("offline_strokes");
                if (parcels != null) {
                    for (int i = 0; i < parcels.length; i++) {
                        Stroke stroke = (Stroke) parcels[i];
                        ArrayList<Dot> dots = stroke.getDots();
                        for (Dot dot : dots) {
                            handleDot(dot);
                        }
                    }
                }

            } else if ("write_page_changed".equals(action)) {
                int sectionId = data.getIntExtra("sectionId", -1);
                int ownerId = data.getIntExtra("ownerId", -1);
                int bookcodeId = data.getIntExtra("bookcodeId", -1);
                int page_number = data.getIntExtra("page_number", -1);
                NPPen.this.sectionId = sectionId;
                NPPen.this.ownerId = ownerId;
                NPPen.this.bookcodeId = bookcodeId;
                NPPen.this.pageNumber = page_number;
            } else if ("symbol_action".equals(action)) {
                int sectionId = data.getIntExtra("sectionId", -1);
                int ownerId = data.getIntExtra("ownerId", -1);
                int bookcodeId = data.getIntExtra("bookcodeId", -1);
                int page_number = data.getIntExtra("page_number", -1);
                String symbolId = "";
                // A symbol from any page other than the last reported one is dropped before the
                // metadata lookup.
                if (NPPen.this.sectionId == sectionId
                        && NPPen.this.ownerId == ownerId
                        && NPPen.this.bookcodeId == bookcodeId
                        && NPPen.this.pageNumber == page_number) {
                    symbolId = data.getStringExtra("symbolId");
                }
                else {
                    return;
                }

                MetadataCtrl.getInstance();

                MetadataCtrl.getInstance().findApplicableSymbol(symbolId);
            }
        }
    };

    /**
     * Dividing by 102.35 and 71.59 gives pixels per pen unit along the long and short axes,
     * swapped between orientations. Example at 1920x1080: scaleX ≈ 18.76 and scaleY ≈ 15.09.
     * Calling requestOfflineData here covers a listing that arrived before init.
     */
    public void init(PointListener listener, int width, int height) {
        pointListener = listener;
        screenWidth = width;
        screenHeight = height;
        if(width >= height) {
            scaleX = width / 102.35f;
            scaleY = height / 71.59f;
        }
        else {
            scaleX = width / 71.59f;
            scaleY = height / 102.35f;
        }
        requestOfflineData();
    }

    public void disconnectPen() {
        penController.disconnect();
    }

    /**
     * Must pair with the constructor, because unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered, so a second release fails.
     */
    public void release() {
        disconnectPen();
        /** 注销广播 连接密码 */
        penController.unregisterBroadcastBTDuplicate();
        context.unregisterReceiver(receiver);
        context.stopService(new Intent(context, NPService.class));
    }

    public NPPen(Context context) {
        this.context = context;
        penController = PenCtrl.getInstance();
        penController.setContext(this.context);

        penController.registerBroadcastBTDuplicate();
        penController.setListener(this);

        context.startService(new Intent(context, NPService.class));

        IntentFilter filter = new IntentFilter();
        filter.addAction("note_input_connect_password");
        // 广播：收到笔的状态信息
        filter.addAction("action_pen_message");
        // 广播：收到笔的实时坐标
        filter.addAction("action_pen_dot");
        // 广播：收到笔的脱机数据
        filter.addAction("action_offline_strokes");
        // 广播：写字的页面提醒
        filter.addAction("write_page_changed");
        // 广播：笔拍符号
        filter.addAction("symbol_action");
        // From Android 13 the receiver is registered as not exported, so only broadcasts sent from
        // within the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void connectPen(UbDevice device, DeviceListener statusListener) {
        this.device = device;
        this.statusListener = statusListener;
        //是否为psp链接方式，true为le方式
        penController.setLeMode(!device.getAddress().startsWith("9C:7B:D2"));
        penController.connect(device.getAddress());
    }

    /**
     * Needs both a listener and a listing, so whichever comes second, init or message 48, sends
     * the request. Only the first note gets a request, and the rest are only logged with their
     * index.
     */
    private void requestOfflineData() {
        if(pointListener == null || offlineJson == null)
            return;
        int count =0;
        List<NPOffline> npOfflines = JSON.parseArray(offlineJson, NPOffline.class);
        for (NPOffline offline : npOfflines) {
            // 只请求第一本笔记的脱机数据
            if(count == 0)
                penController.reqOfflineData(offline.section_id, offline.owner_id, offline.note_id);
            LogUtils.info("offline(" + count + ") note => sectionId : " + offline.section_id + ", ownerId : " + offline.owner_id + ", noteId : " + offline.note_id);
            count ++;
        }
    }

    @Override
    public void onReceiveMessage(String address, PenMsg penMsg) {
        LogUtils.debug(penMsg.getPenMsgType());
        LogUtils.debug(address);
        LogUtils.debug(penMsg.getContent());
        switch (penMsg.penMsgType) {
            case 38:
            case 81:
                // 通知界面输入连接密码
                org.greenrobot.eventbus.EventBus.getDefault().post(new ParamHolder("eventbus_note_input_connect_password"));
                break;
            // Stores the listing and requests offline data at once if init has already run.
            case 48:
                offlineJson = penMsg.getContent();
                requestOfflineData();
                break;
            // Relies on connectPen having set statusListener before the controller reports.
            case 3:
                statusListener.onProgress(11);
                break;
            case 4:
                statusListener.onProgress(12);
                break;
            case 5:
                penController.reqAddUsingNoteAll();
                break;
            case 16:
                try {
                    JSONObject jsonObject = new JSONObject(penMsg.content);
                    // The firmware version is stored on the device, but the listener only hears of
                    // it with the next device change, such as a battery message.
                    device.fwVersion = jsonObject.getString("pen_fw_version");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 17:
                try {
                    JSONObject jsonObject = new JSONObject(penMsg.content);
                    // A JSON error skips both the battery update and the notification.
                    device.battery = jsonObject.getInt("battery");
                    statusListener.onDeviceChanged(device);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    private void handleDot(Dot dot) {
        float screenX, screenY;
        // Landscape swaps axes. Pen y drives screen x, mirrored from the right edge, and pen x
        // drives screen y, each after subtracting offsets of 5.5 and 7 pen units. Example at
        // 1920x1080: dot (40.8, 56.67) gives screenY = (40.8-7)*15.09 ≈ 510 and screenX = 1920 -
        // (56.67-5.5)*18.76 ≈ 960.
        if (screenWidth >= screenHeight) {
            screenY = (dot.x * scaleY) - scaleY * 7f;
            screenX = (dot.y * scaleX) - scaleX * 5.5f;
            screenX = screenWidth - screenX;
        } else {
            screenX = (dot.x * scaleX) - scaleX * 7f;
            screenY = (dot.y * scaleY) - scaleY * 5.5f;
        }
        // Pressure defaults to 100, and two device-name prefixes rescale the raw value to about
        // 0-100. Raw 185 gives (185-50)/135*100 = 100 under the first rule, and raw 255 gives 100
        // under the second. The result is truncated to an int.
        float pressure = 100.0f;
        if(device.getName().startsWith("F121"))
            pressure = (int) ((dot.pressure - 50) / 135f * 100);
        else if(device.getName().startsWith("NEOSMARTPEN"))
            pressure = ((int) (dot.pressure / 255f * 100));
        if (pointListener != null) {
            // The last argument is false only for dots of type 20.
            pointListener.pointChange(screenX, screenY, (int) pressure, dot.dotType != 20);
        }

    }
}
