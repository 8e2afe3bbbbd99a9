package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tuya.smart.common.hu;
import com.tuya.smart.common.ia;
import com.tuya.smart.common.ik;
import com.tuya.smart.common.im;
import com.tuya.smart.common.iu;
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
                // The demo screen opens without finishing this one, so Back returns here.
                startActivity(new Intent(InitNetworkActivity.this, ExMainActivity.class));
            }
        });
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = edtInput.getText().toString();
                String verifyCode = ik.a(input);
                hu.a().a(input, verifyCode, ik.b(verifyCode));
                CoreData.meshDao().a("DefaultMesh");
                CoreData.coreDao().a(ia.a().a(input));
                CoreData.coreGroupDao().a(ia.a().a(input));
                im.b("MeshLamp");
                CoreData.coreUserDao().a(input, "MeshLamp");
                // Reloaded after the writes above because initMesh looks the mesh up by the typed
                // name in this map.
                CoreData.mMeshMap = CoreData.meshDao().a();

                iu.a("neu_data", "1 --- name" + im.b());

                initMesh(input);
            }
        });
        showUseTip(TipType.INITIAL);

    }

    /**
     * Precondition: mMeshMap holds an entry for the name, otherwise mesh.name throws.
     */
    private void initMesh(String name) {
        Mesh mesh = CoreData.mMeshMap.get(name);
        im.a(mesh.name);
        // Table names are set from the mesh before setMesh and before the data loads that read
        // them.
        CoreData.coreDao().a(mesh.deviceTable);
        CoreData.coreGroupDao().a(mesh.groupTable);
        CoreData.core().setMesh(mesh);
        CoreData.core().loadDeviceData();
        CoreData.core().loadGroupData();
        startActivity(new Intent(InitNetworkActivity.this, ScanDeviceActivity.class).putExtra("init",true));
        // Finished so Back from the scan screen does not return to setup.
        finish();
    }
}
