/*
 * Finds unprovisioned lights by the current mesh's factory name and moves each one into the user's
 * mesh, then records it and scans again. onCreate registers this screen with the application for
 * light-service events and for Bluetooth state broadcasts, then starts scanning or asks for
 * Bluetooth to be turned on. performed sends scan results to onLeScan, which picks a mesh address
 * and calls updateMesh. A status event with a MAC leads to addNewDevice, which stores the device
 * in the grid list, CoreData.mDeviceArray and the database before rescanning.
 * CoreData.mAddDeviceMode stays true from onCreate until onDestroy, which also removes the
 * listeners.
 */
package com.braralor.meshlamp.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.EventListener;
import com.tuya.smart.common.DeviceEvent;
import com.tuya.smart.common.LeScanEvent;
import com.tuya.smart.common.MeshEvent;
import com.tuya.smart.common.ScanParameterFactory;
import com.tuya.smart.common.ScanParameters;
import com.tuya.smart.common.UpdateParameters;
import com.tuya.smart.common.Parameters;
import com.tuya.smart.common.StatusBarUtils;
import com.tuya.smart.common.TaskRunners;
import com.tuya.smart.common.AppHelper;
import com.tuya.smart.common.LogUtils;
import com.tuya.smart.common.MeshCommandSender;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.DayNightBean;
import com.braralor.meshlamp.model.Device;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.views.MultiScrollNumber;

import java.util.HashMap;

/**
 * Implements EventListener so that events registered with the application arrive in performed.
 */
public class ScanDeviceActivity extends TelinkMeshErrorDealActivity implements EventListener<String> {
    private static final String TAG = "ScanDeviceActivity";
    /**
     * Devices added during this visit, keyed by mesh address, or 255 plus mCtrCount for repeated
     * 255 addresses; the grid and the success counter read it.
     */
    private SparseArray<Device> mDeviceSparseArray = new SparseArray<>();
    private Mesh mMesh;
    /**
     * Holds the address picked for the light being provisioned; it keeps its last value between
     * scans, and -1 ends the screen in onLeScan.
     */
    private volatile int mMeshAddress;
    private DeviceAdapter adapter;
    private MultiScrollNumber mMultiScrollNumber;
    /**
     * Every scanned DeviceInfo, keyed by MAC, so addNewDevice can later read productUUID and
     * meshUUID for the device that reported its status.
     */
    private HashMap<String, DeviceInfo> mAllDevice = new HashMap<>();
    // 广播接收器
    private BroadcastReceiver mReceiver;
    private TextView mCurrStatus;
    private MeshLampApplication mApplication;
    private View mBackView;
    /**
     * Counts how many devices were added while a row already existed under address 255; it keeps
     * their row keys distinct.
     */
    private int mCtrCount;

    /**
     * Comes from the "init" extra; when it is true, back opens MainActivity before this screen
     * finishes.
     */
    private boolean fromInit = false;

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        if (fromInit)
            startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the display awake while scanning and provisioning run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        setContentView(R.layout.activity_scan_device);
        fromInit = getIntent().getBooleanExtra("init", false);

        mApplication = (MeshLampApplication) this.getApplication();
        // Taken once here; startScan reads the mesh again before each scan.
        mMesh = CoreData.core().getMesh();

        mBackView = findViewById(R.id.ll_back_view);
        mCurrStatus = (TextView) findViewById(R.id.current_status);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // Five event types are registered, but performed has no case for EVENT_UPDATE_COMPLETED,
        // so those events are ignored.
        mApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN", this);
        mApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT", this);
        mApplication.addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        mApplication.addEventListener("com.telink.bluetooth.light.EVENT_UPDATE_COMPLETED", this);
        mApplication.addEventListener("com.telink.bluetooth.light.EVENT_ERROR", this);
        mMultiScrollNumber = (MultiScrollNumber) findViewById(R.id.add_device_success_num);

        // 设置处于添加设备状态
        CoreData.mAddDeviceMode = true;
        this.adapter = new DeviceAdapter();


        registerReceiver();

        // 设备列表适配器
        GridView listView = (GridView) findViewById(R.id.list_devices);
        listView.setAdapter(adapter);

