/*
 * Drives the home screen and the network management page through clicks, and checks what is
 * listed, which network is current and which toasts appear. Networks are added by typing a name
 * into a dialog, switched with check icons or the chooser, and deleted once they are no longer
 * current. They are also shared as a QR code that is saved as a PNG, decoded from the shown bitmap
 * and fed back as a scan result. The helpers name(), dialog() and popup() find the newest dialog
 * or popup window that a click opened. networkPage() builds the settings screen and then the
 * network page from the intents each one started.
 */
package com.braralor.meshlamp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.braralor.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.braralor.meshlamp.HomeTest.near;
import static com.braralor.meshlamp.HomeTest.shown;
import static org.robolectric.Shadows.shadowOf;

public class NetworkTest extends AppTestBase {

    @Test
    public void homeChooserAddsANetworkByNameAndSwitches() {
        MainActivity main = start();
        View root = main.getWindow().getDecorView();
        // "Alliance" is the shown name of the default network; tapping it opens the network
        // chooser dialog.
        shown(root, "Alliance").performClick();
        // The add button on the chooser opens a second dialog, which dialog() then returns as the
        // newest one.
        dialog().findViewById(R.id.tv_add).performClick();
        View add = dialog();
        // refused[i] pairs with toasts[i]: an empty name, a name with '?', an 11-character name,
        // the existing "Fulife" and "Lumivale" are each expected to show their own message.
        String[] refused = {"", "a?b", "abcdefghijk", "Fulife", "Lumivale"};
        int[] toasts = {R.string.name_can_not_null, R.string.cant_include, R.string.name_too_long,
                R.string.network_is_exist, R.string.cant_create_network};
        for (int i = 0; i < refused.length; i++) {
            // The same add dialog is reused for every attempt, since a refused name does not close
            // it.
            name(add, refused[i]);
            assertEquals(main.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        name(add, "Home");
        idle(1500);
        assertEquals("Home", CoreData.core().getMesh().name);
        assertTrue(texts(root).contains("Home"));
        // The new network is current, so the default network's lamps are no longer listed.
        assertFalse(texts(root).contains("UL100-bt-1"));

        shown(root, "Home").performClick();
        // Switching back means ticking "Alliance" in the chooser and then confirming.
        near(dialog(), "Alliance", R.id.iv_check).performClick();
        idle(100);
        dialog().findViewById(R.id.btn_confirm).performClick();
        idle(2500);
        assertTrue(texts(root).containsAll(Arrays.asList("Alliance", "UL100-bt-1", "UL100-bt-2")));
    }

    @Test
    public void networkPageAddsSwitchesRefusesDeletesSharesAndImports() throws Exception {
        MainActivity main = start();
        ThirdContentActivity page = networkPage(main);
        View root = page.getWindow().getDecorView();
        String myHome = main.getString(R.string.defalut_home);
        idle(100);
        // Only the default network is listed at first.
        assertEquals(Arrays.asList(myHome), names(root));

        page.findViewById(R.id.add_new_network).performClick();
        popup().findViewById(R.id.local_add_new_network).performClick();
        name(dialog(), "Home");
        idle(1500);
        assertEquals("Home", CoreData.core().getMesh().name);
        assertEquals(Arrays.asList(myHome, "Home"), names(root));
        // "Home" is current at this point, and deleting the current network is refused with a
        // toast.
        near(root, "Home", R.id.delete_network).performClick();
        assertEquals(main.getString(R.string.delete_current_network_reminder), ShadowToast.getTextOfLatestToast());
        near(root, myHome, R.id.delete_network).performClick();
        assertEquals(main.getString(R.string.delete_default_network_reminder), ShadowToast.getTextOfLatestToast());

        near(root, "Home", R.id.share).performClick();
        ImageView qr = popup().findViewById(R.id.qr_code_img);
        qr.performLongClick();
        File png = new File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_name) + "/Home.png");
        // The PNG is saved under external storage in a folder named after the app. The toast is
        // awaited rather than read at once, and it ends with the file path.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(png.toString()));
        assertEquals(main.getString(R.string.success_photo) + png, ShadowToast.getTextOfLatestToast());
        assertTrue(png.length() > 0);
        // The shown code is decoded here so that the same text can be returned later as the
        // scanner's result.
        String code = scan(((BitmapDrawable) qr.getDrawable()).getBitmap());

        // The default network is made current first, because the current network cannot be
        // deleted.
        near(root, myHome, R.id.chose_current_network).performClick();
        idle(1500);
        assertEquals("Fulife", CoreData.core().getMesh().name);
        assertTrue(TelinkLightService.Instance().isLogin());
        near(root, "Home", R.id.delete_network).performClick();
        await(() -> names(root).size() == 1);
        assertEquals(Arrays.asList(myHome), names(root));
        // The deletion is checked in storage as well as on the list.
        assertFalse(CoreData.meshDao().getAllMeshes().containsKey("Home"));

        page.findViewById(R.id.add_new_network).performClick();
        popup().findViewById(R.id.scan_qr_code_add_network).performClick();
        // The scan button starts the capture screen for a result rather than building it; the test
        // answers for it below.
        ShadowActivity.IntentForResult capture = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
        // The decoded text goes back under the "res_text" extra, which imports "Home" again and
        // makes it current.
        shadowOf(page).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("res_text", code));
        idle(1500);
        assertEquals(Arrays.asList(myHome, "Home"), names(root));
        assertEquals("Home", CoreData.core().getMesh().name);

