/*
 * Base for screens that follow the Bluetooth pen. It registers a bind listener with BleManager in
 * onCreate, and once binding succeeds, loadBle subscribes to pen points if a connection is in
 * progress. Each point is moved to the UI thread and turned into pen-down, move and pen-up calls
 * on the subclass's NoteOperator path. Both listeners are removed in onDestroy before the base
 * cleanup runs.
 */
package com.seldato.book.base;

import android.os.Bundle;

import com.seldato.book.bean.UbDevice;
import com.seldato.book.ble.BleManager;
import com.seldato.book.callback.BindListener;
import com.seldato.book.callback.PointListener;
import com.seldato.book.mgr.MessageDispatcher;
import com.seldato.book.ui.dialog.ProgressHelper;
import com.seldato.book.video.note.NoteOperator;

public abstract class RecBleActivity extends BaseActivity implements PointListener {

    /**
     * A found device is passed to BleManager.onDeviceConnected, and a successful bind leads to
     * loadBle.
     */
    BindListener bleCallback = new BindListener() {
        @Override
        public void onNotFound() {
            updateBleStatus();
        }

        @Override
        public void onDeviceFound(UbDevice device) {
            BleManager.getInstance().onDeviceConnected(device);
        }

        @Override
        public void onBindSuccess(UbDevice device) {
            loadBle();
        }

        @Override
        public void onStatus(int status) {
            updateBleStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BleManager.getInstance().addBindListener(bleCallback);
    }

    @Override
    protected void onDestroy() {
        BleManager.getInstance().removeBindListener(bleCallback);
        BleManager.getInstance().removePointListener(this);
        super.onDestroy();
    }

    public void loadBle() {
        // The point listener is added only while BleManager reports that it is connecting.
        if (BleManager.getInstance().isConnecting()) {
            BleManager.getInstance().addPointListener(this);
        }
        updateBleStatus();
    }

    public void startConnect() {
        BleManager.getInstance().autoConnectWithPermission(activity);
        updateBleStatus();
    }

    protected abstract NoteOperator getOperateMgr();

    @Override
    public void pointChange(final float x, final float y, final int pressure, final boolean down) {
        // Points that arrive while ProgressHelper is loading are dropped before they reach the UI
        // thread, so they never change firstPoint.
        if (ProgressHelper.getInstance().isLoading()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, down, down, down, up gives onPenDown, dispatchTouch, dispatchTouch,
                // onPenUp, and then firstPoint is reset. An up with no down before it goes to
                // dispatchTouch instead.
                if (down) {
                    // 落笔的第一个点开始新的笔画
                    if (firstPoint) {
                        firstPoint = false;
                        getOperateMgr().notePath().onPenDown(x, y, pressure);
                    } else {
                        getOperateMgr().notePath().dispatchTouch(down, x, y, pressure);
                    }
                } else {
                    if (!firstPoint) {
                        getOperateMgr().notePath().onPenUp();
                    } else {
                        getOperateMgr().notePath().dispatchTouch(down, x, y, pressure);
                    }
                    firstPoint = true;
                }
            }
        });
    }

    @Override
    protected boolean usesPermissionHelper() {
        return true;
    }

    @Override
    protected void onBleStateChange(boolean bleAvailable) {
        super.onBleStateChange(bleAvailable);
        MessageDispatcher.hideProgress();
        updateBleStatus();
    }

    /**
     * True until the first down point of a stroke. It is read and written only inside the
     * UI-thread runnable.
     */
    private boolean firstPoint = true;

    private void updateBleStatus() {

    }

}
