/*
 * Tests the demo mode and the first-run network wizard against a simulated radio. The first test
 * registers a second network and enters the demo through the network chooser. It checks the demo's
 * bulbs and groups, and that a tap there changes only the screen while the real lamps stay on. It
 * then checks group keys after a deletion, and that choosing a network hands a result back that
 * makes the main activity use it. The second test creates a network in the wizard and follows it
 * to the scan page until two lamps are found. choose drives the chooser dialog in both tests.
 */
package com.braralor.meshlamp;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.braralor.meshlamp.experience.ExLinearAdapter;
import com.braralor.meshlamp.experience.ExMainActivity;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.ui.activity.InitNetworkActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.ScanDeviceActivity;
import com.tuya.smart.common.DefaultMeshManager;
import com.tuya.smart.common.VerifyCodeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DemoTest extends AppTestBase {

    @Test
    public void demoShowsLampsAndGroupsSwitchedOnScreenOnlyAndReturnsToTheChosenNetwork() throws Exception {
        MainActivity main = start();
        // "Office" is added as a second network, and mMeshMap is reloaded so the chooser can list
        // it.
        String code = VerifyCodeUtils.appendVerifyCode("Office");
        DefaultMeshManager.getInstance().addDefaultUser("Office", code, VerifyCodeUtils.decodeVerifyCode(code));
        CoreData.mMeshMap = CoreData.meshDao().getAllMeshes();
        main.findViewById(R.id.tv_main_item_title).performClick();
        choose("Demo");
        // The demo is started for a result, and its intent is kept so the result can be handed
        // back by hand later.
        Intent toDemo = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity demo = Robolectric.buildActivity(ExMainActivity.class, toDemo).setup().get();
        idle(100);
        List<String> shown = texts(demo.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("A bulb-1", "A bulb-2", "A bulb-3")));
        demo.findViewById(R.id.main_item_add_group).performClick();
        idle(100);
        assertTrue(texts(demo.getWindow().getDecorView()).contains("Group 1"));

        ImageView icon = demo.findViewById(R.id.iv_device_icon);
        // A down and up 50 ms apart is a tap on the first device icon.
        long t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(500);
        // The icon is looked up again so the check reads the view shown now, not the one tapped.
        icon = demo.findViewById(R.id.iv_device_icon);
        assertEquals(R.drawable.icon_bl200_bt_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Byte 5 of lamps 1 and 2 stays 1, so the demo's switch reached no lamp.
        assertEquals(1, lampState(1)[5]);
        assertEquals(1, lampState(2)[5]);

        // A group added after a deletion takes a free key; a long press opens a group under its own name.
        View root = demo.getWindow().getDecorView();
        demo.findViewById(R.id.main_item_add_group).performClick();
        idle(100);
        HomeTest.near(root, "Group 1", R.id.group_delete).performClick();
        demo.findViewById(R.id.main_item_add_group).performClick();
        idle(100);
        // After one add, a delete and another add, two groups remain, so the new group did not
        // clash with Group 2.
        assertEquals(2, ExLinearAdapter.mGroupArray.size());
        HomeTest.near(root, "Group 2", R.id.ll_group_info).performLongClick();
        // The long press passes the group's name to the started page as the "name" extra.
        assertEquals("Group 2", shadowOf(demo).getNextStartedActivity().getStringExtra("name"));

        demo.findViewById(R.id.tv_main_item_title).performClick();
        choose("Office");
        assertTrue(demo.isFinishing());
        // Robolectric does not deliver results between activities, so the demo's result intent is
        // passed to main by hand.
        shadowOf(main).receiveResult(toDemo, Activity.RESULT_OK, shadowOf(demo).getResultIntent());
        // A long idle gives main time to switch to the chosen network before its name is checked.
        idle(2000);
        assertEquals("Office", CoreData.core().getMesh().name);
    }

    @Test
    public void wizardCreatesANetworkAndGoesOnToAddLampsOrOpensTheDemo() throws Exception {
        start();
        Activity wizard = Robolectric.buildActivity(InitNetworkActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InitNetworkActivity.class)).setup().get();
        idle(500);
        // The demo button only starts ExMainActivity, and the wizard stays usable for creating a
        // network.
        wizard.findViewById(R.id.btn_demo).performClick();
        assertEquals(ExMainActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        ((EditText) wizard.findViewById(R.id.edt_input)).setText("Office");
        wizard.findViewById(R.id.btn_create).performClick();
        assertEquals("Office", CoreData.core().getMesh().name);
        assertTrue(wizard.isFinishing());
        // Bluetooth is switched on in the shadow adapter before the scan page starts, so the page
        // can scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Robolectric.buildActivity(ScanDeviceActivity.class, shadowOf(wizard).getNextStartedActivity()).setup();
        // The loop polls up to 100 times, each with a 100 ms sleep and a looper idle, until two
        // devices are known.
        for (int i = 0; i < 100 && CoreData.mDeviceArray.size() < 2; i++) {
            Thread.sleep(100);
            idle(500);
        }
        assertEquals(2, CoreData.mDeviceArray.size());
        // The simulated radio now finds both lamps under the new network's name.
        assertEquals(2, radio().scan("Office").size());
    }

    /** Picks the network of this name in the chooser shown last and confirms it. */
    private static void choose(String name) {
        Dialog chooser = ShadowDialog.getLatestDialog();
        RecyclerView list = chooser.findViewById(R.id.rcl_network);
        // The dialog's list is never laid out by a window here, so it is measured and laid out on
        // a 1000×1000 area to create its rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row showing the name gets its check clicked, so duplicate names would each be
            // clicked.
            if (texts(list.getChildAt(i)).contains(name)) list.getChildAt(i).findViewById(R.id.iv_check).performClick();
        }
        idle(100);
        chooser.findViewById(R.id.btn_confirm).performClick();
    }
}
