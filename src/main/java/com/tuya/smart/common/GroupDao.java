/*
 * Converts Group objects to and from rows of a seven-column SQLite table keyed by a string id,
 * holding display name, mesh address, a show flag stored as 1 or 0, timestamps and mesh id.
 * bindValues writes fields in column order, the readEntity methods read a row into a new or
 * existing object, and queryById lazily builds one shared query on mesh id.
 */
package com.tuya.smart.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.ModelCreator;
import com.telink.bluetooth.storage.entity.Group;

import java.util.List;

/**
 * DAO for {@link Group} entities.
*/
public class GroupDao extends AbstractDao<Group, String> {

    /**
     * Properties of entity Group.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal equals readEntity's cursor offset and is one less than the bind index, so
         * the three must change together.
         */
        public final static Property ID = new Property(0, String.class, "id", true, "ID");
        public final static Property DISPLAY_NAME = new Property(1, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property MESH_ADDRESS = new Property(2, int.class, "meshAddress", false, "MESH_ADDRESS");
        public final static Property SHOW = new Property(3, boolean.class, "show", false, "SHOW");
        public final static Property CREATE_DATE = new Property(4, long.class, "createDate", false, "CREATE_DATE");
        public final static Property MODIFY_DATE = new Property(5, long.class, "modifyDate", false, "MODIFY_DATE");
        public final static Property MESH_ID = new Property(6, String.class, "meshId", false, "MESH_ID");
    }

    private DaoSession daoSession;

    private Query<Group> groupQuery;

    @Override
    protected void bindValues(SQLiteStatement stmt, Group entity) {
        // Resets every parameter so a null id is stored as NULL rather than the previous group's
        // id.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // displayName and meshId are bound without null checks and bindString rejects null, so
        // both must be set.
        stmt.bindString(2, entity.getDisplayName());
        stmt.bindLong(3, entity.getMeshAddress());
        stmt.bindLong(4, entity.getShow() ? 1L: 0L);
        stmt.bindLong(5, entity.getCreateDate());
        stmt.bindLong(6, entity.getModifyDate());
        stmt.bindString(7, entity.getMeshId());
    }

    @Override
    protected void attachEntity(Group entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public Group readEntity(Cursor cursor, int offset) {
        // A creator registered for GroupDao, when present, supplies the instance; otherwise a
        // plain Group is built.
        ModelCreator groupObject = CreatorRegistry.getCreator(GroupDao.class);
        Group entity;
        if (groupObject != null) {
            entity = (Group) groupObject.create();
        } else {
            entity = new Group();
        }
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDisplayName(cursor.getString(offset + 1));
        entity.setMeshAddress(cursor.getInt(offset + 2));
        // Any non-zero value reads as true, matching the 1 or 0 written by bindValues.
        entity.setShow(cursor.getShort(offset + 3) != 0);
        entity.setCreateDate(cursor.getLong(offset + 4));
        entity.setModifyDate(cursor.getLong(offset + 5));
        entity.setMeshId(cursor.getString(offset + 6));
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Group entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDisplayName(cursor.getString(offset + 1));
        entity.setMeshAddress(cursor.getInt(offset + 2));
        entity.setShow(cursor.getShort(offset + 3) != 0);
        entity.setCreateDate(cursor.getLong(offset + 4));
        entity.setModifyDate(cursor.getLong(offset + 5));
        entity.setMeshId(cursor.getString(offset + 6));
     }
    
    @Override
    protected String keyAfterInsert(Group entity, long rowId) {
        // The key is the caller-set id; rowId is not used.
        return entity.getId();
    }
    
    @Override
    public String getKey(Group entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /** Lists the groups whose mesh id equals the given one. */
    public List<Group> queryById(String id) {
        // Under the DAO lock so concurrent first calls build groupQuery only once.
        synchronized (this) {
            if (groupQuery == null) {
                QueryBuilder<Group> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0; setParameter fills in the mesh id on each call,
                // so the built query is reused for every id.
                queryBuilder.where(Properties.MESH_ID.eq(null));
                groupQuery = queryBuilder.build();
            }
        }
        Query<Group> query = groupQuery.forCurrentThread();
        query.setParameter(0, id);
        return query.list();
    }

}
