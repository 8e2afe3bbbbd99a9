package com.tuya.smart.common;

/**
 * Base of the parameter sets handed to TelinkLightService, and their factory.
 */
public class Parameters {

    public static AutoConnectParameters createAutoConnectParameters() {
        return new AutoConnectParameters();
    }

    public static RefreshNotifyParameters createRefreshNotifyParameters() {
        return new RefreshNotifyParameters();
    }

    public static UpdateParameters createUpdateParameters() {
        return new UpdateParameters();
    }
}
