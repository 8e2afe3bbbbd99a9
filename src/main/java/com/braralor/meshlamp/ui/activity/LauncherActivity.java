/*
 * Prepares shared app state at startup and then hands over to MainActivity once location
 * permission is settled. onCreate makes sure the light service and database holder exist, and the
 * first onResume runs initAllData. initAllData uses the saved account to pick a mesh, points the
 * device and group DAOs at that mesh's tables, and loads device, group and alarm data into
 * CoreData. In most paths it then requests the two location permissions, at once or after a delay.
 * Grant, cancel, an all-granted permission result, or a return from settings with permission held
 * ends in enterMainPage; a denial leads to a re-request or a settings dialog.
 */
package com.braralor.meshlamp.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.tuya.smart.common.AppPrefs;
import com.tuya.smart.common.DatabaseHolder;
import com.tuya.smart.common.DefaultMeshManager;
import com.tuya.smart.common.MeshTableManager;
import com.tuya.smart.common.PermissionHelper;
import com.tuya.smart.common.StatusBarUtils;
import com.tuya.smart.common.TaskRunners;
import com.tuya.smart.common.LogUtils;
import com.tuya.smart.common.AlarmJsonCodec;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.model.UserBean;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.utils.PermissionsListener;

public class LauncherActivity extends BaseActivity {

