/*
 * Encodes a list of colour-breathing steps for a mesh lamp into byte frames and sends them to one
 * mesh address. Both public methods build the whole payload on the calling thread, reading steps
 * in SparseArray key order through valueAt. They then post one Runnable to TaskRunners.serial(),
 * which cuts the payload into 10-byte frames (a sequence byte plus nine data bytes), passes each
 * to sendBreathData with 300 ms pauses, waits 600 ms and sends a 0xe2 load command naming the
 * program slot. The two formats differ in step width, slot offsets and frame numbering.
 */
package com.braralor.meshlamp.utils;

import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;

import com.tuya.smart.common.TaskRunners;
import com.tuya.smart.common.MeshCommandSender;
import com.braralor.meshlamp.model.BreathParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomBreathTool {
    /**
     * Called only by sendNewCustomBreath, on the serial runner's thread about 300 ms after the
     * load command, and skipped if that thread is interrupted.
     */
    public interface OnSendMsgFinishListener {
        void onFinish();
    }

    /**
     * Packs the steps into the newer frame format and sends it from the Runnable handed to
     * TaskRunners.serial(). The format has a length prefix and a trailing checksum, and frames are
     * 0x10-numbered with a 0x90 end flag.
     */
    public static void sendNewCustomBreath(final int meshAddr, final int breathProgramIndex, boolean enableAutoRun, SparseArray<BreathParams> theList, @Nullable final OnSendMsgFinishListener finishListener) {
        Log.i("SendCustomBreath", "sendNewCustomBreath");
        final List<Byte> dataList = new ArrayList<>();

        // totalLen is one less than the finished list (length byte, three header bytes, 7 bytes
        // per step, checksum), which is why the framing below uses totalLen + 1; with 2 steps
        // totalLen is 18 and 19 bytes go out.
        int totalLen = 1 + 2 + 1 + theList.size() * 7;
        // Bit 7 of the second byte carries the auto-run flag; its other bits are zero.
        int runBit = enableAutoRun ? (1 << 7) : 0;
        int stepCount = theList.size();
        dataList.add((byte) (breathProgramIndex + 10));
        dataList.add((byte) runBit);
        dataList.add((byte) stepCount);

        for (int i = 0; i < theList.size(); i++) {
            BreathParams currBreathParam = theList.valueAt(i);
            // Hold gets +10 and is clamped to 255 so the byte cannot wrap: HoldStep 20 sends 30,
            // HoldStep 250 sends 255.
            int holdTime = (currBreathParam.HoldStep + 10) > 255 ? 255 : (currBreathParam.HoldStep + 10);
            // A change step of 0 stays 0, any other value is offset by 5 (3 becomes 8).
            dataList.add((byte) (currBreathParam.ChangeStep == 0 ? 0 : currBreathParam.ChangeStep + 5));
            dataList.add((byte) (holdTime & 0xff));
            dataList.add((byte) currBreathParam.R);
            dataList.add((byte) currBreathParam.G);
            dataList.add((byte) currBreathParam.B);
            dataList.add((byte) currBreathParam.W);
            dataList.add((byte) currBreathParam.C);
        }

        // The checksum is the low 8 bits of the sum of every byte so far; adding signed bytes
        // yields the same low byte as adding unsigned ones. It is taken before the length byte is
        // inserted at the front, so the prefix is not covered.
        int sum = 0;
        for (int i = 0; i < dataList.size(); i++) {
            sum += dataList.get(i);
        }
        dataList.add((byte) sum);
        dataList.add(0, (byte) totalLen);

        TaskRunners.serial().post(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] cmd = new byte[10];
                    int idx = 0;
                    // Frame count rounded up: for 2 steps, 19 bytes give 2 full frames plus a
                    // remainder of 1, so len is 3.
                    int len = (totalLen + 1) / 9;
                    if ((totalLen + 1) % 9 != 0)
                        len++;
                    while (idx < len) {
                        // Non-final frames are numbered from 0x10; the final frame uses 0x90 plus
                        // its index, e.g. 0x92 as the third of three.
                        cmd[0] = (byte) (idx + 0x10);
                        // A partial final frame is zeroed first so bytes left in the reused buffer
                        // from the previous frame do not pass as data; only the (totalLen + 1) % 9
                        // remaining bytes are copied.
                        if (idx == len - 1 && (totalLen + 1) % 9 != 0) {
                            for (int i = 0; i < 10; i++) {
                                cmd[i] = 0;
                            }
                            cmd[0] = (byte) (idx + 0x90);
                            for (int i = 1; i <= (totalLen + 1) % 9; i++) {
                                cmd[i] = dataList.get(i - 1 + idx * 9).byteValue();
                            }
                            sendBreathData(meshAddr, cmd);
                        } else if (idx == len - 1 && (totalLen + 1) % 9 == 0) {
                            for (int i = 0; i < 10; i++) {
                                cmd[i] = 0;
                            }
                            cmd[0] = (byte) (idx + 0x90);
                            for (int i = 1; i < 10; i++) {
                                cmd[i] = dataList.get(i - 1 + idx * 9).byteValue();
                            }
                            sendBreathData(meshAddr, cmd);
                        } else {
                            for (int i = 1; i < 10; i++) {
                                cmd[i] = dataList.get(i - 1 + idx * 9).byteValue();
                            }
                            sendBreathData(meshAddr, cmd);
                        }
                        idx++;
                        Thread.sleep(300);
                    }

                    // The load command that follows names the same slot byte (index + 10) written
                    // at the start of the payload.
                    Thread.sleep(600);
                    byte[] bytes = {0x0a, (byte) (breathProgramIndex + 10)};
                    MeshCommandSender.sendCommand(meshAddr, (byte) 0xe2, bytes);
                    if (finishListener != null) {
                        Thread.sleep(300);
                        finishListener.onFinish();
                    }

                    Log.i("SendCustomBreath", "load data: " + Arrays.toString(bytes));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Older format: slot index without offset, run flag, step count, then 8 bytes per step
     * starting with a zero byte. There is no length prefix, checksum or finish callback, so
     * totalLen equals the list size; frames are numbered from 1 and the load command offsets the
     * slot by 32.
     */
    public static void sendOldCustomBreath(final int meshAddr, final int breathProgramIndex, boolean isAuto, SparseArray<BreathParams> theList) {
        Log.i("SendCustomBreath", "sendOldCustomBreath");
        final List<Byte> dataList = new ArrayList<>();

        int totalLen = 1 + 2 + theList.size() * 8;
        int runBit = isAuto ? (1 << 7) : 0;
        int stepCount = theList.size();
        dataList.add((byte) breathProgramIndex);
        dataList.add((byte) runBit);
        dataList.add((byte) stepCount);


        for (int i = 0; i < theList.size(); i++) {
            BreathParams currBreathParam = theList.valueAt(i);
            dataList.add((byte) (0));
            int changeStep = currBreathParam.ChangeStep;
            int holdStep = currBreathParam.HoldStep;
            // Only steps with no change time get the +5 hold offset (clamped to 255): ChangeStep
            // 0, HoldStep 20 sends 0, 25, while 4, 20 sends 4, 20.
            if (currBreathParam.ChangeStep == 0) {
                holdStep = ((holdStep + 5) > 255) ? 255 : (holdStep + 5);
            }

            dataList.add((byte) changeStep);
            dataList.add((byte) holdStep);
            dataList.add((byte) currBreathParam.R);
            dataList.add((byte) currBreathParam.G);
            dataList.add((byte) currBreathParam.B);
            dataList.add((byte) currBreathParam.W);
            dataList.add((byte) currBreathParam.C);
        }

        TaskRunners.serial().post(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] cmd = new byte[10];
                    int idx = 0;
                    int len = totalLen / 9;
                    if (totalLen % 9 != 0) {
                        len++;
                    }
                    while (idx < len) {
                        cmd[0] = (byte) (idx + 1);
                        int frameEnd = 10;
                        if (idx == len - 1) {
                            // frameEnd is an exclusive bound. A remainder of 1 copies only cmd[1]; an
                            // exact multiple of 9 sends a full frame.
                            frameEnd = totalLen % 9 != 0 ? ((totalLen % 9) + 1) : 10;
                            // Clearing before copying leaves the unused tail of a short last frame
                            // as zeros.
                            for (int i = 1; i < cmd.length; i++) {
                                cmd[i] = 0;
                            }
                        }
                        for (int i = 1; i < frameEnd; i++) {
                            cmd[i] = dataList.get(i - 1 + idx * 9).byteValue();
                        }
                        sendBreathData(meshAddr, cmd);
                        idx++;
                        Thread.sleep(300);
                    }

                    Thread.sleep(600);
                    sendLoadCommand(meshAddr, breathProgramIndex);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private static void sendBreathData(int meshAddr, byte[] data) {
        MeshCommandSender.sendBreathFrame(meshAddr, data);
        Log.i("SendCustomBreath", "data: " + Arrays.toString(data));
    }

    /**
     * Used only by the old format; the new format builds its own load command with a +10 slot
     * offset.
     */
    private static void sendLoadCommand(int meshAddr, int breathProgramIndex) {
        byte[] bytes = {0x0a, (byte) (breathProgramIndex + 32)};
        Log.i("SendCustomBreath", "load data: " + Arrays.toString(bytes));
        MeshCommandSender.sendCommand(meshAddr, (byte) 0xe2, bytes);
    }
}
