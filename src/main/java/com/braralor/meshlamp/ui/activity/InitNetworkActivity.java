/*
 * A first-run screen that either opens the demo or creates a mesh from the typed name and moves on
 * to device scanning. Create registers a default user with a verify code, points the DAOs at
 * tables, records the account and the recent mesh, then reloads the mesh map. initMesh then
 * switches to that mesh, loads its devices and groups, and opens the scanning screen.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tuya.smart.common.AppPrefs;
import com.tuya.smart.common.DefaultMeshManager;
import com.tuya.smart.common.MeshTableManager;
import com.tuya.smart.common.VerifyCodeUtils;
import com.tuya.smart.common.LogUtils;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.experience.ExMainActivity;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.Mesh;

public class InitNetworkActivity extends BaseActivity {

    private EditText edtInput;
    private Button btnCreate;
    private Button btnDemo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_network);
        edtInput = (EditText) findViewById(R.id.edt_input);
        btnCreate = (Button) findViewById(R.id.btn_create);
        btnDemo = (Button) findViewById(R.id.btn_demo);
        btnDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InitNetworkActivity.this, ExMainActivity.class));
            }
        });
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = edtInput.getText().toString();
                // The verify code is built from the typed name, and its decoded form is passed
                // alongside it when the user is added.
                String verifyCode = VerifyCodeUtils.appendVerifyCode(input);
                DefaultMeshManager.getInstance().addDefaultUser(input, verifyCode, VerifyCodeUtils.decodeVerifyCode(verifyCode));
                CoreData.meshDao().setTableName("DefaultMesh");
                // Both DAOs get the device table name here. initMesh then sets them again from the
                // stored mesh's own device and group tables.
                CoreData.coreDao().setTableName(MeshTableManager.getInstance().getDeviceTableName(input));
                CoreData.coreGroupDao().setTableName(MeshTableManager.getInstance().getDeviceTableName(input));
                // A fixed account string is saved, and the same string is recorded with the typed
                // name as the recent mesh.
                AppPrefs.saveUserAccount("MeshLamp");
                CoreData.coreUserDao().updateRecentlyMesh(input, "MeshLamp");
                // The map is reloaded after the user is added, so that initMesh can look the new
                // mesh up by the typed name.
                CoreData.mMeshMap = CoreData.meshDao().getAllMeshes();

                LogUtils.log("neu_data", "1 --- name" + AppPrefs.getUserAccount());

                initMesh(input);
            }
        });
        showUseTip(TipType.INITIAL);

    }

    private void initMesh(String name) {
        Mesh mesh = CoreData.mMeshMap.get(name);
        AppPrefs.saveMeshAccount(mesh.name);
        // The table names stored with the mesh replace the ones set in the click handler before
        // any data is loaded.
        CoreData.coreDao().setTableName(mesh.deviceTable);
        CoreData.coreGroupDao().setTableName(mesh.groupTable);
        CoreData.core().setMesh(mesh);
        CoreData.core().loadDeviceData();
        CoreData.core().loadGroupData();
        startActivity(new Intent(InitNetworkActivity.this, ScanDeviceActivity.class).putExtra("init",true));
        // Finishing right after starting the scan screen removes this screen from the back stack.
        finish();
    }
}
