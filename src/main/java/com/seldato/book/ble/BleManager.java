/*
 * One singleton holds the whole pen connection state: the scan flags, the connecting and connected
 * flags, the current device, and a single driver stored as Object whose class is fixed by penKind.
 * Scan results come through scanCallback into onScanned, which filters by driverOf, merges entries
 * by address and re-sorts. A scan ends either there, when an auto scan meets a bound pen, or in
 * scanTimeout on the main-looper handler. connect then swaps in the right driver and gives it the
 * shared points fan-out; the driver reports back through deviceListener, which sets the flags and
 * notifies every BindListener.
 */
package com.seldato.book.ble;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.log.util.LogUtils;
import com.seldato.book.R;
import com.seldato.book.bean.UbDevice;
import com.seldato.book.ble.notePen36.N36Pen;
import com.seldato.book.callback.BindListener;
import com.seldato.book.callback.DeviceListener;
import com.seldato.book.callback.PointListener;
import com.seldato.book.mgr.MessageDispatcher;
import com.seldato.book.mgr.UbApp;
import com.seldato.book.mgr.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one owner of the pen drivers: scans for pens, picks the driver from the advertised name,
 * connects it and hands its points and state to the listeners.
 * A bind scan runs for SCAN_PERIOD and then connects and offers the strongest pen (onDeviceFound)
 * or reports onNotFound; an auto-connect scan connects the first pen the user has bound.
 */
public class BleManager {
    /**
     * Scan lengths in milliseconds: a bind scan ends after 5 s, an auto-connect scan after 10 s.
     */
    public static final long SCAN_PERIOD = 5000;
    public static final long AUTO_SCAN_PERIOD = 10000;

    /**
     * Driver kinds from driverOf; penKind holds one of them and decides which cast of pen is
     * valid, with NONE meaning no driver.
     */
    static final int NONE = 0, DEF = 1, A5 = 2, EB = 3, GM = 4, NP = 5, QC = 6, N36 = 7;

    private static BleManager instance;

    private Context context;
    private BluetoothAdapter adapter;
    /**
     * Bound to the main looper, so scanTimeout always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Re-sorted after each result and handed out live by getScannedDevices, so screens index the
     * same list that scanTimeout takes its first entry from.
     */
    private final List<UbDevice> scannedDevices = new ArrayList<>();
    /**
     * Copy-on-write, so a listener may add or remove listeners while a dispatch loop is iterating.
     */
    private final List<BindListener> bindListeners = new CopyOnWriteArrayList<>();
    /**
     * One extra listener set by setBindListener and merged into each dispatch by bindListeners().
     */
    private BindListener bindListener;
    private final List<PointListener> pointListeners = new CopyOnWriteArrayList<>();

    /**
     * scanning runs from startScan to stopScan. autoConnecting marks an auto scan until a find, a
     * timeout or a driver report clears it. connecting runs from connect until disconnect or a
     * failure. connected is set by the first device report while connecting.
     */
    private boolean scanning;
    private boolean autoConnecting;
    private boolean connecting;
    private boolean connected;
    private UbDevice device;
    private int penKind = NONE;
    /**
     * Null after releasePen, and whenever penKind is NONE.
     */
    private Object pen;

