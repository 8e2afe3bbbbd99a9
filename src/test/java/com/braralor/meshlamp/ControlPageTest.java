/*
 * Drives a lamp's control page through touches on its views and reads the result back from the
 * simulated lamp with assertLamp(), which compares the reply {R, G, B, W, C, on, brightness} from
 * a given index on. openLamp() and open() build the page from the intent the previous screen
 * started. touch() and slide() turn fractions of a view's size into pixel touch events and then
 * idle the main looper, so work that a touch posts there runs. The tests also cover swatch
 * editing, the firmware toast, the brightness shown on opening, and panels that stop listening
 * once closed.
 */
package com.braralor.meshlamp;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.CustomColorActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.fragment.devicedetails.IfColorFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.IfWarmFragment;
import com.braralor.meshlamp.views.ColorImageView;
import com.telink.TelinkApplication;
import com.tuya.smart.common.MeshCommandSender;
import com.tuya.smart.common.NotificationEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The control page of a lamp: white, colour, and what it asks and shows on opening.
 */
public class ControlPageTest extends AppTestBase {

    @Test
    public void whiteSetsTheWarmCoolMixAndTheBrightness() throws Exception {
        View page = openLamp(start()).get().getWindow().getDecorView();
        // The top of the ring is half way from warm to cool.
        touch(page.findViewById(R.id.custom_view_color_picker_view), 0.5f, 0f);
        // From index 3, W and C are 127 and 128, an even split of 255.
        assertLamp(1, 3, 127, 128);
        page.findViewById(R.id.tv_3000k).performClick();
        idle(100);
        // The 3000K button gives W 178 and C 77, which still add up to 255.
        assertLamp(1, 3, 178, 77);
        page.findViewById(R.id.tv_2700k).performClick();
        slide(page.findViewById(R.id.csGrayLevel), 0.405f);
        // 2700K is all warm, W 255 and C 0, and the slide at 0.405 leaves the lamp on at
        // brightness 40.
        assertLamp(1, 3, 255, 0, 1, 40);
    }

    @Test
    public void colourSetsTheLampAndALongPressedSwatchKeepsItsOwnColour() throws Exception {
        ActivityController<ContentActivity> c = openLamp(start());
        View page = c.get().getWindow().getDecorView();
        page.findViewById(R.id.tv_color).performClick();
        idle(100);
        // The wheel's right edge is red, its left edge (below) cyan.
        touch(page.findViewById(R.id.custom_view_color_picker_view), 1f, 0.5f);
        // The wheel's right edge at mid height sends pure red: R 255, G 0, B 0.
        assertLamp(1, 0, 255, 0, 0);
        page.findViewById(R.id.img_green).performClick();
        slide(page.findViewById(R.id.csGrayLevel), 0.405f);
        // The green swatch gives G 255 with W and C at 0, and the lamp stays on at the brightness
        // 40 the slider set.
        assertLamp(1, 0, 0, 255, 0, 0, 0, 1, 40);

        ColorImageView blue = page.findViewById(R.id.img_blue);
        // Saving the editor untouched turns the blue swatch red (0xFFFF0000), as the check after
        // the resume shows.
        editSwatch(c, blue).findViewById(R.id.tv_save).performClick();
        c.pause().resume();
        assertEquals(0xFFFF0000, blue.getBackgroundColor());
        Activity custom = editSwatch(c, blue);
        // The left edge of the editor's picker at mid height is cyan, G and B at 255, and slide
        // 0.705 gives brightness 70.
        touch(custom.findViewById(R.id.color_pick), 0f, 0.5f);
        slide(custom.findViewById(R.id.csGrayLevel), 0.705f);
        assertLamp(1, 0, 0, 255, 255, 0, 0, 1, 70);
        custom.findViewById(R.id.tv_save).performClick();
        assertTrue(custom.isFinishing());
        c.pause().resume();
        assertEquals(0xFF00FFFF, blue.getBackgroundColor());
        page.findViewById(R.id.img_green).performClick();
        blue.performClick();
        // Tapping green and then blue again must send the saved cyan at brightness 70, not the
        // swatch's original blue.
        assertLamp(1, 0, 0, 255, 255, 0, 0, 1, 70);

        editSwatch(c, blue).findViewById(R.id.tv_restore).performClick();
        c.pause().resume();
        // Restore puts the swatch back to its own blue, 0xFF0000FF.
        assertEquals(0xFF0000FF, blue.getBackgroundColor());
    }

