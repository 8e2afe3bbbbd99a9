/*
 * Manages one mesh lamp, chosen by the "mCurrMeshAddress" intent extra: rename it, pick its icon
 * type, toggle its group and control-key membership, check its firmware for OTA, and delete it.
 * onCreateView builds the views and restores the current icon choice. It then registers for group,
 * status and firmware events and asks the lamp for its firmware, while onResume asks for its
 * groups a second later. Replies arrive in performed, which filters by source address and updates
 * the group checks or the firmware row. Device data is read from and written to the shared
 * CoreData arrays and DAOs, so changes here reach other screens.
 */
package com.braralor.meshlamp.ui.fragment.changeinfo;

import static com.braralor.meshlamp.model.CoreData.mDeviceArray;
import static com.braralor.meshlamp.model.CoreData.mGroupArray;
import static com.braralor.meshlamp.model.CoreData.mHandler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.common.AppHelper;
import com.tuya.smart.common.BytesEncoder;
import com.tuya.smart.common.DeviceIconHelper;
import com.tuya.smart.common.IconUtils;
import com.tuya.smart.common.MeshCommandSender;
import com.tuya.smart.common.NotificationEvent;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.Device;
import com.braralor.meshlamp.model.Group;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.braralor.meshlamp.ui.activity.DeviceOTAActivity;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.DividerGridItemDecoration;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 灯的管理
 */
public class ChangeInfoFragment extends BaseFragment
        implements View.OnClickListener, EventListener<String> {

    private View mBackView;
    private Button mBtnDeleteDevice;
    private EditText mEditName;
    private TextView mTvDeviceName;
    private TextView mShowDeviceFirmware;
    private RelativeLayout rlFirmware;
    private RelativeLayout mRlChangeDeviceName;
    private View mOtaView;
    /**
     * One image per control key; each tap flips the matching mBelongKey flag and sends a bind or
     * unbind for that key's own fixed address.
     */
    private ImageView mIvCtrlKeyOne, mIvCtrlKeyTwo, mIvCtrlThree, mIvCtrlFour;
    /**
     * These start false and only taps change them, so the first tap on any key sends a bind.
     */
    private boolean mBelongKeyOne, mBelongKeyTwo, mBelongKeyThree, mBelongKeyFour;
    // 编辑模式保存
    private TextView mChangeSave;
    //编辑设备组
    private GridView mSetGroup;
    private GroupAdapter adapter;
    private List<Group> mGroupList;

    private MeshLampApplication mApp;
    /**
     * Version parsed from the lamp's firmware reply; it stays 0 until a reply parses, and the OTA
     * view uses that 0 to re-request it.
     */
    private float mCurrVersion;
    /**
     * Address of the lamp shown; 0xFFFF when the intent carries no extra.
     */
    private int meshAddress;
    private Device mCurrDev;
    private IconItemAdapter mIconItemAdapter;
    /**
     * Icon resources offered in the icon dialog; position i pairs with entry i of
     * DeviceIconHelper.getDeviceTypes().
     */
    private List<Integer> bitmaps;
    private ImageView ivIcon;
    private LinearLayout llIconChoose;
    /**
     * Resource id of the chosen icon, 0 when none; the icon adapter writes it on tap and the
     * dialog's confirm reads it.
     */
    private int mCurrentIconId=0;
    /**
     * Position of the chosen icon in bitmaps, -1 when none; the icon adapter highlights the item
     * at this position.
     */
    private int mCurrentSelectedIndex=-1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initListener, which uses the views it finds. The click lambda
        // set in initView reads meshAddress only when tapped, so assigning it afterwards works.
        View rootView = View.inflate(getActivity(), R.layout.fragment_change_info, null);
        mApp = (MeshLampApplication) getActivity().getApplication();
        initView(rootView);
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);
        mGroupList = new ArrayList<>();
        // Every group starts unchecked, and only the EVENT_GET_GROUP reply marks the groups this
        // lamp is in. mGroupList holds the same Group objects as mGroupArray, so these flags are
        // shared with it.
        for (int i = 0; i < mGroupArray.size(); i++) {
            Group group = mGroupArray.valueAt(i);
            group.checked = false;
            mGroupList.add(group);
        }
