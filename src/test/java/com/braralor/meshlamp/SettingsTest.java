/*
 * Drives the settings screen reached from the home screen's gear, and the pages its rows open:
 * network management, about, use guide, clearing lamps and the demo. next() and controller() build
 * whichever screen an activity started last from its intent, and page() names the first fragment
 * of that screen. While the use-guide switch is on, tip popups open on entering a screen, and the
 * tests tell them apart by comparing the newest popup window.
 */
package com.braralor.meshlamp;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braralor.meshlamp.experience.ExMainActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.tuya.smart.common.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    @Test
    public void settingsShowTheNetworkSwitchTheTipsAndOpenEachEntry() throws Exception {
        Activity set = settings();
        assertEquals("My Home", text(set.findViewById(R.id.tv_current_network_name)));
        // With the guide on, opening settings shows a tip popup titled "DashBoard".
        assertEquals("DashBoard", text(popup().getContentView().findViewById(R.id.tv_title)));
        set.findViewById(R.id.swc_use_guide).performClick();
        assertFalse(AppPrefs.isUseGuide());
        // The current tip is kept so that assertSame can prove that no new popup opens while the
        // guide is off.
        PopupWindow tip = popup();
        set.findViewById(R.id.enter_network_setting).performClick();
        assertEquals("ChoseNetworkFragment", page(next(set)));
        assertSame(tip, popup());
        set.findViewById(R.id.swc_use_guide).performClick();
        set.findViewById(R.id.enter_network_setting).performClick();
        // The network page is built again with the guide back on, so that its own tip popup
        // appears.
        next(set);
        assertEquals("Network Management Panel", text(popup().getContentView().findViewById(R.id.tv_title)));

        set.findViewById(R.id.rl_more_setting_info).performClick();
        assertEquals("AboutUsFragment", page(next(set)));
        set.findViewById(R.id.rl_support).performClick();
        assertEquals("UseGuideFragment", page(next(set)));
        set.findViewById(R.id.rl_clear_device).performClick();
        assertEquals("KickOutDeviceFragment", page(next(set)));
        set.findViewById(R.id.rl_demo).performClick();
        // The demo row starts ExMainActivity directly rather than a fragment page.
        assertTrue(next(set) instanceof ExMainActivity);
    }

    @Test
    public void aboutShowsTheVersionSavesTheQrCodeAndOpensTheContacts() throws Exception {
        Activity set = settings();
        set.findViewById(R.id.rl_more_setting_info).performClick();
        Activity about = next(set);
        assertEquals("V 1.0", text(about.findViewById(R.id.app_info_version)));
        about.findViewById(R.id.we_chat_number).performClick();
        ImageView qr = popup().getContentView().findViewById(R.id.qr_code_img);
        assertNotNull(qr.getDrawable());
        // A long press on the code saves it to a file; the toast gives the path once the save
        // ends.
        qr.performLongClick();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved to: "));
        // substring(10) drops the 10-character prefix "Saved to: ", leaving the path of the saved
        // file.
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(10)).length() > 0);
        about.findViewById(R.id.rl_websites).performClick();
        assertEquals("http://www.lamp-vendor.example/", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.rl_email).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        // Email opens as a SENDTO intent with a mailto address, and the phone row below opens as a
        // CALL intent with a tel number.
        assertEquals(Intent.ACTION_SENDTO + " mailto:support@lamp-vendor.example", mail.getAction() + " " + mail.getDataString());
        about.findViewById(R.id.rl_iphone).performClick();
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:800-555-0100", call.getAction() + " " + call.getDataString());
    }

    @Test
    public void useGuideRowsShowTheirTipsAndOpenTheirVideos() throws Exception {
        Activity set = settings();
        set.findViewById(R.id.rl_support).performClick();
        Activity guide = next(set);
        Set<String> titles = new HashSet<>();
        for (int row : new int[]{R.id.rl_initial_setup, R.id.rl_dash_board, R.id.rl_add_device, R.id.rl_control_warm,
                R.id.rl_control_rgb, R.id.rl_control_scenes, R.id.rl_manage_network}) {
            guide.findViewById(row).performClick();
            PopupWindow tip = popup();
            titles.add(text(tip.getContentView().findViewById(R.id.tv_title)));
            assertFalse(text(tip.getContentView().findViewById(R.id.tv_content)).isEmpty());
            tip.getContentView().findViewById(R.id.ll_video).performClick();
            assertTrue(shadowOf(guide).getNextStartedActivity().getDataString().startsWith("https://youtu.be/"));
            tip.getContentView().findViewById(R.id.iv_close).performClick();
            assertFalse(tip.isShowing());
        }
        // Seven distinct titles for seven rows means that each tip has a title of its own.
        assertEquals(7, titles.size());
        // A missing title would show as the text "null", so that value is ruled out.
        assertFalse(titles.contains("null"));
        // These three rows open their video straight away, without a tip popup.
        for (int row : new int[]{R.id.rl_create_group, R.id.rl_name_a_fixture, R.id.rl_manage_system}) {
            guide.findViewById(row).performClick();
            assertTrue(shadowOf(guide).getNextStartedActivity().getDataString().startsWith("https://youtu.be/"));
        }
    }

    @Test
    public void clearingLampsStillSaysSoAfterItsPageIsLeft() throws Exception {
        Activity set = settings();
        set.findViewById(R.id.rl_clear_device).performClick();
        ActivityController<Activity> clear = controller(set);
        clear.get().findViewById(R.id.start_clean).performClick();
        // The clear page is paused, stopped and destroyed before the result arrives; the success
        // toast must still appear.
        clear.pause().stop().destroy();
        await(() -> set.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(set.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    /** Settings, opened with the gear on the home screen. */
    private Activity settings() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.enter_setting).performClick();
        return next(main);
    }

    /** The screen the given one started last, built from the intent it started with. */
    private static Activity next(Activity from) throws Exception {
        // setup() has already created and resumed the screen; the idle lets its start-up work and
        // any tip popup settle.
        Activity a = controller(from).get();
        idle(500);
        return a;
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> controller(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each call reaches a newer
        // start. Calling next() also consumes the intent even where the screen is unused.
        Intent i = shadowOf(from).getNextStartedActivity();
        // The class is looked up by name from the intent's component, so any started activity can
        // be built with its own extras.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
    }

    private static String page(Activity a) {
        // Reads the fragment at index 0, so the screen must hold at least one fragment.
        return ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(0).getClass().getSimpleName();
    }

    private static PopupWindow popup() {
        // Returns the window itself, not its content, so callers can check isShowing and compare
        // the same popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
