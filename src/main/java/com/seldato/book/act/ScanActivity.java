/*
 * Registers a BindListener with BleManager and starts a scan at once; the refresh button restarts
 * it. The tips and the device list follow the listener: no pen shows the not-found tips, each
 * found pen refreshes the list, and a bind success or status change updates the tips. Scanning and
 * the listener both end in onDestroy.
 */
package com.seldato.book.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldato.book.R;
import com.seldato.book.adpt.BlueDevicesAdapter;
import com.seldato.book.base.TopBaseActivity;
import com.seldato.book.bean.Result;
import com.seldato.book.bean.UbDevice;
import com.seldato.book.ble.BleManager;
import com.seldato.book.callback.BindListener;
import com.seldato.book.callback.ViewClickListener;
import com.seldato.book.video.rec.RecActivity;

/**
 * Scans for pens and lists them; a row connects that pen, then record or go back to the videos.
 */
public class ScanActivity extends TopBaseActivity {
    ImageView headIV;
    LinearLayout searchLayout;
    LinearLayout deviceLayout;
    RecyclerView mRecyclerView;
    ImageView refreshImg;
    TextView recTv;
    TextView videoTv;
    TextView tipTV1;
    TextView tipTV2;
    Button refreshBtn;

    private BlueDevicesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_scan);
        setTopTitle(R.string.pen_scan);
        setBack();
        recTv.setText(R.string.pen_rec);
        videoTv.setText(R.string.pen_videos);
        adapter = new BlueDevicesAdapter(activity);
        adapter.setListener(new ViewClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes BleManager's live scanned list, which the manager keeps
                // sorted, so the adapter must draw from that same list. onDeviceConnected skips a
                // reconnect to a pen already being connected.
                BleManager.getInstance().onDeviceConnected(BleManager.getInstance().getScannedDevices().get(position));
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(adapter);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        recTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, RecActivity.class));
                finish();
            }
        });
        videoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Registered before the first search so the scan's timeout result is not missed.
        BleManager.getInstance().addBindListener(listener);
        search();
    }

    private void search() {
        // Stopping first cancels any pending timeout of an earlier scan.
        BleManager.getInstance().stopScan();
        tipTV1.setText(R.string.ble_connect);
        tipTV2.setText(R.string.ble_connect_hint);
        // False either when location permission had to be requested or when Bluetooth is off or
        // has no LE scanner; both cases show the Bluetooth-off tips.
        if (!BleManager.getInstance().startScanWithPermission(activity)) {
            tipTV1.setText(R.string.ble_close);
            tipTV2.setText(R.string.ble_close_hint);
        }
        // A scan that started has just cleared the list, so the device area hides until a pen is
        // found.
        showList();
    }

    private void showList() {
        boolean found = !BleManager.getInstance().getScannedDevices().isEmpty();
        deviceLayout.setVisibility(found ? View.VISIBLE : View.GONE);
        adapter.refreshItem(-1);
    }

    private final BindListener listener = new BindListener() {
        // onNotFound comes from the manager's main-looper timeout, so it already runs on the UI
        // thread without posting.
        @Override
        public void onNotFound() {
            tipTV1.setText(R.string.ble_nofind);
            tipTV2.setText(R.string.ble_nofind_hint);
            showList();
        }

        @Override
        public void onDeviceFound(UbDevice device) {
            showList();
        }

        @Override
        public void onBindSuccess(final UbDevice device) {
            // Bind and status reports come from the pen drivers, so they are posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tipTV1.setText(R.string.ble_conned);
                    tipTV2.setText(device.getDName());
                }
            });
        }

        @Override
        public void onStatus(int status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tipTV1.setText(R.string.ble_conn_un);
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the scan and unregisters the listener; otherwise the singleton manager would keep
        // calling into this destroyed screen.
        BleManager.getInstance().stopScan();
        BleManager.getInstance().removeBindListener(listener);
        super.onDestroy();
    }

    @Override
    public void respSucc(String flag, int code, Result result) {
    }

    @Override
    public void respFail(String flag) {
    }
}
