package com.tuya.smart.common;

/**
 * What a scan looks for: lamps of one mesh name, for at most a number of seconds.
 */
public class ScanParameters extends Parameters {

    private String meshName;
    private String outOfMeshName;
    private int timeoutSeconds;
    private boolean scanMode;

    public void setMeshName(String meshName) {
        this.meshName = meshName;
    }

    public void setOutOfMeshName(String outOfMeshName) {
        this.outOfMeshName = outOfMeshName;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public void setScanMode(boolean scanMode) {
        this.scanMode = scanMode;
    }

    public String getMeshName() {
        return meshName;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }
}