    /**
     * Built in onCreate from the permission array; it sends the requests and shows the settings
     * dialog.
     */
    private PermissionHelper permissionsManager;
    /**
     * onActivityResult checks only the first entry, the coarse location permission.
     */
    private String[] permissions = new String[]{

            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private MeshLampApplication mMeshLampApplication;
    /**
     * Makes sure initAllData runs only once for each instance of this activity, however often
     * onResume is called.
     */
    private boolean mDataInited;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CoreData.core().setAppStatus(2);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        StatusBarUtils.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mMeshLampApplication = (MeshLampApplication) getApplication();
        // The application's init runs only when no light service instance exists yet; initAllData
        // checks the instance again later to decide how soon to ask for permissions.
        if (TelinkLightService.Instance() == null) {
            mMeshLampApplication.doInit();
        }

        // The context is set before DatabaseHolder.init and the core and DAO lookups that follow.
        CoreData.context = mMeshLampApplication;
        DatabaseHolder.init(CoreData.getDeviceHelper(getApplicationContext()));
        // Both calls are made only for their effect; their return values are not kept.
        CoreData.core();
        CoreData.coreUserDao();

        Log.i("neu_data", "LauncherActivityCreate");

        permissionsManager = new PermissionHelper(LauncherActivity.this, permissions);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * A grant and a cancel both open the main page; a denial asks again for just the permissions
     * that were denied.
     */
    private PermissionsListener permissionsListener = new PermissionsListener() {
        @Override
        public void onGranted() {
            enterMainPage();
        }

        @Override
        public void onDenied(final String... permissions) {
            permissionsManager.requestPermissions(permissions);
        }

        @Override
        public void onCancel() {
            enterMainPage();
        }
    };

    /**
     * finish removes the launcher from the back stack, so Back on the main screen does not return
     * here.
     */
    private void enterMainPage() {
        startActivity(new Intent(LauncherActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Expects CoreData.mMeshMap to hold an entry under the default mesh key; both callers fill the
     * map just before calling this.
     */
    private void initMesh() {
        Mesh mesh = CoreData.mMeshMap.get("Fulife");
        // The DAO tables are switched to this mesh's own tables before loadDeviceData and
        // loadGroupData read from them.
        CoreData.coreDao().setTableName(mesh.deviceTable);
        CoreData.coreGroupDao().setTableName(mesh.groupTable);
        CoreData.core().setMesh(mesh);
        // The mesh's stored alarm JSON is decoded into the core's alarm array.
        CoreData.core().setAlarmBeanSparseArray(AlarmJsonCodec.fromJson(mesh.mAlarmStr));
        CoreData.core().loadDeviceData();
        CoreData.core().loadGroupData();

        // The permission request is posted to the main thread with a 2000 ms delay.
        TaskRunners.mainThread().post(new Runnable() {
            @Override
            public void run() {
                permissionsManager.requestPermissionsWithListener(LauncherActivity.this.permissionsListener);
            }
        }, 2000L);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is created once, on the main thread, because the delayed permission request
        // below posts to it. The data is set up on the first resume only: the permission dialog
        // pauses and resumes this screen.
        if (null == CoreData.mHandler)
            CoreData.mHandler = new Handler();
        if (!mDataInited) {
            mDataInited = true;
            initAllData();
        }
    }

    /**
     * There are three paths: no saved account creates a default user and saves the account; a
     * saved account with no user row falls back to the default mesh tables; a user row with a
     * non-empty account loads that user's recent mesh. A user row with an empty account does
     * nothing here, so no permission request is made.
     */
    private void initAllData() {
        if (TextUtils.isEmpty(AppPrefs.getUserAccount())) {
            // Adds a default user under the localised home name and the default mesh key.
            DefaultMeshManager.getInstance().addDefaultUser(getString(R.string.defalut_home), "Fulife", "2846");

            CoreData.meshDao().setTableName("DefaultMesh");
            // Both DAOs get the device table name here; initMesh later sets them to the mesh's own
            // device and group tables.
            CoreData.coreDao().setTableName(MeshTableManager.getInstance().getDeviceTableName("Fulife"));
            CoreData.coreGroupDao().setTableName(MeshTableManager.getInstance().getDeviceTableName("Fulife"));

            // Once the account is saved, later launches take the else branch.
            AppPrefs.saveUserAccount("MeshLamp");
            CoreData.coreUserDao().updateRecentlyMesh("Fulife", "MeshLamp");
            // The mesh map is read after meshDao has been pointed at the DefaultMesh table.
            CoreData.mMeshMap = CoreData.meshDao().getAllMeshes();

            LogUtils.log("neu_data", "1 --- name" + AppPrefs.getUserAccount());
            initMesh();

        } else {
            // The use-guide flag is cleared on every launch that has a saved account.
            AppPrefs.saveUseGuide(false);
            // The user row is looked up by the saved account name.
            UserBean userBean = CoreData.coreUserDao().queryUser(AppPrefs.getUserAccount());
            if (userBean == null) {
                CoreData.meshDao().setTableName("DefaultMesh");
                CoreData.coreDao().setTableName(MeshTableManager.getInstance().getDeviceTableName("Fulife"));
                CoreData.coreGroupDao().setTableName(MeshTableManager.getInstance().getDeviceTableName("Fulife"));
                CoreData.mMeshMap = CoreData.meshDao().getAllMeshes();

                LogUtils.log("neu_data", "2 --- name" + AppPrefs.getUserAccount());
                initMesh();
            } else if (!TextUtils.isEmpty(userBean.userAccount)) {

                LogUtils.log("neu_data", "3 --- name" + AppPrefs.getUserAccount());

                // Any other account name returns here, so no permission request is made and the
                // screen stays open.
                if (!userBean.userAccount.equals("MeshLamp")) {
                    return;
                }
                CoreData.meshDao().setTableName(userBean.userMeshTable);

                CoreData.mMeshMap = CoreData.meshDao().getAllMeshes();
                // If the recent mesh is missing from the map, the default-key entry is used in its
                // place.
                Mesh mesh = CoreData.mMeshMap.get(userBean.recentlyMesh);
                if (mesh == null)
                    mesh = CoreData.mMeshMap.get("Fulife");

                CoreData.core().setMesh(mesh);
                CoreData.coreDao().setTableName(mesh.deviceTable);
                CoreData.coreGroupDao().setTableName(mesh.groupTable);
                CoreData.core().setAlarmBeanSparseArray(AlarmJsonCodec.fromJson(mesh.mAlarmStr));

                CoreData.core().loadDeviceData();

                CoreData.core().loadGroupData();

                // With the service already present, the request goes out at once; otherwise it
                // waits 1000 ms on CoreData.mHandler, which onResume created before calling this.
                if (null != TelinkLightService.Instance()) {

                    permissionsManager.requestPermissionsWithListener(LauncherActivity.this.permissionsListener);
                } else {
                    CoreData.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            permissionsManager.requestPermissionsWithListener(LauncherActivity.this.permissionsListener);
                        }
                    }, 1000);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 100 on API 23 and above, the results are counted. For example, with
        // fine granted and coarse denied, deniedCount is 1 and the settings dialog opens. An empty
        // result, which Android returns when the request is interrupted, counts 0 and so opens the
        // main page.
        if (requestCode == 100 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int len = permissions.length;
            int deniedCount = 0;
            for (int i = 0; i < len; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedCount++;
                }
            }
            if (deniedCount != 0) {
                permissionsManager.showSettingsDialog(getString(R.string.no_locate_permission), getString(R.string.tip_no_locate_permission));
            } else {
                enterMainPage();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 marks a return from the settings screen; only the coarse location
        // permission is checked again.
        if (requestCode == 101 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                permissionsManager.showSettingsDialog(getString(R.string.no_locate_permission), getString(R.string.tip_no_locate_permission));
            } else {
                enterMainPage();
            }
        }
    }

}
