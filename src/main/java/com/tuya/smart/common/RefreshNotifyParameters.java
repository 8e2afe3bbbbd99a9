package com.tuya.smart.common;

/**
 * How often, and how far apart, the service asks the mesh for its online status.
 */
public class RefreshNotifyParameters extends Parameters {

    private int refreshRepeatCount;
    private int refreshInterval;

    public void setRefreshRepeatCount(int refreshRepeatCount) {
        this.refreshRepeatCount = refreshRepeatCount;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public int getRefreshRepeatCount() {
        return refreshRepeatCount;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }
}
