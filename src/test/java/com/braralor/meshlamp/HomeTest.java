/*
 * Tests the main activity's home list with two bulbs and a mains switch. The tests cover icons and
 * group rows, switching by tap and by group buttons, reconnecting after a pull, and the switch
 * page opened by a long press. touch presses and releases with a chosen hold time. pull drags the
 * refresh layout and then calls its listener itself. shown searches the visible views depth-first
 * for an exact text, and near climbs from that match until an ancestor contains the wanted id.
 */
package com.braralor.meshlamp;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.tuya.smart.common.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /** Two bulbs and a mains switch (0xC301) of the factory mesh. */
    @Override
    protected String lamps() {
        return LAMPS + ",A4:C1:38:00:00:03=C301";
    }

    @Test
    public void homeListsLampsAndGroupsAndAPullReconnects() throws Exception {
        MainActivity main = start();
        assertEquals("Fulife", CoreData.core().getMesh().name);
        // The first lamp's device type is read from the factory mesh as stored.
        assertEquals(0xA0A1, CoreData.mDeviceArray.get(1).deviceType);
        assertTrue(AppPrefs.isUseGuide()); // the first run keeps its guide through the permission dialog
        View root = main.getWindow().getDecorView();
        View spinner = main.findViewById(R.id.pb_login);
        // The login spinner is hidden once start returns.
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        assertEquals(R.drawable.icon_ul100_on, icon(root, "UL100-bt-1"));
        assertEquals(R.drawable.icon_device_switch_on, icon(root, main.getString(R.string.strong_switch) + "-3"));
        root.findViewById(R.id.main_item_add_group).performClick();
        idle(100);
        assertTrue(texts(root).containsAll(Arrays.asList("All devices", "Group 1", "UL100-bt-2")));

        // After a disconnect the lamps drop out of the list.
        TelinkLightService.Instance().disconnect();
        idle(100);
        assertFalse(texts(root).contains("UL100-bt-1"));
        pull((SwipeRefreshLayout) main.findViewById(R.id.srl_refresh));
        idle(100);
        // The pull shows the spinner, and 3 s later a toast reports the reconnection, the spinner
        // hides and both bulbs are listed again.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        idle(3000);
        assertEquals(main.getString(R.string.reset_connected), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        assertTrue(texts(root).containsAll(Arrays.asList("UL100-bt-1", "UL100-bt-2")));
    }

    @Test
    public void aTapSwitchesALampAndGroupRowsSwitchTheirMembers() throws Exception {
        MainActivity main = start();
        View root = main.getWindow().getDecorView();
        // A 50 ms hold is a tap, and byte 5 of lamp 1's state goes from 1 to 0 and then back with
        // each tap.
        touch(near(root, "UL100-bt-1", R.id.iv_device_icon), 50);
        assertEquals(0, lampState(1)[5]);
        assertEquals(R.drawable.icon_ul100_off, icon(root, "UL100-bt-1"));
        touch(near(root, "UL100-bt-1", R.id.iv_device_icon), 50);
        assertEquals(1, lampState(1)[5]);
        assertEquals(R.drawable.icon_ul100_on, icon(root, "UL100-bt-1"));

        root.findViewById(R.id.main_item_add_group).performClick();
        idle(100);
        radio().send(0xD7, 2, new byte[]{1, 0x11, (byte) 0x80}); // lamp 2 is in Group 1 (0x8011)
        // Only lamp 2 is in Group 1, so it turns off while lamp 1 stays on.
        near(root, "Group 1", R.id.group_switch_off).performClick();
        idle(100);
        assertEquals(1, lampState(1)[5]);
        assertEquals(0, lampState(2)[5]);
        near(root, "All devices", R.id.group_switch_off).performClick();
        idle(100);
        // All devices off leaves lamps 1 and 3 at 0, and lamp 2 was already off.
        assertEquals(0, lampState(1)[5] + lampState(3)[5]);
        near(root, "All devices", R.id.group_switch_on).performClick();
        idle(100);
        // All devices on brings the sum of the three states to 3.
        assertEquals(3, lampState(1)[5] + lampState(2)[5] + lampState(3)[5]);
    }

    @Test
    public void aLongPressOnASwitchOpensItsPageWhichSwitchesIt() throws Exception {
        MainActivity main = start();
        // A 700 ms hold is longer than the platform's default 500 ms long-press timeout.
        touch(near(main.getWindow().getDecorView(), main.getString(R.string.strong_switch) + "-3", R.id.iv_device_icon), 700);
        ThirdContentActivity page = Robolectric.buildActivity(ThirdContentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(texts(page.getWindow().getDecorView()).contains(main.getString(R.string.strong_switch)));
        SwitchCompat onOff = page.findViewById(R.id.swc_on_off);
        // The page shows the switch checked because lamp 3 is on.
        assertTrue(onOff.isChecked());
        onOff.performClick();
        idle(100);
        assertEquals(0, lampState(3)[5]);
        onOff.performClick();
        idle(100);
        assertEquals(1, lampState(3)[5]);
    }

    /** A finger on the view for holdMs. */
    static void touch(View v, long holdMs) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(holdMs);
        // The up time is read after the hold, so the event spans holdMs.
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // The 400 ms idle after release lets the tap's work finish before the caller checks.
        idle(400);
    }

    /** A pull down the list: its spinner shows, and the end of the spinner's settling calls the listener. */
    private static void pull(SwipeRefreshLayout v) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 10, moves through 40 and 200 to 400, and lifts at 400, with
        // events 20 ms apart.
        int[] ys = {10, 40, 200, 400, 400};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 50, ys[i], 0));
        }
        assertTrue(v.isRefreshing());
        // Robolectric draws no frames, so that animation never ends by itself.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is a private field of the support library, so it is read by reflection.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(v)).onRefresh();
    }

    private static int icon(View root, String name) {
        return shadowOf(((ImageView) near(root, name, R.id.iv_device_icon)).getDrawable()).getCreatedFromResId();
    }

    /** The view with this id nearest to where the text is shown. */
    static View near(View root, String text, int id) {
        View v = shown(root, text);
        // The error lists every shown text, to help tell a missing row from a misspelt name.
        if (v == null) throw new AssertionError(text + " not shown in " + texts(root));
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    static View shown(View v, String text) {
        // Invisible or gone subtrees are skipped, so hidden copies of a text never match.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        // Children are searched in order, so the first visible match depth-first is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
