/*
 * Robolectric tests that feed each pen driver the raw input it would get from its pen and check
 * the points that reach its PointListener as x, y, pressure and a down flag. Each test builds one
 * driver with the application context, hands it the shared recording listener and a screen size,
 * then calls that driver's own input callback directly. Two tests instead call the eBeam and TQL
 * SDK helpers themselves. Static SDK fields that a test changes are put back in finally blocks so
 * later tests start from the defaults.
 */
package com.seldato.book.pen;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvelin.ebeam.pen.sdk.PenDataClass;
import com.midera.tqlpencomm.b.HexUtil;
import com.midera.tqlpencomm.b.LogUtil;
import com.seldato.book.Steps;
import com.seldato.book.bean.UbDevice;
import com.seldato.book.ble.A5Pen;
import com.seldato.book.ble.DefPen;
import com.seldato.book.ble.EBPen;
import com.seldato.book.ble.GMPen;
import com.seldato.book.ble.NPPen;
import com.seldato.book.ble.QCPen;
import com.seldato.book.ble.notePen36.N36Pen;
import com.seldato.book.ble.notePen36.NotepadClient;
import com.seldato.book.ble.notePen36.PenPoint;
import com.seldato.book.callback.DeviceListener;
import com.seldato.book.callback.PointListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import kr.neolab.sdk.ink.structure.Dot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * How each driver turns what its pen sends into points (x, y, pressure 0-100, down).
 */
@RunWith(RobolectricTestRunner.class)
public class DriverRulesTest {
    /**
     * Each entry is {x, y, force, down as 1 or 0}; JUnit builds a new test instance per method, so
     * the list starts empty in every test.
     */
    private final List<float[]> points = new ArrayList<>();
    private final PointListener noting = (x, y, force, down) -> points.add(new float[]{x, y, force, down ? 1 : 0});
    /**
     * Device and progress events are ignored because every assertion here looks only at points.
     */
    private final DeviceListener quiet = new DeviceListener() {
        @Override
        public void onDeviceChanged(UbDevice device) {
        }

        @Override
        public void onProgress(int percent) {
        }
    };
    private Context context;

