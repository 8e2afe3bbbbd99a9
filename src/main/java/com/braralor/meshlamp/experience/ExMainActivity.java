/*
 * Runs a demo home screen with a single ExDeviceListFragment in a ViewPager. Each onStart the
 * screen builds three placeholder bulbs, refreshes the fragment's groups, and hands the devices to
 * the fragment after a short delay. Bluetooth and Wi-Fi receivers are registered in onCreate and
 * removed in onDestroy. Tapping the section title opens a network dialog; confirming it returns
 * the chosen mesh name to the caller through setResult and closes the screen. Pull-to-refresh only
 * shows a message and stops the spinner.
 */
package com.braralor.meshlamp.experience;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.common.StatusBarUtils;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.Device;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.braralor.meshlamp.ui.adapter.ExNetworkAdapter;
import com.braralor.meshlamp.ui.adapter.HomePagerAdapter;
import com.braralor.meshlamp.ui.adapter.LinearAdapter;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

import java.util.LinkedList;
import java.util.List;

public class ExMainActivity extends BaseActivity {
    private static final String TAG = ExMainActivity.class.getSimpleName();

    private ExDeviceListFragment mDeviceListFragment;

    private List<BaseFragment> mFragmentList;
    private HomePagerAdapter mAdapter;
    private SwipeRefreshLayout mSrlRefresh;
    private ViewPager mFragViewPage;
    private SparseArray<Device> mDeviceArray;
    private RelativeLayout mRlTopTitle;
    /**
     * When Bluetooth turns on, this shows a toast and calls
     * TelinkLightService.Instance().idleMode(true); when it turns off, it only shows a toast, and
     * other states are ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        showToast(getString(R.string.ble_open));
                        TelinkLightService.Instance().idleMode(true);
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        showToast(getString(R.string.ble_close));
                        break;
                }
            }
        }
    };
    private LinearLayout mLlBackView;
    private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the extra is missing, the value falls back to WIFI_STATE_DISABLING, which matches
            // neither case.
            final int wifiStat = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_DISABLING);
            switch (wifiStat) {
                case WifiManager.WIFI_STATE_DISABLED:
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    break;
            }
        }
    };
    private ImageView mSetting;
    private TextView mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarUtils.setStatusBarColor(this, getApplicationContext().getResources()
                .getColor(R.color.main_item_content_color));
        mFragmentList = new LinkedList<>();
        mSrlRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        mFragViewPage = (ViewPager) findViewById(R.id.main_viewpager);
        mRlTopTitle = (RelativeLayout) findViewById(R.id.rl_main_top_title);
        mLlBackView = (LinearLayout) findViewById(R.id.ll_back_view);
        mSetting = (ImageView) findViewById(R.id.enter_setting);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText("虚拟体验");
        mSetting.setVisibility(View.GONE);
        mLlBackView.setVisibility(View.VISIBLE);
        // setCurrPage must run in onCreate because onStart and the title click handler both
        // dereference mDeviceListFragment, which is created there.
        setCurrPage();
        mLlBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        registerReceiver();
        registerWifiReceiver();
        CoreData.addActivity(this, ExMainActivity.class.getSimpleName());
        // The device map is created here so that getExperienceData in onStart has a map to fill.
        mDeviceArray = new SparseArray<>();
        mRlTopTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeviceListFragment.scrollToTop();
            }
        });
        // A pull does not reload data: it shows a toast and, 2000 ms later, stops the spinner if
        // it is still running.
        mSrlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showToast(getString(R.string.already_connected));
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
        showToast(getString(R.string.demo_tip_l));
    }

    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mWifiReceiver, filter);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // A priority of 999 only sets this receiver's place among receivers when a broadcast is
        // delivered in order.
        filter.setPriority(999);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is set after the first prompt whatever the user answers, so the enable request
        // is not shown again on later starts; a null adapter is treated like a disabled one.
        if (!CoreData.mIsOpenBluetooth) {
            BluetoothAdapter adapter = LeBluetooth.a().b(this);
            if (adapter == null || !adapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
                CoreData.mIsOpenBluetooth = true;
            }
        }
        // Runs on every start; keys already present are overwritten, so the map stays at three
        // entries.
        getExperienceData();
        mDeviceListFragment.refreshGroup();
        // The device hand-off is posted with a 10 ms delay instead of called inline, so it runs
        // after onStart has returned.
        CoreData.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDeviceListFragment.notifyDataSetChanged(mDeviceArray);
            }
        }, 10);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the only page of the pager; the fragment's network-switch callback opens the mesh
     * selection dialog.
     */
    private void setCurrPage() {
        FragmentManager manager = getSupportFragmentManager();
        mDeviceListFragment = new ExDeviceListFragment();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate; each receiver is unregistered once, matching
        // the single register call for it.
        CoreData.removeActivity(ExMainActivity.class.getSimpleName());
        unregisterReceiver(mReceiver);
        unregisterReceiver(mWifiReceiver);
    }

    private void getExperienceData() {
        Device device1 = new Device();
        device1.name = getString(R.string.light_a_bulb) + "-1";
        device1.iconResource = R.drawable.icon_bl200_bt_on;
        device1.meshAddress = -3;
        device1.mConnectionStatus = ConnectionStatus.ON;
        Device device2 = new Device();
        device2.name = getString(R.string.light_a_bulb) + "-2";
        device2.iconResource = R.drawable.icon_bl200_bt_on;
        device2.meshAddress = -2;
        device2.mConnectionStatus = ConnectionStatus.ON;
        Device device3 = new Device();
        device3.name = getString(R.string.light_a_bulb) + "-3";
        device3.iconResource = R.drawable.icon_bl200_bt_on;
        device3.meshAddress = -1;
        device3.mConnectionStatus = ConnectionStatus.ON;
        // The keys are appended in the order -1, -2, -3, and each lower key goes through
        // SparseArray's put path, so the map ends sorted as -3, -2, -1.
        mDeviceArray.append(device3.meshAddress, device3);
        mDeviceArray.append(device2.meshAddress, device2);
        mDeviceArray.append(device1.meshAddress, device1);
    }
    /**
     * show() is called before the content is set, so getWindow returns a live window. Clearing the
     * focus flags lets the soft keyboard open inside the dialog. On confirm, a mesh with a name is
     * returned as the "mesh" extra with RESULT_OK and the activity finishes; the dialog is
     * dismissed in either case.
     */
    private void popNetworkSwitchDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_network_choose);
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView rcl = (RecyclerView) window.findViewById(R.id.rcl_network);
            final Button btn = (Button) window.findViewById(R.id.btn_confirm);
            final ExNetworkAdapter adapter = new ExNetworkAdapter();
            rcl.setLayoutManager(new LinearLayoutManager(this));
            rcl.setAdapter(adapter);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Mesh mesh = adapter.getSelectMesh();
                    if (mesh.name != null) {
                        Intent intent = new Intent();
                        intent.putExtra("mesh", mesh.name);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    alertDialog.dismiss();
                }
            });
        }
    }
}
