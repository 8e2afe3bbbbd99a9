/*
 * Lists the stored mesh networks and lets the user switch, add, delete and share them.
 * onCreateView fills mMeshes from the shared CoreData.mMeshMap, putting the "Fulife" entry first,
 * and NetworkListAdapter gives each row select, share, add-device and delete actions. Switching
 * goes through loginMesh, which repoints CoreData, the DAOs and prefs at the chosen mesh and then,
 * one second later, calls loginNewNetwork to reconnect with that mesh's name and password. New
 * networks come from a name dialog or a scanned QR code, and both paths end in addNewNetwork,
 * which also makes the new mesh active. Sharing encodes a mesh name into a QR bitmap, and a long
 * press on it saves a PNG through SaveQrCodeTask; mCurrNetWork is the value that row binding,
 * deletion and the saved file name all compare against or use.
 */
package com.braralor.meshlamp.ui.fragment.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tuya.smart.common.AutoConnectParameters;
import com.tuya.smart.common.Parameters;
import com.tuya.smart.common.AppHelper;
import com.tuya.smart.common.AppPrefs;
import com.tuya.smart.common.MatrixBitmaps;
import com.tuya.smart.common.MeshTableManager;
import com.tuya.smart.common.VerifyCodeUtils;
import com.tuya.smart.common.TaskRunners;
import com.tuya.smart.common.AlarmJsonCodec;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.braralor.meshlamp.ui.activity.ScanDeviceActivity;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.DividerGridItemDecoration;
import com.braralor.meshlamp.views.SwipeMenuLayout;
import com.braralor.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择网络
 */

public class ChoseNetworkFragment extends BaseFragment {
    /**
     * Name of the active mesh. It is read from AppPrefs in onCreateView and changed only by
     * loginMesh, and rows compare mesh.name against it to mark the selection and to refuse
     * deletion.
     */
    public      String                       mCurrNetWork;
    private     ImageView                    mAddNetwork;
    private     NetworkListAdapter           mNetworkListAdapter;
    private     View                         mView;
    private     RecyclerView                 mNetWorkView;
    /**
     * True while the add-network popup is open, so a second tap on mAddNetwork cannot stack
     * another popup. The popup's dismiss listener and its buttons clear it.
     */
    private     boolean                      isShowPop;
    /**
     * Limit in bytes of the default charset (UTF-8 on Android), not characters. For example,
     * "Home" is 4 bytes and passes, while four CJK characters are 12 bytes and are refused.
     */
    private     static final int             NAME_LENGTH = 10;
    /**
     * Passed when CaptureActivity is started and matched again in onActivityResult.
     */
    private     static final int             REQUEST_CODE = 1;
    /**
     * Rows in display order. Built once in onCreateView, then grown by addNewNetwork and shrunk by
     * the delayed delete.
     */
    public List<Mesh> mMeshes = new ArrayList<>();

    /**
     * mCurrNetWork is read before the adapter is attached, so the first bind already marks the
     * active row.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = View.inflate(getActivity(), R.layout.fragment_chose_network, null);
        mNetWorkView = (RecyclerView) mView.findViewById(R.id.network_list);
        mAddNetwork = (ImageView) mView.findViewById(R.id.add_new_network);
        View mBackView = mView.findViewById(R.id.ll_back_view);
        mNetWorkView.setItemAnimator(new DefaultItemAnimator());

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mAddNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isShowPop) {
                    popWindow(v);
                }
            }
        });

        // The shared map is loaded from the DAO only when nothing has filled it yet. Deletes and
        // adds in this class then change that same map.
        if (CoreData.mMeshMap == null)
            CoreData.mMeshMap = CoreData.meshDao().getAllMeshes();
        // "Fulife" is inserted at index 0 and every other entry is appended in the map's iteration
        // order. For example, entries A, Fulife, B give the rows Fulife, A, B.
        for (Map.Entry<String, Mesh> entry : CoreData.mMeshMap.entrySet()) {
            if (entry.getKey().equals("Fulife")) {
                mMeshes.add(0, entry.getValue());
            } else {
                mMeshes.add(entry.getValue());
            }
        }
        mCurrNetWork = AppPrefs.getMeshAccount();

        mNetWorkView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Draws a 2-unit divider between rows in the status_bar colour.
        mNetWorkView.addItemDecoration(new DividerGridItemDecoration(getActivity(), 2
                , getActivity().getResources().getColor(R.color.status_bar)));
        mNetworkListAdapter = new NetworkListAdapter();
        mNetWorkView.setAdapter(mNetworkListAdapter);

        getBaseActivity().showUseTip(BaseActivity.TipType.MANAGE_NETWORK);
        return mView;
    }

    /**
     * Caches one row's views. Each action handler closes mSwipeMenu before it does its work.
     */
    class NetworkListViewHolder extends RecyclerView.ViewHolder {
        SwipeMenuLayout mSwipeMenu;
        TextView        mAddDevice;
        TextView        mDeleteNetWork;
        TextView        mShare;
        ImageView       mIvChose;
        TextView        mTvName;

