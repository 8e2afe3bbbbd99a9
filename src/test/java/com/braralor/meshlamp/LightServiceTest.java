/*
 * Runs the light service against simulated lamps and checks what it reports. service() puts one
 * listener for eight event types on the application before initialising it, so every event lands
 * in the shared list seen. of() then filters that list by type into values that can be compared:
 * statuses, scanned DeviceInfo objects, online-status strings or raw NotificationInfo. Tests drive
 * the service by auto-connect, scan, mesh update, connect and login, or by MeshCommandSender
 * commands, then idle for a set time and assert on those values. Several tests clear seen between
 * phases so that later assertions count only new events.
 */
package com.braralor.meshlamp;

import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.service.TelinkLightService;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.tuya.smart.common.AutoConnectParameters;
import com.tuya.smart.common.DeviceEvent;
import com.tuya.smart.common.LeScanEvent;
import com.tuya.smart.common.MeshCommandSender;
import com.tuya.smart.common.NotificationEvent;
import com.tuya.smart.common.OnlineStatusParser;
import com.tuya.smart.common.Parameters;
import com.tuya.smart.common.ScanParameterFactory;
import com.tuya.smart.common.ScanParameters;
import com.tuya.smart.common.TextCodec;
import com.tuya.smart.common.UpdateParameters;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The light service over the simulated lamps, started and listened to through the application as the app does.
 */
public class LightServiceTest extends AppTestBase {

    /**
     * Every received event of the registered types, in arrival order; of() reads it and tests
     * clear it to start a new phase.
     */
    private final List<Event<String>> seen = new ArrayList<>();

    private TelinkLightService service() {
        MeshLampApplication app = (MeshLampApplication) RuntimeEnvironment.getApplication();
        // The listeners go on before doInit, so any event raised during init is captured too.
        for (String type : new String[]{DeviceEvent.EVENT_STATUS_CHANGED, LeScanEvent.EVENT_LE_SCAN, LeScanEvent.EVENT_LE_SCAN_TIMEOUT,
                NotificationEvent.EVENT_ONLINE_STATUS, NotificationEvent.GET_DEVICE_TYPE, NotificationEvent.EVENT_GET_FIRMWARE,
                NotificationEvent.EVENT_GET_GROUP, NotificationEvent.EVENT_GET_COLOR}) {
            // One method reference serves all eight types, so seen mixes DeviceEvent, LeScanEvent
            // and NotificationEvent objects.
            app.addEventListener(type, seen::add);
        }
        app.doInit();
        // The service is reached through its static Instance accessor after init; each test calls
        // this helper once.
        return TelinkLightService.Instance();
    }

    /** As MainActivity.autoConnect asks. */
    private static AutoConnectParameters mesh(String name) {
        AutoConnectParameters p = Parameters.createAutoConnectParameters();
        p.setMeshName(name);
        p.setPassword("2846");
        // Seven seconds: the failed login in autoConnectLogsIn... idles 8000 ms so that this
        // timeout has run out before isLogin is checked.
        p.setTimeoutSeconds(7);
        p.autoEnableNotification(true);
        return p;
    }

    /** As ScanDeviceActivity.startScan asks. */
    private static ScanParameters scan(String name) {
        ScanParameters p = ScanParameterFactory.create();
        p.setMeshName(name);
        p.setOutOfMeshName(name);
        // Twenty seconds: the second scan in the move test idles 21000 ms so that exactly one
        // timeout event has fired.
        p.setTimeoutSeconds(20);
        p.setScanMode(true);
        return p;
    }

    /**
     * Maps each matching event to one value per kind: a DeviceEvent gives its status and a
     * LeScanEvent gives its DeviceInfo. An online-status event may give several strings, one per
     * parsed record, hence addAll. Any other event is assumed to be a NotificationEvent and gives
     * its raw NotificationInfo.
     */
    private List<Object> of(String type) {
        List<Object> out = new ArrayList<>();
        for (Event<String> e : seen) {
            if (!e.getType().equals(type)) continue;
            if (e instanceof DeviceEvent) out.add(((DeviceEvent) e).getArgs().status);
            else if (e instanceof LeScanEvent) out.add(((LeScanEvent) e).getArgs());
            else if (type.equals(NotificationEvent.EVENT_ONLINE_STATUS)) out.addAll(records(((NotificationEvent) e).parse()));
            else out.add(((NotificationEvent) e).getArgs());
        }
        return out;
    }

