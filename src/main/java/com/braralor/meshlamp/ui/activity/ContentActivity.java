/*
 * Detail screen for one mesh address received as "mCurrMeshAddress". getData sets the title from
 * the intent, the device table or the group table, depending on the address range. initListener
 * wires the back, editor and three tab buttons, then clicks the white tab so the warm panel shows
 * first. Tabs swap cached fragments into R.id.activity_content. Unless the address is above 32768,
 * a firmware request is sent 300 ms after create, and the firmware event listener registered in
 * onCreate parses the reply into version. The activity registers itself with CoreData and removes
 * that entry and its listener in onDestroy.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.common.AppPrefs;
import com.tuya.smart.common.BytesEncoder;
import com.tuya.smart.common.MeshCommandSender;
import com.tuya.smart.common.NotificationEvent;
import com.tuya.smart.common.StatusBarUtils;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.IfColorFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.IfSceneFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.IfWarmFragment;

import java.io.UnsupportedEncodingException;

/**
 * Listens for string-typed events from CoreData.context; only the firmware event is acted on.
 */
public class ContentActivity extends BaseActivity implements EventListener<String> {

    private RelativeLayout mBackView;

    private TextView mTvWhite;
    private TextView mTvColor;
    private TextView mTvScene;
    private TextView mTvDevName;
    private ImageView mIvEditor;
    /**
     * Firmware version from the last matching reply; it stays 0 until one is parsed.
     * popDeviceUpgradeDialog passes it to DeviceOTAActivity as "firmware".
     */
    public float version;

    /**
     * Points at the fragment the last tab click put in the container; the three fields below each
     * hold one tab's fragment, created on its first click.
     */
    private BaseFragment mCurrFragment;
    private BaseFragment warmFragment;
    private BaseFragment colorFragment;
    private BaseFragment sceneFragment;
    /**
     * Negative values select preset light types, 0 has no editor, values below 32768 are looked up
     * in the device table, and higher ones are groups or, at 0xFFFF, all devices.
     */
    private int deviceAddress;
    /**
     * Tick state of the group upgrade dialog's check mark. It is a field, so it carries over if
     * that dialog is opened again.
     */
    private boolean isCheck = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        StatusBarUtils.setStatusBarColor(this, this.getApplicationContext().getResources().getColor(R.color.color_black));
        mIvEditor = (ImageView) findViewById(R.id.iv_device_info_change);
        mBackView = (RelativeLayout) findViewById(R.id.ll_back_view);
        mTvWhite = (TextView) findViewById(R.id.tv_white);
        mTvColor = (TextView) findViewById(R.id.tv_color);
        mTvScene = (TextView) findViewById(R.id.tv_scene);
        mTvDevName = (TextView) findViewById(R.id.tv_device_name);
        // Runs after the views are found because it sets the title and may hide the editor. Its
        // finish() calls do not stop onCreate, so the remaining setup still runs.
        getData();
        initListener();
        // Stored under the simple class name; onDestroy removes it with the same key.
        CoreData.addActivity(this, ContentActivity.class.getSimpleName());

