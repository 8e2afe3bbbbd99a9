/*
 * Converts FollowTheSun objects to and from rows of a seven-column SQLite table keyed by a string
 * id: mesh id, three optional integers am, pm and day, and creation and modification times.
 * bindValues writes fields in column order, and the readEntity methods read a row into a new or
 * existing object.
 */
package com.tuya.smart.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.ModelCreator;
import com.telink.bluetooth.storage.entity.FollowTheSun;

/**
 * DAO for {@link FollowTheSun} entities.
*/
public class FollowTheSunDao extends AbstractDao<FollowTheSun, String> {

    private DaoSession daoSession;

    @Override
    protected void bindValues(SQLiteStatement stmt, FollowTheSun entity) {
        // Clearing first means am, pm or day left null are stored as NULL rather than the values
        // bound for the previous entity.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // meshId is bound without a null check and bindString rejects null, so it must be set.
        stmt.bindString(2, entity.getMeshId());
 
        Integer am = entity.getAm();
        if (am != null) {
            // The Integer is unboxed and widened to long for binding.
            stmt.bindLong(3, am);
        }
 
        Integer pm = entity.getPm();
        if (pm != null) {
            stmt.bindLong(4, pm);
        }
 
        Integer day = entity.getDay();
        if (day != null) {
            stmt.bindLong(5, day);
        }
        stmt.bindLong(6, entity.getCreateDate());
        stmt.bindLong(7, entity.getModifyDate());
    }

    @Override
    protected void attachEntity(FollowTheSun entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public FollowTheSun readEntity(Cursor cursor, int offset) {
        // Uses the creator registered for FollowTheSunDao if any, else the no-argument
        // constructor.
        ModelCreator followTheSunObject = CreatorRegistry.getCreator(FollowTheSunDao.class);
        FollowTheSun entity;
        if (followTheSunObject != null) {
            entity = (FollowTheSun) followTheSunObject.create();
        } else {
            entity = new FollowTheSun();
        }
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMeshId(cursor.getString(offset + 1));
        // Nullable integers read back as null when the column is NULL, so an unset am, pm or day
        // survives a save and load.
        entity.setAm(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPm(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDay(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCreateDate(cursor.getLong(offset + 5));
        entity.setModifyDate(cursor.getLong(offset + 6));
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FollowTheSun entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMeshId(cursor.getString(offset + 1));
        entity.setAm(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPm(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDay(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCreateDate(cursor.getLong(offset + 5));
        entity.setModifyDate(cursor.getLong(offset + 6));
     }
    
    @Override
    protected String keyAfterInsert(FollowTheSun entity, long rowId) {
        // The string id set by the caller is the key; rowId is ignored.
        return entity.getId();
    }
    
    @Override
    public String getKey(FollowTheSun entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
}
