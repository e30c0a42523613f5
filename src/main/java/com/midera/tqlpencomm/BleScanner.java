/*
 * Serves as the LE scan callback: each advertisement whose raw scan record passes
 * HexUtil.isFFPadding is handed to the ScanListener with its device and RSSI, and then parsed.
 * Parsing walks the record's length and tag structures and, for a 16-byte manufacturer-specific
 * block, stores byte 11 keyed by the upper-cased device address. The LE scanner is fetched lazily
 * from the default adapter into a static field; stopScan clears the scanning flag, cancels
 * stopRunnable on the handler if one exists, and stops the scan.
 */
package com.midera.tqlpencomm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.util.Log;

import com.midera.tqlpencomm.b.HexUtil;
import com.midera.tqlpencomm.b.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

@SuppressLint("NewApi")
public class BleScanner extends ScanCallback {

    /**
     * Static, so every instance shares one scanner; it stays null when the adapter returns none,
     * and ensureScanner tries again on the next call.
     */
    private static BluetoothLeScanner scanner;
    private Handler handler;
    private ScanListener listener;
    private boolean scanning;
    private Runnable stopRunnable;

    /**
     * Later advertisements from the same device overwrite its stored byte.
     */
    private HashMap<String, Byte> byteByAddress = new HashMap<>();

    private void ensureScanner() {
        if (scanner != null) return;
        scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
    }

    public interface ScanListener {
        void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);
    }

    public void stopScan() {
        LogUtil.error("BLEScanner","stopScan");
        ensureScanner();

        scanning = false;
        if (handler != null) handler.removeCallbacks(stopRunnable);

        // The flag and pending stop are already cleared, so a missing scanner still leaves this
        // object in the stopped state.
        if (scanner == null) return;

        // Any exception from stopping the scan is printed and swallowed.
        try {
            scanner.stopScan(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback when a BLE advertisement has been found.
     *
     * @param callbackType Determines how this callback was triggered. Could be one of
     *            {@link android.bluetooth.le.ScanSettings#CALLBACK_TYPE_ALL_MATCHES},
     *            {@link android.bluetooth.le.ScanSettings#CALLBACK_TYPE_FIRST_MATCH} or
     *            {@link android.bluetooth.le.ScanSettings#CALLBACK_TYPE_MATCH_LOST}
     * @param result A Bluetooth LE scan result.
     */
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        // A result without a scan record raises NullPointerException here, which is logged and the
        // result dropped.
        try {
            if (HexUtil.isFFPadding(result.getScanRecord().getBytes())) {
                if (listener != null) {
                    listener.onDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                }

                parseScanRecord(result);
            }
        }catch (NullPointerException e){
            Log.e("BLEScanner", ""+e.toString());
        }
    }

    /**
     * 解析扫描广播包
     */
    private void parseScanRecord(ScanResult result) {
        ByteBuffer bytes = ByteBuffer.wrap(result.getScanRecord().getBytes()).order(ByteOrder.LITTLE_ENDIAN);
        byte len, tag;
        // At least a length byte, a tag byte and one more byte must remain for another structure.
        while (bytes.remaining() > 2) {
            len = bytes.get();
            // A zero length marks the end of the used part of the record.
            if (len == 0)  break;
            tag = bytes.get();
            // Now len counts only the data bytes after the tag, e.g. a length byte of 0x11 leaves
            // 16.
            len -= 1;

            if (tag == -1) { // -1 = 0xff
                // Only a 16-byte manufacturer block is read; any other size ends parsing.
                if (len != 0x10) {
                    break;
                }

                // keep byte 11 of the manufacturer data per device address
                for (int x=0; x<0x10; ++x) {
                    byte mul = (byte)bytes.get();
                    if (x == 11) {
                        byteByAddress.put(result.getDevice().getAddress().toUpperCase(), mul);
                    }
                }
                // The loop already consumed all 16 bytes, so no further skip is needed.
                len = 0;
            }

            if (len > 0) {
                // Example: at position 10 with len 5 the next structure starts at 15, which is
                // within the limit of 62, so parsing continues there.
                if (bytes.position()+len > 62) break;
                bytes.position(bytes.position()+len);
            }
        }
    }
}