        // Registered before the request is posted, so a reply cannot arrive before the listener
        // exists.
        CoreData.context.addEventListener("com.telink.bluetooth.light.EVENT_GET_FIRMWARE", this);
        // Only addresses above 32768 skip the firmware request; their editor shows the timer icon
        // and opens the group's timers. 32768 itself and all lower values, negatives included,
        // take the request path.
        if (deviceAddress > 32768) {
            mIvEditor.setImageResource(R.drawable.edit_timing);
        }else {
            // Posted on the shared handler; if the screen is destroyed within 300 ms,
            // BaseActivity.onDestroy clears the handler and the request is never sent.
            CoreData.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MeshCommandSender.requestFirmware(deviceAddress);
                }
            },300);
        }

    }


    private void initListener() {

        mIvEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preset light types (negative addresses) show the login reminder instead of
                // opening the editor. Address 0 never gets here because getData hides the editor.
                if(deviceAddress < 0){
                    showToast(getString(R.string.login_remind));
                    return;
                }
                Intent infoChange = new Intent(ContentActivity.this, InfoChangeActivity.class);
                infoChange.putExtra("mCurrMeshAddress", deviceAddress);
                // page_type is 2 below 32768 and 1 otherwise, so 32768 opens page 1 although it
                // keeps the default editor icon.
                if (deviceAddress < 32768)
                    infoChange.putExtra("page_type", 2);
                else {
                    infoChange.putExtra("page_type", 1);
                }

                startActivity(infoChange);
            }
        });

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTvWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new transaction that replaces whatever fragment is in the
                // container. Reusing the cached instance keeps its fields across tab switches;
                // commit applies asynchronously.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (warmFragment == null) {
                    warmFragment = new IfWarmFragment();
                }
                mCurrFragment = warmFragment;
                ft.replace(R.id.activity_content, mCurrFragment);
                ft.commit();
            }
        });

        mTvColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (colorFragment == null) {
                    colorFragment = new IfColorFragment();
                }
                mCurrFragment = colorFragment;
                ft.replace(R.id.activity_content, mCurrFragment);
                ft.commit();
            }
        });


        mTvScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (sceneFragment == null) {
                    sceneFragment = new IfSceneFragment();
                }
                mCurrFragment = sceneFragment;
                ft.replace(R.id.activity_content, mCurrFragment);
                ft.commit();
            }
        });
        // Must come after the white tab's listener is set, so the warm panel is the first one
        // shown.
        mTvWhite.performClick();


    }

    @Override
    public void onResume() {
        super.onResume();
        // The name is re-read on every resume, so the title follows changes to the device entry.
        // Address 0, negative and group addresses, and a device no longer in the table keep the
        // title set in getData.
        if (deviceAddress < 32768 && deviceAddress > 0 && CoreData.mDeviceArray.get(deviceAddress) != null) {
            mTvDevName.setText(CoreData.mDeviceArray.get(deviceAddress).name);
        }
    }

    public void getData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // A missing extra gives 0xFFFF, which shows the all-device title below.
        deviceAddress = intent.getIntExtra("mCurrMeshAddress", 0xFFFF);
        // -1, -2 and -3 name the three preset light types. Address 0 and any other negative value
        // hide the editor and take the title from the "name" extra.
        if (deviceAddress <= 0) {
            switch (deviceAddress) {
                case -1:
                    mTvDevName.setText(getString(R.string.light_a_bulb));
                    break;
                case -2:
                    mTvDevName.setText(getString(R.string.light_vlz_b));
                    break;
                case -3:
                    mTvDevName.setText(getString(R.string.light_floor_lamp));
                    break;
                default:
                    mIvEditor.setVisibility(View.GONE);
                    mTvDevName.setText(getIntent().getStringExtra("name"));
                    break;
            }
            return;
        }
        // 0xFFFF gets the all-device title. Every other value from 32768 up is read from the group
        // table by address.
        if (deviceAddress >= 32768) {
            if (deviceAddress == 0xFFFF) {
                mTvDevName.setText(getString(R.string.all_device));
            } else {
                mTvDevName.setText((CoreData.mGroupArray.get(deviceAddress)).name);
            }
        } else {
            // A missing table or device closes the screen with no title set.
            if (CoreData.mDeviceArray == null) {
                finish();
                return;
            }
            if (CoreData.mDeviceArray.get(deviceAddress) == null) {
                finish();
                return;
            }
            mTvDevName.setText((CoreData.mDeviceArray.get(deviceAddress)).name);
        }
    }

    @Override
    public void onDestroy() {
        // The listener is removed before super.onDestroy, so no firmware event is delivered to
        // this screen once teardown has started.
        CoreData.context.removeEventListener(this);
        super.onDestroy();
        CoreData.removeActivity(ContentActivity.class.getSimpleName());
    }


    /**
     * Back finishes the screen directly. Every key, back or not, returns false without calling
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return false;
    }


    /**
     * Group upgrade notice. Confirming with the check mark ticked stores the read-upgrade
     * preference; confirming without the tick only closes the dialog.
     */
    private void popGroupUpgradeDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_group_upgrade_tip);
            // Clearing these flags lets the dialog window take focus and keyboard input, and the
            // soft input is asked to show when it opens.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            Button confirm = (Button) window.findViewById(R.id.btn_confirm);
            final ImageView ivCheck = window.findViewById(R.id.iv_check);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isCheck) {
                        AppPrefs.saveReadUpgrade(true);
                    }
                    dialog.dismiss();
                }
            });
            ivCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCheck = !isCheck;
                    ivCheck.setImageResource(isCheck ? R.drawable.icon_radio_check : R.drawable.icon_radio_uncheck);
                }
            });
        }
    }

    /**
     * Device upgrade notice that outside touches cannot close. Back closes this whole screen.
     * Confirm opens DeviceOTAActivity with the address and the current version, then finishes this
     * screen and closes the dialog.
     */
    private void popDeviceUpgradeDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_device_upgrade_tip);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.setCanceledOnTouchOutside(false);
            Button confirm = (Button) window.findViewById(R.id.btn_confirm);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // 是否触发按键为back键
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Returning false leaves the dialog's own back handling in place, so the
                        // dialog is cancelled as the screen finishes.
                        finish();
                        return false;
                    }
                    return false;
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(ContentActivity.this, DeviceOTAActivity.class).putExtra("mCurrMeshAddress", deviceAddress).putExtra("firmware", version));
                    finish();
                    dialog.dismiss();

                }
            });
        }
    }

    @Override
    public void performed(Event<String> event) {
        // Any other event type is ignored.
        if (event.getType() == "com.telink.bluetooth.light.EVENT_GET_FIRMWARE"){
            onDeviceFirmware((NotificationEvent) event);
        }
    }

    private void onDeviceFirmware(NotificationEvent notificationEvent) {
        NotificationInfo info = notificationEvent.getArgs();
        // Masking keeps only the low byte (0 to 255), so only a screen whose address is in that
        // range can match a reply.
        int meshAddress = info.src & 0xFF ;
        if (meshAddress != deviceAddress)
            return;
        byte[] data = info.params;
        Log.i("test_data", BytesEncoder.encode(data));
        byte[] ver_data = new byte[4];
        // params must hold at least five bytes; bytes 1 to 4 are read as the version text.
        System.arraycopy(data, 1, ver_data, 0, 4);
        String versionText = null;
        try {
            versionText = new String(ver_data, "utf-8");

            // Text containing "V" maps to 2.02. Otherwise the text is parsed as a number, for
            // example "1.05" gives 1.05. Text that is no number leaves the version unchanged.
            if (versionText.contains("V")) {
                version = 2.02f;
            } else {
                version = Float.parseFloat(versionText);
            }
            // Shows the parsed value, for example "1.05" for 1.05f.
            showToast(version+"");
        } catch (UnsupportedEncodingException | NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
