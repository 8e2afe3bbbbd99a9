/*
 * Stand-in for the Bluetooth radio and the lamps it reaches (devices, not served by any registry): a mesh
 * of simulated lamps held in memory. The lamps are listed in the system property meshlamp.lamps
 * ("MAC=TYPEHEX,..."), read when the radio is made; each answers commands from its own state and runs the
 * firmware images it is sent.
 */
package com.telink.bluetooth.light;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class MeshRadio {

    public static final String FACTORY_NAME = "Fulife";
    public static final String FACTORY_PASSWORD = "2846";

    private final List<Lamp> mLamps = new ArrayList<>();
    /** The lamp the radio is connected to, and the mesh it is logged into (null when not). */
    private Lamp mLink;
    private String mName, mPassword;

    public MeshRadio() {
        for (String item : System.getProperty("meshlamp.lamps", "").split(",")) {
            String[] kv = item.split("=");
            if (kv.length == 2) mLamps.add(new Lamp(kv[0].trim(), Integer.parseInt(kv[1].trim(), 16)));
        }
    }

    /**
     * The lamps advertising this mesh name.
     */
    public List<DeviceInfo> scan(String meshName) {
        List<DeviceInfo> found = new ArrayList<>();
        for (Lamp l : mLamps) if (l.name.equals(meshName)) found.add(l.info());
        return found;
    }

    /**
     * Connects (not logged in) to the lamp with this MAC; null when there is none.
     */
    public DeviceInfo connect(String mac) {
        disconnect();
        for (Lamp l : mLamps) if (l.mac.equalsIgnoreCase(mac)) return (mLink = l).info();
        return null;
    }

    /**
     * Logs into the mesh through the connected lamp; false when that lamp is not in this mesh.
     */
    public boolean login(String name, String password) {
        if (mLink == null || !mLink.in(name, password)) return false;
        mName = name;
        mPassword = password;
        return true;
    }

    public void disconnect() {
        mLink = null;
        mName = mPassword = null;
    }

    /**
     * The lamp logged into, or null when there is no login or that lamp has left the mesh.
     */
    public DeviceInfo linked() {
        return mLink != null && mLink.in(mName, mPassword) ? mLink.info() : null;
    }

    /**
     * Moves the lamp from the old mesh to the new one at a new address; the radio stays logged in to it
     * in the new mesh. Null when the lamp is not in the old mesh.
     */
    public DeviceInfo move(String mac, String oldName, String oldPassword, String newName, String newPassword, int address) {
        if (connect(mac) == null || !login(oldName, oldPassword)) {
            disconnect();
            return null;
        }
        mLink.name = newName;
        mLink.password = newPassword;
        mLink.address = address;
        login(newName, newPassword);
        return mLink.info();
    }

    /**
     * Hands a slice of a firmware image to the lamp logged into (slice 0 begins the image); after the last
     * slice the lamp runs the image.
     */
    public void ota(int index, byte[] slice, boolean last) {
        if (linked() != null) mLink.ota(index, slice, last);
    }

    /**
     * The online status (0xDC) of every reachable lamp.
     */
    public List<NotificationInfo> onlineStatus() {
        List<byte[]> records = new ArrayList<>();
        for (Lamp l : reachable(0xFFFF)) records.add(l.record());
        return status(records);
    }

    /**
     * Delivers a command to every reachable lamp the address names (a lamp, 0x8000|n a group, 0xFFFF all)
     * and returns what they answer: replies, then the online status of the lamps that changed.
     */
    public List<NotificationInfo> send(int opcode, int address, byte[] params) {
        List<NotificationInfo> replies = new ArrayList<>();
        List<byte[]> records = new ArrayList<>();
        for (Lamp l : reachable(address)) {
            byte[] before = l.record();
            NotificationInfo reply = l.handle(opcode, params == null ? new byte[0] : params);
            if (reply != null) replies.add(reply);
            byte[] after = l.in(mName, mPassword) ? l.record() : new byte[]{before[0], 0, 0, 0};
            if (!Arrays.equals(before, after) || opcode == 0xD0 || opcode == 0xD2) records.add(after);
        }
        replies.addAll(status(records));
        return replies;
    }

    private List<Lamp> reachable(int address) {
        List<Lamp> list = new ArrayList<>();
        if (linked() == null) return list;
        for (Lamp l : mLamps) {
            if (l.in(mName, mPassword) && (address == 0xFFFF || address == l.address
                    || (address & 0x8000) != 0 && l.groups.contains(address))) list.add(l);
        }
        return list;
    }

    /** Online-status notifications, two 4-byte records to one (10 bytes, an unused record zero). */
    private static List<NotificationInfo> status(List<byte[]> records) {
        List<NotificationInfo> list = new ArrayList<>();
        for (int i = 0; i < records.size(); i += 2) {
            byte[] p = new byte[10];
            for (int j = 0; j < 2 && i + j < records.size(); j++) System.arraycopy(records.get(i + j), 0, p, j * 4, 4);
            list.add(note(0xDC, p[0] & 0xFF, p));
        }
        return list;
    }

    private static NotificationInfo note(int opcode, int src, byte[] params) {
        NotificationInfo n = new NotificationInfo();
        n.opcode = opcode;
        n.src = src;
        n.params = params;
        return n;
    }

    /**
     * One lamp and its state.
     */
    static class Lamp {
        final String mac;
        final int type;
        String name, password;
        int address, lum, program;
        boolean on;
        int[] rgbwc;
        byte[] clock;
        String firmware = "1.05";
        final TreeSet<Integer> groups = new TreeSet<>();
        final Map<Integer, byte[]> alarms = new HashMap<>(), scenes = new HashMap<>(), frames = new HashMap<>();
        final ByteArrayOutputStream image = new ByteArrayOutputStream();

        Lamp(String mac, int type) {
            this.mac = mac;
            this.type = type;
            reset();
        }

        /** Out of the box: the factory mesh at the address of the MAC's last byte, on, full, white. */
        void reset() {
            name = FACTORY_NAME;
            password = FACTORY_PASSWORD;
            address = Integer.parseInt(mac.substring(mac.length() - 2), 16);
            on = true;
            lum = 100;
            program = 0;
            rgbwc = new int[]{255, 255, 255, 0, 0};
            groups.clear();
            alarms.clear();
            scenes.clear();
            frames.clear();
        }

        /** Keeps the slices of an image; the last one runs it: the version becomes the text at its start. */
        void ota(int index, byte[] slice, boolean last) {
            if (index == 0) image.reset();
            image.write(slice, 0, slice.length);
            if (last) firmware = new String(image.toByteArray(), 0, 4, StandardCharsets.US_ASCII);
        }

        boolean in(String meshName, String meshPassword) {
            return name.equals(meshName) && password.equals(meshPassword);
        }

        DeviceInfo info() {
            DeviceInfo d = new DeviceInfo();
            d.macAddress = mac;
            d.meshName = name;
            d.meshAddress = address;
            d.productUUID = 4;
            d.meshUUID = type;
            d.firmwareRevision = firmware;
            return d;
        }

        /** {address, online, brightness (0 when off), reserve} */
        byte[] record() {
            return new byte[]{(byte) address, 1, (byte) (on ? lum : 0), 0};
        }

        /** Applies a command; returns the reply it asks for, or null. */
        NotificationInfo handle(int opcode, byte[] params) {
            byte[] p = Arrays.copyOf(params, Math.max(params.length, 9));
            switch (opcode) {
                case 0xD0:
                    on = p[0] != 0;
                    break;
                case 0xD2:
                    lum = Math.min(p[0] & 0xFF, 100);
                    break;
                case 0xE2:
                    if (p[0] == 0x09) {
                        for (int i = 0; i < 5; i++) if ((p[8] >> i & 1) != 0) rgbwc[i] = p[1 + i] & 0xFF;
                        if (p[6] != 0) lum = Math.min(p[6] & 0xFF, 100);
                    } else if (p[0] == 0x0A) {
                        program = p[1] & 0xFF;
                    } else {
                        frames.put(p[0] & 0xFF, params.clone());
                    }
                    break;
                case 0xD7:
                    Integer group = (p[2] & 0xFF) << 8 | p[1] & 0xFF;
                    if (p[0] != 0) groups.add(group); else groups.remove(group);
                    break;
                case 0xDD:
                    byte[] list = new byte[groups.size() + 1];
                    int n = 0;
                    for (int g : groups) list[n++] = (byte) g;
                    return note(0xD4, address, list);
                case 0xEA:
                    return note(0xEB, address, new byte[]{1, (byte) (type >> 8), (byte) type});
                case 0xC7:
                    byte[] version = new byte[5];
                    System.arraycopy(firmware.getBytes(StandardCharsets.US_ASCII), 0, version, 1, 4);
                    return note(0xC8, address, version);
                case 0xDA:
                    return note(0xDB, address, new byte[]{(byte) rgbwc[0], (byte) rgbwc[1], (byte) rgbwc[2],
                            (byte) rgbwc[3], (byte) rgbwc[4], (byte) (on ? 1 : 0), (byte) lum});
                case 0xE3:
                    reset();
                    break;
                case 0xE4:
                    clock = params.clone();
                    break;
                case 0xE5:
                    if (p[0] == 0x02) alarms.put(p[1] & 0xFF, params.clone()); else alarms.remove(p[1] & 0xFF);
                    break;
                case 0xEE:
                    scenes.put(p[1] & 0xFF, params.clone());
                    break;
                default:
                    break;
            }
            return null;
        }
    }
}
