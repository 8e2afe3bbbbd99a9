/*
 * Converts Device objects to and from rows of an eleven-column SQLite table keyed by a string id.
 * bindValues copies an entity's fields into a prepared statement in column order, and the two
 * readEntity methods copy a cursor row back into a new or an existing object. Booleans are stored
 * as 1 or 0, and followTheSun keeps a third, null state. queryById lazily builds one shared query
 * on mesh id.
 */
package com.tuya.smart.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.ModelCreator;
import com.telink.bluetooth.storage.entity.Device;

import java.util.List;

/**
 * DAO for {@link Device} entities.
*/
public class DeviceDao extends AbstractDao<Device, String> {

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset readEntity uses and one less than the bind index in
         * bindValues, so the three must change together.
         */
        public final static Property ID = new Property(0, String.class, "id", true, "ID");
        public final static Property DISPLAY_NAME = new Property(1, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property MAC_ADDRESS = new Property(2, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property MESH_ADDRESS = new Property(3, int.class, "meshAddress", false, "MESH_ADDRESS");
        public final static Property PRODUCT_UUID = new Property(4, int.class, "productUUID", false, "PRODUCT_UUID");
        public final static Property MESH_UUID = new Property(5, int.class, "meshUUID", false, "MESH_UUID");
        public final static Property SHOW = new Property(6, boolean.class, "show", false, "SHOW");
        public final static Property FOLLOW_THE_SUN = new Property(7, Boolean.class, "followTheSun", false, "FOLLOW_THE_SUN");
        public final static Property CREATE_DATE = new Property(8, long.class, "createDate", false, "CREATE_DATE");
        public final static Property MODIFY_DATE = new Property(9, long.class, "modifyDate", false, "MODIFY_DATE");
        public final static Property MESH_ID = new Property(10, String.class, "meshId", false, "MESH_ID");
    }

    private DaoSession daoSession;

    /**
     * Null until the first queryById call builds it.
     */
    private Query<Device> deviceQuery;

    @Override
    protected void bindValues(SQLiteStatement stmt, Device entity) {
        // The statement is reused, and a null id or followTheSun is skipped below, so clearing
        // first stores NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // Display name, MAC address and mesh id are bound without null checks, and bindString
        // rejects null, so these must be set before saving.
        stmt.bindString(2, entity.getDisplayName());
        stmt.bindString(3, entity.getMacAddress());
        stmt.bindLong(4, entity.getMeshAddress());
        stmt.bindLong(5, entity.getProductUUID());
        stmt.bindLong(6, entity.getMeshUUID());
        // Stored as 1 or 0; readEntity treats any non-zero value as true.
        stmt.bindLong(7, entity.getShow() ? 1L: 0L);
 
        Boolean followTheSun = entity.getFollowTheSun();
        if (followTheSun != null) {
            stmt.bindLong(8, followTheSun ? 1L: 0L);
        }
        stmt.bindLong(9, entity.getCreateDate());
        stmt.bindLong(10, entity.getModifyDate());
        stmt.bindString(11, entity.getMeshId());
    }

    @Override
    protected void attachEntity(Device entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // A creator registered for DeviceDao supplies the instance when present, cast to Device;
        // otherwise a plain Device is built.
        ModelCreator deviceObject = CreatorRegistry.getCreator(DeviceDao.class);
        Device entity;
        if (deviceObject != null) {
            entity = (Device) deviceObject.create();
        } else {
            entity = new Device();
        }
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDisplayName(cursor.getString(offset + 1));
        entity.setMacAddress(cursor.getString(offset + 2));
        entity.setMeshAddress(cursor.getInt(offset + 3));
        entity.setProductUUID(cursor.getInt(offset + 4));
        entity.setMeshUUID(cursor.getInt(offset + 5));
        entity.setShow(cursor.getShort(offset + 6) != 0);
        // A NULL column reads back as null, so a device saved without followTheSun is not turned
        // into false.
        entity.setFollowTheSun(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setCreateDate(cursor.getLong(offset + 8));
        entity.setModifyDate(cursor.getLong(offset + 9));
        entity.setMeshId(cursor.getString(offset + 10));
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Overwrites every field of the given entity, id included, using the same offsets as
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDisplayName(cursor.getString(offset + 1));
        entity.setMacAddress(cursor.getString(offset + 2));
        entity.setMeshAddress(cursor.getInt(offset + 3));
        entity.setProductUUID(cursor.getInt(offset + 4));
        entity.setMeshUUID(cursor.getInt(offset + 5));
        entity.setShow(cursor.getShort(offset + 6) != 0);
        entity.setFollowTheSun(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setCreateDate(cursor.getLong(offset + 8));
        entity.setModifyDate(cursor.getLong(offset + 9));
        entity.setMeshId(cursor.getString(offset + 10));
     }
    
    @Override
    protected String keyAfterInsert(Device entity, long rowId) {
        // The key is the caller-set string id; the SQLite rowId is ignored.
        return entity.getId();
    }
    
    @Override
    public String getKey(Device entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /** Lists the devices whose mesh id equals the given one. */
    public List<Device> queryById(String id) {
        // The lock makes concurrent first calls build deviceQuery only once.
        synchronized (this) {
            if (deviceQuery == null) {
                QueryBuilder<Device> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the mesh id is set per call below, so one
                // built query serves every id.
                queryBuilder.where(Properties.MESH_ID.eq(null));
                deviceQuery = queryBuilder.build();
            }
        }
        // The calling thread's instance is taken before the parameter is set.
        Query<Device> query = deviceQuery.forCurrentThread();
        query.setParameter(0, id);
        return query.list();
    }

}