    @Test
    public void openingAsksFirmwareAndColourAndShowsTheLampsBrightness() throws Exception {
        MainActivity main = start();
        // Brightness 40 is set before the page opens, so the slider must show it on opening.
        MeshCommandSender.sendLum(1, 40);
        idle(100);
        List<Integer> asked = new ArrayList<>();
        CoreData.context.addEventListener(NotificationEvent.EVENT_GET_COLOR,
                e -> asked.add(((NotificationEvent) e).getArgs().src));
        View page = openLamp(main).get().getWindow().getDecorView();
        // The firmware version the lamp reports shows as a toast.
        assertEquals("1.05", ShadowToast.getTextOfLatestToast());
        assertTrue(asked.contains(1));
        // Brightness 40 of 100 puts the slider at 0.4.
        assertEquals(0.4f, position(page.findViewById(R.id.csGrayLevel)), 0.001f);
        page.findViewById(R.id.tv_color).performClick();
        idle(500);
        assertEquals(0.4f, position(page.findViewById(R.id.csGrayLevel)), 0.001f);
        // After switching to colour, the lamp's brightness at index 6 is still 40.
        assertLamp(1, 6, 40);
    }

    @Test
    public void aFirmwareTextThatIsNoNumberShowsNoVersion() throws Exception {
        MainActivity main = start();
        radio().ota(0, "b1.1".getBytes(), true); // lamp 1, the lamp logged into, now reports "b1.1"
        ShadowToast.reset();
        openLamp(main);
        // No toast at all may show for a version that does not read as a number.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** The white and colour panels, once their views are gone, no longer hang on the app's lamp events. */
    @Test
    public void closedPanelsStopListeningToTheLamps() throws Exception {
        ActivityController<ContentActivity> c = openLamp(start());
        c.get().findViewById(R.id.tv_color).performClick();
        idle(100);
        c.pause().stop().destroy();
        Field f = TelinkApplication.class.getDeclaredField("mListeners");
        f.setAccessible(true);
        // Every event's listener list is walked, and none may still be a white or colour panel
        // once the page is destroyed.
        for (List<?> listeners : ((Map<String, List<?>>) f.get(CoreData.context)).values()) {
            for (Object l : listeners) assertFalse(String.valueOf(l), l instanceof IfWarmFragment || l instanceof IfColorFragment);
        }
    }

    /** Long-presses a colour swatch and opens the editor it starts. */
    private static Activity editSwatch(ActivityController<ContentActivity> page, View swatch) {
        swatch.performLongClick();
        return Robolectric.buildActivity(CustomColorActivity.class, shadowOf(page.get()).getNextStartedActivity())
                .setup().get();
    }

    /** Long-presses lamp 1 on the home list and opens the page that starts. */
    static ActivityController<ContentActivity> openLamp(MainActivity main) {
        // all() lists views in layout order, so index 0 is the first lamp row on the home screen.
        all(main.getWindow().getDecorView(), R.id.llayout_click_area).get(0).performLongClick();
        return open(main);
    }

    static ActivityController<ContentActivity> open(Activity from) {
        ActivityController<ContentActivity> c = Robolectric.buildActivity(ContentActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        // A second of looper time lets the page's opening requests be answered before a test reads
        // it.
        idle(1000);
        return c;
    }

    static List<View> all(View v, int id) {
        List<View> out = new ArrayList<>();
        // The view itself is checked before its children, depth first, which keeps the result in
        // layout order.
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), id));
        }
        return out;
    }

    /** A finger put down and lifted at a point given as fractions of the view's size. */
    static void touch(View v, float fx, float fy) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events have time 0 and coordinates in pixels, so fx 1 and fy 0.5 on a 200 by
            // 200 view touch at (200, 100).
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, fx * v.getWidth(), fy * v.getHeight(), 0));
        }
        idle(100);
    }

    /** Drags a CustomSeekBar to a position 0..1 (its track is inset by half its height). */
    static void slide(View bar, float position) {
        float r = bar.getHeight() / 2f;
        // For a 400 by 40 bar, r is 20 and position 0.5 gives x = 20 + 0.5 * 360 = 200, which is
        // the fraction 0.5.
        touch(bar, (r + position * (bar.getWidth() - 2 * r)) / bar.getWidth(), 0.5f);
    }

    static float position(View bar) throws Exception {
        // Reads the bar's private mPosition, the 0 to 1 value it shows.
        Field f = bar.getClass().getDeclaredField("mPosition");
        f.setAccessible(true);
        return f.getFloat(bar);
    }

    /** The lamp's {R, G, B, W, C, on, brightness} from index from on are these. */
    static void assertLamp(int address, int from, int... expected) throws Exception {
        byte[] state = lampState(address);
        // Each byte is masked with 0xFF, so a reply byte of -1 compares as 255, and a failure
        // names the channel index.
        for (int i = 0; i < expected.length; i++) assertEquals("channel " + (from + i), expected[i], state[from + i] & 0xFF);
    }
}
