/*
 * Stand-in for the Telink BLE mesh SDK storage (not served by any registry): a key/value item of a lamp, as its DAO stores it.
 */
package com.telink.bluetooth.storage.entity;

import com.tuya.smart.common.DaoSession;

public class DeviceTerm {

    private String id;
    private String deviceId;
    private String itemKey;
    private String itemValue;
    private long createDate;
    private long modifyDate;
    private transient DaoSession daoSession;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getItemKey() { return itemKey; }
    public void setItemKey(String itemKey) { this.itemKey = itemKey; }
    public String getItemValue() { return itemValue; }
    public void setItemValue(String itemValue) { this.itemValue = itemValue; }
    public long getCreateDate() { return createDate; }
    public void setCreateDate(long createDate) { this.createDate = createDate; }
    public long getModifyDate() { return modifyDate; }
    public void setModifyDate(long modifyDate) { this.modifyDate = modifyDate; }

    public void __setDaoSession(DaoSession daoSession) { this.daoSession = daoSession; }
}
