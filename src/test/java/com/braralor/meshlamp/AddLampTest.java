/*
 * Checks the add-device screen against the simulated lamps. Factory lamps are moved into the new
 * network at the next free addresses and stored, and the dialog shown when a scan times out either
 * rescans or closes the screen. Leaving early must start no delayed scan, two lamps of one
 * reported type must both be listed, and a full network must refuse more lamps. Every test reaches
 * the screen through addDevice(), and each one waits with await() because the moves run on
 * background threads.
 */
package com.braralor.meshlamp;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.View;

import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.Device;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.ScanDeviceActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.telink.bluetooth.light.DeviceInfo;
import com.tuya.smart.common.LeScanEvent;
import com.tuya.smart.common.MeshTableManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.braralor.meshlamp.HomeTest.near;
import static com.braralor.meshlamp.NetworkTest.dialog;
import static com.braralor.meshlamp.NetworkTest.name;
import static com.braralor.meshlamp.NetworkTest.networkPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddLampTest extends AppTestBase {

    /** Two factory lamps, at addresses 5 and 9. */
    @Override
    protected String lamps() {
        return "A4:C1:38:00:00:05=A0A1,A4:C1:38:00:00:09=A4A1";
    }

    @Test
    public void factoryLampsMoveIntoTheNetworkAtFreeAddressesAndAreStored() throws Exception {
        ScanDeviceActivity scan = Robolectric.buildActivity(ScanDeviceActivity.class, addDevice()).setup().get();
        await(() -> radio().scan("Home").size() == 2 && CoreData.coreDao().getAllDevices().size() == 2);
        List<String> moved = new ArrayList<>();
        // substring(15) keeps the last two characters of the 17-character MAC address, so the lamp
        // "A4:C1:38:00:00:05" now at mesh address 1 reads "05>1".
        for (DeviceInfo d : radio().scan("Home")) moved.add(d.macAddress.substring(15) + ">" + d.meshAddress);
        assertEquals(Arrays.asList("05>1", "09>2"), moved);
        SparseArray<Device> stored = CoreData.coreDao().getAllDevices();
        // Each stored lamp is named after the network and its new address, so address 1 gives
        // "Home-1".
        assertEquals("Home-1 Home-2", stored.get(1).name + " " + stored.get(2).name);
        assertTrue(texts(scan.getWindow().getDecorView()).containsAll(Arrays.asList("Home-1", "Home-2")));
        // The mesh the lamps were scanned under, "Fulife", is recorded as the network's factory
        // name.
        assertEquals("Fulife", CoreData.meshDao().getAllMeshes().get("Home").factoryName);
        // The network's own device table must hold both MAC addresses, in the order the lamps were
        // added.
        try (Cursor c = CoreData.getDeviceHelper(scan).getReadableDatabase().rawQuery("select macaddress from "
                + MeshTableManager.getInstance().getDeviceTableName("Home"), null)) {
            List<String> macs = new ArrayList<>();
            while (c.moveToNext()) macs.add(c.getString(0));
            assertEquals(Arrays.asList("A4:C1:38:00:00:05", "A4:C1:38:00:00:09"), macs);
        }

        String askGoOn = scan.getString(R.string.continue_add);
        await(() -> timedOut(askGoOn));
        dialog().findViewById(R.id.add_new_device_cancel).performClick(); // "yes": scans again
        // Right after the tap, and a second of looper time later, the dialog must be gone because
        // a new scan is running.
        assertFalse(timedOut(askGoOn));
        await(() -> timedOut(askGoOn));
        dialog().findViewById(R.id.add_new_device_ok).performClick();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void leavingRightAfterALampIsAddedStartsNoLaterScan() throws Exception {
        ActivityController<ScanDeviceActivity> scan = Robolectric.buildActivity(ScanDeviceActivity.class, addDevice()).setup();
        await(() -> CoreData.coreDao().getAllDevices().size() == 2);
        scan.get().findViewById(R.id.ll_back_view).performClick(); // back, before the rescan a second later
        scan.pause().stop().destroy();
        List<String> scans = new ArrayList<>();
        // The listener is added only after the screen is destroyed, so it records a scan timeout
        // only if a scan started after leaving.
        CoreData.context.addEventListener(LeScanEvent.EVENT_LE_SCAN_TIMEOUT, e -> scans.add(e.getType()));
        // Real time first lets delayed work on the background pools fire, then 21 s of main-looper
        // time lets any such scan run out.
        Thread.sleep(1500);
        idle(21000);
        assertEquals(0, scans.size());
    }

    @Test
    public void twoSwitchesAtTheSharedAddressAreBothListed() throws Exception {
        // Set after @Before, this overrides lamps() for this test only and must come before
        // addDevice() starts the app; resetApp clears it.
        System.setProperty("meshlamp.lamps", "A4:C1:38:00:00:05=C000,A4:C1:38:00:00:09=C000");
        ScanDeviceActivity scan = Robolectric.buildActivity(ScanDeviceActivity.class, addDevice()).setup().get();
        // Both lamps report the same type and are both listed as "Home-255", so neither may hide
        // the other in the list.
        await(() -> radio().scan("Home").size() == 2 && Collections.frequency(texts(scan.getWindow().getDecorView()), "Home-255") == 2);
        assertEquals(2, Collections.frequency(texts(scan.getWindow().getDecorView()), "Home-255"));
    }

    /** Whether the scan's timeout dialog shows, letting a second of the looper's time pass first. */
    private static boolean timedOut(String askGoOn) {
        // The second of looper time lets a dialog posted on the main thread show before it is
        // looked for.
        idle(1000);
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(askGoOn);
    }

    @Test
    public void aFullNetworkTakesNoMoreLamps() throws Exception {
        Intent add = addDevice();
        // Fills addresses 1 to 253 before the screen opens, so the screen starts with the network
        // already full.
        for (int a = 1; a < 254; a++) CoreData.mDeviceArray.put(a, new Device());
        ScanDeviceActivity scan = Robolectric.buildActivity(ScanDeviceActivity.class, add).setup().get();
        await(() -> scan.isFinishing());
        assertEquals("sorry,you had 256 device,can not add anymore", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        // Both lamps still answer to their factory name, so neither was moved.
        assertEquals(2, radio().scan("Fulife").size());
    }

    /** With Bluetooth on: a network "Home" made from the home screen, then Settings, network, add device on it. */
    private Intent addDevice() {
        // Bluetooth must read as on, or the app does not go on to the scan screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = start();
        near(main.getWindow().getDecorView(), "Alliance", R.id.tv_main_item_title).performClick();
        dialog().findViewById(R.id.tv_add).performClick();
        name(dialog(), "Home");
        // Three seconds of looper time let the new network be created before its page is opened.
        idle(3000);
        ThirdContentActivity page = networkPage(main);
        near(page.getWindow().getDecorView(), "Home", R.id.add_device).performClick();
        // The intent the network page started is returned, and each test builds ScanDeviceActivity
        // from it.
        return shadowOf(page).getNextStartedActivity();
    }
}
