/*
 * Runs an over-the-air firmware update for one mesh light, chosen by the mesh address passed in
 * the intent. The firmware image is read from a raw resource when the screen is created. A button
 * tap sets the transfer timing, puts the light service into idle mode and, 500 ms later, scans for
 * lights of the current mesh. Scan and device events arrive through performed() and drive the
 * chain: the light with the matching address is connected, then logged in, then sent the image,
 * with progress shown on the round bar. Failures rescan up to three times before the button offers
 * a retry, and the isSuccess flag switches the button from starting a transfer to closing the
 * screens.
 */
package com.braralor.meshlamp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.Manufacture;
import com.telink.bluetooth.light.OtaDeviceInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.common.DeviceEvent;
import com.tuya.smart.common.LeScanEvent;
import com.tuya.smart.common.LogUtils;
import com.tuya.smart.common.ScanParameterFactory;
import com.tuya.smart.common.ScanParameters;
import com.tuya.smart.common.StatusBarUtils;
import com.tuya.smart.common.TextCodec;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.views.RoundProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Device Update Activity
 */
public class DeviceOTAActivity extends BaseActivity implements EventListener<String> {

    /**
     * Version passed by the caller as the "firmware" extra. It is 0.0 when the extra is absent,
     * which selects the longer OTA delay in start().
     */
    private float mCurrVersion;      //设备当前版本
    /**
     * Whole firmware image filled by parseFile(). It stays null if reading fails, and startOta()
     * checks for that before sending.
     */
    private byte[] mFirmwareData;        //固件版本数据
    private Button mBtStartOta;     //start transfer button
    private TextView mTvCurrOtaStatus;    //display current transfer status
    private TextView mTvDevName;         //device name
    private RoundProgressBar mRoundProgressBar;
    /**
     * Mesh address of the light to update; every scan result is matched against it. Defaults to 1
     * when the extra is missing.
     */
    private int meshAddress;
    /**
     * Number of automatic rescans since the last start. onOtaFail() allows three before giving up,
     * and a tap on the retry button resets it to 0.
     */
    private int mTryCount = 0;
    /**
     * Set when the transfer completes. After that a button tap leaves instead of starting again,
     * and onOtaFail() shows completion rather than retrying.
     */
    private boolean isSuccess = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on while this activity is shown, so the display does not sleep during a
        // transfer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_ota);
        StatusBarUtils.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));

        mTvCurrOtaStatus = (TextView) findViewById(R.id.device_ota_status);
        mBtStartOta = (Button) findViewById(R.id.startOta);
        mTvDevName = (TextView) findViewById(R.id.device_name);
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.device_ota_progress);
        meshAddress = getIntent().getIntExtra("mCurrMeshAddress", 1);
        mCurrVersion = getIntent().getFloatExtra("firmware", 0.0F);
        ((MeshLampApplication) getApplication()).addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN", this);
        ((MeshLampApplication) getApplication()).addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT", this);
        ((MeshLampApplication) getApplication()).addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_COMPLETED", this);
        ((MeshLampApplication) getApplication()).addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        ((MeshLampApplication) getApplication()).addEventListener("com.telink.bluetooth.light.EVENT_ERROR", this);

        // The five event types registered above all reach performed(), which routes each by its
        // event class. The image is loaded once here, before any tap, so start() never reads the
        // file.
        parseFile();
        // One button has three roles depending on state: start, retry (when its label reads try
        // again) and, after success, closing the update screens.
        mBtStartOta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSuccess) {
                    // The label is the only record that the last run ended in final failure, so it
                    // is compared as text. A match resets the counter and returns the ring to 0%
                    // before the new run.
                    if (mBtStartOta.getText().toString().equals(getString(R.string.try_again))) {
                        mTryCount = 0;
                        mBtStartOta.setText(getString(R.string.start_ota));
                        mRoundProgressBar.resetRingProgressBar();
                        mRoundProgressBar.setText("0%", getResources().getColor(R.color.ios_green_color));
                        mRoundProgressBar.setProgress(0);
                    }
                    start();
                } else {
                    // After success every activity tracked in CoreData.mMangerActivity except
                    // MainActivity is finished, and then this one too.
                    showDialog();
                    //close every activity except MainActivity
                    for (Map.Entry<String, BaseActivity> entry : CoreData.mMangerActivity.entrySet()) {
                        if (!entry.getKey().equals(MainActivity.class.getSimpleName())) {
                            entry.getValue().finish();
                        }
                    }

                    dismiss();
                    finish();
                }
            }
        });
        findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The name comes from the cached device array when the address is known there, otherwise
        // from a placeholder string.
        if (CoreData.mDeviceArray.get(meshAddress) != null)
            mTvDevName.setText(CoreData.mDeviceArray.get(meshAddress).name);
        else mTvDevName.setText(getString(R.string.unknow));

    }

    /**
     * Picks transfer settings from the current version: above 1.32 the OTA delay is 10, otherwise
     * 55, so a missing version of 0.0 gives 55. The OTA size is 128 either way. The settings are
     * installed through Manufacture.setManufacture before any scan begins, and startScan() then
     * runs 500 ms later on the shared handler.
     */
    private void start() {
        Manufacture.Builder builder = new Manufacture.Builder();
        if (mCurrVersion > 1.32f) {
            builder.setOtaDelay(10);
        } else {
            builder.setOtaDelay(55);
        }
        builder.setOtaSize(128);
        Manufacture.setManufacture(builder.build());
        TelinkLightService.Instance().idleMode(true);  //to stop mesh, then to start scan device
        //to scan
        CoreData.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        }, 500);
    }

    /**
     * Also used for every automatic retry. The scan is filtered by the current mesh name and has a
     * 15 s timeout; its timeout event is handled as a failed attempt.
     */
    private void startScan() {
        mTvCurrOtaStatus.setText(getString(R.string.search));
        ScanParameters params = ScanParameterFactory.create();
        params.setMeshName(CoreData.core().getMesh().name);
        params.setTimeoutSeconds(15);
        TelinkLightService.Instance().startScan(params);
    }

    /**
     * to start ota transfer
     */
    private void startOta() {
        // Runs 1000 ms after the status that follows login. While the image is sent the button is
        // unclickable and greyed; only onOtaCompleted() or timeOut() make it clickable again.
        CoreData.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A missing or empty image stops here with a toast. The button stays usable and no
                // transfer starts.
                if (mFirmwareData == null || mFirmwareData.length == 0) {
                    showToast("mFirmwareData no exist");
                    return;
                }
                mTvCurrOtaStatus.setText(getString(R.string.start_ota));
                mBtStartOta.setClickable(false);
                mBtStartOta.setBackground(getResources().getDrawable(R.drawable.btn_unable_background));
                TelinkLightService.Instance().startOta(mFirmwareData);
            }
        }, 1000);
    }


    /**
     * Sends the current mesh name and password, each turned into a 16-byte array by
     * TextCodec.getFixedBytes. It is called when the connected light reports status 1.
     */
    private void login() {
        TelinkLightService.Instance().login(TextCodec.getFixedBytes(CoreData.core().getMesh().name, 16),
                TextCodec.getFixedBytes(CoreData.core().getMesh().password, 16));
    }

    @Override
    public void performed(Event<String> event) {
        // Dispatch is by event class, not by the type string; each handler then switches on the
        // type.
        if (event instanceof LeScanEvent) { //scanEvent
            this.onLeScanEvent((LeScanEvent) event);
        } else if (event instanceof DeviceEvent) {
            this.onDeviceEvent((DeviceEvent) event);
        }
    }

    /**
     * for scan event
     */
    private void onLeScanEvent(LeScanEvent leScanEvent) {
        switch (leScanEvent.getType()) {
            case "com.telink.bluetooth.light.EVENT_LE_SCAN":    //搜索一个设备
                DeviceInfo deviceInfo = leScanEvent.getArgs();
                LogUtils.log("OTATest", "meshAddress==" + deviceInfo.meshAddress);
                // Other lights of the same mesh are ignored, so only the light at meshAddress
                // leads to a connection.
                if (deviceInfo.meshAddress == meshAddress) {
                    onDeviceFound(deviceInfo.macAddress);        //found device
                }
                break;

            // A scan that ends, whether it completed or timed out, counts as one failed attempt,
            // and onOtaFail() decides whether to rescan.
            case "com.telink.bluetooth.light.EVENT_LE_SCAN_COMPLETED":   //搜索完成
                onOtaFail();
                break;

            case "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT":   //搜索超时
                onOtaFail();
                return;
        }
    }

    //搜索不到设备,搜索超时
    private void timeOut() {
        mBtStartOta.setClickable(true);
        TelinkLightService.Instance().idleMode(true);
        mTvCurrOtaStatus.setText(getString(R.string.find_not_device));
        mRoundProgressBar.setText(getString(R.string.fail), getResources().getColor(R.color.ios_red_color));
    }

    /**
     * 找一个设备
     */
    private synchronized void onDeviceFound(String address) {
        // Receives the MAC address from the matching scan result. The connection that follows
        // reports back through status-changed events handled in onDeviceEvent().
        mTvCurrOtaStatus.setText(getString(R.string.find_device));
        TelinkLightService.Instance().idleMode(true);   //stop scan
        TelinkLightService.Instance().connect(address, 15);  //connect
    }

    /**
     * 设备状态发现
     */
    private void onDeviceEvent(DeviceEvent event) {
        // Only status-changed events are acted on. Within them, status 1 triggers login(), 3
        // starts the transfer, 52 reports progress, 50 completes, 4 counts as a failure and 51
        // only clears isSuccess; any other status is ignored.
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                DeviceInfo deviceInfo = event.getArgs();
                switch (deviceInfo.status) {
                    case 1:
                        login();
                        break;

                    // For this status the arguments are cast to OtaDeviceInfo to reach the
                    // progress value.
                    case 52:
                        //update progress
                        this.onOtaProgress(((OtaDeviceInfo) event.getArgs()).progress);
                        break;

                    case 50:
                        this.onOtaCompleted();
                        break;

                    case 51:
                        isSuccess = false;
                        break;

                    case 3:    //登录成功, start ota
                        startOta();
                        // The ring is reset at once, while the transfer itself begins after the
                        // one-second delay inside startOta().
                        mRoundProgressBar.resetRingProgressBar();
                        break;

                    case 4:
                        this.onOtaFail();
                        break;
                }

                break;
        }
    }

    //OTA fail
    private void onOtaFail() {
        // Example: with four failures in a row, three rescans raise mTryCount from 0 to 3. The
        // fourth failure reaches the else branch, shows the retry label and calls timeOut(). A
        // failure that arrives after success shows the completed display instead.
        if (mTryCount < 3 && !isSuccess) {
            startScan(); //to rescan device
            mTryCount++;
        } else {
            if (isSuccess) {
                this.onOtaCompleted();
                return;
            }
            if (mTryCount <= 3) {
                mBtStartOta.setBackground(getResources().getDrawable(R.drawable.btn_chamfer_selector));
                mBtStartOta.setText(getString(R.string.try_again));
                // A tap on the button sees the "try again" label, resets mTryCount to 0 and calls
                // start() again.
            }
            timeOut();
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses any dialog and removes this listener from CoreData.context when the screen is
        // destroyed.
        super.onDestroy();
        dismiss();
        CoreData.context.removeEventListener(this);
    }

    /**
     * ota progress
     */
    private void onOtaProgress(int progress) {
        //update ui
        mTvCurrOtaStatus.setText(getString(R.string.updating));
        // The button label shows the updating text during a transfer, so it no longer reads try
        // again until a final failure sets it.
        mBtStartOta.setText(getString(R.string.updating));
        mRoundProgressBar.setProgress(progress);
    }

    /**
     * ota completed
     */
    private void onOtaCompleted() {
        isSuccess = true;
        mBtStartOta.setClickable(true);
        mBtStartOta.setText(getString(R.string.Done));
        // The version shown is the fixed value 2.02, not one read back from the light.
        mTvCurrOtaStatus.setText(getString(R.string.device_firmware) + ":" + 2.02F);
        mRoundProgressBar.setProgress(100);
        mBtStartOta.setBackground(getResources().getDrawable(R.drawable.btn_chamfer_selector));
        mRoundProgressBar.setText(getResources().getString(R.string.success), getResources().getColor(R.color.ios_green_color));
    }

    private void parseFile() {
        // Reads the bundled raw firmware in a single read into an array sized by available(). On
        // IOException the trace is printed and mFirmwareData can stay null, which startOta()
        // checks.
        InputStream inputStream = getResources().openRawResource(R.raw.light05010_v202);
        try {
            mFirmwareData = new byte[inputStream.available()];
            inputStream.read(mFirmwareData);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