    /**
     * Runs before each test; the application context it stores is what every driver is constructed
     * with.
     */
    @Before
    public void setUp() throws Exception {
        PenLink.setUp(false);
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * getRemoteDevice needs a well-formed MAC address; the name is set both on the shadow device
     * and on ubName.
     */
    private UbDevice device(String name, String address) {
        BluetoothDevice d = PenLink.adapter().getRemoteDevice(address);
        shadowOf(d).setName(name);
        UbDevice u = new UbDevice();
        u.bleDevice = d;
        u.ubName = name;
        return u;
    }

    /**
     * Coordinates may be off by up to 0.5, while force and down are truncated to int, so a force
     * of 49.9 passes as 49.
     */
    private void assertPoint(float x, float y, int force, boolean down, float[] p) {
        assertEquals(x, p[0], 0.5f);
        assertEquals(y, p[1], 0.5f);
        assertEquals(force, (int) p[2]);
        assertEquals(down ? 1 : 0, (int) p[3]);
    }

    @Test
    public void ub411ReadsEachMarkedRecordInItsOwnPlace() {
        DefPen pen = new DefPen(context);
        pen.init(noting, 1000, 600);
        UbDevice d = device("UB411", "00:11:22:33:44:66");
        pen.connect(d, quiet);
        List<BluetoothGatt> gatts = shadowOf(d.bleDevice).getBluetoothGatts();
        // The last GATT in the list is the one this connect() opened, so the callback goes to the
        // live connection.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        byte[] v = new byte[20];
        // Two records share one 20-byte packet, each starting with a pair of 0xFD bytes, at
        // offsets 0 and 10.
        v[0] = v[1] = v[10] = v[11] = (byte) 0xFD;
        v[3] = (byte) 161;
        // Big-endian: 0x6338 is 25400, half of the 50800 that the second record maps to the full
        // width of 1000, so x is 500.
        v[4] = 0x63; v[5] = 0x38;             // x 25400
        v[6] = 0x3B; v[7] = (byte) 0x88;      // y 15240
        v[8] = 0x10; v[9] = 0x04;             // pressure 4100 of 8200
        v[13] = (byte) 160;
        v[14] = (byte) 0xC6; v[15] = 0x70;    // x 50800, y and pressure 0
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        c.setValue(v);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        // One point per record, in packet order.
        assertEquals(2, points.size());
        assertPoint(500, 300, 50, true, points.get(0));
        assertPoint(1000, 0, 0, false, points.get(1));
    }

    @Test
    public void qcDecodesBase128PairsAndTheHighBitFlag() {
        QCPen pen = new QCPen(context);
        pen.configure(noting, 1050, 1485);
        // Each coordinate is a high byte times 128 plus a low byte: 1*128+5 = 133 and 2*128+6 =
        // 262, expected back as 13.3 and 26.2; the two calls carry the same pair with and without
        // the top bit of the high byte, and only one point comes out.
        pen.onPointData(new byte[]{0, 0, 0, 0, 0, (byte) 0x81, 0x05, (byte) 0x82, 0x06, 0});
        pen.onExtraData(new byte[]{0, 0, 0, 0, 0, 0x01, 0x05, 0x02, 0x06, 0});
        assertEquals(1, points.size());
        assertPoint(13.3f, 26.2f, 100, false, points.get(0));
    }

    @Test
    public void a5ScalesToTheScreenAndCountsPresses() {
        A5Pen pen = new A5Pen(context);
        pen.init(noting, 1016, 600);
        pen.a((byte) 1, 25400, 15240, (short) 4095);
        // A first byte of 0 marks the pen as lifted.
        pen.a((byte) 0, 25400, 15240, (short) 0);
        assertPoint(508, 300, 49, true, points.get(0));
        assertFalse(points.get(1)[3] == 1);
    }

    @Test
    public void ebeamMapsItsTabletRectAndDropsDotsOutside() {
        EBPen pen = new EBPen(context);
        pen.init(noting, 1920, 1080);
        pen.onPenEvent(2, 3600, 1925, null);
        // An x of 1000 lies outside the tablet rectangle, so this dot adds no point; 3600,1925
        // maps to the centre of 1920x1080.
        pen.onPenEvent(2, 1000, 1925, null);
        assertEquals(1, points.size());
        assertPoint(960, 540, -1, true, points.get(0));
    }

    @Test
    public void ebeamStatusPacketsReportEachBatteryAsItsOwn() throws Exception {
        Class<?> sdk = Class.forName("com.jalvelin.ebeam.pen.sdk.PenBluetoothDevice");
        Class<?> features = Class.forName("com.jalvelin.ebeam.pen.sdk.PenFeatures");
        Object connection = ReflectionHelpers.callConstructor(sdk, ReflectionHelpers.ClassParameter.from(Context.class, context));
        List<PenDataClass> sent = new ArrayList<>();
        // Swapping in this handler captures each PenDataClass where it is sent, because
        // Handler.sendMessage ends in sendMessageAtTime.
        ReflectionHelpers.setField(connection, "penDataHandler", new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message m, long at) {
                return sent.add((PenDataClass) m.obj);
            }
        });
        ReflectionHelpers.setField(connection, "frameSynced", true);
        byte[] status = new byte[16];
        status[2] = (byte) 0xC0;
        // Little-endian pairs: 0x0527 is 1319 and 0x0436 is 1078.
        status[7] = 0x27; status[8] = 0x05;   // pen 1319: 50%
        status[9] = 0x36; status[10] = 0x04;  // station 1078: 20%
        // The static model code is restored in finally so it can't leak into other tests.
        ReflectionHelpers.setStaticField(features, "penModelCode", 3);
        try {
            ReflectionHelpers.callInstanceMethod(connection, "handlePenPacket", ReflectionHelpers.ClassParameter.from(byte[].class, status));
        } finally {
            ReflectionHelpers.setStaticField(features, "penModelCode", 0);
        }
        assertEquals(50, sent.get(0).Pen_Battery, 0f);
        assertEquals(20, sent.get(0).Pen_Station_Battery, 0f);
    }

    @Test
    public void tqlHelpersCopyTheAskedSpanTellFFPaddingAndLogInsideTheirFolder() throws Exception {
        // The end index is exclusive: 1..3 of {1,2,3,4} gives {2,3}.
        assertArrayEquals(new byte[]{2, 3}, HexUtil.copyRange(new byte[]{1, 2, 3, 4}, 1, 3));
        assertArrayEquals(new byte[]{3, 4}, HexUtil.copyRange(new byte[]{1, 2, 3, 4}, 2, 4));
        // Padding is accepted only when the 0xFF bytes run to the end; a lone 0xFF earlier or a
        // 0x0F/0xF0 split does not count.
        assertTrue(HexUtil.isFFPadding(new byte[]{2, 1, 6, (byte) 0xFF, (byte) 0xFF}));
        assertFalse(HexUtil.isFFPadding(new byte[]{2, (byte) 0xFF, 6, 0, 0}));
        assertFalse(HexUtil.isFFPadding(new byte[]{2, 0x0F, (byte) 0xF0}));
        File dir = Files.createTempDirectory("tql").toFile();
        String logDir = LogUtil.logDir;
        // Logging is pointed at a fresh temp folder, then restored, so the single expected file
        // can only come from this call.
        LogUtil.logDir = dir.getPath();
        LogUtil.fileLogEnabled = true;
        try {
            LogUtil.error("tag", "message");
        } finally {
            LogUtil.fileLogEnabled = false;
            LogUtil.logDir = logDir;
        }
        assertEquals(1, dir.list().length);
    }

    @Test
    public void goldmtOffsetsTheOriginAndScales() {
        GMPen pen = new GMPen(context);
        pen.init(noting, 2060, 1480);
        // 10800,5000 on a 2060x1480 screen lands at 1000,500; the 0x11 status gives a down point.
        pen.onReceiveDot(0, 10800, 5000, 0, 0x11);
        assertEquals(1000, points.get(0)[0], 0.5f);
        assertEquals(500, points.get(0)[1], 0.5f);
        assertTrue(points.get(0)[3] == 1);
    }

    @Test
    public void neolabDotsArriveAsBroadcastsAndScaleByPageUnits() {
        NPPen pen = new NPPen(context);
        // The pen is connected before init, and the dot arrives as an app-local broadcast rather
        // than a direct call.
        pen.connectPen(device("NEOSMARTPEN_F110", "9C:7B:D2:00:00:01"), quiet);
        pen.init(noting, 2047, 1000);
        context.sendBroadcast(new Intent("action_pen_dot").setPackage(context.getPackageName())
                .putExtra("dot", new Dot(10, 7, 255, 0)));
        // Lets the queued broadcast reach the driver's receiver before the assertions.
        Steps.idle();
        assertEquals(1, points.size());
        // x is measured back from the right edge: 2047 - 1.5*2047/102.35 ≈ 2017.0, and y is
        // 3*1000/71.59 ≈ 41.9; a pressure of 255 becomes 100.
        assertPoint(2047 - 1.5f * 2047 / 102.35f, 3 * 1000 / 71.59f, 100, true, points.get(0));
    }

    @Test
    public void notepadScalesRawPointsAndTreatsZeroPressureAsUp() {
        N36Pen pen = new N36Pen(context);
        pen.init(noting, 1413, 1987);
        // The callback is private, so reflection fetches it to feed points without a real notepad.
        NotepadClient.ClientCallback cb = ReflectionHelpers.getField(pen, "clientCallback");
        // Raw 14135,19870 scales down by ten to 1413.5,1987.
        cb.onPoints(Collections.singletonList(new PenPoint(14135, 19870, 50)));
        // The same position with pressure 0 is reported as lifted.
        cb.onPoints(Collections.singletonList(new PenPoint(14135, 19870, 0)));
        assertPoint(1413.5f, 1987, 50, true, points.get(0));
        assertEquals(0, (int) points.get(1)[3]);
    }
}
