/*
 * Walks the user through binding a Bluetooth pen on one status screen that showState switches
 * between states 100 to 106. It checks Bluetooth, scans through BleManager, sends each found
 * device in a "pen/bind" request, and reads the reply in respSucc or respFail by flag. BleManager
 * events reach the bleListener field, which is registered in onCreate and removed in finish; pen
 * movement reaches pointChange only after state 104 adds the activity as a point listener. The
 * flags bindPending, unbindThenBind and skipNextStatus carry decisions between these callbacks,
 * and circleRunnable animates three circles while the screen waits.
 */
package com.seldato.book.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.seldato.book.R;
import com.seldato.book.base.TopBaseActivity;
import com.seldato.book.bean.Result;
import com.seldato.book.bean.UbDevice;
import com.seldato.book.ble.BleManager;
import com.seldato.book.callback.BindListener;
import com.seldato.book.callback.PointListener;
import com.seldato.book.net.ParamsBuilder;
import com.seldato.book.utils.AppUtils;

public class BindActivity extends TopBaseActivity implements PointListener {
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_cotent)
    TextView tv_cotent;
    @BindView(R.id.tv_bt_1)
    TextView tv_bt_1;

    @BindView(R.id.tv_bt_2)
    TextView tv_bt_2;

    @BindView(R.id.iv_ble_phone_close)
    ImageView iv_ble_phone_close;

    @BindView(R.id.iv_ble_phone_connect)
    ImageView iv_ble_phone_connect;

    @BindView(R.id.iv_ble_phone_nodevice)
    ImageView iv_ble_phone_nodevice;

    @BindView(R.id.iv_ble_phone_bindsuc)
    ImageView iv_ble_phone_bindsuc;

    @BindView(R.id.iv_ble_phone_bindfail)
    ImageView iv_ble_phone_bindfail;

    @BindView(R.id.iv_ble_phone_bindfail_confirm)
    ImageView iv_ble_phone_bindfail_confirm;


    @BindView(R.id.iv_circle_1)
    ImageView iv_circle_1;
    @BindView(R.id.iv_circle_2)
    ImageView iv_circle_2;
    @BindView(R.id.iv_circle_3)
    ImageView iv_circle_3;

    /**
     * The last found device; both bind and unbind requests build their parameters from it.
     */
    private UbDevice device;
    /**
     * True after a bind or unbind attempt fails, and finish then resets BleManager. It is cleared
     * when a bind succeeds or the device is a test device.
     */
    private boolean bindPending; //未同步完成
    /**
     * Animation step from 0 to 3; the step number is how many circles circleRunnable shows.
     */
    private int circleIndex = 0;

    /**
     * Armed by state 104 and consumed by the first touching pen point, which starts
     * unbind-then-rebind.
     */
    private boolean unbindThenBind; //先解绑,后重绑
    /**
     * When true, the next onStatus call is swallowed once instead of showing state 102.
     */
    private boolean skipNextStatus; //跳过下一个状态

    /**
     * Each run hides all circles, shows circleIndex of them, advances the step and reposts itself
     * after 200 ms. Steps 0, 1, 2 and 3 show 0, 1, 2 and 3 circles, so a full cycle takes 800 ms.
     * It keeps looping until stopCircleAnimation removes it.
     */
    Runnable circleRunnable = new Runnable() {
        @Override
        public void run() {
            iv_circle_1.setVisibility(View.INVISIBLE);
            iv_circle_2.setVisibility(View.INVISIBLE);
            iv_circle_3.setVisibility(View.INVISIBLE);
            switch (circleIndex) {
                case 1:
                    iv_circle_1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    iv_circle_1.setVisibility(View.VISIBLE);
                    iv_circle_2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    iv_circle_1.setVisibility(View.VISIBLE);
                    iv_circle_2.setVisibility(View.VISIBLE);
                    iv_circle_3.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            circleIndex++;
            // Wraps after step 3 back to the empty frame.
            if (circleIndex == 4) {
                circleIndex = 0;
            }
            handler.postDelayed(circleRunnable, 200);
        }
    };

    /**
     * Checks the network first and then location permission; if either check reports a problem it
     * returns false without opening the screen.
     */
    public static boolean to(Activity activity) {
        if (AppUtils.handleNetError(activity)) {
            return false;
        }
        if (BleManager.getInstance().needLocationPermission(activity)) {
            return false;
        }
        activity.startActivity(new Intent(activity, BindActivity.class));
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_bind);
        setTopTitle(R.string.ble_bind);
        setLeftTv(R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setRightTv(R.string.ble_bind_help, new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.togo(activity, "helper/bind");
            }
        });
        // The listener is registered before checkBleState so that results of any scan it starts
        // reach this screen.
        BleManager.getInstance().addBindListener(bleListener);
        checkBleState();
    }

    /**
     * Stops scanning and unregisters both listeners so that BleManager stops calling into the
     * closing screen; removePointListener runs even when state 104 never added it.
     */
    @Override
    public void finish() {
        super.finish();
        BleManager.getInstance().stopScan();

        BleManager.getInstance().removeBindListener(bleListener);
        BleManager.getInstance().removePointListener(this);
        //没完成绑定的话
        if (bindPending) {
            BleManager.getInstance().reset();
        }
    }

    /**
     * If BleManager is already connecting, skipNextStatus is set so the next onStatus call does
     * not replace the fresh search with state 102.
     */
    private void checkBleState() {
        if (!BleManager.getInstance().isBluetoothEnabled()) {
            showState(100);
        } else {
            if (BleManager.getInstance().isConnecting()) {
                skipNextStatus = true;
            }
            startSearch();
        }
    }

    /**
     * Always stops the animation and hides every phone image and both buttons first, and then the
     * case shows its own. Listeners start as null, so a button that the case gives no listener has
     * its click handler cleared. An unknown state leaves everything hidden and the texts
     * unchanged. Callers that want the circles must start them after this call.
     */
    private void showState(int state) {
        stopCircleAnimation();

        iv_ble_phone_connect.setVisibility(View.INVISIBLE);
        iv_ble_phone_nodevice.setVisibility(View.INVISIBLE);
        iv_ble_phone_bindsuc.setVisibility(View.INVISIBLE);
        iv_ble_phone_bindfail.setVisibility(View.INVISIBLE);
        iv_ble_phone_bindfail_confirm.setVisibility(View.INVISIBLE);
        iv_ble_phone_close.setVisibility(View.INVISIBLE);

        tv_bt_1.setVisibility(View.GONE);
        tv_bt_2.setVisibility(View.GONE);

        View.OnClickListener listener1 = null, listener2 = null;
        switch (state) {
            // The button starts a search only if enableBluetooth returns true.
            case 100://蓝牙关闭
                tv_title.setText(R.string.ble_close);
                tv_cotent.setText(R.string.ble_close_hint);
                tv_bt_1.setText(R.string.ble_open);
                tv_bt_1.setVisibility(View.VISIBLE);
                iv_ble_phone_close.setVisibility(View.VISIBLE);
                listener1 = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BleManager.getInstance().enableBluetooth()) {
                            startSearch();
                        }
                    }
                };
                break;
            // No buttons here; startSearch starts the circles right after this call.
            case 101://搜索中
                tv_title.setText(R.string.ble_connect);
                tv_cotent.setText(R.string.ble_connect_hint);
                iv_ble_phone_connect.setVisibility(View.VISIBLE);
                break;
            case 102://未找到
                tv_title.setText(R.string.ble_nofind);
                tv_cotent.setText(R.string.ble_nofind_hint);
                tv_bt_1.setText(R.string.ble_search_agin);
                tv_bt_1.setVisibility(View.VISIBLE);
                iv_ble_phone_nodevice.setVisibility(View.VISIBLE);
                listener1 = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSearch();
                    }
                };
                break;
            // Sets skipNextStatus so that a status report does not overwrite this screen with
            // state 102.
            case 103://没mac
                skipNextStatus = true;
                tv_title.setText(R.string.ble_bindfail_nomac);
                tv_cotent.setText(R.string.ble_bindfail_nomac_hint);
                tv_bt_1.setText(R.string.ble_search_agin);
                tv_bt_2.setText(R.string.ble_bind_no);
                tv_bt_1.setVisibility(View.VISIBLE);
                tv_bt_2.setVisibility(View.VISIBLE);
                iv_ble_phone_bindfail.setVisibility(View.VISIBLE);
                listener1 = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSearch();
                    }
                };
                listener2 = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                };
                break;
            // Registers for pen points so the next touch triggers unbind and rebind through
            // pointChange.
            case 104://提示确认
                unbindThenBind = true; //解绑设备后，再做绑定
                BleManager.getInstance().addPointListener(this); //监听笔移动,再绑定
                tv_title.setText(R.string.ble_bindfail_confirm);
                tv_cotent.setText(R.string.ble_bindfail_hint_confirm);
                tv_bt_1.setText(R.string.ble_bind_no);
                tv_bt_1.setVisibility(View.VISIBLE);
                iv_ble_phone_bindfail_confirm.setVisibility(View.VISIBLE);
                listener1 = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                };
                break;
            case 105://绑定成功
                tv_title.setText(R.string.ble_bindsuc);
                tv_cotent.setText(R.string.ble_bindsuc_hint);
                tv_bt_1.setText(R.string.ok);
                tv_bt_1.setVisibility(View.VISIBLE);
                iv_ble_phone_bindsuc.setVisibility(View.VISIBLE);
                listener1 = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                };
                break;
            case 106: //重置设备中
                tv_title.setText(R.string.ble_reseting);
                tv_cotent.setText(R.string.ble_reseting_hint);
                iv_ble_phone_connect.setVisibility(View.VISIBLE);
                break;
        }
        // Both listeners are applied even when null, replacing any handler left by the previous
        // state.
        tv_bt_1.setOnClickListener(listener1);
        tv_bt_2.setOnClickListener(listener2);
    }

    /**
     * The order matters: showState(101) stops the animation, so it must come before
     * startCircleAnimation. BleManager is reset and any scan stopped before a new scan begins. If
     * startScanWithPermission returns false, the screen falls back to state 100, which also stops
     * the circles.
     */
    private void startSearch() {
        showState(101);
        startCircleAnimation();
        BleManager.getInstance().reset();
        BleManager.getInstance().stopScan();
        boolean started=BleManager.getInstance().startScanWithPermission(activity);
        if(!started){
             showState(100);//按蓝牙关闭处理
        }
    }

    private void startCircleAnimation() {
        handler.post(circleRunnable);
    }

    private void stopCircleAnimation() {
        handler.removeCallbacks(circleRunnable);
        iv_circle_1.setVisibility(View.INVISIBLE);
        iv_circle_2.setVisibility(View.INVISIBLE);
        iv_circle_3.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows state 106 and asks the server to unbind; a successful unbind in respSucc sends a new
     * bind request for the same device.
     */
    private void startReset() { //重置设备，接口解绑-->重新绑定
        showState(106);
        startCircleAnimation();
        requestUnbind();
    }

    /**
     * Every callback that changes the screen goes through runOnUiThread; onDeviceFound touches no
     * views and calls requestBind directly.
     */
    BindListener bleListener = new BindListener() {
        @Override
        public void onNotFound() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showState(102);
                }
            });
        }

        @Override
        public void onDeviceFound(UbDevice foundDevice) {
            // A device found after the screen has started closing is ignored, so no bind request
            // is sent.
            if (isFinishing()) {
                return;
            }
            device = foundDevice;
            requestBind();
        }

        @Override
        public void onBindSuccess(UbDevice device) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showState(105);
                }
            });
        }

        // The status value itself is not inspected: any status shows state 102 unless
        // skipNextStatus is set, and the call it skips clears the flag.
        @Override
        public void onStatus(int status) {
            if (skipNextStatus) {
                skipNextStatus = false;
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showState(102);
                }
            });
        }
    };

    /**
     * The flag "pen/bind" routes the reply to the matching case in respSucc and respFail.
     */
    private void requestBind() {
        reqService("pen/bind", "pen/bind", ParamsBuilder.deviceParams(device));
    }

    private void requestUnbind() {
        reqService("pen/unbind", "pen/unbind", ParamsBuilder.deviceMacParams(device));
    }

    @Override
    protected boolean usesPermissionHelper() {
        return true;
    }

    @Override
    protected void onBleStateChange(boolean enabled) { //蓝牙开启则开始扫描
        super.onBleStateChange(enabled);
        if (enabled) {
            startSearch();
        }else{
            showState(100);
        }
    }

    /**
     * For "pen/bind", a test device counts as bound whatever the code, and otherwise only code 0
     * binds. Any other code marks bindPending and picks the screen: 50005 shows confirm state 104,
     * 50004 or 50006 shows no-MAC state 103, and anything else, say 40001, shows not-found state
     * 102. State 105 is shown only from onBindSuccess, never from here.
     */
    @Override
    public void respSucc(String flag, int code, Result result) {
        switch (flag) {
            case "pen/bind":
                if (BleManager.getInstance().isTestDevice(device)) {
                    bindPending = false;
                    BleManager.getInstance().onDeviceConnected(device);
                } else {
                    if (code == 0) {
                        bindPending = false;
                        BleManager.getInstance().onDeviceConnected(device);
                    } else {
                        bindPending = true;
                        if (code == 50005) {
                            showState(104);
                        } else if (code == 50004 || code == 50006) {
                            showState(103);
                        } else {
                            showState(102);
                        }
                    }
                }
                break;
            case "pen/unbind":
                // After an unbind succeeds, the same device is bound again.
                requestBind();
                break;
        }
    }

    /**
     * A failed bind shows not-found. A failed unbind returns to state 104, which re-arms
     * unbindThenBind so the next pen touch retries the reset.
     */
    @Override
    public void respFail(String flag) {
        switch (flag) {
            case "pen/bind":
                bindPending = true;
                showState(102);
                break;
            case "pen/unbind":
                bindPending = true;
                showState(104);
                break;
        }
    }

    /**
     * Acts only when unbindThenBind is armed, the pen is touching and the screen is not closing.
     * The flag is cleared before posting, so later points cannot start a second reset.
     */
    @Override
    public void pointChange(float x, float y, int force, boolean isTouching) {
        if (unbindThenBind && isTouching && !isFinishing()) {
            com.log.util.LogUtils.d("------------------------------unbind-and-bind");
            unbindThenBind = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startReset();
                }
            });
        }
    }
}
