/*
 * Converts DeviceTerm objects to and from rows of a six-column SQLite table keyed by a string id,
 * each row pairing a device id with an item key and value plus creation and modification times.
 * bindValues writes fields into a prepared statement in column order, and the readEntity methods
 * read a cursor row back into a new or existing object. Id, item key and item value may be null
 * and round-trip as null. queryById lazily builds one shared query on device id and reuses it.
 */
package com.tuya.smart.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.ModelCreator;
import com.telink.bluetooth.storage.entity.DeviceTerm;

import java.util.List;

/**
 * DAO for {@link DeviceTerm} entities.
*/
public class DeviceTermDao extends AbstractDao<DeviceTerm, String> {

    /**
     * Properties of entity DeviceTerm.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals match readEntity's cursor offsets and are one less than bindValues' indexes.
         */
        public final static Property ID = new Property(0, String.class, "id", true, "ID");
        public final static Property DEVICE_ID = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property ITEM_KEY = new Property(2, String.class, "itemKey", false, "ITEM_KEY");
        public final static Property ITEM_VALUE = new Property(3, String.class, "itemValue", false, "ITEM_VALUE");
        public final static Property CREATE_DATE = new Property(4, long.class, "createDate", false, "CREATE_DATE");
        public final static Property MODIFY_DATE = new Property(5, long.class, "modifyDate", false, "MODIFY_DATE");
    }

    private DaoSession daoSession;

    private Query<DeviceTerm> deviceTermQuery;

    @Override
    protected void bindValues(SQLiteStatement stmt, DeviceTerm entity) {
        // Needed because the three nullable strings are skipped when null; clearing makes them
        // NULL instead of leaving the last entity's values.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // deviceId has no null check, and bindString rejects null, so every term needs a device id
        // before it is stored.
        stmt.bindString(2, entity.getDeviceId());
 
        String itemKey = entity.getItemKey();
        if (itemKey != null) {
            stmt.bindString(3, itemKey);
        }
 
        String itemValue = entity.getItemValue();
        if (itemValue != null) {
            stmt.bindString(4, itemValue);
        }
        stmt.bindLong(5, entity.getCreateDate());
        stmt.bindLong(6, entity.getModifyDate());
    }

    @Override
    protected void attachEntity(DeviceTerm entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public DeviceTerm readEntity(Cursor cursor, int offset) {
        // A creator registered for DeviceTermDao supplies the instance when present; otherwise a
        // plain DeviceTerm is constructed.
        ModelCreator deviceTermObject = CreatorRegistry.getCreator(DeviceTermDao.class);
        DeviceTerm entity;
        if (deviceTermObject != null) {
            entity = (DeviceTerm) deviceTermObject.create();
        } else {
            entity = new DeviceTerm();
        }
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDeviceId(cursor.getString(offset + 1));
        // isNull checks keep a missing key or value as null on read, mirroring the skipped binds.
        entity.setItemKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setItemValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateDate(cursor.getLong(offset + 4));
        entity.setModifyDate(cursor.getLong(offset + 5));
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DeviceTerm entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDeviceId(cursor.getString(offset + 1));
        entity.setItemKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setItemValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateDate(cursor.getLong(offset + 4));
        entity.setModifyDate(cursor.getLong(offset + 5));
     }
    
    @Override
    protected String keyAfterInsert(DeviceTerm entity, long rowId) {
        // Returns the caller-assigned id; the SQLite row id is not used as the key.
        return entity.getId();
    }
    
    @Override
    public String getKey(DeviceTerm entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /** Lists the terms whose device id equals the given one. */
    public List<DeviceTerm> queryById(String id) {
        // The lock ensures concurrent first calls build the shared query once.
        synchronized (this) {
            if (deviceTermQuery == null) {
                QueryBuilder<DeviceTerm> queryBuilder = queryBuilder();
                // null is only a placeholder for parameter 0, replaced with the device id on each
                // call.
                queryBuilder.where(Properties.DEVICE_ID.eq(null));
                deviceTermQuery = queryBuilder.build();
            }
        }
        Query<DeviceTerm> query = deviceTermQuery.forCurrentThread();
        query.setParameter(0, id);
        return query.list();
    }

}
