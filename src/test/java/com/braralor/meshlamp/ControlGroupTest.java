package com.braralor.meshlamp;

import android.os.Looper;
import android.view.View;

import com.braralor.meshlamp.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import static com.braralor.meshlamp.ControlPageTest.all;
import static com.braralor.meshlamp.ControlPageTest.open;
import static com.braralor.meshlamp.ControlScenesTest.assertPlayed;
import static com.braralor.meshlamp.ControlScenesTest.checkPlayed;
import static org.robolectric.Shadows.shadowOf;

/**
 * The control page of a group.
 */
public class ControlGroupTest extends AppTestBase {

    @Test
    public void groupPagePlaysASceneOnEveryMember() throws Exception {
        MainActivity main = start();
        View home = main.getWindow().getDecorView();
        home.findViewById(R.id.main_item_add_group).performClick();
        idle(500);
        // Both lamps join the new group 0x8011 over the radio (editing members is another page's job).
        for (int a = 1; a <= 2; a++) radio().send(0xD7, a, new byte[]{1, 0x11, (byte) 0x80});
        all(home, R.id.group_ctrl).get(1).performClick();
        View page = open(main).get().getWindow().getDecorView();
        page.findViewById(R.id.tv_scene).performClick();
        idle(500);
        page.findViewById(R.id.fl_po).performClick();
        for (int n = 0; n < 2; n++) {
            // A group gets the newer program (number 2 + 10, purple then orange), then the older one (2 + 32).
            assertPlayed(n == 0 ? 4500 : 0, n + 1, 34, new int[]{0x10, 18, 12, 0x80, 2, 6, 35, 127, 0, 127}, new int[]{1, 2, 0x80, 2, 0, 1, 25, 127, 0});
        }

        // Another scene tapped while the first is still going out: the first's older program keeps its colours.
        page.findViewById(R.id.fl_po).performClick();
        page.findViewById(R.id.fl_rg).performClick();
        runUntil(2, 12);
        runUntil(2, 34);
        checkPlayed(2, 34, new int[]{1, 2, 0x80, 2, 0, 1, 25, 127, 0, 127});
        assertPlayed(0, 2, 33, new int[]{1, 1, 0x80, 2, 0, 1, 25, 255, 0, 0});
    }

    /** Delivers the radio's commands (main-thread tasks) one at a time until the lamp runs this program. */
    private static void runUntil(int lamp, int program) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 20000; !Integer.valueOf(program).equals(lamp(lamp, "program"))
                && System.currentTimeMillis() < end; ) {
            if (main.isIdle()) Thread.sleep(10); else main.runOneTask();
        }
    }
}
