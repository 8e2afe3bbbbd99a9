/*
 * Runs a firmware update from a lamp's settings page, both when the lamp can be reached and when
 * it has left the network. startUpdate opens the settings page, follows the firmware row to the
 * update screen and taps start. It can first move lamp 02 into another network so that the scans
 * cannot find it. The tests then idle and read the status text, the button text and the progress
 * ring's private fields by reflection.
 */
package com.braralor.meshlamp;

import android.app.Activity;
import android.widget.TextView;

import com.braralor.meshlamp.ui.activity.DeviceOTAActivity;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.telink.TelinkApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OtaTest extends AppTestBase {

    /** The firmware row of lamp 2's settings page, then "start". */
    private DeviceOTAActivity startUpdate(MainActivity main, boolean lampGone) throws Exception {
        InfoChangeActivity page = DeviceSettingsTest.openSettings(main, 1);
        page.findViewById(R.id.rl_firmware).performClick();
        DeviceOTAActivity ota = Robolectric.buildActivity(DeviceOTAActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // The lamp moves out of "Fulife" before start is tapped, so every scan the update makes
        // misses it.
        if (lampGone) radio().move("A4:C1:38:00:00:02", "Fulife", "2846", "Elsewhere", "0000", 2);
        ota.findViewById(R.id.startOta).performClick();
        return ota;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void updatesTheLampOfTheFirmwareRow() throws Exception {
        MainActivity main = start();
        DeviceOTAActivity ota = startUpdate(main, false);
        // After 5000 ms the device the app is connected to is lamp 2, and the screen reports
        // firmware 2.02.
        idle(5000);
        assertEquals(2, TelinkApplication.getInstance().getConnectDevice().meshAddress);
        assertEquals(ota.getString(R.string.device_firmware) + ":2.02", text(ota, R.id.device_ota_status));
        assertEquals(ota.getString(R.string.Done), text(ota, R.id.startOta));
        Object ring = ota.findViewById(R.id.device_ota_progress);
        // The ring's progress and label are private fields, read by reflection: 100 and the
        // success text.
        assertEquals(100, (int) ReflectionHelpers.getField(ring, "mProgress"));
        assertEquals(ota.getString(R.string.success), ReflectionHelpers.getField(ring, "mText"));

        // The lamp runs the image: its control page and settings page read 2.02 from it, and 2.02 is not updated again.
        ota.findViewById(R.id.startOta).performClick();
        InfoChangeActivity page = DeviceSettingsTest.openSettings(main, 1);
        assertEquals("2.02", ShadowToast.getTextOfLatestToast());
        assertEquals("2.02", text(page, R.id.current_firmware));
        page.findViewById(R.id.rl_firmware).performClick();
        assertEquals(page.getString(R.string.not_supprot_to_update), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failsAndTriesAgainOnTapWhenTheLampIsNotFound() throws Exception {
        DeviceOTAActivity ota = startUpdate(start(), true);
        // 60600 ms is 4 × 15000 ms of scanning plus 600 ms of margin.
        idle(60600); // four scans of 15 s
        assertEquals(ota.getString(R.string.find_not_device), text(ota, R.id.device_ota_status));
        assertEquals(ota.getString(R.string.fail), ReflectionHelpers.getField(ota.findViewById(R.id.device_ota_progress), "mText"));
        assertEquals(ota.getString(R.string.try_again), text(ota, R.id.startOta));
        idle(16000); // no fifth scan until the user asks
        assertEquals(ota.getString(R.string.find_not_device), text(ota, R.id.device_ota_status));
        ota.findViewById(R.id.startOta).performClick();
        idle(500);
        // A tap on try again starts searching again, which the status text shows.
        assertEquals(ota.getString(R.string.search), text(ota, R.id.device_ota_status));
    }
}
