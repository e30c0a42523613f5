/*
 * Drives whole pen flows through the real screens: scanning, binding through the backend, the
 * confirmation for a pen held by another account, Bluetooth off, the device list and page,
 * auto-connect on the main screen, and points from several models reaching the recorder. Each test
 * builds activities with Robolectric and plays the pen with PenLink: advertise, accept once the
 * app opened its GATT client, then send frames. It checks both screen text and the backend store.
 * Outcomes crossing threads are awaited with Steps.waitFor rather than asserted at once.
 */
package com.seldato.book.pen;

import android.content.Intent;
import android.view.View;

import com.seldato.backend.Backend;
import com.seldato.book.R;
import com.seldato.book.Steps;
import com.seldato.book.act.BindActivity;
import com.seldato.book.act.DeviceActivity;
import com.seldato.book.act.DeviceListActivity;
import com.seldato.book.act.MainActivity;
import com.seldato.book.act.ScanActivity;
import com.seldato.book.ble.BleManager;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.video.rec.RecActivity;
import com.seldato.pen.PenDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.seldato.book.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pen jobs against the stand-in pen (a UB201 on the Bluetooth shadows) and the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PenJobsTest {
    /**
     * A fresh UB201 link for each test; its gatt stays null until accept.
     */
    private final PenLink link = PenLink.ub201();

    @Before
    public void setUp() throws Exception {
        // Starts with no pen bound. Tests that need a bound pen call setUp(true) again, which
        // replaces the user and resets BleManager.
        PenLink.setUp(false);
    }

    private static List<Map<String, Object>> serverPens() {
        // The signed-in user's pen list as the backend store holds it, found by PenLink.PHONE. It
        // shows the requests the app has already sent, not the app's local state.
        return (List<Map<String, Object>>) Backend.get().store.usersByPhone.get(PenLink.PHONE).get("pens");
    }

    @Test
    public void scanListsThePen() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        link.advertise(-60);
        // Advances the main looper past the scan period so the scan ends and the found devices are
        // shown.
        PenLink.scanWindow();
        assertEquals(View.VISIBLE, scan.findViewById(R.id.device_layout).getVisibility());
        assertEquals(1, BleManager.getInstance().getScannedDevices().size());
        // The listed name is the model and the Bluetooth address joined by a colon.
        assertEquals("UB201:" + link.pen.address, BleManager.getInstance().getScannedDevices().get(0).getDName());
    }

    @Test
    public void bindFindsBindsAndConnectsThePen() throws Exception {
        BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
        assertEquals(bind.getString(R.string.ble_connect), text(bind, R.id.tv_title));
        link.advertise(-50);
        PenLink.scanWindow();
        // Binding goes through the backend on another thread, so the test waits for the pen to
        // appear in the store.
        Steps.waitFor(() -> !serverPens().isEmpty());
        // The bound mac is PEN_MAC, built from the bytes given to PenDevice, not the Bluetooth
        // address 00:11:22:33:44:55.
        assertEquals(PenLink.PEN_MAC, serverPens().get(0).get("mac"));
        // accept takes the last GATT client the app opened, so it runs only once the manager is
        // connecting.
        Steps.waitFor(BleManager.getInstance()::isConnecting);
        link.accept();
        assertEquals(bind.getString(R.string.ble_bindsuc), text(bind, R.id.tv_title));
        assertTrue(BleManager.getInstance().isConnecting());
        assertEquals(PenLink.PEN_MAC, UserManager.getInstance().getPens().get(0).mac);
    }

    /** The server holds the test pen as bound to another account, "other". */
    private static Map<String, Object> penBoundToAnotherAccount() {
        // The list is a mutable ArrayList so the app's unbind can remove the pen from it. The
        // account map is returned so the caller can inspect that list and remove the account
        // afterwards.
        Map<String, Object> pen = new java.util.HashMap<>();
        pen.put("mac", PenLink.PEN_MAC);
        Map<String, Object> other = new java.util.HashMap<>();
        other.put("pens", new ArrayList<>(java.util.Collections.singletonList(pen)));
        Backend.get().store.usersByPhone.put("other", other);
        return other;
    }

    @Test
    public void aPenBoundElsewhereIsReboundAfterItsTouch() throws Exception {
        Map<String, Object> other = penBoundToAnotherAccount();
        try {
            BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
            link.advertise(-50);
            PenLink.scanWindow();
            // With the pen bound elsewhere, binding stops at the confirmation title and nothing is
            // bound for this user yet.
            Steps.waitFor(() -> bind.getString(R.string.ble_bindfail_confirm).equals(text(bind, R.id.tv_title)));
            assertTrue(serverPens().isEmpty());
            // The found pen is connected meanwhile: its touch unbinds it there and binds it here.
            link.accept();
            link.send(link.pen.point(11300, 8325, 435, true));
            Steps.waitFor(() -> !serverPens().isEmpty());
            assertEquals(PenLink.PEN_MAC, serverPens().get(0).get("mac"));
            // The touch moved the pen: this user's list now holds it and the other account's list
            // is empty.
            assertTrue(((List<?>) other.get("pens")).isEmpty());
            Steps.waitFor(() -> bind.getString(R.string.ble_bindsuc).equals(text(bind, R.id.tv_title)));
        } finally {
            // The backend store outlives the test, so the extra account is removed even when an
            // assertion fails.
            Backend.get().store.usersByPhone.remove("other");
        }
    }

    @Test
    public void aDeclinedTakeOverIsNotDoneByALaterPenTouch() throws Exception {
        Map<String, Object> other = penBoundToAnotherAccount();
        try {
            // The user declines taking over the pen bound elsewhere, then binds a free pen and writes with it.
            BindActivity declined = Robolectric.buildActivity(BindActivity.class).setup().get();
            link.advertise(-50);
            PenLink.scanWindow();
            Steps.waitFor(() -> declined.getString(R.string.ble_bindfail_confirm).equals(text(declined, R.id.tv_title)));
            // Tapping tv_bt_1 on the confirmation declines the take-over; from then on, that
            // screen's title must stay unchanged.
            Steps.tap(declined.findViewById(R.id.tv_bt_1));
            // A second pen with its own address and a mac that differs in the last byte (0xBD),
            // not bound on the server.
            PenLink free = new PenLink(new PenDevice("UB201", "00:11:22:33:44:66", new byte[]{0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBD}));
            BindActivity bind = bindScreenConnects(free);
            Steps.waitFor(() -> bind.getString(R.string.ble_bindsuc).equals(text(bind, R.id.tv_title)));
            // This touch is the trigger a pending take-over acts on, as in the previous test; here
            // it must not unbind the other account.
            free.send(free.pen.point(11300, 8325, 435, true));
            // The closed screen starts no reset: the other account keeps its pen, this user has only the free one.
            assertEquals(bind.getString(R.string.ble_bindfail_confirm), text(declined, R.id.tv_title));
            // Real time passes in 20 ms steps, with the main looper drained each time, for about
            // half a second. The check is that nothing happens, so there is no event to wait for.
            for (int i = 0; i < 25; i++) { // time for any request it sent to reach the server
                Thread.sleep(20);
                Steps.idle();
            }
            // The other account still holds its pen and this user holds only the free one.
            assertEquals(1, ((List<?>) other.get("pens")).size());
            assertEquals(1, serverPens().size());
        } finally {
            Backend.get().store.usersByPhone.remove("other");
        }
    }

    @Test
    public void bluetoothOffIsShownAndCanBeTurnedOn() {
        // Bluetooth is off before the screen is created, so the screen sees it disabled and starts
        // no scan.
        shadowOf(PenLink.adapter()).setEnabled(false);
        BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
        assertEquals(bind.getString(R.string.ble_close), text(bind, R.id.tv_title));
        assertFalse(BleManager.getInstance().isScanning());
        // Here tv_bt_1 turns Bluetooth on; the screen then starts scanning and its title returns
        // to the connect prompt.
        bind.findViewById(R.id.tv_bt_1).performClick();
        assertTrue(BleManager.getInstance().isBluetoothEnabled());
        assertEquals(bind.getString(R.string.ble_connect), text(bind, R.id.tv_title));
        assertTrue(BleManager.getInstance().isScanning());
    }

    @Test
    public void deviceIconOpensTheDeviceList() throws Exception {
        // Signed in with the UB201 bound, so the list has exactly one entry.
        PenLink.setUp(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_device).performClick();
        // The click only records an intent on the shadow; the list screen is then built from that
        // same intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();
        Steps.idle();
        // The instanceof test makes a missing or different view count as 0 items, so the assertion
        // fails instead of throwing.
        assertEquals(1, list.findViewById(R.id.mRecyclerView) instanceof android.support.v7.widget.RecyclerView
                ? ((android.support.v7.widget.RecyclerView) list.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount() : 0);
        assertEquals("UB201", text(list, R.id.tv_model));
    }

    @Test
    public void devicePageShowsThePenAndUnbindsIt() throws Exception {
        PenLink.setUp(true);
        DeviceActivity page = Robolectric.buildActivity(DeviceActivity.class,
                new Intent().putExtra("mac", PenLink.PEN_MAC)).setup().get();
        assertEquals(page.getString(R.string.pen_model, "UB201"), text(page, R.id.tv_model));
        // The pen is not connected, so the firmware line shows the unknown text.
        assertEquals(page.getString(R.string.pen_firmware, page.getString(R.string.ble_unknow)), text(page, R.id.tv_firmware));
        page.findViewById(R.id.bt_unbind).performClick();
        // Unbinding calls the backend and then finishes the page; once it has finished, both the
        // server list and the local pen list must be empty.
        Steps.waitFor(page::isFinishing);
        assertTrue(serverPens().isEmpty());
        assertTrue(UserManager.getInstance().getPens().isEmpty());
    }

    @Test
    public void mainAutoConnectsTheBoundPenAndRefreshesItsVersion() throws Exception {
        PenLink.setUp(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // With a bound pen, the main screen starts an auto-connect scan as soon as it is created.
        assertTrue(BleManager.getInstance().isAutoConnecting());
        link.advertise(-70);
        link.accept();
        assertTrue(BleManager.getInstance().isConnecting());
        // fwVersion is read after accept, so it holds what the pen reported; the lambda below
        // needs it in an effectively final local.
        String fw = BleManager.getInstance().getDevice().fwVersion;
        // The version upload is asynchronous; the wait ends when the server's pen entry carries
        // the same string.
        Steps.waitFor(() -> fw.equals(serverPens().get(0).get("version")));
        assertEquals(fw, serverPens().get(0).get("version"));
    }

    @Test
    public void aResetWhileAUbW4ConnectsLeavesTheAppRunning() throws Exception {
        PenLink.setUp(true);
        // Same mac bytes as the bound pen but a different model name. It advertises but never
        // accepts, so the connection stays pending.
        PenLink w4 = new PenLink(new PenDevice("UB-W4", "00:11:22:33:44:55", PenLink.MAC));
        Robolectric.buildActivity(MainActivity.class).setup();
        w4.advertise(-70);
        assertTrue(BleManager.getInstance().isConnecting());
        // The bind screen opened meanwhile searches again: the connecting pen is let go.
        BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
        // Creating the bind screen restarts scanning, which drops the pending connection. The test
        // passes if no exception escapes and the screen shows the connect prompt.
        assertFalse(BleManager.getInstance().isConnecting());
        assertEquals(bind.getString(R.string.ble_connect), text(bind, R.id.tv_title));
    }

    /** The record screen as the app builds it, noting the points that reach it. */
    public static class NotingRecActivity extends RecActivity {
        /**
         * Filled by pointChange in the same {x, y, pressure, down} form as DriverRulesTest.
         */
        final List<float[]> points = new ArrayList<>();

        @Override
        public void pointChange(float x, float y, int pressure, boolean down) {
            points.add(new float[]{x, y, pressure, down ? 1 : 0});
            // super runs after recording, so the recorder still handles the point as usual.
            super.pointChange(x, y, pressure, down);
        }
    }

    /** The bind screen finds the pen, the server binds it and the pen accepts the connection. */
    private static BindActivity bindScreenConnects(PenLink pen) throws Exception {
        BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
        pen.advertise(-50);
        PenLink.scanWindow();
        Steps.waitFor(() -> !serverPens().isEmpty());
        // accept indexes the last GATT client the shadow recorded and fails when there is none.
        // This helper calls it only once the server already holds the pen.
        pen.accept();
        return bind;
    }

    private static NotingRecActivity recordOnceBound(BindActivity bind) throws Exception {
        Steps.waitFor(() -> bind.getString(R.string.ble_bindsuc).equals(text(bind, R.id.tv_title)));
        // Built only after the bind screen shows success, so the recorder is the newest screen
        // when points are sent.
        return Robolectric.buildActivity(NotingRecActivity.class).setup().get();
    }

    @Test
    public void aNeoLabPenBindsAndItsPointsReachTheRecorder() throws Exception {
        // Only the model name differs from the UB201 link; the expectations below follow the NPPen
        // mapping.
        PenLink neo = new PenLink(new PenDevice("UB401", "00:11:22:33:44:55", PenLink.MAC));
        NotingRecActivity rec = recordOnceBound(bindScreenConnects(neo));
        neo.send(neo.pen.point(4000, 6000, 435, true));
        neo.send(neo.pen.point(4000, 6000, 0, false));
        // The points come through the driver's own delivery path, so the test waits until both
        // have arrived.
        Steps.waitFor(() -> rec.points.size() == 2);
        // NPPen: a dot (40, 60) in page units, 7 and 5.5 off the page's edge, on the record panel
        assertEquals((40 - 7f) * UserManager.screenWidth / 71.59f, rec.points.get(0)[0], 0.01f);
        assertEquals((60 - 5.5f) * UserManager.screenHeight / 102.35f, rec.points.get(0)[1], 0.01f);
        assertEquals(1, (int) rec.points.get(0)[3]);
        assertEquals(0, (int) rec.points.get(1)[3]);
    }

    @Test
    public void anEBeamPenBindsAndItsPointsReachTheRecorder() throws Exception {
        PenLink eb = new PenLink(new PenDevice("UB311", "00:11:22:33:44:55", PenLink.MAC));
        BindActivity bind = bindScreenConnects(eb);
        // This pen side answers only after the app has written its command, which comes from a
        // timer, so the test waits for that write before answering. A status frame follows.
        eb.answerWhenWritten();
        eb.send(eb.pen.status());
        NotingRecActivity rec = recordOnceBound(bind);
        eb.send(eb.pen.point(3625, 2775, 0, true));
        eb.send(eb.pen.point(3625, 2775, 0, false));
        // two samples a packet: stroke start, touching, end, no stroke
        Steps.waitFor(() -> rec.points.size() == 4);
        // EBPen: x 1900..5350 and y 550..5000 of the pen's area on the record panel: its middle
        assertEquals(UserManager.screenWidth / 2f, rec.points.get(1)[0], 1f);
        assertEquals(UserManager.screenHeight / 2f, rec.points.get(1)[1], 1f);
        assertEquals(1, (int) rec.points.get(1)[3]);
        assertEquals(0, (int) rec.points.get(2)[3]);
    }

    @Test
    public void penPointsReachTheRecorder() throws Exception {
        PenLink.setUp(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        link.advertise(-70);
        link.accept();
        NotingRecActivity rec = Robolectric.buildActivity(NotingRecActivity.class).setup().get();
        link.send(link.pen.point(11300, 8325, 435, true));
        link.send(link.pen.point(11400, 8325, 0, false));
        // No wait is needed: send drains the main looper, and this pen's points reach the recorder
        // before send returns.
        assertEquals(2, rec.points.size());
        // Pressure 435 is reported as 50.
        assertEquals(50, (int) rec.points.get(0)[2]);
        assertEquals(1, (int) rec.points.get(0)[3]);
        assertEquals(0, (int) rec.points.get(1)[3]);
    }
}
