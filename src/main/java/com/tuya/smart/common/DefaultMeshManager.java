/*
 * Seeds the database with a built-in user and a default mesh table, then registers a mesh in that
 * table through MeshTableManager. getInstance hands out one lazily created shared instance.
 */
package com.tuya.smart.common;

import com.braralor.meshlamp.model.CoreData;

/**
 *
 * mesh Operate
 */

public class DefaultMeshManager {

    private static DefaultMeshManager instance = null;

    public static DefaultMeshManager getInstance() {
        if (instance == null) {
            synchronized (DefaultMeshManager.class) {
                if (instance == null)
                    instance = new DefaultMeshManager();
            }
        }
        return instance;
    }

    /**
     * Adds the built-in user, creates and selects the "DefaultMesh" table, then adds the mesh
     * through MeshTableManager.addMesh.
     */
    public long addDefaultUser(String showName, String meshName, String password) {
        // Adds the fixed built-in user, whose mesh table field names the same table created below,
        // and returns whatever insertUser returns.
        long addUserId = CoreData.coreUserDao().insertUser("MeshLamp", "123", "China", "86", "MeshLamp", "no", "", "DefaultMesh", "", "");
        createMeshTable("DefaultMesh");
        // Points the shared mesh DAO at the newly created table before addMesh runs.
        CoreData.meshDao().setTableName("DefaultMesh");
        MeshTableManager.getInstance().addMesh(showName, meshName, password, "");
        return addUserId;
    }


    public void createMeshTable(String tableName) {
        // tableName is concatenated into the SQL, so it must be a valid identifier. With "if not
        // exists", a repeated call leaves an existing table and its columns unchanged. These
        // columns are the ones MeshDao writes and reads.
        String meshTableSql = "create table if not exists " + tableName + " (_id integer primary key autoincrement,account varchar, real_password varchar, gatewayId text, mesh_scene_data text, mesh_alarm_data text, net_id varchar, day_night text, color_lump text, password varchar, device_table_name varchar, group_table_name varchar, table_time varchar, factory_name varchar, factory_password varchar " + ");";
        DatabaseHolder.getInstance().getDatabase().execSQL(meshTableSql);
    }


}
