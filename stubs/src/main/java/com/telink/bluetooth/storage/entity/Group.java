/*
 * Stand-in for the Telink BLE mesh SDK storage (not served by any registry): a group of lamps, as its DAO stores it.
 */
package com.telink.bluetooth.storage.entity;

import com.tuya.smart.common.DaoSession;

/**
 * Holds one group's record as plain fields behind accessors; __setDaoSession only stores the
 * session, and nothing here reads it.
 */
public class Group {

    private String id;
    private String displayName;
    private int meshAddress;
    private boolean show;
    private long createDate;
    private long modifyDate;
    private String meshId;
    private transient DaoSession daoSession;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public int getMeshAddress() { return meshAddress; }
    public void setMeshAddress(int meshAddress) { this.meshAddress = meshAddress; }
    public boolean getShow() { return show; }
    public void setShow(boolean show) { this.show = show; }
    public long getCreateDate() { return createDate; }
    public void setCreateDate(long createDate) { this.createDate = createDate; }
    public long getModifyDate() { return modifyDate; }
    public void setModifyDate(long modifyDate) { this.modifyDate = modifyDate; }
    public String getMeshId() { return meshId; }
    public void setMeshId(String meshId) { this.meshId = meshId; }

    public void __setDaoSession(DaoSession daoSession) { this.daoSession = daoSession; }
}