//获取支持的
       bitmaps = DeviceIconHelper.getOnIconResources();
        // The lamp must be present in mDeviceArray, since its fields are read directly below.
        Device device=mDeviceArray.get(meshAddress);

        // A stored mNetPid means an icon type was picked before, so that icon is preselected.
        if (device.mNetPid!=null&&!device.mNetPid.isEmpty()){
            mCurrentIconId=DeviceIconHelper.getDeviceOnIcon(device);
            mCurrentSelectedIndex=findSelectedIndex();
        }


        // Without a saved pick, the default icon is adopted only when it is not the unknown-light
        // icon. Otherwise ivIcon keeps its layout image and the index stays -1, so confirming the
        // dialog without a tap saves nothing.
        if (mCurrentIconId!=0){
            ivIcon.setImageBitmap(BitmapFactory.decodeResource(getBaseActivity().getResources(),mCurrentIconId));
        }else {
            int resId=DeviceIconHelper.getDeviceOnIcon(device);
            if (resId!=R.drawable.icon_device_unknow_light_on){
                ivIcon.setImageBitmap(BitmapFactory.decodeResource(getBaseActivity().getResources(),resId));
                mCurrentIconId=resId;
                mCurrentSelectedIndex=findSelectedIndex();
            }
        }

        mIconItemAdapter=new IconItemAdapter(getBaseActivity());

        // These registrations stay until onDestroy removes them.
        mApp.addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        mApp.addEventListener("com.telink.bluetooth.light.EVENT_GET_GROUP", this);
        mApp.addEventListener("com.telink.bluetooth.light.EVENT_GET_FIRMWARE", this);
        initListener();
        //启动后立刻请求获取固件版本
        MeshCommandSender.requestFirmware(meshAddress);
        return rootView;
    }

    /**
     * Returns the position of mCurrentIconId in getOnIconResources, or -1 when it is not there.
     */
    private int findSelectedIndex(){
        // Example: when mCurrentIconId is the third resource, the counter is 2 at the match and 2
        // is returned.
        int index=-1;
        for (int resId:DeviceIconHelper.getOnIconResources()
             ) {
            index++;
            if (mCurrentIconId==resId){
                return  index;
            }
        }
        return -1;
    }



    private void initListener() {
        mRlChangeDeviceName.setOnClickListener(v -> popNameEditDialog());
        mOtaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps re-request only while no version has parsed; once one is known, tapping
                // here does nothing.
                if (mCurrVersion == 0) {
                    MeshCommandSender.requestFirmware(meshAddress);
                }
            }
        });
        mIvCtrlKeyOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before sending, so it tracks the last command sent rather than a
                // state confirmed by the lamp.
                mBelongKeyOne = !mBelongKeyOne;
                if (mBelongKeyOne) {
                    MeshCommandSender.bindKey(meshAddress, 32769);
                    mIvCtrlKeyOne.setImageResource(R.drawable.device_set_group_selected);
                } else {
                    MeshCommandSender.unbindKey(meshAddress, 32769);
                    mIvCtrlKeyOne.setImageResource(R.drawable.icon_single_unselected);
                }
            }
        });

        mIvCtrlKeyTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBelongKeyTwo = !mBelongKeyTwo;
                if (mBelongKeyTwo) {
                    MeshCommandSender.bindKey(meshAddress, 32770);
                    mIvCtrlKeyTwo.setImageResource(R.drawable.device_set_group_selected);
                } else {
                    MeshCommandSender.unbindKey(meshAddress, 32770);
                    mIvCtrlKeyTwo.setImageResource(R.drawable.icon_single_unselected);
                }
            }
        });

        mIvCtrlThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBelongKeyThree = !mBelongKeyThree;
                if (mBelongKeyThree) {
                    MeshCommandSender.bindKey(meshAddress, 32771);
                    mIvCtrlThree.setImageResource(R.drawable.device_set_group_selected);
                } else {
                    MeshCommandSender.unbindKey(meshAddress, 32771);
                    mIvCtrlThree.setImageResource(R.drawable.icon_single_unselected);
                }
            }
        });

        mIvCtrlFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBelongKeyFour = !mBelongKeyFour;
                if (mBelongKeyFour) {
                    MeshCommandSender.bindKey(meshAddress, 32772);
                    mIvCtrlFour.setImageResource(R.drawable.device_set_group_selected);
                } else {
                    MeshCommandSender.unbindKey(meshAddress, 32772);
                    mIvCtrlFour.setImageResource(R.drawable.icon_single_unselected);
                }
            }
        });

        llIconChoose.setOnClickListener(v -> popIconChooseDialog());
        adapter = new GroupAdapter();
        mSetGroup.setAdapter(adapter);
        mSetGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // allocDeviceGroup reads checked before it is flipped, so a checked group gets a
                // remove and an unchecked one an add; the flag then follows the request.
                allocDeviceGroup(mGroupList.get(position));
                mGroupList.get(position).checked = !mGroupList.get(position).checked;
                adapter.notifyDataSetChanged();
            }
        });

        mBackView.setOnClickListener(this);
        // The name is shown in mTvDeviceName. mCurrDev is set here and is later used by the name
        // dialog and the icon adapter, so this must run before they do.
        if (mEditName != null) {
            mCurrDev = mDeviceArray.get(meshAddress);
            if (mCurrDev.name != null) {
                mTvDeviceName.setText(mCurrDev.name);
            } else {
                showToast(getActivity().getResources().getString(R.string.get_name_fail), false);
            }
        }
        /*删除设备*/
        mBtnDeleteDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showDeleteDevDialog();
            }
        });
        /*检查更新*/
        rlFirmware.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A version of 0, left when no reply has parsed, also passes this check and opens
                // the OTA screen with firmware 0.
                if (mCurrVersion<2.02f){
                    startActivity(new Intent(getActivity(), DeviceOTAActivity.class)
                            .putExtra("mCurrMeshAddress", meshAddress)
                            .putExtra("firmware", mCurrVersion));
                }else{
                    showToast(getString(R.string.not_supprot_to_update));
                }
            }
        });
    }

    private void popIconChooseDialog(){
        // The current selection is saved first because taps in the adapter change mCurrentIconId
        // and mCurrentSelectedIndex at once. Cancel puts both back, while confirm keeps them.
        int orgIconId=mCurrentIconId;
        int orgSelectedIndex=mCurrentSelectedIndex;
        AlertDialog dialog=new AlertDialog.Builder(getBaseActivity(),R.style.CustomDialog).create();
        // The window content is set after show(), replacing the built dialog's own content with
        // the custom layout.
        dialog.show();
        Window window=dialog.getWindow();

        if (window!=null){
            window.setContentView(R.layout.dialog_choose_device_icon);
            // Clearing these flags lets views in the dialog take focus and the soft keyboard.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView rv=window.findViewById(R.id.rl_choose_group_item);
            // Four icons per row, separated by a transparent 1 dp divider.
            rv.setLayoutManager(new GridLayoutManager(getBaseActivity(),4));
            rv.addItemDecoration(new DividerGridItemDecoration(getBaseActivity(),
                    (int)AppHelper.dipToPx(1),
                    Color.parseColor("#00FFFFFF")));
            // The same adapter instance is reused each time the dialog opens, so its highlight
            // follows mCurrentSelectedIndex as restored or kept.
            rv.setAdapter(mIconItemAdapter);
            Button btnConfirm=(Button) window.findViewById(R.id.btn_confirm);
            Button btnCancel=(Button)window.findViewById(R.id.btn_cancel);

            btnConfirm.setOnClickListener(view -> {
                // With no icon chosen (index -1) there is nothing to save.
                if (mCurrentSelectedIndex == -1) {
                    dialog.dismiss();
                    return;
                }
                // 保存icon
                ivIcon.setImageBitmap(BitmapFactory.decodeResource(getBaseActivity().getResources(),mCurrentIconId));
                Device device=mDeviceArray.get(meshAddress);
                // mNetPid keeps the high byte of deviceType and adds the chosen type. For example,
                // deviceType 0x1234 with type 0x05 gives 0x1205, stored as "4613".
                // mCurrentSelectedIndex is 0 or more here, and it must index getDeviceTypes
                // in the same order as getOnIconResources.
                device.mNetPid=String.valueOf((device.deviceType&0xff00)+
                        DeviceIconHelper.getDeviceTypes().get(mCurrentSelectedIndex));
                device.updateIcon();
                // The stored row is keyed by the lamp's address as a decimal string, the same key
                // the rename uses.
                CoreData.coreDao().updateDevice(device,String.valueOf(meshAddress));
                dialog.dismiss();
            });

            btnCancel.setOnClickListener(view -> {
                mCurrentIconId=orgIconId;
                mCurrentSelectedIndex=orgSelectedIndex;
                dialog.dismiss();
            });
        }
    }

    private void saveName(String name, AlertDialog dialog) {
        // The fragment may already be detached when confirm is tapped, and then nothing is checked
        // or saved. The checks below run in order, and the first to fail shows a toast and keeps
        // the dialog open: a reserved all-devices phrase, an empty name, a name over 16 bytes,
        // then a name any device or group already uses.
        if (!isAdded()) return;
        if (name.contains("全部设备") || name.contains("所有设备")|name.contains("全部灯")|name.contains("所有灯")) {
            showToast(R.string.all_device_name_reminder);
        }else {
            if (TextUtils.isEmpty(name)) {
                showToast(getString(R.string.name_can_not_null));
            } else {
                // Bytes in the platform charset are counted, not characters: in UTF-8, five
                // Chinese characters take 15 bytes and pass, while six take 18 and fail.
                if (name.getBytes().length > 16) {
                    showToast(getString(R.string.name_too_long));
                } else {
                    if (CoreData.coreDao().hasDeviceName(name)||CoreData.coreGroupDao().hasGroupName(name)) {
                        showToast(R.string.name_exist);
                    } else {
                        //放到本地数据保存，并修改界面
                        CoreData.coreDao().updateDeviceName(name,""+meshAddress);
                        if (mDeviceArray.get(meshAddress)!=null){
                            mDeviceArray.get(meshAddress).name=name;
                        }
                        mTvDeviceName.setText(name);
                        dialog.dismiss();
                        showToast(getString(R.string.success));
                    }
                }
            }
        }
    }

    private void popNameEditDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_change_group_name);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            EditText editText = (EditText) window.findViewById(R.id.edt_change_group_name_input);
            TextView tv_dialog_change_name = (TextView) window.findViewById(R.id.tv_dialog_change_name);
            tv_dialog_change_name.setText(R.string.input_device_name);
            // The field starts empty with the current name as its hint, so confirming without
            // typing is rejected as an empty name.
            editText.setHint(mCurrDev.name);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            // Focus and the keyboard are requested 100 ms later, once the dialog is up. The
            // isAdded check stops this from running against a detached fragment whose activity may
            // be gone.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    editText.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }, 100);

            Button btnConfirm = (Button) window.findViewById(R.id.btn_confirm);
            Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Surrounding spaces are trimmed before the checks, so a name of only spaces
                    // counts as empty.
                    String changerName = editText.getText().toString().trim();
                    saveName(changerName, dialog);
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }


    private void changeDeviceName(final String changeName, final AlertDialog dialog) {
        mTvDeviceName.setText(changeName);
        mCurrDev.name = changeName;
        CoreData.coreDao().updateDeviceName(mCurrDev.name, Integer.toString(meshAddress));
        dialog.dismiss();
    }

    private void deleteDev() {
            localDeleteDev();
    }

    /**
     * 弹出谨慎删除设备警告窗口
     */
    public void showDeleteDevDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.custom_delete_device_dialog);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            // Tapping outside closes the warning without deleting.
            dialog.setCanceledOnTouchOutside(true);

            Button btnConfirm = (Button) window.findViewById(R.id.confirm_delete_device);
            Button btnCancel = (Button) window.findViewById(R.id.cancel_delete_device);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    ChangeInfoFragment.this.deleteDev();
                }
            });
        }
    }

    /**
     * 本地删除设备，之后关闭除主界面外的页面
     */
    private void localDeleteDev() {
        showDialog(getActivity());
        // A failed database delete (-1) stops here, leaving mDeviceArray and the mesh untouched.
        // Otherwise the lamp is dropped from the array, a delete is sent to the mesh, CoreData
        // records the address, and the progress dialog closes 2 s later.
        if (CoreData.coreDao().deleteDevice(Integer.toString(meshAddress)) == -1) {
            dismiss();
            showToast(getString(R.string.delete_fail));
            return;
        }
        //删除设备数组
        mDeviceArray.remove(meshAddress);
        MeshCommandSender.deleteDevice(meshAddress);
        CoreData.core().addNewDevDelete(meshAddress);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();

                // Every managed activity except MainActivity is finished, which also closes this
                // fragment's own activity if it is in the map.
                for (Map.Entry<String, BaseActivity> entry : CoreData.mMangerActivity.entrySet()) {
                    if (entry.getKey().equals(MainActivity.class.getSimpleName())) {
                        continue;
                    }
                    entry.getValue().finish();
                }
            }
        }, 2000);
    }

    private void initView(View rootView) {
        rlFirmware = (RelativeLayout) rootView.findViewById(R.id.rl_firmware);
        // Opens InfoChangeActivity with page_type 3 for this lamp.
        rootView.findViewById(R.id.rl_timers).setOnClickListener(v -> startActivity(new Intent(getActivity(), InfoChangeActivity.class)
                .putExtra("page_type", 3).putExtra("mCurrMeshAddress", meshAddress)));
        mBackView = rootView.findViewById(R.id.ll_back_view);
        mSetGroup = (GridView) rootView.findViewById(R.id.list_groups);
        mEditName = (EditText) rootView.findViewById(R.id.edit_device_name);
        mShowDeviceFirmware = (TextView) rootView.findViewById(R.id.current_firmware);
        mBtnDeleteDevice = (Button) rootView.findViewById(R.id.delete_device);
        mIvCtrlKeyOne = (ImageView) rootView.findViewById(R.id.iv_key_one_select);
        mIvCtrlKeyTwo = (ImageView) rootView.findViewById(R.id.iv_key_two_select);
        mIvCtrlThree = (ImageView) rootView.findViewById(R.id.iv_key_three_select);
        mIvCtrlFour = (ImageView) rootView.findViewById(R.id.iv_key_four_select);
        mChangeSave = (TextView) rootView.findViewById(R.id.confirm_change);
        mOtaView = rootView.findViewById(R.id.device_firmware);
        mRlChangeDeviceName = (RelativeLayout) rootView.findViewById(R.id.rl_change_device_name);
        mTvDeviceName = (TextView) rootView.findViewById(R.id.tv_device_name);
        llIconChoose=rootView.findViewById(R.id.llayout_icon_choose);
        ivIcon=rootView.findViewById(R.id.iv_manager_device_icon);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The group request waits 1 s after each resume, so returning to this screen asks again.
        // Replies only add checks and never clear them.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MeshCommandSender.requestGroups(meshAddress);
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops replies from reaching a destroyed fragment.
        mApp.removeEventListener(this);
        super.onDestroy();
    }

    @Override
    public void performed(Event<String> event) {
        if (event.getType() == "com.telink.bluetooth.light.EVENT_GET_GROUP") {
            NotificationInfo info = ((NotificationEvent) event).getArgs();
            // notification data
            int src = info.src & 0xFF;
            byte[] params = info.params;

            if (src != meshAddress) {
                return;
            }
            Log.i("Type", BytesEncoder.encode(params));
            // The reply lists one byte per group the device belongs to, and a zero (or 0xFF) byte
            // ends the list. Replies only ever set checked, never clear it, so checked is cleared
            // once in onCreateView.
            for (byte param : params) {
                if (param == 0x00 || param == (byte) 0xFF) {
                    break;
                }
                // Each byte is a group number, and setting bit 15 gives its group address. For
                // example, byte 0x03 becomes 0x8003 and marks the group whose meshAddress is
                // 0x8003.
                int value = param & 0xFF | 0x8000;
                if (value != -1) {
                    for (int i = 0; i < mGroupList.size(); i++) {
                        Group group = mGroupList.get(i);
                        if (group != null && value == group.meshAddress) {
                            group.checked = true;
                        }
                    }
                }
            }
            // The refresh is posted to mHandler instead of running inside the event callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else if (event.getType() == "com.telink.bluetooth.light.EVENT_STATUS_CHANGED") {

        } else if (event.getType() == "com.telink.bluetooth.light.EVENT_GET_FIRMWARE") {
            // Firmware replies are handed on with the event, which carries the source address and
            // data.
            onDeviceFirmware((NotificationEvent) event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back_view:
                // Closes the host activity, not only this fragment.
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    private void onDeviceFirmware(NotificationEvent event) {
        // Only replies from this lamp are used. The version is read from bytes 1 to 4 of params,
        // so params must hold at least five bytes or the copy throws.
        NotificationInfo info = event.getArgs();
        int src = info.src & 0xFF;

        if (src != meshAddress) {
            return;
        }

        byte[] params = info.params;
        Log.i("test_data", BytesEncoder.encode(params));
        byte[] version = new byte[4];
        System.arraycopy(params, 1, version, 0, version.length);
        String text = "";
        try {
            // The four bytes are decoded as UTF-8 text, for example "1.05", and a version is shown
            // unchanged.
            text = new String(version, "utf-8");
            // Any text containing "V" is pinned to 2.02. That makes the firmware row refuse
            // updates, because only versions below 2.02 open the OTA screen. Text such as "1.05"
            // parses to 1.05f and does open it. Other text that is no number, such as "1.0a", is
            // not shown and leaves mCurrVersion as it was; the row shows no_get instead.
            if (text.contains("V")) {
                mCurrVersion = 2.02f;
            } else {
                mCurrVersion = Float.parseFloat(text);
            }
            final String finalText = text;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The text is set through mHandler, the same way as the group refresh.
                    mShowDeviceFirmware.setText(finalText);
                }
            });
        } catch (UnsupportedEncodingException | NumberFormatException e) {
            e.printStackTrace();
            mShowDeviceFirmware.setText(getResources().getString(R.string.no_get));
        }
    }

    // 设置设备所在的分组
    private void allocDeviceGroup(Group group) {
        // Sends one 0xD7 command to this lamp with three bytes: an action flag, then the group
        // address low byte and high byte. For group 0x8003 the bytes are [flag, 0x03, 0x80].
        // Callers pass the group before flipping checked, so checked means the lamp is in the
        // group now.
        final int groupAddr = group.meshAddress;
        int meshAddr = this.meshAddress;
        byte opcode = (byte) 0xD7;
        byte[] params = new byte[3];
        params[1] = (byte) (groupAddr & 0xFF);
        params[2] = (byte) (groupAddr >> 8 & 0xFF);
        if (group.checked) {
            params[0] = 0x00; // 删除分组
            TelinkLightService.Instance().sendCommand(opcode, meshAddr, params);
        } else {
            params[0] = 0x01; // 添加分组
            TelinkLightService.Instance().sendCommand(opcode, meshAddr, params);
        }
    }


    /**
     * Caches a group cell's three views in the row's tag, so reused rows skip the findViewById
     * calls.
     */
    static class GroupViewHolder {
        public ImageView selectView;
        public ImageView iconView;
        public TextView nameView;
    }

    /**
     * Lists mGroupList in order, one cell per group, marked selected or normal from its checked
     * flag.
     */
    final class GroupAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getGroup(position);
        }

        @Override
        public int getCount() {
            return mGroupList.size();
        }

        public Group getGroup(int index) {
            return mGroupList.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Deprecated
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GroupViewHolder viewHolder = null;
            View v = convertView;
            // A new row is inflated only when there is no row to reuse.
            if (null == v) {
                viewHolder = new GroupViewHolder();
                v = View.inflate(getActivity(), R.layout.group_item, null);
                viewHolder.nameView = (TextView) v.findViewById(R.id.txt_name);
                viewHolder.selectView = (ImageView) v.findViewById(R.id.iv_group_select);
                viewHolder.iconView = (ImageView) v.findViewById(R.id.group_icon);
                v.setTag(viewHolder);
            } else {
                viewHolder = (GroupViewHolder) v.getTag();
            }

            final Group group = getGroup(position);
            if (group != null) {
                viewHolder.nameView.setText(group.name);
                viewHolder.iconView.setImageBitmap(IconUtils.loadGroupIcon(getActivity(), group.iconString + ".png"));
                if (group.checked) {
                    viewHolder.selectView.setImageResource(R.drawable.device_set_group_selected);
                } else {
                    viewHolder.selectView.setImageResource(R.drawable.device_setting_group_normal);
                }
            }

            // The listener is set on every bind, so a reused row always acts on the group it now
            // shows. Tapping the mark works like tapping the cell: the command goes out for the
            // old state, then the flag flips and the grid redraws.
            viewHolder.selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    allocDeviceGroup(group);
                    group.checked = !group.checked;
                    adapter.notifyDataSetChanged();
                }
            });
            return v;
        }
    }


    /**
     * Shows each icon in bitmaps with its type name. A tap only changes the shared selection, and
     * saving happens in the dialog's confirm.
     */
    class IconItemAdapter extends RecyclerView.Adapter{

        private Context mContext;

        public IconItemAdapter(Context context){
            mContext=context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v= LayoutInflater.from(mContext).inflate(R.layout.view_device_icon_item,parent,false);
            return new IconViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            IconViewHolder viewHolder=(IconViewHolder) holder;
            // The background is reset on every bind before the highlight, so a reused view never
            // keeps an old highlight.
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#2e2f2d"));
            if (holder.getAdapterPosition()==mCurrentSelectedIndex){
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#4e4f4d"));
            }
            viewHolder.ivIcon.setImageBitmap(getBitmapById(bitmaps.get(holder.getAdapterPosition())));

            // The name's type is built the same way mNetPid is on confirm: the high byte of
            // deviceType plus this item's type. mCurrDev must already be set.
            int szType=(mCurrDev.deviceType&0xff00)+DeviceIconHelper.getDeviceTypes().get(holder.getAdapterPosition());
            viewHolder.tvName.setText(DeviceIconHelper.getDeviceName(szType,getBaseActivity()));
            viewHolder.itemView.setOnClickListener(view -> {
                mCurrentIconId=bitmaps.get(holder.getAdapterPosition());
                mCurrentSelectedIndex=holder.getAdapterPosition();
                // Redraws every item so the old highlight clears and the new one shows.
                notifyDataSetChanged();
            });

        }

        public Bitmap getBitmapById(int resId){
            // Decodes the resource again on every bind, with no caching.
            return BitmapFactory.decodeResource(getBaseActivity().getResources(),resId);
        }

        @Override
        public int getItemCount() {
            return bitmaps.size();
        }

        class IconViewHolder extends RecyclerView.ViewHolder{

            private ImageView ivIcon;
            private TextView tvName;

            IconViewHolder(View v){
                super(v);
                ivIcon=v.findViewById(R.id.iv_group_icon_item);
                tvName=v.findViewById(R.id.tv_name);
            }

        }

    }

}
