/*
 * Looks up, in UserManager's list, the pen whose mac matches the intent extra and fills the three
 * labels from it. Tapping unbind sends pen/unbind. A reply with code 0 drops the live connection
 * if it is to that pen, removes the pen locally and closes the screen.
 */
package com.seldato.book.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seldato.book.R;
import com.seldato.book.base.TopBaseActivity;
import com.seldato.book.bean.Result;
import com.seldato.book.bean.UbPen;
import com.seldato.book.ble.BleManager;
import com.seldato.book.mgr.MessageDispatcher;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.net.ParamsBuilder;

/**
 * One bound pen (extra "mac"): model, device, firmware, and unbinding it.
 */
public class DeviceActivity extends TopBaseActivity {
    TextView tv_model;
    TextView tv_device;
    TextView tv_firmware;
    Button bt_unbind;

    private UbPen pen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_device);
        setTopTitle(R.string.pen_info);
        setBack();
        String mac = getIntent().getStringExtra("mac");
        // With duplicate macs the last match wins.
        for (UbPen p : UserManager.getInstance().getPens()) {
            if (TextUtils.equals(p.mac, mac)) {
                pen = p;
            }
        }
        // When no pen matches, for example one already removed, the screen closes at once; the
        // return keeps the labels from reading a null pen.
        if (pen == null) {
            finish();
            return;
        }
        tv_model.setText(getString(R.string.pen_model, pen.uban_name));
        tv_device.setText(getString(R.string.pen_device, pen.device_name == null ? pen.mac : pen.device_name));
        tv_firmware.setText(getString(R.string.pen_firmware, TextUtils.isEmpty(pen.version) ? getString(R.string.ble_unknow) : pen.version));
        bt_unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqService("pen/unbind", "pen/unbind", ParamsBuilder.penParams(pen));
            }
        });
    }

    @Override
    public void respSucc(String flag, int code, Result result) {
        // A non-zero code keeps the pen and only shows the server's message.
        if (code != 0) {
            MessageDispatcher.showToast(result.msg);
            return;
        }
        // The connection is reset before removal, so the manager is not left connected to an
        // unbound pen.
        if (UserManager.isPenConnected(pen)) {
            BleManager.getInstance().reset();
        }
        UserManager.getInstance().removePen(pen);
        finish();
    }

    @Override
    public void respFail(String flag) {
    }
}
