/*
 * Stand-in for the Telink BLE mesh SDK storage (not served by any registry): the follow-the-sun setting of a mesh, as its DAO stores it.
 */
package com.telink.bluetooth.storage.entity;

import com.tuya.smart.common.DaoSession;

/**
 * Holds one mesh's follow-the-sun record as plain fields behind accessors; __setDaoSession only
 * stores the session, and nothing here reads it.
 */
public class FollowTheSun {

    private String id;
    private String meshId;
    private Integer am;
    private Integer pm;
    private Integer day;
    private long createDate;
    private long modifyDate;
    private transient DaoSession daoSession;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getMeshId() { return meshId; }
    public void setMeshId(String meshId) { this.meshId = meshId; }
    public Integer getAm() { return am; }
    public void setAm(Integer am) { this.am = am; }
    public Integer getPm() { return pm; }
    public void setPm(Integer pm) { this.pm = pm; }
    public Integer getDay() { return day; }
    public void setDay(Integer day) { this.day = day; }
    public long getCreateDate() { return createDate; }
    public void setCreateDate(long createDate) { this.createDate = createDate; }
    public long getModifyDate() { return modifyDate; }
    public void setModifyDate(long modifyDate) { this.modifyDate = modifyDate; }

    public void __setDaoSession(DaoSession daoSession) { this.daoSession = daoSession; }
}
