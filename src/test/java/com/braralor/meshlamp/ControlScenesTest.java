/*
 * Drives the control page's scene tab and the scene editor under Robolectric, then checks what the
 * simulated lamp received for each tap. The first test plays a scene card and changes its speed.
 * It then long-presses the card to edit its nodes, sees the editor refuse a one-node scene, and
 * replays the edited scene. The second test checks that a node still opens its colour dialog after
 * an earlier touch was cancelled. assertPlayed polls checkPlayed until the lamp's stored program
 * and frames match.
 */
package com.braralor.meshlamp;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.CustomSceneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.braralor.meshlamp.ControlPageTest.openLamp;
import static com.braralor.meshlamp.ControlPageTest.slide;
import static com.braralor.meshlamp.ControlPageTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scenes of the control page and their editor.
 */
public class ControlScenesTest extends AppTestBase {

    @Test
    public void aSceneCardPlaysItsProgramAndALongPressEditsItsNodes() throws Exception {
        ActivityController<ContentActivity> c = openLamp(start());
        View page = c.get().getWindow().getDecorView();
        page.findViewById(R.id.tv_scene).performClick();
        idle(500);
        // Firmware 1.05 takes the older program: number 1 + 32; red then blue, gradient, speed 25 (bar at 0.9).
        page.findViewById(R.id.fl_rg).performClick();
        // Each expected array starts with the frame number that checkPlayed looks up. Only as many
        // stored bytes as the array holds are compared.
        assertPlayed(2500, 1, 33, new int[]{1, 1, 0x80, 2, 0, 1, 25, 255, 0, 0});
        page.findViewById(R.id.iv_jump).performClick();
        // Against the previous expectation only bytes 5 and 6 of frame 1 differ (1 to 0 and 25 to
        // 132), so half the bar changes just those.
        slide(page.findViewById(R.id.csGrayLevel), 0.5f);
        assertPlayed(2500, 1, 33, new int[]{1, 1, 0x80, 2, 0, 0, 132, 255, 0, 0});

        page.findViewById(R.id.fl_rg).performLongClick();
        // The long press only records an intent, so the editor is built from that recorded intent.
        CustomSceneActivity edit = Robolectric.buildActivity(CustomSceneActivity.class,
                shadowOf(c.get()).getNextStartedActivity()).setup().get();
        // Clearing node 2 leaves one node, which the confirm button below refuses with a toast
        // while the editor stays open.
        edit(edit.findViewById(R.id.cr_color_2), R.id.tv_clear);
        edit.findViewById(R.id.btn_confirm).performClick();
        idle(100);
        assertEquals("must have more than 1 node", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        edit(edit.findViewById(R.id.cr_color_2), R.id.tv_6000k);
        // Node 3 gets a colour by touching the picker at its left edge and half height, then
        // confirming the dialog.
        touch(edit.findViewById(R.id.cr_color_3), 0.5f, 0.5f);
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.custom_view_color_picker_view), 0f, 0.5f);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        edit.findViewById(R.id.btn_confirm).performClick();
        assertTrue(edit.isFinishing());

        // Pausing and resuming makes the control page show the saved scene again, so view_1_3
        // carries node 3's new colour, opaque 0xFF00FFFF.
        c.pause().resume();
        assertEquals(0xFF00FFFF, ((ColorDrawable) page.findViewById(R.id.view_1_3).getBackground()).getColor());
        // Byte 3 of frame 1 rises from 2 to 3 with the added node, and frame 3 is checked as well.
        page.findViewById(R.id.fl_rg).performClick();
        // Red, white (cool channel), cyan.
        assertPlayed(2500, 1, 33, new int[]{1, 1, 0x80, 3, 0, 0, 132, 255, 0, 0},
                new int[]{3, 255, 0, 0, 132, 0, 255, 255, 0, 0});
    }

    @Test
    public void aNodePressedSoonAfterACancelledTouchStillOpensItsColours() throws Exception {
        ActivityController<ContentActivity> c = openLamp(start());
        c.get().findViewById(R.id.tv_scene).performClick();
        idle(500);
        c.get().findViewById(R.id.fl_rg).performLongClick();
        View node = Robolectric.buildActivity(CustomSceneActivity.class, shadowOf(c.get()).getNextStartedActivity())
                .setup().get().findViewById(R.id.cr_color_2);
        // A down followed by a cancel, as when a parent intercepts, must not leave the node unable
        // to react to the next press.
        node.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        node.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0)); // a parent took it
        idle(600);
        // A fresh press held 600 ms and released must still open the node's dialog, which has a
        // clear button.
        node.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(600);
        node.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_clear));
    }

    /** Taps a node of the scene editor and a button of the dialog it opens. */
    private static void edit(View node, int button) {
        // The helper's fractions place the touch at the middle of the node.
        touch(node, 0.5f, 0.5f);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * Waits for the upload (frames 300 ms apart from a background thread), then checks the program the lamp runs
     * and the frames it stored, each given with its number first.
     */
    static void assertPlayed(long waitMs, int lamp, int program, int[]... frames) throws Exception {
        // Sleeping on the test thread gives the background upload time to send its frames before
        // polling starts.
        Thread.sleep(waitMs);
        // await retries until a whole check passes, so a half-finished upload is only a retry.
        await(() -> {
            try {
                checkPlayed(lamp, program, frames);
                return true;
            } catch (AssertionError | NullPointerException notYet) {
                // An AssertionError is a byte not yet matching, and a NullPointerException is a
                // frame not stored yet (get returns null, so stored[i] throws); both mean "not
                // yet".
                return false;
            }
        });
        // Running the check once more outside the catch makes a lasting mismatch fail with the
        // assertion's own message.
        checkPlayed(lamp, program, frames);
    }

    static void checkPlayed(int lamp, int program, int[]... frames) throws Exception {
        assertEquals(program, lamp(lamp, "program"));
        for (int[] frame : frames) {
            byte[] stored = ((Map<Integer, byte[]>) lamp(lamp, "frames")).get(frame[0]);
            // "& 0xFF" turns each signed byte into 0..255, so expected values such as 0x80 and 255
            // compare equal.
            for (int i = 0; i < frame.length; i++) assertEquals("byte " + i, frame[i], stored[i] & 0xFF);
        }
    }
}
