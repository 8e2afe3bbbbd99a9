/*
 * Hands every posted command to the inherited mCallback, passing tag before delay and without
 * directSend; start and stop do nothing, and with no callback postCommand returns false.
 */
package com.braralor.meshlamp.model;

import com.telink.bluetooth.light.AdvanceStrategy;

public class MySampleAdvanceStrategy extends AdvanceStrategy {

    public static final String TAG = "AdvanceStrategy";

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean postCommand(byte opcode, int meshAddress, byte[] params, int delay, Object tag,boolean curstomPack,boolean directSend) {
        if(mCallback != null){
            return mCallback.onCommandSampled(opcode, meshAddress, params, tag, delay,curstomPack);
        }
        return false;
    }
}
