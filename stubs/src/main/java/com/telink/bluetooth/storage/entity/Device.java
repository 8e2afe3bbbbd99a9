/*
 * Stand-in for the Telink BLE mesh SDK storage (not served by any registry): a lamp, as its DAO stores it.
 */
package com.telink.bluetooth.storage.entity;

import com.tuya.smart.common.DaoSession;

/**
 * Holds one stored lamp's fields behind plain getters and setters, with no checks of its own;
 * __setDaoSession only keeps the session in a transient field, and followTheSun, being a boxed
 * Boolean, may be null.
 */
public class Device {

    private String id;
    private String displayName;
    private String macAddress;
    private int meshAddress;
    private int productUUID;
    private int meshUUID;
    private boolean show;
    private Boolean followTheSun;
    private long createDate;
    private long modifyDate;
    private String meshId;
    private transient DaoSession daoSession;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }
    public int getMeshAddress() { return meshAddress; }
    public void setMeshAddress(int meshAddress) { this.meshAddress = meshAddress; }
    public int getProductUUID() { return productUUID; }
    public void setProductUUID(int productUUID) { this.productUUID = productUUID; }
    public int getMeshUUID() { return meshUUID; }
    public void setMeshUUID(int meshUUID) { this.meshUUID = meshUUID; }
    public boolean getShow() { return show; }
    public void setShow(boolean show) { this.show = show; }
    public Boolean getFollowTheSun() { return followTheSun; }
    public void setFollowTheSun(Boolean followTheSun) { this.followTheSun = followTheSun; }
    public long getCreateDate() { return createDate; }
    public void setCreateDate(long createDate) { this.createDate = createDate; }
    public long getModifyDate() { return modifyDate; }
    public void setModifyDate(long modifyDate) { this.modifyDate = modifyDate; }
    public String getMeshId() { return meshId; }
    public void setMeshId(String meshId) { this.meshId = meshId; }

    public void __setDaoSession(DaoSession daoSession) { this.daoSession = daoSession; }
}
