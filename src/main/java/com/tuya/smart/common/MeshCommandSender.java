package com.tuya.smart.common;

import com.braralor.meshlamp.model.SceneColor;
import com.braralor.meshlamp.service.TelinkLightService;

import java.util.Calendar;

/**
 * The lamp commands. addr is one lamp (1..255), a group (0x8000 | n) or all lamps (0xFFFF).
 */
public final class MeshCommandSender {

    private static final int ALL = 0xFFFF;

    public static void sendCommand(int addr, byte opcode, byte[] params) {
        TelinkLightService.Instance().sendCommand(opcode, addr, params);
    }

    public static void sendOnOff(int addr, boolean on) {
        sendCommand(addr, (byte) 0xD0, new byte[]{(byte) (on ? 1 : 0), 0, 0});
    }

    /** Brightness 0-100. */
    public static void sendLum(int addr, int lum) {
        sendCommand(addr, (byte) 0xD2, new byte[]{(byte) lum});
    }

    /** One frame of the breath program being uploaded. */
    public static void sendBreathFrame(int addr, byte[] frame) {
        sendCommand(addr, (byte) 0xE2, frame);
    }

    public static void sendScene(int addr, SceneColor s) {
        sendCommand(addr, (byte) 0xEE, new byte[]{0x01, (byte) s.mSceneId, (byte) s.mSceneBrightness, (byte) s.mSceneRed,
                (byte) s.mSceneGreen, (byte) s.mSceneBlue, (byte) s.mSceneWarm, (byte) s.mSceneCool});
    }

    /** A blink: off, then on 300 ms later. */
    public static void sendIdentifyCommand(final int addr) {
        sendOnOff(addr, false);
        TaskRunners.background().post(() -> sendOnOff(addr, true), 300);
    }

    private static void setGroup(int addr, boolean join, int group) {
        sendCommand(addr, (byte) 0xD7, new byte[]{(byte) (join ? 1 : 0), (byte) group, (byte) (group >> 8)});
    }

    /** The lamp joins key group key (0x8001-0x8004). */
    public static void bindKey(int addr, int key) {
        setGroup(addr, true, key);
    }

    public static void unbindKey(int addr, int key) {
        setGroup(addr, false, key);
    }

    /** The lamps of group join key group key. */
    public static void sendKeyCommand(int group, int key) {
        bindKey(group, key);
    }

    /** Every lamp leaves the group. */
    public static void deleteGroup(int group) {
        setGroup(ALL, false, group);
    }

    public static void requestGroups(int addr) {
        sendCommand(addr, (byte) 0xDD, new byte[]{0x10, 0x01});
    }

    public static void requestDeviceType(int addr) {
        sendCommand(addr, (byte) 0xEA, new byte[]{0x01});
    }

    public static void requestFirmware(int addr) {
        sendCommand(addr, (byte) 0xC7, new byte[]{0x00});
    }

    public static void requestColor(int addr) {
        sendCommand(addr, (byte) 0xDA, new byte[]{0x10});
    }

    /** The lamp goes back to the factory mesh. */
    public static void deleteDevice(int addr) {
        sendCommand(addr, (byte) 0xE3, new byte[]{0x01});
    }

    /** Sets the lamps' clocks to the phone's time. */
    public static void syncTime(int addr) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        sendCommand(addr, (byte) 0xE4, new byte[]{(byte) year, (byte) (year >> 8), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
                (byte) c.get(Calendar.SECOND)});
    }

    public static void syncTime() {
        syncTime(ALL);
    }

    public static void syncAfterLogin() {
        syncTime();
    }
}
