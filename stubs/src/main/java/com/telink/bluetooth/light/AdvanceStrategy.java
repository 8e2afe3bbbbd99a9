/*
 * Stand-in for the Telink BLE mesh SDK (not served by any registry): the strategy commands pass through
 * on their way to the radio; it hands each one to its callback.
 */
package com.telink.bluetooth.light;

public abstract class AdvanceStrategy {

    private static AdvanceStrategy sDefault;

    protected Callback mCallback;

    public static void setDefault(AdvanceStrategy strategy) {
        sDefault = strategy;
    }

    public static AdvanceStrategy getDefault() {
        return sDefault;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public abstract void onStart();

    public abstract void onStop();

    public abstract boolean postCommand(byte opcode, int meshAddress, byte[] params, int delay, Object tag,
                                        boolean customPack, boolean directSend);

    public interface Callback {
        boolean onCommandSampled(byte opcode, int meshAddress, byte[] params, Object tag, int delay, boolean customPack);
    }
}
