/*
 * Plays the pen's side of the Bluetooth link on Robolectric's shadows, with a PenDevice producing
 * every frame and reply. The order is fixed. First, advertise hands a scan result to the running
 * scans. Next, the app opens a GATT client. Then accept connects that client and exchanges the
 * greeting. Only after that can send deliver notification frames, because it uses the gatt that
 * accept stored. Static helpers reset BleManager, grant permissions, fix the screen size and sign
 * in a user before each test, and scanWindow lets the scan time out.
 */
package com.seldato.book.pen;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Looper;

import com.seldato.book.Steps;
import com.seldato.book.ble.BleManager;
import com.seldato.book.mgr.UserManager;
import com.seldato.pen.PenDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static com.seldato.book.Steps.idle;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the radio between the app and a stand-in pen on Robolectric's Bluetooth shadows: the pen
 * advertises, accepts the GATT connection, answers commands and sends frames.
 */
final class PenLink {
    /**
     * Phone and token of the user that setUp signs in; PenJobsTest finds that user in the backend
     * store by PHONE.
     */
    static final String PHONE = "13800000077";
    static final String TOKEN = "t-pen";
    static final byte[] MAC = {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC};
    /**
     * MAC written as colon-separated upper-case hex; server and local pen entries are compared
     * against this form.
     */
    static final String PEN_MAC = "12:34:56:78:9A:BC";

    final PenDevice pen;
    /**
     * Set by accept and used by send, so send before accept has no client to notify through.
     */
    BluetoothGatt gatt;

    PenLink(PenDevice pen) {
        this.pen = pen;
    }

    static PenLink ub201() {
        return new PenLink(new PenDevice("UB201", "00:11:22:33:44:55", MAC));
    }

    /** Fresh manager, Bluetooth on, permissions granted, a signed-in user (with or without this pen bound). */
    static void setUp(boolean penBound) throws Exception {
        // Clearing the singleton makes the next getInstance build a new manager, so scans,
        // connections and device lists from an earlier test do not carry over.
        ReflectionHelpers.setStaticField(BleManager.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(adapter()).setEnabled(true);
        // Fixed screen size that the scaled point expectations in PenJobsTest rely on.
        UserManager.setScreenSize(1000, 1414);
        List<Map<String, Object>> pens = new ArrayList<>();
        // A bound pen is a map in the user's pens list holding the UB201 name and PEN_MAC.
        if (penBound) {
            Map<String, Object> p = new HashMap<>();
            p.put("uban_name", "UB201");
            p.put("mac", PEN_MAC);
            p.put("device_name", "UB201");
            pens.add(p);
        }
        Map<String, Object> user = Steps.user("u77", PHONE, "pen user");
        user.put("pens", pens);
        Steps.signIn(user, TOKEN);
    }

    static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    BluetoothDevice device() {
        // The name is set on every call so the app sees the model name however it looks the device
        // up.
        BluetoothDevice d = adapter().getRemoteDevice(pen.address);
        shadowOf(d).setName(pen.name);
        return d;
    }

    /** The pen shows up in the running scans. */
    void advertise(int rssi) {
        // ScanRecord has no public constructor from bytes, so its static parser is called by
        // reflection on the advertisement that PenDevice builds.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, pen.advertisement()));
        ScanResult result = new ScanResult(device(), record, rssi, 0);
        // Every scan callback the app registered gets the result; with no scan running, nothing
        // happens.
        for (ScanCallback callback : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        // The app handles scan results on the main looper, so the looper is drained before
        // returning.
        idle();
    }

    /** Once the app opened its GATT client: the pen accepts, offers its service and says hello. */
    void accept() {
        List<BluetoothGatt> gatts = shadowOf(device()).getBluetoothGatts();
        // The newest GATT client the app opened for this device; get fails if the app has opened
        // none.
        gatt = gatts.get(gatts.size() - 1);
        // The service and notification permission are set up before the connection change is
        // simulated, so they are already in place when the app reacts to being connected.
        shadowOf(gatt).addDiscoverableService(pen.service());
        shadowOf(gatt).allowCharacteristicNotification(pen.service().getCharacteristic(PenDevice.NOTIFY));
        shadowOf(device()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        send(pen.hello());
        // The reply depends on what the app wrote after the hello. A null answer means nothing to
        // reply, and no frame is sent.
        byte[] answer = pen.answer(written());
        if (answer != null) {
            send(answer);
        }
    }

    /** The pen's answer once the app has written to it in its own time (the eBeam SDK acks from a timer). */
    void answerWhenWritten() throws Exception {
        // Polls because the write comes from a timer on another thread.
        Steps.waitFor(() -> written() != null);
        send(pen.answer(written()));
    }

    /** What the app last wrote to the pen's write characteristic. */
    private byte[] written() {
        // The value stays null until the app writes, which is what answerWhenWritten waits for.
        return pen.service().getCharacteristic(PenDevice.WRITE).getValue();
    }

    void send(byte[] frame) {
        BluetoothGattCharacteristic c = pen.service().getCharacteristic(PenDevice.NOTIFY);
        c.setValue(frame);
        // The frame goes straight into the app's GATT callback as a notification. The main looper
        // is then drained so the app finishes handling the frame before send returns.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        idle();
    }

    /** Lets the bind scan window pass. */
    static void scanWindow() {
        // Runs the main looper 100 ms past BleManager.SCAN_PERIOD, so a scan-stop task posted with
        // that delay has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BleManager.SCAN_PERIOD + 100));
    }
}