        NetworkListViewHolder(View itemView) {
            super(itemView);
            mSwipeMenu = itemView.findViewById(R.id.swipeMenu);
            mDeleteNetWork = (TextView) itemView.findViewById(R.id.delete_network);
            mAddDevice = itemView.findViewById(R.id.add_device);
            mShare = (TextView) itemView.findViewById(R.id.share);
            mIvChose = (ImageView) itemView.findViewById(R.id.chose_current_network);
            mTvName = (TextView) itemView.findViewById(R.id.network_name);
        }
    }

    /**
     * Rows come straight from mMeshes. Visibility is set on both branches on every bind because
     * RecyclerView reuses holders, and a setting left over from an earlier row would otherwise
     * show.
     */
    class NetworkListAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(), R.layout.fragment_network_chose_item, null);
            return new NetworkListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final Mesh mesh = mMeshes.get(position);
            final NetworkListViewHolder viewHolder = (NetworkListViewHolder) holder;
            viewHolder.mTvName.setText(mesh.showName);
            // The default mesh shows a string resource instead of showName and never offers delete
            // or add-device.
            if ("Fulife".equals(mesh.name)) {
                viewHolder.mTvName.setText(getString(R.string.defalut_home));
                viewHolder.mDeleteNetWork.setVisibility(View.GONE);
                viewHolder.mAddDevice.setVisibility(View.GONE);
            } else {
                viewHolder.mAddDevice.setVisibility(View.VISIBLE);
                viewHolder.mDeleteNetWork.setVisibility(View.VISIBLE);
            }
            // This block overrides the one above. Non-default active rows show add-device and hide
            // delete; non-default inactive rows hide add-device and show delete; the default row
            // hides both in either state.
            if (mesh.name.equals(mCurrNetWork)) {
                if ("Fulife".equals(mesh.name)) {
                    viewHolder.mAddDevice.setVisibility(View.GONE);
                } else {
                    viewHolder.mAddDevice.setVisibility(View.VISIBLE);
                }
                viewHolder.mDeleteNetWork.setVisibility(View.GONE);
                viewHolder.mIvChose.setImageResource(R.drawable.device_set_group_selected);
            } else {
                viewHolder.mAddDevice.setVisibility(View.GONE);
                viewHolder.mIvChose.setImageResource(R.drawable.device_setting_group_normal);
            }
            // Tapping the check icon switches networks. The same-name test matches the guard at
            // the top of loginMesh.
            viewHolder.mIvChose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mesh.name.equals(mCurrNetWork)) return;
                    loginMesh(mesh);
                }
            });
            viewHolder.mShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.mSwipeMenu.smoothClose();
                    // Shares mesh.name, not showName. For networks created here, that name already
                    // carries the appended verify code.
                    popImgWindow(mView, mesh.name);
                }
            });
            viewHolder.mAddDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.mSwipeMenu.smoothClose();
                    // Started with no extras. The add-device button is only visible on the active
                    // row.
                    Intent intent = new Intent(getActivity(), ScanDeviceActivity.class);
                    getActivity().startActivity(intent);
                }
            });
            viewHolder.mDeleteNetWork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.mSwipeMenu.smoothClose();
                    // These checks run even though the delete button is hidden on active and
                    // default rows, so deletion is refused by the handler itself as well as by the
                    // layout.
                    if (mesh.name.equals(mCurrNetWork)) {
                        showToast(getResources().getString(R.string.delete_current_network_reminder));
                        return;
                    }
                    if (mesh.name.equals("Fulife")) {
                        showToast(getResources().getString(R.string.delete_default_network_reminder));
                        return;
                    }

                    // The map, DAO and mesh tables are removed on the background worker. After one
                    // second the row leaves mMeshes and the list together, at its position then, and
                    // the dialog is dismissed.
                    showDialog(getActivity());
                    TaskRunners.background().post(new Runnable() {
                        @Override
                        public void run() {
                            CoreData.mMeshMap.remove(mesh.name);
                            CoreData.meshDao().deleteMesh(mesh.name);
                            MeshTableManager.getInstance().dropTables(mesh.name);
                        }
                    });
                    CoreData.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int index = mMeshes.indexOf(mesh);
                            mMeshes.remove(mesh);
                            mNetworkListAdapter.notifyItemRemoved(index);
                            dismiss();
                        }
                    }, 1000);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mMeshes.size();
        }
    }

    /**
     * Makes mesh the active network. It updates CoreData, the saved account, the DAO table names,
     * the device and group data, the user's recent mesh and the alarms, then drops any live
     * connection. The dialog shown here is dismissed by loginNewNetwork one second later.
     */
    private void loginMesh(final Mesh mesh) {
        if (mesh.name.equals(mCurrNetWork)) return;
        CoreData.core().setMesh(mesh);
        AppPrefs.saveMeshAccount(mesh.name);
        // The table names must be set before loadDeviceData and loadGroupData, or the loads would
        // read the previous mesh's tables.
        CoreData.coreDao().setTableName(mesh.deviceTable);
        CoreData.coreGroupDao().setTableName(mesh.groupTable);
        CoreData.core().loadDeviceData();
        CoreData.core().loadGroupData();
        CoreData.coreUserDao().updateRecentlyMesh(mesh.name, AppPrefs.getUserAccount());
        mCurrNetWork = mesh.name;
        // getMesh() returns the mesh set a few lines above, so the alarms come from this mesh's
        // mAlarmStr.
        CoreData.core().setAlarmBeanSparseArray(AlarmJsonCodec.fromJson(CoreData.core().getMesh().mAlarmStr));
        // Disconnects first so that the delayed autoConnect starts from an idle service instead of
        // a live session on the old mesh.
        if (TelinkLightService.Instance().isLogin()) {
            TelinkLightService.Instance().disconnect();
        }
        showDialog(getActivity());
        CoreData.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loginNewNetwork(mesh);
            }
        }, 1000);
    }

    /**
     * Full-width popup a quarter of the screen tall, anchored at the bottom, with local-add, scan
     * and cancel actions. isShowPop is set before showing, and the dismiss listener clears it,
     * which also covers outside taps.
     */
    private void popWindow(View view) {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_layout, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, AppHelper.getScreenWidth(getActivity()), AppHelper.getScreenHeight(getActivity()) / 4);
        Drawable bg = getResources().getDrawable(R.drawable.add_new_network_custom_dialog);
        popupWindow.setBackgroundDrawable(bg);
        isShowPop = true;
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPop = false;
            }
        });
        popupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        TextView localNetwork = (TextView) popupView.findViewById(R.id.local_add_new_network);
        localNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                addLocalNetwork();
            }
        });
        TextView qrCodeNetwork = (TextView) popupView.findViewById(R.id.scan_qr_code_add_network);
        qrCodeNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scanning only starts when the user account equals the literal checked here; otherwise a
                // toast is shown and the popup stays open. The scan result comes back through
                // onActivityResult with REQUEST_CODE.
                isShowPop = false;

                if (AppPrefs.getUserAccount().equals("MeshLamp")) {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivityForResult(intent, REQUEST_CODE);
                    popupWindow.dismiss();
                } else {
                    showToast(getString(R.string.cant_share_in_prative));
                }
            }
        });
        TextView cancel = (TextView) popupView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowPop = false;
                popupWindow.dismiss();
            }
        });
        // On devices without hardware keys, the popup is lifted by the navigation bar height so it
        // sits above the on-screen buttons.
        if (AppHelper.hasNoHardwareKeys(getActivity())) {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, AppHelper.getNavigationBarHeight(getActivity()));
        } else {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The dialog is shown before setContentView is called on its window. The focus flags are then
     * cleared so that the EditText can raise the soft keyboard.
     */
    private void addLocalNetwork() {
        final AlertDialog dialog = new AlertDialog.Builder(getBaseActivity(), R.style.CustomDialog).create();
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.custom_change_network_dialog);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final EditText nameEditText = (EditText) window.findViewById(R.id.new_network_name);
        nameEditText.setHint(R.string.new_home_name);
        nameEditText.setFocusable(true);
        nameEditText.setFocusableInTouchMode(true);
        // Focus and the keyboard toggle are posted 100 ms later so that the dialog window is
        // attached before the keyboard is requested.
        CoreData.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nameEditText.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
        final Button okButton = (Button) window.findViewById(R.id.add_new_network_ok);
        Button cancelButton = (Button) window.findViewById(R.id.add_new_network_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: reserved name, empty, ASCII or full-width question
                // mark, byte length, then duplicate against each row's mesh.name. The first
                // failure shows its toast and leaves the dialog open.
                String name = nameEditText.getText().toString();
                if ("Fulife".equals(name)) {
                    showToast(getString(R.string.cant_create_network));
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    showToast(getString(R.string.name_can_not_null));
                    return;
                }
                if (name.contains("?") || name.contains("\uff1f")) {
                    showToast(getString(R.string.cant_include));
                    return;
                }
                if (name.getBytes().length > NAME_LENGTH) {
                    showToast(getString(R.string.name_too_long));
                    return;
                }

                for (Mesh mesh : mMeshes) {
                    if (name.equals(mesh.name)) {
                        showToast(getString(R.string.network_is_exist));
                        return;
                    }
                }
                // The dialog closes only after addNewNetwork, which has already started the login
                // and the progress dialog.
                addNewNetwork(name);
                dialog.dismiss();
            }
        });
    }

    /**
     * Table names and showName come from the typed name, while Mesh.name comes from appendVerifyCode(name).
     * The password is derived from mesh.name, so it must be set after it. The map key is
     * mesh.name, and the new mesh becomes active immediately.
     */
    private void addNewNetwork(String name) {
        Mesh mesh = new Mesh();
        // Every new mesh starts with an empty gateway map.
        mesh.gatewayData = new HashMap<>();
        mesh.groupTable = MeshTableManager.getInstance().getGroupTableName(name);
        mesh.deviceTable = MeshTableManager.getInstance().getDeviceTableName(name);
        mesh.name = VerifyCodeUtils.appendVerifyCode(name);
        mesh.showName = name;
        mesh.password = VerifyCodeUtils.decodeVerifyCode(mesh.name);
        mesh.factoryPassword = "2846";
        mesh.factoryName = "Fulife";
        CoreData.mMeshMap.put(mesh.name, mesh);
        // Registers the mesh with the table manager using the typed name, the stored name, the
        // password and an empty string.
        MeshTableManager.getInstance().addMesh(name, mesh.name, mesh.password, "");
        // Appended at the end of the list without a notify call. The full refresh in
        // loginNewNetwork shows the new row together with the changed selection.
        mMeshes.add(mesh);
        loginMesh(mesh);
    }


    /**
     * Runs on CoreData.mHandler one second after loginMesh. It puts the service into idle mode,
     * then auto-connects with the mesh's name and password, a 7-second timeout and notifications
     * enabled. It then rebinds every row and dismisses loginMesh's dialog.
     */
    private void loginNewNetwork(Mesh mesh) {
        if (TelinkLightService.Instance() != null) {
            TelinkLightService.Instance().idleMode(true);
        }
        AutoConnectParameters loginParams = Parameters.createAutoConnectParameters();
        loginParams.setMeshName(mesh.name);
        loginParams.setPassword(mesh.password);
        loginParams.setTimeoutSeconds(7);
        loginParams.autoEnableNotification(true);
        TelinkLightService.Instance().autoConnect(loginParams);
        mNetworkListAdapter.notifyDataSetChanged();
        dismiss();
    }

    /**
     * Only a successful result for REQUEST_CODE is handled; the scanned text comes in the
     * "res_text" extra.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String text = intent.getStringExtra("res_text");
            formTextToJson(text);
        }
    }

    /**
     * The substring test is a cheap filter: text without both key names is rejected as a bad code
     * before any parsing, and a parse failure becomes a null object.
     */
    private void formTextToJson(String text) {
        Log.i("ChoseNetworkFragment", "text = " + text);
        if (!TextUtils.isEmpty(text) && text.contains("meshNetName") && text.contains("meshNetPassword")) {
            JSONObject jsonObject;
            try {
                jsonObject = JSON.parseObject(text);
            } catch (JSONException e) {
                jsonObject = null;
            }
            String name = jsonObject == null ? null : jsonObject.getString("meshNetName");
            // A code that is no JSON object, or has no name, is a bad code too.
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.qr_code_isError), Toast.LENGTH_LONG).show();
                return;
            }
            jsonObject.getString("meshNetPassword");
            jsonObject.getString("meshNetVersion");
            jsonObject.getString("meshNetCommand");
            // The same byte limit as the name dialog. The Chinese toast text is hardcoded here
            // instead of using a string resource.
            if (name.getBytes().length > NAME_LENGTH) {
                Toast.makeText(getActivity(), "名称过长", Toast.LENGTH_SHORT).show();
                return;
            }
            // A scanned name matching an existing row's mesh.name is refused with the same message
            // as the dialog.
            for (Mesh mesh : mMeshes) {
                if (name.equals(mesh.name)) {
                    showToast(getString(R.string.network_is_exist));
                    return;
                }
            }
            // The scanned name is passed as a typed name, so addNewNetwork appends the verify code
            // to it and makes the new mesh active.
            addNewNetwork(name);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.qr_code_isError), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns null on any exception, which leaves the popup's image empty. The content is encoded
     * as UTF-8 and is dipToPx(300.0) on each side.
     */
    public Bitmap getQrCodeImg(String currentMeshTitle) {
        try {
            // The payload holds the given name plus fixed password, version and command values.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("meshNetName", currentMeshTitle);
            jsonObject.put("meshNetPassword", "912846");
            jsonObject.put("meshNetVersion ", 1);
            jsonObject.put("meshNetCommand ", "shareNetwork");

            String contentString = jsonObject.toJSONString();
            int WIDTH = (int) AppHelper.dipToPx(300.0);
            int HEIGHT = (int) AppHelper.dipToPx(300.0);
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            QRCodeWriter writer = new QRCodeWriter();
            // Encodes the compact JSON string into a QR bit matrix and turns it into a bitmap. Any
            // failure in this chain is caught below.
            return MatrixBitmaps.matrixToBitmap(writer.encode(contentString, BarcodeFormat.QR_CODE, WIDTH, HEIGHT, hints));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Full-screen bottom popup showing the QR code for qrCodeName. The bitmap is built on the
     * calling thread before the popup appears, and the same bitmap is what a long press saves.
     */
    private void popImgWindow(View view, String qrCodeName) {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.qr_code_img, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, AppHelper.getScreenWidth(getActivity()), AppHelper.getScreenHeight(getActivity()));
        Drawable bg = getResources().getDrawable(R.drawable.share_network_custom_dialog);
        popupWindow.setBackgroundDrawable(bg);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        ImageView imageView = (ImageView) popupView.findViewById(R.id.qr_code_img);
        final Bitmap qrCodeImg = getQrCodeImg(qrCodeName);
        imageView.setImageBitmap(qrCodeImg);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Each long press creates a new task, because an AsyncTask instance can only be
                // executed once.
                new SaveQrCodeTask().execute(qrCodeImg);
                return true;
            }
        });
        RelativeLayout rl = (RelativeLayout) popupView.findViewById(R.id.close_share_network);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Same navigation-bar offset as the add-network popup.
        if (AppHelper.hasNoHardwareKeys(getActivity())) {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, AppHelper.getNavigationBarHeight(getActivity()));
        } else {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * The file is written in doInBackground, and onPostExecute, on the main thread, turns the
     * returned message into a toast. The task returns either a success text with the path or a
     * failure text.
     */
    class SaveQrCodeTask extends AsyncTask<Bitmap, Integer, String> {

        protected String saveBitmap(Bitmap... bitmaps) {
            try {
                String rootPath = Environment.getExternalStorageDirectory().toString();
                // Saves into a folder named after the app under external storage, creating the
                // folder when it is absent.
                File dir = new File(rootPath + "/" + getString(R.string.app_name));

                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // The file is named after mCurrNetWork at save time, not the shared name. A later
                // save while the same mesh is active overwrites the same file.
                String fileName = mCurrNetWork + ".png";
                File file = new File(dir.getAbsolutePath(), fileName);
                // The finally block closes the stream even if compress throws. Any exception in
                // the whole method returns the failure message instead of propagating.
                FileOutputStream out = new FileOutputStream(file);
                try {
                    bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
                // The success message is a resource string followed by the file's path.
                String albumName = getResources().getString(R.string.success_photo) + file;
                // Asks the media scanner to index the new PNG so that gallery apps can list it.
                MediaScannerConnection.scanFile(getActivity(),
                        new String[]{dir.getAbsoluteFile() + "/" + fileName},
                        null, null);
                return albumName;
            } catch (Exception e) {
                return getResources().getString(R.string.save_photo_fail);
            }
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            return saveBitmap(params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            showSaveResult(result);
        }

        protected void showSaveResult(String result) {
            showToast(result, true);
        }
    }
}
