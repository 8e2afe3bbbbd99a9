/*
 * Runs the home screen of a Bluetooth mesh lighting app. It hosts one DeviceListFragment in a
 * ViewPager, keeps a list of devices currently reported online, and drives the connection to the
 * current mesh through TelinkLightService. Connection attempts come from onResume, Bluetooth
 * turning on, pull-to-refresh and service connection, and all of them go through autoConnect,
 * which also starts periodic status refresh. Events from the application's event bus arrive in
 * performed and go to handlers that update the shared CoreData caches and the online list, then
 * push the changes to the fragment. Switching networks, whether by picking an existing mesh or
 * creating a new one, ends in loginMesh, which points CoreData at the new mesh's tables and
 * reconnects after a delay.
 */
package com.braralor.meshlamp.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.common.AppHelper;
import com.tuya.smart.common.AppPrefs;
import com.tuya.smart.common.AutoConnectParameters;
import com.tuya.smart.common.DatabaseHolder;
import com.tuya.smart.common.DeviceEvent;
import com.tuya.smart.common.DeviceStatusUpdater;
import com.tuya.smart.common.LogUtils;
import com.tuya.smart.common.MeshCommandSender;
import com.tuya.smart.common.MeshEvent;
import com.tuya.smart.common.MeshTableManager;
import com.tuya.smart.common.NotificationEvent;
import com.tuya.smart.common.OnlineStatusParser;
import com.tuya.smart.common.Parameters;
import com.tuya.smart.common.RefreshNotifyParameters;
import com.tuya.smart.common.ServiceEvent;
import com.tuya.smart.common.StatusBarUtils;
import com.tuya.smart.common.VerifyCodeUtils;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.experience.ExMainActivity;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.DayNightBean;
import com.braralor.meshlamp.model.Device;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.adapter.DeviceGridAdapter;
import com.braralor.meshlamp.ui.adapter.HomePagerAdapter;
import com.braralor.meshlamp.ui.adapter.LinearAdapter;
import com.braralor.meshlamp.ui.adapter.NetworkAdapter;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.ui.fragment.mainpages.DeviceListFragment;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Receives string-typed events from the application's event bus; performed is called for each
 * event type registered in addListener.
 */
public class MainActivity extends BaseActivity implements EventListener<String> {
    private SwipeRefreshLayout mSrlRefresh;
    private ViewPager mFragViewPage;
    private RelativeLayout mRlTopTitle;
    private List<BaseFragment> mFragmentList;
    private ImageView mSetting;
    private HomePagerAdapter mAdapter;
    MeshLampApplication mMeshLampApplication;
    private DeviceListFragment mDeviceListFragment;
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Devices currently reported online, keyed by mesh address. It is filled by online-status
     * notifications and emptied when the mesh goes offline, the mesh is switched or a status 3
     * change arrives. It is separate from CoreData.mDeviceArray, which holds every stored device
     * of the mesh.
     */
    private SparseArray<Device> mDeviceSparseArray;
    private ProgressBar mProgressBar;
    /**
     * Mesh that was current when this screen last refreshed; refreshIfMeshSwitched compares its
     * name with CoreData's current mesh to detect a switch.
     */
    private Mesh mMesh;