    private static List<String> records(List<OnlineStatusParser.DeviceNotificationInfo> list) {
        List<String> out = new ArrayList<>();
        // Each record becomes "address status brightness", for example "2 ON 30", so a whole list
        // can be compared to string literals.
        for (OnlineStatusParser.DeviceNotificationInfo d : list) out.add(d.meshAddress + " " + d.connectionStatus + " " + d.brightness);
        return out;
    }

    @Test
    public void onlineRecordsReadAsOfflineOffAndOn() {
        // The parser is called directly here, without the service or any events, on one
        // NotificationInfo whose params array is swapped between the two checks.
        NotificationInfo n = new NotificationInfo();
        n.params = new byte[]{1, 0, 0, 0, 2, 1, 0, 0, 0, 0};
        assertEquals(Arrays.asList("1 OFFLINE 0", "2 OFF 0"), records(OnlineStatusParser.parse(n)));
        n.params = new byte[]{3, 1, 60, 0, 0, 0, 0, 0, 0, 0};
        assertEquals(Arrays.asList("3 ON 60"), records(OnlineStatusParser.parse(n)));
    }

    @Test
    public void autoConnectLogsInWhereLampsAnswerAndOutWhereNoneDoes() {
        TelinkLightService service = service();
        service.autoConnect(mesh("Fulife"));
        // With the lamps answering on "Fulife", the statuses 0 then 3 follow, and both lamps
        // report on at brightness 100.
        idle(1000);
        assertTrue(service.isLogin());
        assertEquals(Arrays.asList(0, 3), of(DeviceEvent.EVENT_STATUS_CHANGED));
        assertEquals(Arrays.asList("1 ON 100", "2 ON 100"), of(NotificationEvent.EVENT_ONLINE_STATUS));

        // Cleared so that the status and online-status checks below see only the second connect
        // attempt.
        seen.clear();
        service.autoConnect(mesh("Elsewhere"));
        // 8000 ms is longer than the 7-second connect timeout, so the attempt has ended with
        // status 4 and no online records.
        idle(8000);
        assertFalse(service.isLogin());
        assertEquals(Arrays.asList(0, 4), of(DeviceEvent.EVENT_STATUS_CHANGED));
        assertEquals(0, of(NotificationEvent.EVENT_ONLINE_STATUS).size());
    }

    @Test
    public void aScanFindsFactoryLampsAndAMovePutsOneIntoAnotherNetworkAtTheAddressAsked() {
        TelinkLightService service = service();
        service.startScan(scan("Fulife"));
        idle(1000);
        // Both simulated lamps answer a scan that targets "Fulife".
        List<Object> found = of(LeScanEvent.EVENT_LE_SCAN);
        assertEquals(2, found.size());
        DeviceInfo lamp = (DeviceInfo) found.get(0);
        // The expected string is built from the lamp's MAC address, its product UUID and its mesh
        // UUID in uppercase hex, for example 0xA0A1 becomes "A0A1".
        assertEquals("A4:C1:38:00:00:01 4 A0A1", lamp.macAddress + " " + lamp.productUUID + " " + Integer.toHexString(lamp.meshUUID).toUpperCase());

        UpdateParameters move = Parameters.createUpdateParameters();
        move.setOldMeshName("Fulife");
        move.setOldPassword("2846");
        move.setNewMeshName("Home");
        move.setNewPassword("2846");
        // The address the lamp should take in the new network is set on the scanned DeviceInfo
        // before that object goes into the update list.
        lamp.meshAddress = 7;
        move.setUpdateDeviceList(lamp);
        service.idleMode(true);
        service.updateMesh(move);
        idle(1000);
        // Assumes the last event seen is the DeviceEvent that ends the update. Its status 10,
        // address 7 and firmware 1.05 are checked together.
        DeviceInfo moved = ((DeviceEvent) seen.get(seen.size() - 1)).getArgs();
        assertEquals("10 A4:C1:38:00:00:01 7 1.05", moved.status + " " + moved.macAddress + " " + moved.meshAddress + " " + moved.firmwareRevision);

        // After the move only lamp 02 is left in "Fulife", so a fresh scan finds one lamp and,
        // after 21 s, one timeout.
        seen.clear();
        service.startScan(scan("Fulife"));
        idle(21000);
        assertEquals("A4:C1:38:00:00:02", ((DeviceInfo) of(LeScanEvent.EVENT_LE_SCAN).get(0)).macAddress);
        assertEquals(1, of(LeScanEvent.EVENT_LE_SCAN).size());
        assertEquals(1, of(LeScanEvent.EVENT_LE_SCAN_TIMEOUT).size());
        // Logging into "Home" shows the moved lamp reporting at address 7, on at brightness 100.
        service.autoConnect(mesh("Home"));
        idle(1000);
        assertEquals(Arrays.asList("7 ON 100"), of(NotificationEvent.EVENT_ONLINE_STATUS));
    }