        // A code with both keys that is no JSON, or has no name, is refused like any bad code.
        for (String bad : new String[]{"{\"meshNetName\":\"Work\",\"meshNetPassword\"", "{\"meshNetName\":null,\"meshNetPassword\":\"912846\"}"}) {
            // The toast is reset so that the assertion below reads only this attempt's message.
            ShadowToast.reset();
            page.findViewById(R.id.add_new_network).performClick();
            popup().findViewById(R.id.scan_qr_code_add_network).performClick();
            shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("res_text", bad));
            assertEquals(main.getString(R.string.qr_code_isError), ShadowToast.getTextOfLatestToast());
        }
        // Neither bad code changed the list.
        assertEquals(Arrays.asList(myHome, "Home"), names(root));
    }

    @Test
    public void deletingTwoNetworksOneAfterTheOtherRemovesTheirRows() {
        MainActivity main = start();
        ThirdContentActivity page = networkPage(main);
        View root = page.getWindow().getDecorView();
        String myHome = main.getString(R.string.defalut_home);
        for (String name : new String[]{"Home", "Work", "Shop"}) {
            page.findViewById(R.id.add_new_network).performClick();
            popup().findViewById(R.id.local_add_new_network).performClick();
            name(dialog(), name);
            idle(1500);
        }
        // "Shop", the last one added, is current; switching to the default first lets "Home" and
        // "Work" be deleted.
        near(root, myHome, R.id.chose_current_network).performClick();
        idle(1500);
        for (String name : new String[]{"Home", "Work"}) {
            near(root, name, R.id.delete_network).performClick();
            idle(1500);
        }
        assertEquals(Arrays.asList(myHome, "Shop"), names(root));
    }

    /** What CaptureActivity reads from a camera frame showing the code: the luminance plane comes first. */
    private static String scan(Bitmap code) {
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        // w*h*3/2 bytes: a w*h luminance plane followed by a half-size plane that is left at zero.
        byte[] frame = new byte[w * h * 3 / 2];
        // The cast keeps the low 8 bits of each ARGB pixel, its blue channel: white 0xFFFFFFFF
        // gives 0xFF and black 0xFF000000 gives 0. For a black-and-white code that equals the gray
        // level.
        for (int i = 0; i < pixels.length; i++) frame[i] = (byte) pixels[i];
        return CaptureActivity.decode(frame, w, h);
    }

    /** Types the name into the add-network dialog and confirms. */
    static void name(View dialog, String name) {
        ((EditText) dialog.findViewById(R.id.new_network_name)).setText(name);
        dialog.findViewById(R.id.add_new_network_ok).performClick();
        // A short idle lets any toast or follow-up dialog from the confirm appear before the
        // caller checks.
        idle(10);
    }

    private static List<String> names(View root) {
        List<String> out = new ArrayList<>();
        // Only texts whose shown view has the network_name id count, so other text in the rows is
        // left out.
        for (String t : texts(root.findViewById(R.id.network_list))) if (shown(root, t).getId() == R.id.network_name) out.add(t);
        return out;
    }

    /** Home -> gear -> network: the network management page. */
    static ThirdContentActivity networkPage(MainActivity main) {
        // Robolectric records started intents without launching them, so each screen is built from
        // the next intent its parent started.
        main.findViewById(R.id.enter_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.enter_network_setting).performClick();
        return Robolectric.buildActivity(ThirdContentActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    static View dialog() {
        // Idles first so that a dialog opened by the last click is showing before the newest one
        // is taken.
        idle(10);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static View popup() {
        // Returns the content view of the newest popup window the application has seen.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