    /**
     * Synchronized lazy creation, so two threads asking first still get one instance, initialised
     * with the application context.
     */
    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
            instance.init(UbApp.getContext());
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        // With no Bluetooth service the adapter stays null, isBluetoothEnabled is false and every
        // scan start returns false.
        adapter = manager == null ? null : manager.getAdapter();
    }

    // ---------------------------------------------------------------- Bluetooth state

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Asks the adapter to turn on and shows a prompt until PenConnectionMonitor sees STATE_ON.
     */
    public boolean enableBluetooth() {
        if (adapter == null) {
            return false;
        }
        if (adapter.isEnabled()) {
            return true;
        }
        // True means the switch-on request was accepted, not that the adapter is already on; false
        // means it was refused.
        if (adapter.enable()) {
            MessageDispatcher.showProgress(R.string.ble_open);
            return true;
        }
        return false;
    }

    public void dismissEnableDialog() {
        MessageDispatcher.hideProgress();
    }

    /**
     * True (and the permission is requested) when scanning is not yet allowed.
     */
    public boolean needLocationPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // Request code 1; the answer goes to the activity, and no scan is retried from here.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        return true;
    }

    // ---------------------------------------------------------------- listeners

    public void setBindListener(BindListener listener) {
        bindListener = listener;
    }

    public void addBindListener(BindListener listener) {
        // Duplicates are skipped, so one listener is never called twice per event.
        if (!bindListeners.contains(listener)) {
            bindListeners.add(listener);
        }
    }

    public void removeBindListener(BindListener listener) {
        bindListeners.remove(listener);
    }

    public void addPointListener(PointListener listener) {
        if (!pointListeners.contains(listener)) {
            pointListeners.add(listener);
        }
        // Re-running initPen passes the fan-out and the current screen size to a driver that
        // already exists; with no driver it does nothing.
        initPen();
    }

    public void removePointListener(PointListener listener) {
        pointListeners.remove(listener);
    }

    private List<BindListener> bindListeners() {
        // A snapshot for dispatch; the single listener is appended only if it is not already
        // registered, so it is called once.
        List<BindListener> all = new ArrayList<>(bindListeners);
        if (bindListener != null && !all.contains(bindListener)) {
            all.add(bindListener);
        }
        return all;
    }

    /**
     * The one PointListener given to every driver; it forwards each point to all registered point
     * listeners.
     */
    private final PointListener points = new PointListener() {
        @Override
        public void pointChange(float x, float y, int force, boolean isTouching) {
            for (PointListener l : pointListeners) {
                l.pointChange(x, y, force, isTouching);
            }
        }
    };

    // ---------------------------------------------------------------- scan

    public boolean startScanWithPermission(Activity activity) {
        if (needLocationPermission(activity)) {
            return false;
        }
        // Clearing the flag makes scanTimeout treat this as a bind scan, even if an auto scan had
        // been running.
        autoConnecting = false;
        return startScan(SCAN_PERIOD);
    }

    /**
     * Scans for the pens the user has bound and connects the first one seen.
     */
    public void autoConnectWithPermission(Activity activity) {
        // An auto scan never restarts a running scan or interrupts a connection, and it needs a
        // bound pen and Bluetooth on.
        if (!UserManager.hasBoundPen() || !isBluetoothEnabled() || connecting || scanning) {
            return;
        }
        if (needLocationPermission(activity)) {
            return;
        }
        autoConnecting = startScan(AUTO_SCAN_PERIOD);
    }

    private boolean startScan(long period) {
        if (!isBluetoothEnabled()) {
            return false;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return false;
        }
        // Each scan starts with an empty list, so pens no longer in range drop out.
        scannedDevices.clear();
        scanning = true;
        scanner.startScan(scanCallback);
        // stopScan removes this timeout, so a scan stopped early never reports.
        handler.postDelayed(scanTimeout, period);
        return true;
    }

    public void stopScan() {
        // Removed even when not scanning, so no stale timeout survives.
        handler.removeCallbacks(scanTimeout);
        if (!scanning) {
            return;
        }
        scanning = false;
        // The scanner is null while Bluetooth is off, so the stop call is skipped; the flag is
        // cleared either way.
        if (isBluetoothEnabled() && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    public List<UbDevice> getScannedDevices() {
        return scannedDevices;
    }

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
            // A bind scan with results connects its first pen before telling the listeners. Every
            // other case reports not found: an auto scan only reaches here when no bound pen
            // appeared, because finding one stops the scan and removes this timeout.
            if (!autoConnecting && !scannedDevices.isEmpty()) {
                // sorted strongest first; connected while its bind is pending, so a pen bound
                // elsewhere can be touched to re-bind it (BindActivity state 104)
                UbDevice nearest = scannedDevices.get(0);
                connect(nearest);
                for (BindListener l : bindListeners()) {
                    l.onDeviceFound(nearest);
                }
                return;
            }
            // Cleared so that a later autoConnectWithPermission may start again.
            autoConnecting = false;
            for (BindListener l : bindListeners()) {
                l.onNotFound();
            }
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onScanned(result);
        }
    };

    private void onScanned(ScanResult result) {
        if (!scanning) {
            return;
        }
        BluetoothDevice bd = result.getDevice();
        ScanRecord record = result.getScanRecord();
        // The advertised name wins over the device's own name; a null name gives NONE below and is
        // skipped.
        String name = record != null && record.getDeviceName() != null ? record.getDeviceName() : bd.getName();
        if (driverOf(name) == NONE) {
            return;
        }
        UbDevice found = null;
        // Entries are matched by address, so repeated adverts only update the stored entry.
        for (UbDevice d : scannedDevices) {
            if (TextUtils.equals(d.getAddress(), bd.getAddress())) {
                found = d;
            }
        }
        if (found == null) {
            found = new UbDevice();
            found.bleDevice = bd;
            // Only these prefixes set ubName; a pen named NEOSMARTPEN_1, for example, is kept
            // without one.
            if (name.startsWith("UB") || name.startsWith("QC-") || name.startsWith("TEST_")) {
                found.ubName = name;
            }
            SparseArray<byte[]> data = record == null ? null : record.getManufacturerSpecificData();
            if (data != null && data.size() > 0) {
                // Only the first manufacturer entry is kept, and it is parsed for the mac and the
                // major version.
                found.manufacturerData = data.valueAt(0);
                ManufacturerParser parsed = ManufacturerParser.parse(found.manufacturerData);
                found.manufacturer = parsed.getMac();
                found.verMajor = parsed.getVerMajor();
            }
            scannedDevices.add(found);
        }
        // The signal is refreshed on every advert and the list re-sorted, so the order can change
        // while scanning.
        found.rssi = result.getRssi();
        Collections.sort(scannedDevices);
        LogUtils.debug("scanned " + found);
        // An auto scan takes the first bound pen it sees: it stops scanning, which also cancels
        // the timeout, then announces the pen and connects it.
        if (autoConnecting && UserManager.getInstance().isDeviceBound(found)) {
            stopScan();
            for (BindListener l : bindListeners()) {
                l.onDeviceFound(found);
            }
            connect(found);
        }
    }

    /**
     * The driver for an advertised pen name; NONE for anything that is not a pen.
     */
    static int driverOf(String name) {
        if (name == null) {
            return NONE;
        }
        // Exact model names are tried first, then the prefixes, then the test type; for example
        // UB311 gives EB, NEOSMARTPEN_1 gives NP, and UB999 falls through to the QDType check.
        switch (name) {
            case "UB101":
            case "UB102":
            case "UB201":
            case "UB202":
            case "UB411":
                return DEF;
            case "UB211":
                return GM;
            case "UB111":
            case "UB112":
            case "UB301":
            case "UB302":
            case "UB321":
                return A5;
            case "UB311":
            case "UB312":
                return EB;
            case "UB401":
            case "UB402":
            case "UB403":
                return NP;
            case "UB-W4":
            case "UB-W5":
                return N36;
            case "QC-682":
                return QC;
        }
        if (name.startsWith("NEOSMARTPEN") || name.startsWith("F121")) {
            return NP;
        }
        if (QDType.toDeviceType(name) == QDType.TEST) {
            return DEF;
        }
        return NONE;
    }

    public boolean isTestDevice(UbDevice device) {
        return device != null && QDType.toDeviceType(device.getName()) == QDType.TEST;
    }

    // ---------------------------------------------------------------- connection

    public boolean isAutoConnecting() {
        return autoConnecting;
    }

    /**
     * True from connect until the pen drops or fails.
     */
    public boolean isConnecting() {
        return connecting;
    }

    public UbDevice getDevice() {
        return device;
    }

    /**
     * Connects the device a listener accepted; a pen already connected is reported bound again.
     */
    public void onDeviceConnected(UbDevice device) {
        // A repeat request for the pen already being connected starts no new connection: if it is
        // connected the listeners hear onBindSuccess again, and while it is still connecting
        // nothing happens.
        if (connecting && this.device != null && TextUtils.equals(this.device.getAddress(), device.getAddress())) {
            if (connected) {
                for (BindListener l : bindListeners()) {
                    l.onBindSuccess(this.device);
                }
            }
            return;
        }
        connect(device);
    }

    public void connect(UbDevice device) {
        // The scan is stopped and any current connection dropped before the new device is stored;
        // disconnect does nothing when not connecting.
        stopScan();
        disconnect();
        this.device = device;
        connecting = true;
        int kind = driverOf(device.getName());
        // The driver is reused when the kind matches; otherwise the old one is released and a new
        // one made, so going from a UB311 to a UB401 replaces EBPen with NPPen.
        if (kind != penKind) {
            releasePen();
            penKind = kind;
            pen = createPen(kind);
        }
        // Set up before connecting, so the first points already reach the fan-out.
        initPen();
        switch (penKind) {
            case DEF:
                ((DefPen) pen).connect(device, deviceListener);
                break;
            case A5:
                ((A5Pen) pen).connect(device, deviceListener);
                break;
            case EB:
                ((EBPen) pen).connectPen(device, deviceListener);
                break;
            case GM:
                ((GMPen) pen).connectPen(device, deviceListener);
                break;
            case NP:
                ((NPPen) pen).connectPen(device, deviceListener);
                break;
            case QC:
                ((QCPen) pen).connect(device, deviceListener);
                break;
            case N36:
                ((N36Pen) pen).connect(device, deviceListener);
                break;
            // A name with no driver leaves pen null and clears connecting, so no connection is
            // attempted.
            default:
                connecting = false;
        }
    }

    private Object createPen(int kind) {
        switch (kind) {
            case DEF:
                return new DefPen(context);
            case A5:
                return new A5Pen(context);
            case EB:
                return new EBPen(context);
            case GM:
                return new GMPen(context);
            case NP:
                return new NPPen(context);
            case QC:
                return new QCPen(context);
            case N36:
                return new N36Pen(context);
        }
        return null;
    }

    /**
     * Gives the driver the point fan-out and the current panel size.
     */
    private void initPen() {
        // The size is read on every call, so a later addPointListener passes the current size.
        int w = UserManager.screenWidth, h = UserManager.screenHeight;
        switch (penKind) {
            case DEF:
                ((DefPen) pen).init(points, w, h);
                break;
            case A5:
                ((A5Pen) pen).init(points, w, h);
                break;
            case EB:
                ((EBPen) pen).init(points, w, h);
                break;
            case GM:
                ((GMPen) pen).init(points, w, h);
                break;
            case NP:
                ((NPPen) pen).init(points, w, h);
                break;
            case QC:
                ((QCPen) pen).configure(points, w, h);
                break;
            case N36:
                ((N36Pen) pen).init(points, w, h);
                break;
        }
    }

    private final DeviceListener deviceListener = new DeviceListener() {
        @Override
        public void onDeviceChanged(UbDevice changed) {
            // Any driver report ends auto-connect. A report arriving after disconnect is ignored,
            // so a dropped pen is neither saved nor announced.
            autoConnecting = false;
            if (!connecting) {
                return;
            }
            connected = true;
            UserManager.getInstance().savePen(changed);
            for (BindListener l : bindListeners()) {
                l.onBindSuccess(changed);
            }
        }

        @Override
        public void onProgress(int status) {
            // 11: connect failed, 12: disconnected
            autoConnecting = false;
            // Any status clears all three flags, so the next connect or auto scan starts from a
            // clean state.
            connecting = false;
            connected = false;
            for (BindListener l : bindListeners()) {
                l.onStatus(status);
            }
        }
    };

    public void disconnect() {
        if (!connecting) {
            return;
        }
        // Flags are cleared before the driver call, so a device report during the disconnect is
        // ignored by onDeviceChanged.
        connecting = false;
        connected = false;
        switch (penKind) {
            case DEF:
                ((DefPen) pen).disconnect();
                break;
            case A5:
                ((A5Pen) pen).disconnect();
                break;
            case EB:
                ((EBPen) pen).disconnectPen();
                break;
            case GM:
                ((GMPen) pen).disconnect();
                break;
            case NP:
                ((NPPen) pen).disconnectPen();
                break;
            // The QC driver ends its connection through release; the object stays and is reused by
            // a later connect of the same kind.
            case QC:
                ((QCPen) pen).release();
                break;
            case N36:
                ((N36Pen) pen).disconnect();
                break;
        }
    }

    private void releasePen() {
        // Only these three drivers have a release step; the others are simply dropped. penKind
        // NONE then makes the next connect build a fresh driver.
        switch (penKind) {
            case EB:
                ((EBPen) pen).release();
                break;
            case GM:
                ((GMPen) pen).release();
                break;
            case NP:
                ((NPPen) pen).release();
                break;
        }
        pen = null;
        penKind = NONE;
    }

    /**
     * Back to the initial state: no auto-connect and no pen.
     */
    public void reset() {
        // The driver and the listeners are kept; only auto-connect, the connection and the chosen
        // device are dropped.
        autoConnecting = false;
        disconnect();
        device = null;
    }

    /**
     * Order matters: the scan and the connection end while the driver still exists, then the
     * driver is released and the listeners cleared. The singleton itself stays, and getInstance
     * returns it again.
     */
    public void destroy() {
        stopScan();
        reset();
        releasePen();
        bindListeners.clear();
        pointListeners.clear();
        bindListener = null;
    }
}
