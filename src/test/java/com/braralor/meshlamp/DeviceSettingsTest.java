/*
 * Tests a lamp's settings page, reached by a long press on the home list and then the control
 * page's edit button. The tests cover group marks and key buttons, the firmware shown, renaming,
 * the icon, and deletion, which removes the lamp from its groups, from memory and from the store.
 * They also cover a control page closing after its lamp is deleted, an icon dialog confirmed with
 * nothing chosen, and a version that is not a number. lamps() adds a third lamp whose type has no
 * picture. Both openSettings overloads chain home list, control page and settings page, then wait
 * for the page to fill.
 */
package com.braralor.meshlamp;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.braralor.meshlamp.GroupTest.groupsOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceSettingsTest extends AppTestBase {

    /** A third lamp, of a type the app has no picture for. */
    @Override
    protected String lamps() {
        // Each entry is an address, "=", and a type code, added to the base set.
        return LAMPS + ",A4:C1:38:00:00:03=B000";
    }

    /** Long press on a lamp of the home list, then the edit button of its control page. */
    static InfoChangeActivity openSettings(MainActivity main, int cell) {
        // cell counts cells in the lamp section of the home list.
        GroupTest.homeRow(main, 1, cell).findViewById(R.id.llayout_click_area).performLongClick();
        return openSettings(Robolectric.buildActivity(ContentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get());
    }

    /** The edit button of a control page. */
    static InfoChangeActivity openSettings(ContentActivity content) {
        content.findViewById(R.id.iv_device_info_change).performClick();
        InfoChangeActivity page = Robolectric.buildActivity(InfoChangeActivity.class,
                shadowOf(content).getNextStartedActivity()).setup().get();
        // The wait lets the page receive the lamp's replies before any field is read.
        idle(1500);
        return page;
    }

    @Test
    public void theControlPageOfADeletedLampStaysUpUntilItCloses() throws Exception {
        MainActivity main = start();
        GroupTest.homeRow(main, 1, 1).findViewById(R.id.llayout_click_area).performLongClick();
        ActivityController<ContentActivity> content = ControlPageTest.open(main);
        InfoChangeActivity page = openSettings(content.get());
        page.findViewById(R.id.delete_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_delete_device).performClick();
        content.pause().resume(); // back to the control page within the 2 s
        // 2100 ms outlasts the page's 2 s delay, so its deferred close has run.
        idle(2100);
        assertTrue(content.get().isFinishing());
    }

    private static ImageView mark(GridView groups, int position) {
        // A new row view is taken from the adapter, since the grid is not laid out and has no
        // shown children.
        return groups.getAdapter().getView(position, null, groups).findViewById(R.id.iv_group_select);
    }

    @Test
    public void renameIconGroupsKeysFirmwareAndDelete() throws Exception {
        // The loop below adds 112 groups because 0x8080 − 0x8011 = 111, so position 111 of the
        // settings grid is 0x8080 and position 0 is 0x8011.
        MainActivity main = start();
        // groups 0x8011 .. 0x8080; the lamp is already in 0x8080 (a reply byte above 0x7F)
        for (int i = 0; i < 112; i++) main.findViewById(R.id.main_item_add_group).performClick();
        main.findViewById(R.id.iv_more_room).performClick(); // folds the groups: the lamps show again
        idle(100);
        // This is the same message that puts lamp 2 in a group elsewhere, here with the low byte
        // 0x80.
        radio().send(0xD7, 2, new byte[]{1, (byte) 0x80, (byte) 0x80});
        InfoChangeActivity page = openSettings(main, 1);
        GridView groups = page.findViewById(R.id.list_groups);
        assertEquals(R.drawable.device_set_group_selected, shadowOf(mark(groups, 111).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.device_setting_group_normal, shadowOf(mark(groups, 0).getDrawable()).getCreatedFromResId());
        // The 0x8011 mark is clicked, then keys one to four and key one again.
        mark(groups, 0).performClick();
        for (int key : new int[]{R.id.iv_key_one_select, R.id.iv_key_two_select, R.id.iv_key_three_select,
                R.id.iv_key_four_select, R.id.iv_key_one_select}) page.findViewById(key).performClick();
        idle(100);
        // 0x11 and 0x80 in lamp 2's reply are the low bytes of 0x8011 and 0x8080.
        assertArrayEquals(new byte[]{2, 3, 4, 0x11, (byte) 0x80, 0}, groupsOf(2));
        assertEquals("1.05", ((TextView) page.findViewById(R.id.current_firmware)).getText().toString());

        page.findViewById(R.id.rl_change_device_name).performClick();
        // GroupTest.rename fills this page's name dialog the same way it fills a group's.
        assertEquals(main.getString(R.string.success), GroupTest.rename("Desk"));
        assertEquals("Desk", ((TextView) page.findViewById(R.id.tv_device_name)).getText().toString());
        page.findViewById(R.id.llayout_icon_choose).performClick();
        idle(100);
        Dialog icons = ShadowDialog.getLatestDialog();
        ((RecyclerView) icons.findViewById(R.id.rl_choose_group_item)).getChildAt(0).performClick();
        icons.findViewById(R.id.btn_confirm).performClick();
        // Choosing the first icon also rewrites the stored mNetPid of device 2.
        assertEquals("Desk", CoreData.coreDao().getAllDevices().get(2).name);
        assertEquals("41992", CoreData.coreDao().getAllDevices().get(2).mNetPid);

        page.findViewById(R.id.delete_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_delete_device).performClick();
        idle(2100);
        // After deletion, lamp 2 reports no groups and is gone from memory and the store.
        assertArrayEquals(new byte[]{0}, groupsOf(2));
        assertNull(CoreData.mDeviceArray.get(2));
        assertNull(CoreData.coreDao().getAllDevices().get(2));
        assertTrue(page.isFinishing());
    }

    @Test
    public void iconConfirmedWithNoneChosenAndAVersionThatIsNoNumber() throws Exception {
        MainActivity main = start();
        // The pid is saved first so it can show that confirming with no icon chosen leaves it
        // unchanged.
        String pid = CoreData.coreDao().getAllDevices().get(3).mNetPid;
        InfoChangeActivity page = openSettings(main, 2);
        page.findViewById(R.id.llayout_icon_choose).performClick();
        idle(100);
        Dialog icons = ShadowDialog.getLatestDialog();
        icons.findViewById(R.id.btn_confirm).performClick();
        // The dialog closes even with nothing chosen.
        assertFalse(icons.isShowing());
        assertEquals(pid, CoreData.coreDao().getAllDevices().get(3).mNetPid);

        radio().ota(0, "1.0a".getBytes(), true); // lamp 1, the lamp logged into, now reports "1.0a"
        page = openSettings(main, 0);
        // A version that is not a number shows the no_get text.
        assertEquals(main.getString(R.string.no_get), ((TextView) page.findViewById(R.id.current_firmware)).getText().toString());
    }
}
