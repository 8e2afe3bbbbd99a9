package com.braralor.meshlamp;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.LauncherActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.telink.bluetooth.light.MeshRadio;
import com.telink.bluetooth.light.NotificationInfo;
import com.tuya.smart.common.TaskRunners;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a phone would, on the simulated lamps, and puts the app's static state back after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Two lamps of the factory mesh: a colour bulb (type 0xA0A1) and another (0xA4A1). */
    protected static final String LAMPS = "A4:C1:38:00:00:01=A0A1,A4:C1:38:00:00:02=A4A1";

    @Before
    public void listLamps() {
        System.setProperty("meshlamp.lamps", lamps());
    }

    protected String lamps() {
        return LAMPS;
    }

    @After
    public void resetApp() throws Exception {
        // Work a test left on the app's pools (a delayed rescan, a send loop) must not reach the next test's lamps.
        for (String name : new String[]{"BACKGROUND", "SERIAL"}) {
            Field runner = TaskRunners.class.getDeclaredField(name);
            runner.setAccessible(true);
            Field pool = runner.getType().getDeclaredField("pool");
            pool.setAccessible(true);
            ExecutorService executor = (ExecutorService) pool.get(runner.get(null));
            if (executor instanceof ThreadPoolExecutor) ((ThreadPoolExecutor) executor).getQueue().clear();
            executor.submit(() -> { }).get(30, TimeUnit.SECONDS);
        }
        ((MeshLampApplication) RuntimeEnvironment.getApplication()).doDestroy();
        for (String name : new String[]{"com.braralor.meshlamp.model.CoreData", "com.braralor.meshlamp.model.Groups",
                "com.tuya.smart.common.DatabaseHolder", "com.tuya.smart.common.MeshTableManager",
                "com.tuya.smart.common.DefaultMeshManager"}) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
                        && !f.getName().equals("mHandler") && !f.getName().equals("mMangerActivity")) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        CoreData.mMangerActivity.clear();
        CoreData.mAddDeviceMode = false;
        CoreData.mIsOpenBluetooth = false;
        System.clearProperty("meshlamp.lamps");
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Starts the launcher activity, grants location when asked, and returns the home screen once it is up.
     */
    protected MainActivity start() {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        idle(2500);
        ShadowActivity.PermissionsRequest request = shadowOf(launcher.get()).getLastRequestedPermission();
        if (request != null) { // a first run asks; a later one already has the grant
            launcher.pause().resume(); // the permission dialog covers the screen and closes
            String[] asked = request.requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            for (int i = 0; i < granted.length; i++) granted[i] = PackageManager.PERMISSION_GRANTED;
            launcher.get().onRequestPermissionsResult(100, asked, granted);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(launcher.get()).getNextStartedActivity()).setup().get();
        idle(3000);
        return main;
    }

    /**
     * Lets the app's background threads work in real time, the main looper running along, until the condition
     * holds (at most 20 s); the caller asserts after.
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            idle(50);
        }
    }

    /** The texts a screen shows, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The radio of the running light service: the lamps answer through it as they would over the air. */
    protected static MeshRadio radio() throws Exception {
        Field f = TelinkLightService.class.getDeclaredField("mRadio");
        f.setAccessible(true);
        return (MeshRadio) f.get(TelinkLightService.Instance());
    }

    /** A field of the simulated lamp at this address, for state no lamp reply reports (alarms, clock, programs). */
    protected static Object lamp(int address, String field) throws Exception {
        Field f = MeshRadio.class.getDeclaredField("mLamps");
        f.setAccessible(true);
        for (Object l : (List<?>) f.get(radio())) {
            Field a = l.getClass().getDeclaredField("address");
            a.setAccessible(true);
            if (a.getInt(l) == address) {
                Field x = l.getClass().getDeclaredField(field);
                x.setAccessible(true);
                return x.get(l);
            }
        }
        return null;
    }

    /** A lamp's colour reply {R, G, B, W, C, on, brightness}, asked over the radio. */
    protected static byte[] lampState(int address) throws Exception {
        for (NotificationInfo n : radio().send(0xDA, address, new byte[]{0x10})) {
            if (n.opcode == 0xDB) return n.params;
        }
        return null;
    }
}
