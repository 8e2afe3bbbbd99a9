/*
 * Drives the timer screens through Robolectric against the simulated mesh, and checks both what
 * reaches the lamps and what the app stores. Each test opens a timer list (InfoChangeActivity) and
 * reaches the editor (SettingActivity) from the intent the list started. It fills in the editor,
 * saves, and then reads a simulated lamp's alarm map through alarm(). Group timers reach both
 * lamps because join() puts each lamp in group 0x8011 with a raw 0xD7 command, while device timers
 * reach lamp 1 alone. The list must be paused before the editor opens and resumed before its rows
 * are read again.
 */
package com.braralor.meshlamp;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.ui.activity.LauncherActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.telink.bluetooth.light.ConnectionStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimerTest extends AppTestBase {

    /**
     * Takes one group timer through create, reload after a restart, edit, switch off and on,
     * repeat change and delete, checking the lamps and the stored mesh at each step.
     */
    @Test
    public void groupTimersAreSentStoredAndListedAgainAfterARestart() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.main_item_add_group).performClick();
        idle(500);
        // reachable() counts a lamp for address 0x8011 only once its group set holds that address,
        // which join() arranges directly on the radio.
        join();
        ActivityController<InfoChangeActivity> list = timers(main);
        list.get().findViewById(R.id.add_new_device_alarm).performClick();
        Activity edit = open(list);
        ((TimePicker) edit.findViewById(R.id.custom_alarm_dialog_time_picker)).setHour(7);
        ((TimePicker) edit.findViewById(R.id.custom_alarm_dialog_time_picker)).setMinute(30);
        edit.findViewById(R.id.choose_everyday).performClick();
        edit.findViewById(R.id.chose_alarm_task).performClick();
        pick(1);
        // Kept so the check below can show that saving also sent lamp 2 a new clock: each 0xE4
        // command stores a fresh copy of its parameters.
        Object clock = lamp(2, "clock");
        save(edit);
        assertEquals(edit.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertNotSame(clock, lamp(2, "clock"));
        for (int lamp = 1; lamp <= 2; lamp++) {
            // Byte 0 (2) stores the alarm and byte 1 (5) is its key in the lamp's map. Event row 1
            // gives 0x91. 127 has all seven day bits set, which the row later shows as Sun to Sat.
            // 7 and 30 are the time set above.
            assertArrayEquals(new byte[]{2, 5, (byte) 0x91, 0, 127, 7, 30, 0, 0}, alarm(lamp, 5));
        }

        // After restart() the list is built anew, so the row text shows what was stored.
        main = restart();
        join();
        list = timers(main);
        assertTrue(texts(row(list)).contains("Sun Mon Tue Wed Thu Fri Sat ,  On"));
        row(list).findViewById(R.id.edit_alarm).performClick();
        edit = open(list);
        edit.findViewById(R.id.choose_work_day).performClick();
        edit.findViewById(R.id.choose_custom).performClick();
        // After this dialog the day byte becomes 30, with bits 1 to 4 set, which the row below
        // lists as Mon Tue Wed Thu.
        pick(5);
        edit.findViewById(R.id.chose_alarm_task).performClick();
        // Event row 0 gives 0x90 in byte 2, where row 1 gave 0x91.
        pick(0);
        save(edit);
        byte[] custom = {2, 5, (byte) 0x90, 0, 30, 7, 30, 0, 0};
        assertArrayEquals(custom, alarm(1, 5));
        // Resumed so the list, paused by open(), shows the edit before its row is read.
        list.resume();
        assertTrue(texts(row(list)).contains("Mon Tue Wed Thu ,  Off"));
        row(list).findViewById(R.id.alarm_status).performClick();
        idle(100);
        // Switching off sends a removal: an 0xE5 command whose first byte is not 2 drops that key.
        assertNull(alarm(1, 5));
        row(list).findViewById(R.id.alarm_status).performClick();
        idle(100);
        // Switching on resends the same bytes. They are checked on lamp 2 to show the group
        // address reached both lamps.
        assertArrayEquals(custom, alarm(2, 5));
        row(list).findViewById(R.id.edit_alarm).performClick();
        edit = open(list);
        edit.findViewById(R.id.choose_never_repeat).performClick();
        save(edit);
        // Never repeat turns byte 2 from 0x90 into 0x80.
        assertEquals((byte) 0x80, alarm(1, 5)[2]);
        list.resume();
        assertTrue(texts(row(list)).contains("Never, Off"));
        row(list).findViewById(R.id.delete_alarm).performClick();
        idle(100);
        assertNull(alarm(1, 5));
        assertEquals(0, ((ListView) list.get().findViewById(R.id.alarm_data_list_view)).getAdapter().getCount());
        // The timers are kept as text on the mesh record, under the factory mesh name the lamps
        // start in.
        assertEquals("[]", CoreData.meshDao().getAllMeshes().get("Fulife").mAlarmStr);
    }

    /**
     * Checks that save refuses in order: no event, then no days, then the lamp offline, each with
     * its own toast. Only then is timer 1 sent to lamp 1 and written to the device table.
     */
    @Test
    public void deviceTimerIsSentAndStoredOnlyWithDaysAnEventAndTheLampOnline() throws Exception {
        ActivityController<InfoChangeActivity> list = deviceTimers();
        list.get().findViewById(R.id.add_new_device_alarm).performClick();
        Activity edit = open(list);
        save(edit);
        assertEquals(edit.getString(R.string.choose_event_reminder), ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.chose_alarm_task).performClick();
        pick(2);
        save(edit);
        assertEquals(edit.getString(R.string.choose_week_reminder), ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.choose_everyday).performClick();
        // Marking entry 1 of the device list offline makes the save refuse and send nothing, as
        // the null alarm below confirms.
        CoreData.mDeviceArray.get(1).mConnectionStatus = ConnectionStatus.OFFLINE;
        save(edit);
        assertEquals(edit.getString(R.string.alarm_online_reminder), ShadowToast.getTextOfLatestToast());
        assertNull(alarm(1, 1));
        CoreData.mDeviceArray.get(1).mConnectionStatus = ConnectionStatus.ON;
        save(edit);
        assertEquals(edit.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // Event row 2 gives 0x92. Lamp 2 gets nothing because the timer is addressed to lamp 1
        // alone.
        assertEquals((byte) 0x92, alarm(1, 1)[2]);
        assertNull(alarm(2, 1));
        list.resume();
        assertEquals(1, ((ListView) list.get().findViewById(R.id.alarm_data_list_view)).getAdapter().getCount());
        // the lamp's row holds its alarms
        android.database.Cursor c = CoreData.getDeviceHelper(null).getReadableDatabase().rawQuery(
                "select alarmtext from " + CoreData.core().getMesh().deviceTable + " where id=?", new String[]{"1"});
        assertTrue(c.moveToFirst());
        // The stored text is passed as the failure message, and it must name timer id 1.
        assertTrue(c.getString(0), c.getString(0).contains("\"id\":1"));
        c.close();
    }

    /**
     * Adds timers 1 and 2 to lamp 1, switches timer 2 off and deletes timer 1. It then checks that
     * the row view reused for timer 2 shows it off and sends nothing.
     */
    @Test
    public void aRowReusedAfterADeleteLeavesTheNextTimerAlone() throws Exception {
        ActivityController<InfoChangeActivity> list = deviceTimers();
        for (int i = 0; i < 2; i++) {
            list.get().findViewById(R.id.add_new_device_alarm).performClick();
            Activity edit = open(list);
            edit.findViewById(R.id.chose_alarm_task).performClick();
            pick(2);
            edit.findViewById(R.id.choose_everyday).performClick();
            save(edit);
            // Resumed after each save so the next add click and the row lookups see the new timer.
            list.resume();
        }
        // timer 2 off, then timer 1 (on) deleted: its row is reused for timer 2
        ((ListView) row(list).getParent()).getChildAt(1).findViewById(R.id.alarm_status).performClick();
        idle(100);
        row(list).findViewById(R.id.delete_alarm).performClick();
        idle(100);
        // The reused row must take timer 2's unchecked state. If binding it fired the switch
        // listener, timer 2 would be sent again and alarm(1, 2) would not be null.
        assertFalse(((SwitchCompat) row(list).findViewById(R.id.alarm_status)).isChecked());
        assertNull(alarm(1, 1));
        assertNull(alarm(1, 2));
    }

    /** Lamp 1's timers, opened from the Timers row of its settings page. */
    private ActivityController<InfoChangeActivity> deviceTimers() {
        // Index 0 opens lamp 1's settings, and its Timers row starts the list built here from that
        // intent.
        InfoChangeActivity settings = DeviceSettingsTest.openSettings(start(), 0);
        settings.findViewById(R.id.rl_timers).performClick();
        return Robolectric.buildActivity(InfoChangeActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
    }

    /** The app closed and started again, its permissions already granted. */
    private MainActivity restart() throws Exception {
        resetApp();
        listLamps();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher must have started its next activity within this idle time, because the next
        // line reads that intent.
        idle(2500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle(3000);
        return main;
    }

    /** The screen the last one started, built from the intent it started with. */
    private static Activity open(ActivityController<? extends Activity> from) {
        // Pausing matches leaving the list, so a later resume() on its controller is a real return
        // to it.
        from.pause();
        return Robolectric.buildActivity(SettingActivity.class,
                shadowOf(from.get()).getNextStartedActivity()).setup().get();
    }

    private static void save(Activity edit) {
        edit.findViewById(R.id.save_alarm).performClick();
        // Gives the save's posted work and toast time to run before the caller checks them.
        idle(1000);
    }

    /** Picks a row of the list dialog shown last and confirms it. */
    private static void pick(int row) {
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView rv = d.findViewById(R.id.list_content);
        // Without a measure and layout the RecyclerView has no child views and getChildAt returns
        // null. The tall bound lets the wanted row be laid out.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        rv.getChildAt(row).findViewById(R.id.alarm_event_selected_status).performClick();
        d.findViewById(R.id.btn_confirm).performClick();
    }

    /** The first row of the timer list. */
    private static View row(ActivityController<InfoChangeActivity> list) {
        ListView lv = list.get().findViewById(R.id.alarm_data_list_view);
        // Laid out for the same reason as in pick(), because only laid-out rows exist as children.
        lv.measure(0, 0);
        lv.layout(0, 0, 1000, 3000);
        return lv.getChildAt(0);
    }

    /** Group 1's timers, opened from the editor button of its control page. */
    private static ActivityController<InfoChangeActivity> timers(MainActivity main) {
        // Element 1 of the group controls opens group 1's page, and its editor button starts the
        // timer list.
        ControlPageTest.all(main.getWindow().getDecorView(), R.id.group_ctrl).get(1).performClick();
        Activity page = ControlPageTest.open(main).get();
        page.findViewById(R.id.iv_device_info_change).performClick();
        return Robolectric.buildActivity(InfoChangeActivity.class, shadowOf(page).getNextStartedActivity()).setup();
    }

    /** Both lamps join group 1 (0x8011). */
    private static void join() throws Exception {
        // 0xD7 with a nonzero first byte adds the group built from bytes 2 and 1, here 0x80 and
        // 0x11, which gives 0x8011.
        for (int lamp = 1; lamp <= 2; lamp++) radio().send(0xD7, lamp, new byte[]{1, 0x11, (byte) 0x80});
    }

    /**
     * The map is keyed by byte 1 of each stored 0xE5 command. The result is null when the lamp
     * holds no alarm under that id.
     */
    @SuppressWarnings("unchecked")
    private static byte[] alarm(int address, int id) throws Exception {
        return ((Map<Integer, byte[]>) lamp(address, "alarms")).get(id);
    }
}
