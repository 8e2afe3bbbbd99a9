/*
 * Runs Settings, clear device, start against the simulated lamps. With lamps online, each lamp's
 * group list comes back as {0}, its colour reply shows R, G and B at 255 at brightness 100, and a
 * success toast shows. With no lamps, the app says it is not connected.
 */
package com.braralor.meshlamp;

import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.braralor.meshlamp.GroupTest.groupsOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ClearDevicesTest extends AppTestBase {

    /** Settings -> clear device -> start. */
    private static void clear(MainActivity main) {
        main.findViewById(R.id.enter_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.rl_clear_device).performClick();
        Robolectric.buildActivity(InfoChangeActivity.class, shadowOf(settings).getNextStartedActivity()).setup()
                .get().findViewById(R.id.start_clean).performClick();
    }

    @Test
    public void everyOnlineLampLeavesTheMesh() throws Exception {
        MainActivity main = start();
        // These commands go straight over the radio before the clear, so the end state checked
        // below comes from the clear and not from how the lamps started.
        radio().send(0xD7, 0xFFFF, new byte[]{1, 0x11, (byte) 0x80});
        radio().send(0xD0, 0xFFFF, new byte[]{0, 0, 0});
        clear(main);
        // the lamps are sent off one by one from a background thread
        await(() -> groupsOf(1).length == 1 && groupsOf(2).length == 1 && lampState(1)[5] == 1 && lampState(2)[5] == 1);
        for (int lamp = 1; lamp <= 2; lamp++) {
            assertArrayEquals(new byte[]{0}, groupsOf(lamp));
            // The bytes -1 read as 255, so the reply is R, G and B at 255, W and C at 0, on 1 and
            // brightness 100.
            assertArrayEquals(new byte[]{-1, -1, -1, 0, 0, 1, 100}, lampState(lamp));
        }
        assertEquals(main.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saysSoWhenNotConnected() {
        // An empty lamp list leaves nothing in range, so start() ends with no lamp connected.
        System.setProperty("meshlamp.lamps", "");
        MainActivity main = start();
        clear(main);
        idle(100);
        assertEquals(main.getString(R.string.un_connect), ShadowToast.getTextOfLatestToast());
    }
}
