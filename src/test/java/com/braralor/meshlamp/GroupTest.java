/*
 * Tests creating, managing and deleting groups from the home list. addAndManage adds a group with
 * "+" and opens the manager for it, and homeRow finds a cell of the home list by section. rename
 * fills the open name dialog and returns the toast, and groupsOf asks a lamp over the simulated
 * radio for its groups. The tests check the stored name and icon, adding and removing lamps both
 * in the lamps' replies and in the store, deletion, lookup by mesh address, and names the rename
 * refuses.
 */
package com.braralor.meshlamp;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.Group;
import com.braralor.meshlamp.model.Groups;
import com.braralor.meshlamp.ui.activity.GroupEditDevActivity;
import com.braralor.meshlamp.ui.activity.GroupManagerActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.telink.bluetooth.light.NotificationInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupTest extends AppTestBase {

    /**
     * This is the address the first group added in these tests gets.
     */
    private static final int GROUP = 0x8011;

    /** "+" on the home list, then Manage on the new group's row. */
    static ActivityController<GroupManagerActivity> addAndManage(MainActivity main) {
        main.findViewById(R.id.main_item_add_group).performClick();
        idle(100);
        // Cell 1 is the new group's row, as the manager it opens shows "Group 1".
        homeRow(main, 0, 1).findViewById(R.id.group_manage).performClick();
        return Robolectric.buildActivity(GroupManagerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** A cell of the home list: section 0 the groups, 1 the lamps. */
    static View homeRow(MainActivity main, int section, int cell) {
        RecyclerView list = main.findViewById(R.id.show_data);
        // Each section is a child of the outer list and holds its own inner RecyclerView of cells.
        return ((RecyclerView) list.getChildAt(section).findViewById(R.id.specific_data_recyclerView)).getChildAt(cell);
    }

    /** Types a name into the open name dialog and confirms; returns the toast. */
    static String rename(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edt_change_group_name_input)).setText(name);
        d.findViewById(R.id.btn_confirm).performClick();
        idle(100);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The groups a lamp reports for itself (0xDD). */
    static byte[] groupsOf(int lamp) throws Exception {
        // The first reply with opcode 0xD4 gives the group list; null means no such reply came.
        for (NotificationInfo n : radio().send(0xDD, lamp, new byte[]{0x10, 0x01})) if (n.opcode == 0xD4) return n.params;
        return null;
    }

    private static void tapTwice(RecyclerView grid) {
        for (int i = 0; i < 2; i++) {
            // The first row is tapped twice, with the looper run after each tap.
            grid.getChildAt(0).findViewById(R.id.llayout_item).performClick();
            idle(100);
        }
    }

    @Test
    public void addManageAndDeleteAGroup() throws Exception {
        MainActivity main = start();
        ActivityController<GroupManagerActivity> ctl = addAndManage(main);
        GroupManagerActivity manager = ctl.get();
        assertEquals("Group 1", ((TextView) manager.findViewById(R.id.tv_manager_group_name)).getText().toString());
        manager.findViewById(R.id.llayout_group_name).performClick();
        rename("Kitchen");
        manager.findViewById(R.id.llayout_icon_choose).performClick();
        idle(100);
        Dialog icons = ShadowDialog.getLatestDialog();
        ((RecyclerView) icons.findViewById(R.id.rl_choose_group_item)).getChildAt(2)
                .findViewById(R.id.iv_group_icon_item).performClick();
        icons.findViewById(R.id.btn_confirm).performClick();
        Group stored = CoreData.coreGroupDao().getAllGroups().get(GROUP);
        assertEquals("Kitchen", stored.name);
        assertEquals(2, stored.iconString);

        // both lamps in, then lamp 1 out again
        manager.findViewById(R.id.iv_manager_add_icon).performClick();
        // The manager is paused and stopped as when covered by the editor, then restarted below so
        // it shows the new members.
        ctl.pause().stop();
        GroupEditDevActivity edit = Robolectric.buildActivity(GroupEditDevActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        tapTwice(edit.findViewById(R.id.rl_edit_device_not_added));
        tapTwice(edit.findViewById(R.id.rl_edit_device_not_added));
        tapTwice(edit.findViewById(R.id.rl_edit_current_device));
        assertArrayEquals(new byte[]{0}, groupsOf(1));
        // Lamp 1 reports no groups, lamp 2 reports 0x11, and the stored member map holds only key
        // 2.
        assertArrayEquals(new byte[]{0x11, 0}, groupsOf(2));
        assertEquals("{2=2}", CoreData.coreGroupDao().getAllGroups().get(GROUP).mDeviceArray.toString());
        edit.findViewById(R.id.tv_done).performClick();
        ctl.restart().resume();
        idle(100);
        // The manager's member list starts with lamp 2's name.
        assertEquals(CoreData.mDeviceArray.get(2).name, texts(manager.findViewById(R.id.rl_manager_current_device)).get(0));

        homeRow(main, 0, 1).findViewById(R.id.group_delete).performClick();
        idle(100);
        // Deleting from the home list clears lamp 2's membership and removes the group from memory
        // and the store.
        assertArrayEquals(new byte[]{0}, groupsOf(2));
        assertNull(CoreData.mGroupArray.get(GROUP));
        assertNull(CoreData.coreGroupDao().getAllGroups().get(GROUP));
    }

    @Test
    public void groupsAreFoundByTheirMeshAddress() {
        Group group = new Group();
        group.meshAddress = GROUP;
        Groups.getInstance().add(group);
        // Lookup by meshAddress returns the same object that was added.
        assertTrue(Groups.getInstance().contains(GROUP));
        assertSame(group, Groups.getInstance().getByMeshAddress(GROUP));
    }

    @Test
    public void renameRefusesEmptyLongTakenAndAllDevicesNames() {
        MainActivity main = start();
        GroupManagerActivity manager = addAndManage(main).get();
        manager.findViewById(R.id.llayout_group_name).performClick();
        // A single space counts as empty.
        assertEquals(main.getString(R.string.name_can_not_null), rename(" "));
        // Seventeen letters are refused as too long.
        assertEquals(main.getString(R.string.name_too_long), rename("ABCDEFGHIJKLMNOPQ"));
        // A lamp's existing name is refused as taken.
        assertEquals(main.getString(R.string.name_exist), rename(CoreData.mDeviceArray.get(1).name));
        assertEquals(main.getString(R.string.all_device_name_reminder), rename("全部设备"));
        // After all four refusals, the stored name is still the default.
        assertEquals("Group 1", CoreData.coreGroupDao().getAllGroups().get(GROUP).name);
    }
}