    @Test
    public void aCommandChangesTheLampsItNamesAndTheOnlineStatusSaysSo() throws Exception {
        service().autoConnect(mesh("Fulife"));
        idle(1000);
        // Cleared after login so that only the online records caused by the two commands below are
        // counted.
        seen.clear();
        MeshCommandSender.sendOnOff(1, false);
        MeshCommandSender.sendLum(2, 30);
        idle(100);
        assertEquals(Arrays.asList("1 OFF 0", "2 ON 30"), of(NotificationEvent.EVENT_ONLINE_STATUS));
        // lampState reads a lamp's simulated state; entry 5 is compared here and again at the end.
        assertEquals(0, lampState(1)[5]);
        MeshCommandSender.sendCommand(2, (byte) 0xD7, new byte[]{1, 1, (byte) 0x80});
        MeshCommandSender.sendOnOff(0x8001, false);
        // Lamp 1 is switched on after the off sent to 0x8001, so it ends at 1 whatever that
        // address reaches. Lamp 2 was on at 30 and gets no direct off.
        MeshCommandSender.sendOnOff(1, true);
        idle(100);
        assertEquals("1 0", lampState(1)[5] + " " + lampState(2)[5]);
    }

    @Test
    public void eachReplyBecomesItsEvent() {
        service().autoConnect(mesh("Fulife"));
        idle(1000);
        // This command goes to lamp 1 before the group request, whose reply is then expected as
        // [3, 0].
        MeshCommandSender.sendCommand(1, (byte) 0xD7, new byte[]{1, 3, (byte) 0x80});
        MeshCommandSender.requestDeviceType(1);
        MeshCommandSender.requestFirmware(2);
        MeshCommandSender.requestGroups(1);
        MeshCommandSender.requestColor(1);
        idle(100);
        NotificationInfo type = (NotificationInfo) of(NotificationEvent.GET_DEVICE_TYPE).get(0);
        // params[1] and params[2] are read as a big-endian 16-bit value. The & 0xFF masks stop
        // sign extension: byte 0xA0 is -96 and would otherwise make the int negative. 0xA0 << 8 |
        // 0xA1 gives A0A1.
        assertEquals("1 1 A0A1", type.src + " " + type.params[0] + " " + Integer.toHexString((type.params[1] & 0xFF) << 8 | type.params[2] & 0xFF).toUpperCase());
        NotificationInfo firmware = (NotificationInfo) of(NotificationEvent.EVENT_GET_FIRMWARE).get(0);
        // Bytes 1 to 4 of the firmware reply are turned into text with the default charset and
        // expected to read "1.05".
        assertEquals("2 1.05", firmware.src + " " + new String(firmware.params, 1, 4));
        NotificationInfo groups = (NotificationInfo) of(NotificationEvent.EVENT_GET_GROUP).get(0);
        assertEquals("1 [3, 0]", groups.src + " " + Arrays.toString(groups.params));
        NotificationInfo color = (NotificationInfo) of(NotificationEvent.EVENT_GET_COLOR).get(0);
        assertEquals("1 [-1, -1, -1, 0, 0, 1, 100]", color.src + " " + Arrays.toString(color.params));
    }

    /** As DeviceOTAActivity logs in: connect to one lamp, then the 16-byte name and password. */
    @Test
    public void aLampConnectedByItsMacTakesTheLoginOfItsNetworkOnly() {
        TelinkLightService service = service();
        // Connects to lamp 02 by its MAC address only; the login below sends the network name and
        // password, each padded to 16 bytes.
        service.connect("A4:C1:38:00:00:02", 15);
        idle(500);
        service.login(TextCodec.getFixedBytes("Fulife", 16), TextCodec.getFixedBytes("2846", 16));
        idle(500);
        assertTrue(service.isLogin());
        // A second login with the wrong password follows the good one, so no clear runs and the
        // statuses for the whole test are 1, 3, 4.
        service.login(TextCodec.getFixedBytes("Fulife", 16), TextCodec.getFixedBytes("0000", 16));
        idle(500);
        assertEquals(Arrays.asList(1, 3, 4), of(DeviceEvent.EVENT_STATUS_CHANGED));
    }
}