    /**
     * Reacts to the Bluetooth adapter being switched off or on. Only the on state starts a
     * reconnect.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing extra reads as 0, which matches neither case, so the broadcast is
                // ignored.
                final int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_OFF:
                        showToast(getString(R.string.ble_close));
                        break;
                    case BluetoothAdapter.STATE_ON:
                        showToast(getString(R.string.ble_open));
                        // The service goes to idle mode before autoConnect, and autoConnect then
                        // starts a fresh attempt because the mode is no longer auto-connect.
                        TelinkLightService.Instance().idleMode(true);
                        autoConnect();
                        break;
                }
            }
        }
    };


    private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,0)) {


                case WifiManager.WIFI_STATE_DISABLING:
                case WifiManager.WIFI_STATE_DISABLED:
                    break;

                case WifiManager.WIFI_STATE_ENABLING:
                    break;

                case WifiManager.WIFI_STATE_ENABLED:
                    break;

                case WifiManager.WIFI_STATE_UNKNOWN:
                    break;

                default:

            }
        }
    };

    /**
     * Bound to the looper of the thread that constructs the activity, which is the main thread;
     * loginMesh uses it to delay the reconnect.
     */
    Handler handler = new Handler(Looper.myLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // page_type defaults to 2 when absent; only 9 redirects to LauncherActivity.
        int type = intent.getIntExtra("page_type", 2);
        if (type == 9) {
            Intent launcherIntent = new Intent(this,
                    LauncherActivity.class);
            startActivity(launcherIntent);
            finish();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.i(TAG, "onCreate");
        StatusBarUtils.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.status_bar));
        mFragmentList = new LinkedList<>();
        mSrlRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        mFragViewPage = (ViewPager) findViewById(R.id.main_viewpager);
        mSetting = (ImageView) findViewById(R.id.enter_setting);
        mRlTopTitle = (RelativeLayout) findViewById(R.id.rl_main_top_title);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_login);

        // This must run before the title-bar and refresh listeners below, because it creates
        // mDeviceListFragment, which they use.
        setCurrPage();
        mMeshLampApplication= (MeshLampApplication) getApplication();

        // Fills the shared context and starts the light service only when an earlier start has not
        // already done so.
        if (CoreData.mContext == null) CoreData.mContext = mMeshLampApplication;
        if((null == TelinkLightService.Instance())) mMeshLampApplication.doInit();
        mSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CoreData.mMangerActivity holds the live activities by simple class name, so a
                // second SettingActivity is not opened while one is registered.
                if(CoreData.mMangerActivity.get(SettingActivity.class.getSimpleName()) == null) {
                    Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                    intent.putExtra("page_type", 0);
                    startActivity(intent);
                }

            }
        });
        registerReceiver();
        registerWifiReceiver();
        mDeviceSparseArray = new SparseArray<>();
        mMesh = CoreData.core().getMesh();
        // Group and device caches load only once; loginMesh reloads them when the mesh changes.
        if(null == CoreData.mGroupArray) CoreData.core().loadGroupData();
        if(null == CoreData.mDeviceArray) CoreData.core().loadDeviceData();

        // Registers this activity in the shared activity map under its simple name; onDestroy
        // removes the same key.
        CoreData.addActivity(this, MainActivity.class.getSimpleName());

        mRlTopTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeviceListFragment.scrollToTop();
            }
        });


        // Pull-to-refresh is enabled only while the device list is scrolled to its top, so swiping
        // up inside the list does not start a refresh.
        mDeviceListFragment.setRecycleTopListener(new DeviceListFragment.RecycleTopListener() {
            @Override
            public void onTopChanged(boolean isTop) {
                mSrlRefresh.setEnabled(isTop);
            }
        });

        mSrlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reconnects only when the service is not logged in; otherwise it only
                // shows a toast.
                boolean isLogin = TelinkLightService.Instance().isLogin();
                if (!isLogin) {
                    autoConnect();
                    showToast(getString(R.string.reset_connected));
                } else {
                    showToast(getString(R.string.already_connected));
                }
                // The spinner is cleared after 2000 ms whatever the connection result, because
                // nothing else stops it.
                CoreData.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSrlRefresh.isRefreshing()) {
                            mSrlRefresh.setRefreshing(false);
                        }
                    }
                }, 2000);
            }
        });
        // The network chooser opens on every creation, then the dashboard tip is shown.
        popNetworkSwitchDialog();
        showUseTip(TipType.DASHBOARD);
    }

    /**
     * Registers for Wi-Fi and connectivity broadcasts, all handled by mWifiReceiver.
     */
    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mWifiReceiver, filter);
    }
    private void registerReceiver() {
        final IntentFilter filter = new IntentFilter();

        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Sets priority 999 on the Bluetooth state filter; onDestroy unregisters the receiver.
        filter.setPriority(999);
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Re-runs application init only when the service is not logged in and CoreData has no
        // mesh.
        if(!TelinkLightService.Instance().isLogin() && CoreData.core().getMesh() == null){
            mMeshLampApplication.doInit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        addListener();
        // CoreData.mIsOpenBluetooth is set once the enable prompt is shown, so the prompt appears
        // at most once while that flag stays true.
        if (!CoreData.mIsOpenBluetooth) {
            // The adapter comes from LeBluetooth; a null adapter is treated like a disabled one
            // and also triggers the enable request.
            BluetoothAdapter adapter = LeBluetooth.a().b(this);
            if (adapter == null || !adapter.isEnabled()) {
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
                CoreData.mIsOpenBluetooth = true;
            }
        }

        // Groups are refreshed on every start so edits made in other screens show when returning.
        mDeviceListFragment.refreshGroup();
    }

    /**
     * Builds three demo lights with negative mesh addresses -3, -2 and -1, so they cannot collide
     * with real, non-negative addresses, and marks them as on.
     */
    private void getExperienceData() {
        Device light1 = new Device();
        light1.name = getString(R.string.light_a_bulb) + "-1";
        light1.iconResource = R.drawable.icon_bl200_bt_on;
        light1.meshAddress = -3;
        light1.mConnectionStatus = ConnectionStatus.ON;

        Device light2 = new Device();
        light2.name = getString(R.string.light_a_bulb) + "-2";
        light2.iconResource = R.drawable.icon_bl200_bt_on;
        light2.meshAddress = -2;
        light2.mConnectionStatus = ConnectionStatus.ON;

        Device light3 = new Device();
        light3.name = getString(R.string.light_a_bulb) + "-3";
        light3.iconResource = R.drawable.icon_bl200_bt_on;
        light3.meshAddress = -1;
        light3.mConnectionStatus = ConnectionStatus.ON;

        // SparseArray keeps its keys sorted, so the array ends up ordered -3, -2, -1 whatever the
        // order of these calls.
        mDeviceSparseArray.append(light3.meshAddress, light3);
        mDeviceSparseArray.append(light2.meshAddress, light2);
        mDeviceSparseArray.append(light1.meshAddress, light1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mesh check runs first, so a switch made elsewhere clears the stale list before
        // reconnecting.
        refreshIfMeshSwitched();
        autoConnect();
        // Leaves add-device mode, so the status handlers stop returning early.
        CoreData.mAddDeviceMode = false;
        // A second try after 2000 ms covers a first autoConnect that did nothing, for example
        // while the service was not yet in auto-connect mode and not logged in.
        CoreData.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!TelinkLightService.Instance().isLogin() && TelinkLightService.Instance().getMode() != TelinkLightService.MODE_AUTO_CONNECT)
                    autoConnect();
            }
        }, 2000);
    }

    /**
     * Creates the single page, the device list, and wires its network-switch callback to the
     * chooser dialog.
     */
    private void setCurrPage() {
        FragmentManager manager = getSupportFragmentManager();
        mDeviceListFragment = new DeviceListFragment();
        mDeviceListFragment.setOnNetSwitchListener(new LinearAdapter.OnNetworkSwitchListener() {
            @Override
            public void onNetworkSwitch() {
                popNetworkSwitchDialog();
            }
        });
        mFragmentList.add(mDeviceListFragment);
        mAdapter = new HomePagerAdapter(manager, mFragmentList);
        mFragViewPage.setAdapter(mAdapter);
        mFragViewPage.setCurrentItem(0, false);
    }

    /**
     * Registers this activity for the eight event types the application dispatches to performed.
     */
    private void addListener() {

        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.GET_DEVICE_TYPE", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_OFFLINE", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_ERROR", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT", this);
    }



    @Override
    public void performed(Event<String> event) {
        // Each case casts the event to the subclass its type string carries; a different subclass
        // would throw ClassCastException. Types with no case are ignored.
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                this.onDeviceStatusChanged((DeviceEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                this.onOnlineStatusNotify((NotificationEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_OFFLINE":
                this.onMeshOffline();
                break;
            case "com.telink.bluetooth.light.EVENT_ERROR":
                this.onMeshError((MeshEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED":
                this.onServiceConnected((ServiceEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_SERVICE_DISCONNECTED":
                this.onServiceDisconnected((ServiceEvent) event);
                break;
            case "com.telink.bluetooth.light.GET_DEVICE_TYPE":
                this.onDeviceType((NotificationEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_GET_FIRMWARE":
                this.onDeviceFirmware((NotificationEvent) event);
                break;
        }
    }

    private void onMeshError(MeshEvent event) {
    }

    private void onDeviceFirmware(NotificationEvent event) {
        NotificationInfo notificationInfo = event.getArgs();
        int mAddress = notificationInfo.src;
        byte[] params = notificationInfo.params;
    }

    /**
     * Returns without action when the service is missing or the current mesh is empty. Otherwise
     * it starts auto-connect with the current mesh's name and password and a 7 second timeout,
     * unless auto-connect is already running, and then restarts notification refresh.
     */
    private void autoConnect() {
        if(null != TelinkLightService.Instance()) {
            if(CoreData.core().isEmptyMesh()) {
                return;
            }
            // Skipping the restart while in auto-connect mode lets onResume, refresh, service
            // connection and Bluetooth-on call this freely without interrupting an attempt in
            // progress.
            if(TelinkLightService.Instance().getMode() != TelinkLightService.MODE_AUTO_CONNECT) {
                AutoConnectParameters mConnectParams = Parameters.createAutoConnectParameters();
                mConnectParams.setMeshName(CoreData.core().getMesh().name);
                mConnectParams.setPassword(CoreData.core().getMesh().password);
                mConnectParams.setTimeoutSeconds(7);
                mConnectParams.autoEnableNotification(true);
                TelinkLightService.Instance().autoConnect(mConnectParams);
            }
            // Refresh is reconfigured on every call, even when the connect step was skipped.
            ReFreshNotify();
        }
    }

    /**
     * Sets the service to refresh status notifications with a repeat count of 2 and an interval of
     * 2000 ms.
     */
    public void ReFreshNotify() {
        LogUtils.log(TAG, "自动刷新模式");
        RefreshNotifyParameters autoRefreshCfg = Parameters.createRefreshNotifyParameters();
        autoRefreshCfg.setRefreshRepeatCount(2);
        autoRefreshCfg.setRefreshInterval(2000);
        TelinkLightService.Instance().autoRefreshNotify(autoRefreshCfg);
        
    }

    /**
     * Reacts to connection status codes 0, 3 and 4; other codes are ignored.
     */
    private void onDeviceStatusChanged(DeviceEvent event) {
        DeviceInfo deviceInfo = event.getArgs();
        switch (deviceInfo.status) {
            case 0:
                // While adding devices, codes 0 and 3 change nothing on this screen.
                if (CoreData.mAddDeviceMode) return;
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (CoreData.mAddDeviceMode) return;
                // Keeps only the low byte of the connected device's mesh address; for example,
                // 0x0105 becomes 0x05.
                CoreData.mDirectmeshAddress = (mMeshLampApplication.getConnectDevice().meshAddress) & 0xFF;
                MeshCommandSender.syncAfterLogin();
                // The online list is emptied so the online-status notifications that follow
                // rebuild it for this connection.
                if (mDeviceSparseArray != null && mDeviceSparseArray.size() != 0) {
                    mDeviceSparseArray.clear();
                }
                mProgressBar.setVisibility(View.INVISIBLE);
                break;
            case 4:
                // Code 4 clears the online list and the CoreData state even in add-device mode;
                // the return there only skips the break.
                onMeshOffline();
                CoreData.core().clear();
                if (CoreData.mAddDeviceMode) return;
                break;
        }
    }
    /**
     * Detects a mesh switch by name only. On a switch it takes the new mesh, clears the online
     * list, reloads groups and redraws the device list.
     */
    private void refreshIfMeshSwitched(){
        if(!CoreData.core().getMesh().name.equals(mMesh.name)) {
            mMesh = CoreData.core().getMesh();
            if (mDeviceSparseArray != null) mDeviceSparseArray.clear();
            mDeviceListFragment.refreshGroup();
            mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);
        }
    }
    private void onDeviceType(NotificationEvent event) {
        synchronized (this) {
            synchronized (this) {
                NotificationInfo notificationInfo = event.getArgs();
                // A non-null device from the notification is redrawn in place with UPDATE_DEV.
                Device mDevice = DeviceStatusUpdater.updateDeviceFromNotification(notificationInfo);
                if (mDevice != null)
                    mDeviceListFragment.notifyDataSetChanged(mDevice, DeviceGridAdapter.UPDATE_DEV);
                // Each type reply triggers a request for the next device still at type 41215, so
                // types are fetched one device at a time until none are left.
                int mAddress = firstUntypedAddress();
                if (mAddress != -1) {
                    MeshCommandSender.requestDeviceType(mAddress);
                }
            }
        }
    }

    /*
    * Returns the mesh address of the first listed device that still has
    * the default type 41215, or -1 if there is none.
    * */
    private int firstUntypedAddress() {
        // SparseArray iterates in ascending key order, so the lowest matching mesh address is
        // returned.
        for (int i = 0; i < mDeviceSparseArray.size(); i++) {
            if(mDeviceSparseArray.valueAt(i).deviceType == 41215){
                return mDeviceSparseArray.valueAt(i).meshAddress;
            }
        }
        return -1;
    }
    /**
     * Each parsed entry goes down one of five paths. Deleted devices are dropped. An unlisted
     * device reported with status 0 is marked offline in the cache. An unlisted device with
     * another status is added to the list, and is first stored if it is new. A listed device with
     * status 0 is removed. A listed device with another status is updated in place.
     */
    private void onOnlineStatusNotify(NotificationEvent event) {
        synchronized (this) {

            List<OnlineStatusParser.DeviceNotificationInfo> status = event.parse();
            // A null or empty parse result leaves everything unchanged.
            if (status == null || status.size() <= 0) return;
            for (OnlineStatusParser.DeviceNotificationInfo onlineStatus : status) {

                int meshAddress = onlineStatus.meshAddress;
                int brightness = onlineStatus.brightness;
                int deviceStatus = onlineStatus.status;
                int ct = onlineStatus.colorTemperature;
                Log.i("BLE_Status","meshAddress" + onlineStatus.meshAddress);
                ConnectionStatus connectionStatus = onlineStatus.connectionStatus;
                // A device marked deleted is removed from the online list and from the stored
                // data, whatever status it reports.
                if(CoreData.core().isDevDeleted(meshAddress)) {
                    mDeviceSparseArray.remove(meshAddress);
                    CoreData.core().deleteData(meshAddress);
                    if (null != mDeviceListFragment) {
                        mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);
                    }
                    continue;
                }
                Device mDevice = mDeviceSparseArray.get(meshAddress);
                if (mDevice == null) {
                    // Status 0 marks an entry offline. If the cache has no entry for the address,
                    // the report is skipped.
                    if (deviceStatus == 0) {
                        if (CoreData.mDeviceArray.get(meshAddress) == null) {
                            continue;
                        }
                        CoreData.mDeviceArray.get(meshAddress).mConnectionStatus = ConnectionStatus.OFFLINE;
                        mDeviceSparseArray.remove(meshAddress);
                        if (null != mDeviceListFragment) {
                            mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);
                        }
                    } else {
                        // A new entry starts as type 41215 named "light-" plus its address; for
                        // address 7 the name is light-7. Cached values then replace the type, name
                        // and mNetPid when the device is known.
                        mDevice = new Device();
                        mDevice.meshAddress = meshAddress;
                        mDevice.mConnectionStatus = connectionStatus;
                        mDevice.status = deviceStatus;
                        mDevice.brightness = brightness;
                        mDevice.deviceType = 41215;
                        mDevice.name = "light-" + meshAddress;
                        Device mCacheDevice = CoreData.mDeviceArray.get(meshAddress);
                        if (mCacheDevice != null) {
                            mDevice.deviceType = mCacheDevice.deviceType;
                            mDevice.name = mCacheDevice.name;
                            mDevice.mNetPid = mCacheDevice.mNetPid;
                        } else {
                            // In a custom mesh an unknown address is neither stored nor listed.
                            if(AppHelper.isCustomMesh()) {
                                continue;
                            }
                            mDevice.mAlarmData = new SparseArray<>();
                            mDevice.mDayNightBean = new DayNightBean();
                            // An unknown device is added to the shared cache and inserted into the
                            // database with type 41215 and the reported brightness, so it persists
                            // as a stored device.
                            CoreData.mDeviceArray.put(meshAddress, mDevice);
                            CoreData.coreDao().insertDevice(
                                    mDevice.name,
                                    String.valueOf(meshAddress),
                                    "",
                                    "", 0, 0, 0, 0, 0,
                                    String.valueOf(41215),
                                    "", brightness, "0.0", "", "", "", "");
                        }
                        // A type still at 41215 after the cache lookup triggers a type request;
                        // the reply arrives as GET_DEVICE_TYPE and is handled in onDeviceType.
                        if (mDevice.deviceType == 41215) {
                            MeshCommandSender.requestDeviceType(meshAddress);
                        }
                        mDevice.updateIcon();
                        mDeviceSparseArray.put(meshAddress, mDevice);
                        if (null != mDeviceListFragment) {
                            mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);
                        }
                    }
                } else {
                    if (deviceStatus == 0) {
                        if (CoreData.mDeviceArray.get(meshAddress) == null) {
                            continue;
                        }
                        CoreData.mDeviceArray.get(meshAddress).mConnectionStatus = ConnectionStatus.OFFLINE;
                        mDeviceSparseArray.remove(meshAddress);
                        if (null != mDeviceListFragment) {
                            // A listed device going offline is removed from the grid with DEL_DEV
                            // instead of a full list refresh.
                            mDeviceListFragment.notifyDataSetChanged(mDevice, DeviceGridAdapter.DEL_DEV);
                        }
                    } else {

                        // Connection status and brightness are updated before the cache check, so
                        // they apply even when the loop then skips this entry.
                        mDevice.mConnectionStatus = connectionStatus;
                        mDevice.brightness = brightness;
                        // Without a cache entry the device is not redrawn, so its changes only
                        // appear on the next full refresh.
                        if (CoreData.mDeviceArray.get(meshAddress) == null) {
                            continue;
                        }
                        // Name, type, direct flag and mNetPid are copied from the cache on every
                        // update, so renames and learned types reach the list.
                        CoreData.mDeviceArray.get(meshAddress).mConnectionStatus = connectionStatus;
                        if (CoreData.mDeviceArray.get(meshAddress) != null) {
                            mDevice.name = CoreData.mDeviceArray.get(meshAddress).name;
                            mDevice.deviceType = CoreData.mDeviceArray.get(meshAddress).deviceType;
                            mDevice.isDerectDevice = CoreData.mDeviceArray.get(meshAddress).isDerectDevice;
                            mDevice.mNetPid = CoreData.mDeviceArray.get(meshAddress).mNetPid;
                        }
                        if (mDevice.deviceType == 41215) {
                            MeshCommandSender.requestDeviceType(meshAddress);
                        }
                        mDevice.updateIcon();
                        if (null != mDeviceListFragment) {
                            mDeviceListFragment.notifyDataSetChanged(mDevice, DeviceGridAdapter.UPDATE_DEV);
                        }
                    }
                }
            }
        }
    }

    /**
     * Connecting once the light service is bound covers the case where onResume ran before the
     * service was available.
     */
    private void onServiceConnected(ServiceEvent event) {
        autoConnect();
    }

    private void onServiceDisconnected(ServiceEvent event) {
    }

    /**
     * Clears the online list and resets the direct-device flag on every stored device, so no
     * device stays marked as the direct link after disconnection.
     */
    private void onMeshOffline() {
        mDeviceSparseArray.clear();
        for(int i = 0; i < CoreData.mDeviceArray.size(); i++) {
            CoreData.mDeviceArray.valueAt(i).isDerectDevice = false;
        }
        mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);

    }

    /**
     * Shows the network chooser. The confirm button either logs into the selected mesh or, with
     * nothing selected, opens ExMainActivity; the add row opens the new-network dialog instead.
     */
    private void popNetworkSwitchDialog() {
        final AlertDialog  dialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null)
            return;
        window.setContentView(R.layout.dialog_network_choose);
        // Clearing these flags lets views inside the dialog take focus and show the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        RecyclerView mRvNetworkList = (RecyclerView) window.findViewById(R.id.rcl_network);
        Button mBtnNetworkSwitch = (Button) window.findViewById(R.id.btn_confirm);


        final NetworkAdapter adapter = new NetworkAdapter();
        mRvNetworkList.setLayoutManager(new LinearLayoutManager(this));
        mRvNetworkList.setAdapter(adapter);
        adapter.setOnAddNetworkListener(new NetworkAdapter.AddNetwork() {
            @Override
            public void onAddNetwork() {
                dialog.dismiss();
                addLocalNetwork();
            }
        });
        mBtnNetworkSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No selection opens ExMainActivity for a result under request code 101, which
                // onActivityResult turns into a login.
                Mesh mCheckedNet = adapter.getSelectMesh();
                if(null == mCheckedNet) {
                    startActivityForResult(new Intent(MainActivity.this, ExMainActivity.class), 101);
                } else {
                    // A selected mesh with a null name is ignored, but the dialog still closes.
                    if (mCheckedNet.name != null) {
                        loginMesh(mCheckedNet);
                    }
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 101 with RESULT_OK is handled. The returned "mesh" extra is matched against
        // the mMeshMap keys, which are full mesh names, and the first match is logged into.
        if(requestCode == 101) {
            if(resultCode == RESULT_OK){
                String meshName = data.getStringExtra("mesh");
                for(Map.Entry<String, Mesh> entry : CoreData.mMeshMap.entrySet()){
                    if(entry.getKey().equals(meshName)){
                        loginMesh(entry.getValue());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Asks for a new network name. The checks run in order: the reserved name "Lumivale", empty,
     * question marks, byte length, and duplicate shown names. Only a name that passes every check
     * creates the network.
     */
    private void addLocalNetwork() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.custom_change_network_dialog);

        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final EditText networkNameInput = (EditText) window.findViewById(R.id.new_network_name);
        networkNameInput.setHint(R.string.new_home_name);
        networkNameInput.setFocusable(true);
        networkNameInput.setFocusableInTouchMode(true);
        // Focus and the keyboard are requested 100 ms later, after the dialog's window has laid
        // out its views.
        CoreData.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                networkNameInput.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
        final Button confirmButton = (Button) window.findViewById(R.id.add_new_network_ok);
        final Button cancelButton = (Button) window.findViewById(R.id.add_new_network_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = networkNameInput.getText().toString();
                if("Lumivale".equals(newName)){
                    showToast(getString(R.string.cant_create_network));
                    return ;
                }

                if(TextUtils.isEmpty(newName)) {
                    showToast(getString(R.string.name_can_not_null));
                    return;
                }
                // Both the ASCII and the full-width question mark are rejected.
                if(newName.contains("?") || newName.contains("？")) {
                    showToast(getString(R.string.cant_include));
                    return;
                }
                // Length is counted in bytes of the platform charset, UTF-8 on Android. Ten ASCII
                // letters are 10 bytes and pass, while four Chinese characters are 12 bytes and
                // fail.
                if(newName.getBytes().length > 10 ) {
                    showToast(getString(R.string.name_too_long));
                    return;
                }
                // Compares with each mesh's name field, which for meshes built by addNewNetwork
                // carries an appended verify code.
                for(Map.Entry<String, Mesh> item : CoreData.mMeshMap.entrySet()){
                    if(newName.equals(item.getValue().name)){
                        showToast(getString(R.string.network_is_exist));
                        return;
                    }
                }
                addNewNetwork(newName);
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds a mesh whose table names come from the shown name, whose mesh name is the shown name
     * plus a verify code, and whose password is derived from that mesh name. It then registers the
     * mesh, persists it and logs into it.
     */
    private void addNewNetwork(String showName) {
        Mesh mesh = new Mesh();
        mesh.gatewayData = new HashMap<>();
        mesh.groupTable = MeshTableManager.getInstance().getGroupTableName(showName);
        mesh.deviceTable = MeshTableManager.getInstance().getDeviceTableName(showName);
        mesh.name = VerifyCodeUtils.appendVerifyCode(showName);
        mesh.showName = showName;
        mesh.password = VerifyCodeUtils.decodeVerifyCode(mesh.name);
        mesh.factoryPassword = "2846";
        mesh.factoryName = "Fulife";
        // The map key is the full mesh name, which is the form onActivityResult and loginMesh
        // compare against.
        CoreData.mMeshMap.put(mesh.name, mesh);
        MeshTableManager.getInstance().addMesh(showName,mesh.name,mesh.password,"");
        loginMesh(mesh);
    }

    /**
     * Does nothing when the mesh already has the current name. Otherwise it switches CoreData to
     * the mesh, reloads its data, drops any live connection and reconnects one second later.
     */
    private void loginMesh(final Mesh mesh) {
        if(mesh.name.equals(CoreData.core().getMesh().name))
            return;
        CoreData.core().setMesh(mesh);
        AppPrefs.saveMeshAccount(mesh.name);
        // Table names are set before the loads below, so devices and groups are read from the new
        // mesh's tables.
        CoreData.coreDao().setTableName(mesh.deviceTable);
        CoreData.coreGroupDao().setTableName(mesh.groupTable);
        CoreData.core().loadDeviceData();
        CoreData.core().loadGroupData();
        // Records this mesh as the user's most recent one, alongside the saved mesh account in
        // preferences.
        CoreData.coreUserDao().updateRecentlyMesh(mesh.name, AppPrefs.getUserAccount());
        if (TelinkLightService.Instance().isLogin()) {
            TelinkLightService.Instance().disconnect();
        }
        showDialog();
        // The one-second delay before reconnecting follows the disconnect above; showDialog here
        // is closed by dismiss in loginNewNetwork.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loginNewNetwork(mesh);
            }
        }, 1000);
    }

    /**
     * Puts the service into idle mode, then starts auto-connect with the new mesh's credentials
     * and a 7 second timeout, and closes the progress dialog.
     */
    private void loginNewNetwork(Mesh mesh) {
        if(null != TelinkLightService.Instance()) TelinkLightService.Instance().idleMode(true);
        AutoConnectParameters mConnectParams = Parameters.createAutoConnectParameters();
        mConnectParams.setMeshName(mesh.name);
        mConnectParams.setPassword(mesh.password);
        mConnectParams.setTimeoutSeconds(7);
        mConnectParams.autoEnableNotification(true);
        TelinkLightService.Instance().autoConnect(mConnectParams);
        dismiss();
        // onResume is called directly here. It runs refreshIfMeshSwitched again, which now sees a changed
        // mesh name, then clears the device list and refreshes groups, and it starts autoConnect
        // once more.
        onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the current mesh name before teardown, so the same mesh is chosen on the next
        // launch.
        AppPrefs.saveMeshAccount(CoreData.core().getMesh().name);
        // Both receivers registered in onCreate are unregistered here, which keeps registration
        // and unregistration paired.
        unregisterReceiver(mReceiver);
        unregisterReceiver(mWifiReceiver);
        DatabaseHolder.getInstance().close();
        // Stops automatic notification refresh and detaches this listener, so no events reach the
        // destroyed activity.
        TelinkLightService.Instance().autoRefreshNotify(false,null);
        mMeshLampApplication.removeEventListener(this);
        CoreData.removeActivity(MainActivity.class.getSimpleName());

    }

}
