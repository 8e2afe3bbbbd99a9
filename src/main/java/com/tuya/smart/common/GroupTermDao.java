/*
 * Converts GroupTerm objects to and from rows of a six-column SQLite table keyed by a string id,
 * each row pairing a group id with an optional item key and value plus creation and modification
 * times. bindValues writes fields in column order, and the readEntity methods read a row into a
 * new or existing object. queryById lazily builds one shared query on group id and reuses it.
 */
package com.tuya.smart.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.ModelCreator;
import com.telink.bluetooth.storage.entity.GroupTerm;

import java.util.List;

/**
 * DAO for {@link GroupTerm} entities.
*/
public class GroupTermDao extends AbstractDao<GroupTerm, String> {

    /**
     * Properties of entity GroupTerm.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals are the cursor offsets in readEntity and one less than the bind indexes in
         * bindValues.
         */
        public final static Property ID = new Property(0, String.class, "id", true, "ID");
        public final static Property GROUP_ID = new Property(1, String.class, "groupId", false, "GROUP_ID");
        public final static Property ITEM_KEY = new Property(2, String.class, "itemKey", false, "ITEM_KEY");
        public final static Property ITEM_VALUE = new Property(3, String.class, "itemValue", false, "ITEM_VALUE");
        public final static Property CREATE_DATE = new Property(4, long.class, "createDate", false, "CREATE_DATE");
        public final static Property MODIFY_DATE = new Property(5, long.class, "modifyDate", false, "MODIFY_DATE");
    }

    private DaoSession daoSession;

    private Query<GroupTerm> groupTermQuery;

    @Override
    protected void bindValues(SQLiteStatement stmt, GroupTerm entity) {
        // Because a null id, itemKey or itemValue is skipped, clearing first is what makes them
        // NULL instead of keeping the last group term's values.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // groupId is bound unchecked and bindString rejects null, so it must be set before
        // storing.
        stmt.bindString(2, entity.getGroupId());
 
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
    protected void attachEntity(GroupTerm entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public GroupTerm readEntity(Cursor cursor, int offset) {
        // Uses the creator registered for GroupTermDao if one exists, casting its result, else a
        // plain GroupTerm.
        ModelCreator groupTermObject = CreatorRegistry.getCreator(GroupTermDao.class);
        GroupTerm entity;
        if (groupTermObject != null) {
            entity = (GroupTerm) groupTermObject.create();
        } else {
            entity = new GroupTerm();
        }
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setGroupId(cursor.getString(offset + 1));
        // A NULL key or value reads back as null, matching the skipped binds on write.
        entity.setItemKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setItemValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateDate(cursor.getLong(offset + 4));
        entity.setModifyDate(cursor.getLong(offset + 5));
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GroupTerm entity, int offset) {
        // Overwrites every field of the given entity, id included, from the row at offset.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setGroupId(cursor.getString(offset + 1));
        entity.setItemKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setItemValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateDate(cursor.getLong(offset + 4));
        entity.setModifyDate(cursor.getLong(offset + 5));
     }
    
    @Override
    protected String keyAfterInsert(GroupTerm entity, long rowId) {
        // The caller-assigned id is the key; rowId is discarded.
        return entity.getId();
    }
    
    @Override
    public String getKey(GroupTerm entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /** Lists the terms whose group id equals the given one. */
    public List<GroupTerm> queryById(String id) {
        // Synchronized so that concurrent first calls build groupTermQuery once.
        synchronized (this) {
            if (groupTermQuery == null) {
                QueryBuilder<GroupTerm> queryBuilder = queryBuilder();
                // null only marks parameter 0; each call sets it to the requested group id.
                queryBuilder.where(Properties.GROUP_ID.eq(null));
                groupTermQuery = queryBuilder.build();
            }
        }
        // The calling thread's instance is used before the parameter is set.
        Query<GroupTerm> query = groupTermQuery.forCurrentThread();
        query.setParameter(0, id);
        return query.list();
    }

}