        // When the adapter is present and enabled, scanning starts at once; otherwise the system
        // enable request is sent with request code 1, and scanning starts later from the
        // receiver's STATE_ON case.
        final BluetoothAdapter bluetoothAdapter = LeBluetooth.a().b(this);
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            startScan(0);
        } else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }

        showUseTip(TipType.ADD_DEVICE);
    }

    private void registerReceiver() {
        // Turning Bluetooth on puts the service into idle mode and scans after 100 ms; turning it
        // off only updates the status text.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // A missing extra gives 0, which matches neither case, so the receiver does
                    // nothing.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            TelinkLightService.Instance().idleMode(true);
                            startScan(100);
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            mCurrStatus.setText(getString(R.string.ble_close));
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.setPriority(999);
        this.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // These lines undo the setup made in onCreate; without them, events and broadcasts would
        // still reach this finished screen.
        TelinkLightService.Instance().idleMode(true);
        CoreData.mAddDeviceMode = false;

        mApplication.removeEventListener(this);
        // 注销广播接收器
        unregisterReceiver(mReceiver);
    }

    /**
     * 自定义列表适配器
     *
     */
    class DeviceAdapter extends BaseAdapter {


        @Override
        public Object getItem(int i) {
            return getDevice(i);
        }

        @Override
        public int getCount() {
            // Row count is the number of devices added during this visit.
            return mDeviceSparseArray.size();
        }

        public Device getDevice(int position) {
            // valueAt walks the sparse array in ascending key order, so rows are sorted by mesh
            // address, with repeated 255 addresses after it as 256, 257 and so on.
            return mDeviceSparseArray.valueAt(position);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row view is inflated only when there is no recycled one; otherwise the cached
            // holder avoids repeated findViewById calls.
            if (view == null) {
                view = View.inflate(ScanDeviceActivity.this, R.layout.device_item, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) view.findViewById(R.id.img_icon);
                viewHolder.nameText = (TextView) view.findViewById(R.id.txt_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            Device device = getDevice(i);

            viewHolder.nameText.setText(device.name);
            viewHolder.icon.setImageResource(device.iconResource);

            return view;
        }
    }

    /**
     * holder类
     *
     */
    static class ViewHolder {
        public TextView nameText;
        public ImageView icon;

        /**
         * The private constructor lets only the enclosing class create holders.
         */
        private ViewHolder() {}
    }

    @Override
    protected void onLocationEnable() {
        // Once location is enabled, a scan starts after 50 ms.
        startScan(50);
    }

    /**
     * 开启设备扫描
     */
    private void startScan(int timeDelay) {
        mCurrStatus.setText(getString(R.string.search));
        // The scan setup runs on the background runner after timeDelay ms; adding a device and a
        // failed add both call this with 1000.
        TaskRunners.background().post(new Runnable() {
            @Override
            public void run() {
                // A scan still waiting when the screen is left would take the link from the home screen.
                if (CoreData.core().isEmptyMesh() || isFinishing()) {
                    return;
                }
                mMesh = CoreData.core().getMesh();

                // 创建扫描参数
                final ScanParameters params = ScanParameterFactory.create();
                params.setMeshName(mMesh.factoryName);
                params.setOutOfMeshName(mMesh.factoryName);
                params.setTimeoutSeconds(20);
                params.setScanMode(true);
                // 开启扫描
                TelinkLightService.Instance().startScan(params);
            }
        }, timeDelay);
    }


    /**
     * 扫描到设备
     */
    private void onLeScan(LeScanEvent event) {
        LogUtils.log("ScanMeshAddress==" + mMeshAddress);
        mCurrStatus.setText(getString(R.string.find_device));
        // 对扫描到的设备做基本处理
        final DeviceInfo deviceInfo = event.getArgs();
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.macAddress)) {
            mAllDevice.put(deviceInfo.macAddress, deviceInfo);
        }
        if (deviceInfo != null) {
            // Product 4 with mesh UUID 0xC000 or 0xC001 gets address 0xff, and other product 4
            // lights get the next free id from CoreData.mDeviceArray. Product 0x20 always gets
            // 0xff, and any other product keeps the address picked for the previous light.
            if (deviceInfo.productUUID == 4) {
                switch (deviceInfo.meshUUID) {
                    case 0xC000:
                    case 0xC001:
                        mMeshAddress = 0xff;
                        break;
                    default:
                        mMeshAddress = AppHelper.nextFreeId(CoreData.mDeviceArray);
                        break;
                }
            } else if (deviceInfo.productUUID == 0x20) {
                mMeshAddress = 0xff;
            }
        }

        // -1 is treated as having no free address; the screen shows a toast and closes without
        // starting an update.
        if (mMeshAddress == -1) {
            showToast("sorry,you had 256 device,can not add anymore", false);
            finish();
            return;
        }
        // The light moves from the factory name and password to the user mesh's name and password.
        final UpdateParameters params = Parameters.createUpdateParameters();
        params.setOldMeshName(mMesh.factoryName);
        params.setOldPassword(mMesh.factoryPassword);
        params.setNewMeshName(mMesh.name);
        params.setNewPassword(mMesh.password);

        LogUtils.log("name==" + mMesh.name + "password==" + mMesh.password);

        if (deviceInfo != null) {
            // Only the low byte is kept; for example, 0xff stays 255.
            deviceInfo.meshAddress = mMeshAddress & 0xff;
        }
        params.setUpdateDeviceList(deviceInfo);

        // The service is put into idle mode before updateMesh starts the update.
        TelinkLightService.Instance().idleMode(true);
        TelinkLightService.Instance().updateMesh(params);
    }

    /**
     * 处理扫描结束
     */
    private void onLeScanTimeout(LeScanEvent event) {
        mCurrStatus.setText(getString(R.string.Done));

        // A new dialog is never showing yet, so show always runs here.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog).create();
        if (!dialog.isShowing()) {
            dialog.show();
        }

        Window window = dialog.getWindow();
        if (window == null)
            return;
        // The layout is set after show, because showing an AlertDialog puts its own layout into
        // the window and would replace content set before it.
        window.setContentView(R.layout.custom_dialog_view);

        Button okBtn = (Button) window.findViewById(R.id.add_new_device_ok);
        Button cancelBtn = (Button) window.findViewById(R.id.add_new_device_cancel);

        TextView tv = (TextView) window.findViewById(R.id.custom_dialog_tip_message);
        tv.setText(getResources().getString(R.string.continue_add));

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan(0);
                dialog.dismiss();
            }
        });

        // The labels are swapped: the ok button reads "no" and closes the screen, while the cancel
        // button reads "yes" and scans again.
        okBtn.setText(getString(R.string.no));
        cancelBtn.setText(getString(R.string.yes));

    }

    /**
     * 设备连接状态处理
     */
    private void onDeviceStatusChanged(DeviceEvent event) {
        LogUtils.log(event.getType());
        DeviceInfo deviceInfo = event.getArgs();
        final int status = deviceInfo.status;
        switch (status) {
            // Status 10 with a MAC is added as a new device; without a MAC, the device at that
            // mesh address is deleted and a scan follows after 1 s. Status 12 shows a failure and
            // rescans, and any other status is ignored.
            case 10:
                if (TextUtils.isEmpty(deviceInfo.macAddress)) {
                    LogUtils.log("Address is null");
                    MeshCommandSender.deleteDevice(deviceInfo.meshAddress);
                    startScan(1000);
                    mCurrStatus.setText(getString(R.string.add_dev_fail));
                } else {
                    addNewDevice(deviceInfo);
                }
                break;
            case 12:
                mCurrStatus.setText(getString(R.string.add_dev_fail));
                startScan(1000);
                break;
        }
    }

    private void onNError(DeviceEvent event) {
        TelinkLightService.Instance().idleMode(true);

        LogUtils.error("DeviceScanningActivity#onNError");
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("当前环境:Android7.0!加灯时连接重试: 3次失败!");
        builder.setNegativeButton("confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 添加设备
     */
    private void addNewDevice(DeviceInfo deviceInfo) {

        Device device = new Device();
        // The name "light" and type 41215 are the defaults, used when the MAC never appeared in a
        // scan result.
        device.name = "light";
        device.deviceFirmware = deviceInfo.firmwareRevision;
        // mCtrCount goes up whenever a row already exists under 255, whatever address the new
        // device has.
        if (mDeviceSparseArray.get(0xff) != null) {
            mCtrCount++;
        }
        device.meshAddress = deviceInfo.meshAddress;
        device.deviceType = 41215;
        device.status = deviceInfo.status;

        device.meshName = this.mMesh.name;
        device.macAddress = deviceInfo.macAddress;
        device.meshAddress = deviceInfo.meshAddress & 0xFF;
        // For a MAC seen in a scan, product 0x20 with mesh UUID 0x0211 or 0x1102 becomes type
        // 49152, and any other light takes its mesh UUID as its type. The name becomes the mesh's
        // show name plus the address, for example "Home-3" for address 3.
        if (mAllDevice.get(deviceInfo.macAddress) != null) {
            if (mAllDevice.get(deviceInfo.macAddress).productUUID == 0x20) {
                if (mAllDevice.get(deviceInfo.macAddress).meshUUID == 0x0211
                        || mAllDevice.get(deviceInfo.macAddress).meshUUID == 0x1102) {
                    device.deviceType = 49152;
                } else {
                    device.deviceType = mAllDevice.get(deviceInfo.macAddress).meshUUID;
                }
                device.name = CoreData.core().getMesh().showName + "-" + device.meshAddress;
            } else {
                device.deviceType = mAllDevice.get(deviceInfo.macAddress).meshUUID;
                device.name = CoreData.core().getMesh().showName + "-" + device.meshAddress;
            }
            device.mConnectionStatus = ConnectionStatus.ON;
            device.updateIcon();
        } else {
            device.deviceType = 41215;
            device.name = "light";
            device.updateIcon();
        }
        // Devices of type 49408 are sent a time sync at their address.
        if (device.deviceType == 49408) {
            MeshCommandSender.syncTime(device.meshAddress);
        }
        device.mDevIdStr = "";
        // Address 255 can repeat. From mCtrCount 1 upward the row key is 255 + mCtrCount, e.g. 256
        // at count 1.
        if (device.meshAddress == 255) {
            if (mCtrCount >= 1) {
                mDeviceSparseArray.put(device.meshAddress + mCtrCount, device);
            } else {
                mDeviceSparseArray.put(device.meshAddress, device);
            }
        } else {
            mDeviceSparseArray.put(device.meshAddress, device);
        }
        device.mAlarmData = new SparseArray<>();
        device.mDayNightBean = new DayNightBean();
        // The shared array is keyed by the plain address, so a second 255 device replaces the
        // first one there, while the local list keeps both.
        CoreData.mDeviceArray.put(device.meshAddress, device);
        // Stores a database row with the name, the address as a string, the type as a string, the
        // firmware, MAC, dev id and net pid; the other columns are empty or 0.
        CoreData.coreDao().insertDevice(device.name, String.valueOf(device.meshAddress), "", "", 0, 0, 0, 0, 0, Integer.toString(device.deviceType), "", 0, device.deviceFirmware, device.macAddress, "",
                device.mDevIdStr, device.mNetPid);
        mCurrStatus.setText(getString(R.string.success_add_a_device));
        // The scroll counter shows how many rows this visit has added.
        mMultiScrollNumber.setNumber(mDeviceSparseArray.size());
        this.adapter.notifyDataSetChanged();
        // Scans again after 1 s so the next light can be added.
        startScan(1000);
    }


    private void onMeshEvent(MeshEvent event) {
        // Every error event shows this text and a dialog; nothing else is done.
        mCurrStatus.setText("Please restart the bluetooth");
        new android.app.AlertDialog.Builder(this)
                .setMessage("Please restart the bluetooth")
                .show();
    }

    @Override
    public void performed(com.telink.util.Event<String> event) {
        // Each case casts to the event class that the service sends for that type.
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_LE_SCAN":
                this.onLeScan((LeScanEvent) event);
                break;

            case "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT":
                this.onLeScanTimeout((LeScanEvent) event);
                break;

            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                this.onDeviceStatusChanged((DeviceEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ERROR":
                this.onMeshEvent((MeshEvent) event);
                break;
        }
    }
}
