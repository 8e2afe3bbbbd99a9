/*
 * Holds the login settings for an automatic mesh connection as plain fields with setters and
 * getters. Nothing is checked or defaulted, so the strings stay null and the timeout stays 0 until
 * they are set.
 */
package com.tuya.smart.common;

/**
 * Which mesh to log into, how long to try, and whether notifications are switched on after login.
 */
public class AutoConnectParameters extends Parameters {

    private String meshName;
    private String password;
    private int timeoutSeconds;
    private boolean autoEnableNotification;

    public void setMeshName(String meshName) {
        this.meshName = meshName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * Despite the verb-like name, this only stores the flag that isAutoEnableNotification returns.
     */
    public void autoEnableNotification(boolean enable) {
        this.autoEnableNotification = enable;
    }

    public String getMeshName() {
        return meshName;
    }

    public String getPassword() {
        return password;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public boolean isAutoEnableNotification() {
        return autoEnableNotification;
    }
}
