/*
 * Holds a lamp move: the mesh name and password the lamps answer to now, the name and password to
 * give them, and the lamps themselves. Its accessors only store and return these values, with no
 * checks, and each field stays null until it is set.
 */
package com.tuya.smart.common;

import com.telink.bluetooth.light.DeviceInfo;

/**
 * Moves lamps from their old (factory) mesh into a new mesh, each at the meshAddress its DeviceInfo holds.
 */
public class UpdateParameters extends Parameters {

    private String oldMeshName;
    private String oldPassword;
    private String newMeshName;
    private String newPassword;
    private DeviceInfo[] updateDeviceList;

    public void setOldMeshName(String oldMeshName) {
        this.oldMeshName = oldMeshName;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewMeshName(String newMeshName) {
        this.newMeshName = newMeshName;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    /**
     * The array is kept as passed, so later changes a caller makes to it show here; a call with no
     * arguments stores an empty array.
     */
    public void setUpdateDeviceList(DeviceInfo... devices) {
        this.updateDeviceList = devices;
    }

    public String getOldMeshName() {
        return oldMeshName;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getNewMeshName() {
        return newMeshName;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public DeviceInfo[] getUpdateDeviceList() {
        return updateDeviceList;
    }
}
