/*
 * Lets the user view and edit one mesh group, chosen by the "mCurrMeshAddress" intent extra: its
 * name, its icon and, through a separate screen, its member devices. onCreate runs initData,
 * findViews, initViews and addListener in that order, because each later step needs the group,
 * adapters or view fields set by an earlier one. mGroup and mCurrentIconIndex are shared state.
 * Both inner adapters read them on every bind, the icon grid writes the index on each tap, and the
 * dialogs write the name and icon back to mGroup and to the group DAO.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.common.IconUtils;
import com.tuya.smart.common.StatusBarUtils;
import com.tuya.smart.common.AppHelper;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.Device;
import com.braralor.meshlamp.model.Group;
import com.braralor.meshlamp.views.DividerGridItemDecoration;

import java.util.List;

public class GroupManagerActivity extends BaseActivity {

    private RelativeLayout mRlayoutBack;
    private LinearLayout mLlayoutIconChoose;
    private LinearLayout mLlayoutGroupName;
    private TextView mTvGroupName;
    private ImageView mIvGroupIcon;
    private ImageView mDelIcon;
    private ImageView mAddIcon;
    private RecyclerView mRlCurrentDev;

    /**
     * The group's mesh address from the intent, or 0xFFFF when the extra is absent. It is the key
     * into CoreData.mGroupArray and, as a decimal string, into the group DAO.
     */
    private int mMeshAddress;
    private Group mGroup;

    /**
     * The working icon choice. It is both a grid position in the icon dialog and the number in the
     * "<index>.png" icon file name, so position 2 selects "2.png".
     */
    private int mCurrentIconIndex;

    /**
     * The choosable icon images, indexed the same way as mCurrentIconIndex. Their count is the
     * icon grid's item count.
     */
    private List<Bitmap> bitmaps;
    private IconItemAdapter mIconItemAdapter;
    private DeviceAdapter mDeviceAdapter;

    /**
     * Shared by the add and delete icons. Both open the same device editing screen for this group
     * and pass the mesh address under the key this activity reads itself.
     */
    private View.OnClickListener mDeviceManagerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(GroupManagerActivity.this,GroupEditDevActivity.class);
            intent.putExtra("mCurrMeshAddress",mMeshAddress);
            startActivity(intent);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manager);
        StatusBarUtils.setStatusBarColor(this,getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        initData();
        findViews();
        initViews();
        addListener();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // DeviceAdapter keeps no copy of the member list and reads mGroup.mDeviceArray on each
        // bind. Rebinding on return from another screen, such as the device editing one, therefore
        // shows the current members.
        if(mDeviceAdapter!=null){
            mDeviceAdapter.notifyDataSetChanged();
        }
    }

    private void initData (){
        this.mMeshAddress = this.getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);
        this.bitmaps = IconUtils.loadChooseIcons();


        // The global arrays are loaded only while still null, and the groups must be present
        // before the lookup below.
        if (CoreData.mGroupArray == null) {
            CoreData.core().loadGroupData();
        }
        if (CoreData.mDeviceArray == null) {
            CoreData.core().loadDeviceData();
        }
        this.mGroup = CoreData.mGroupArray.get(this.mMeshAddress);
        // The saved icon number seeds the working selection, so the icon dialog opens with the
        // current icon highlighted.
        this.mCurrentIconIndex = this.mGroup.iconString;
        this.mIconItemAdapter = new IconItemAdapter(this);
        this.mDeviceAdapter = new DeviceAdapter(this);
    }

    private void findViews() {
        this.mTvGroupName = (TextView) this.findViewById(R.id.tv_manager_group_name);
        this.mIvGroupIcon = (ImageView) this.findViewById(R.id.iv_manager_group_icon);
        this.mDelIcon = (ImageView) this.findViewById(R.id.iv_manager_del_icon);
        this.mAddIcon = (ImageView) this.findViewById(R.id.iv_manager_add_icon);
        this.mRlCurrentDev = (RecyclerView) this.findViewById(R.id.rl_manager_current_device);
        this.mRlayoutBack = (RelativeLayout) this.findViewById(R.id.ll_back_view);
        this.mLlayoutIconChoose = (LinearLayout)this.findViewById(R.id.llayout_icon_choose);
        this.mLlayoutGroupName = (LinearLayout)this.findViewById(R.id.llayout_group_name);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        // The label is read from the group DAO by the mesh address string, not from mGroup.name.
        this.mTvGroupName.setText(CoreData.coreGroupDao().getGroupName(Integer.toString(mMeshAddress)));
        this.mRlCurrentDev.setLayoutManager(new GridLayoutManager(this, 4));
        // The grid has four columns. The divider colour has alpha 00, so it is invisible and only
        // adds spacing between cells.
        this.mRlCurrentDev.addItemDecoration(
                new DividerGridItemDecoration(this, 8, Color.parseColor("#00FFFFFF")));
        this.mRlCurrentDev.setAdapter(this.mDeviceAdapter);
        // The icon file name is the icon number plus ".png"; for example, iconString 5 loads
        // "5.png".
        this.mIvGroupIcon.setImageBitmap(
                IconUtils.loadGroupIcon(this, String.valueOf(this.mGroup.iconString) + ".png"));
    }

    private void addListener() {

        this.mLlayoutGroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupManagerActivity.this.popNameEditDialog();
            }
        });
        this.mLlayoutIconChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupManagerActivity.this.popIconChooseDialog();
            }
        });

        this.mAddIcon.setOnClickListener(this.mDeviceManagerOnClickListener);
        this.mDelIcon.setOnClickListener(this.mDeviceManagerOnClickListener);
        this.mRlayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupManagerActivity.this.finish();
            }
        });

    }

    private void popNameEditDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        // show() comes first because AlertDialog builds its own content when it is first shown.
        // Replacing the window content afterwards keeps the custom layout in place.
        dialog.show();
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_change_group_name);
            // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own content has no text field, which
            // would keep the soft keyboard away from the EditText in the custom layout. Clearing
            // these flags lets the field take focus and input.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            final EditText editText = (EditText) window.findViewById(R.id.edt_change_group_name_input);
            // The current name appears only as a hint, so the field starts empty and confirming
            // without typing hits the empty-name check.
            editText.setHint(mGroup.name);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            // The 100 ms delay makes the focus request and keyboard toggle run after the dialog
            // window has been laid out.
            CoreData.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.requestFocus();
                    ((InputMethodManager) GroupManagerActivity.this.getSystemService(
                            Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                            0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100);

            final Button btnConfirm = (Button) window.findViewById(R.id.btn_confirm);
            Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The input is trimmed first, so input made only of spaces counts as empty.
                    String name = editText.getText().toString().trim();
                    // A name containing any of these four reserved phrases is refused, with the
                    // all-devices reminder, before any other check runs.
                    if (name.contains("全部设备")
                            || name.contains("所有设备")
                            | name.contains("全部灯")
                            | name.contains("所有灯")) {
                        showToast(getString(R.string.all_device_name_reminder));
                        return;
                    }
                    if (TextUtils.isEmpty(name)) {
                        showToast(getString(R.string.name_can_not_null));
                    } else if (name.getBytes().length > 16) {
                        showToast(getString(R.string.name_too_long));
                    } else if (CoreData.coreDao().hasDeviceName(name) || CoreData.coreGroupDao().hasGroupName(name)) {
                        showToast(getString(R.string.name_exist));
                    } else {
                        changeGroupName(name, dialog);
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Sets the label and the in-memory group first, then the stored name keyed by the mesh address
     * string. The success log appears only when the update reports a positive count, and the
     * dialog closes either way.
     */
    private void changeGroupName(String name, AlertDialog dialog) {
        this.mTvGroupName.setText(name);
        this.mGroup.name = name;
        if (0 < CoreData.coreGroupDao().updateGroupName(mGroup.name, Integer.toString(mMeshAddress))) {
            Log.i("GroupManagerActivity", "ChangeGroupNameSuccess");
        }
        dialog.dismiss();
    }

    /**
     * Snapshot of the selection when the dialog opens. Taps in the grid overwrite the field right
     * away to move the highlight, so Cancel, back and a tap outside restore this copy.
     */
    private void popIconChooseDialog() {
        final int iconIndexAtOpen = this.mCurrentIconIndex;
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        // Only cancel(), triggered by back or a tap outside, fires this listener; dismiss() does
        // not. That is why the Cancel button restores the snapshot itself.
        dialog.setOnCancelListener(d -> GroupManagerActivity.this.mCurrentIconIndex = iconIndexAtOpen);
        dialog.show();
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_choose_group_icon);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView rlIconGrid = (RecyclerView) window.findViewById(R.id.rl_choose_group_item);
            rlIconGrid.setLayoutManager(new GridLayoutManager(this, 4));
            rlIconGrid.addItemDecoration(
                    new DividerGridItemDecoration(
                            this, (int) AppHelper.dipToPx(1.0), Color.parseColor("#00FFFFFF")));
            // The same adapter instance is reused on every opening, and it highlights whatever
            // mCurrentIconIndex holds at bind time.
            rlIconGrid.setAdapter(this.mIconItemAdapter);
            Button btnConfirm = (Button) window.findViewById(R.id.btn_confirm);
            Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm applies the working index to the header image, to mGroup and to
                    // storage. The tapped choice is kept, and later openings start from it.
                    GroupManagerActivity.this.mIvGroupIcon.setImageBitmap(
                            IconUtils.loadGroupIcon(
                                    GroupManagerActivity.this,
                                    String.valueOf(GroupManagerActivity.this.mCurrentIconIndex) + ".png"));
                    GroupManagerActivity.this.mGroup.iconString = GroupManagerActivity.this.mCurrentIconIndex;
                    // The icon is stored under the group's own meshAddress field as a string, with
                    // the icon number also passed as a string.
                    if (0 < CoreData.coreGroupDao().updateGroupIcon(
                            String.valueOf(GroupManagerActivity.this.mGroup.meshAddress),
                            String.valueOf(GroupManagerActivity.this.mCurrentIconIndex))) {
                        Log.i("GroupManagerActivity", "ChangeGroupIconSuccess");
                    }
                    dialog.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupManagerActivity.this.mCurrentIconIndex = iconIndexAtOpen;
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Lists the group's member devices in a four-column grid, each cell showing a device icon and
     * name.
     */
    class DeviceAdapter extends RecyclerView.Adapter {
        private Context mContext;

        public DeviceAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(this.mContext).inflate(
                    R.layout.view_device_edit_item, parent, false);
            return new DeviceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
            // The group's entry at this position is the key used to fetch the full Device from the
            // global device array.
            Device device = CoreData.mDeviceArray.get(mGroup.mDeviceArray.valueAt(position));
            // updateIcon runs before iconResource is read on the next line, so the cell shows the
            // value it leaves behind.
            device.updateIcon();
            deviceHolder.ivIcon.setImageResource(device.iconResource);
            deviceHolder.tvName.setText(device.name);
        }

        @Override
        public int getItemCount() {
            // With no group or no member list, the grid is simply empty.
            if (GroupManagerActivity.this.mGroup != null && GroupManagerActivity.this.mGroup.mDeviceArray != null) {
                return GroupManagerActivity.this.mGroup.mDeviceArray.size();
            }
            return 0;
        }

        class DeviceViewHolder extends RecyclerView.ViewHolder {

            private ImageView ivIcon;
            private TextView tvName;

            DeviceViewHolder(View itemView) {
                super(itemView);
                this.ivIcon = (ImageView) itemView.findViewById(R.id.iv_device_edit_icon);
                this.tvName = (TextView) itemView.findViewById(R.id.tv_device_edit_name);
            }
        }
    }

        /**
         * Backs the icon choice grid. A tap only changes mCurrentIconIndex, and nothing is stored
         * until the dialog's Confirm.
         */
        class IconItemAdapter extends RecyclerView.Adapter {
            private Context mContext;

            public IconItemAdapter(Context context) {
                this.mContext = context;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(this.mContext).inflate(
                        R.layout.view_group_icon_item, parent, false);
                return new IconViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                IconViewHolder iconHolder = (IconViewHolder) holder;
                // Every bind resets the background first, because a recycled holder may still
                // carry the darker highlight from another position.
                iconHolder.ivIcon.setBackgroundColor(Color.parseColor("#EAEAEA"));
                if (position == GroupManagerActivity.this.mCurrentIconIndex) {
                    iconHolder.ivIcon.setBackgroundColor(Color.parseColor("#CCCCCC"));
                }
                iconHolder.ivIcon.setImageBitmap(GroupManagerActivity.this.bitmaps.get(position));
                iconHolder.ivIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the final value captured at bind time. The full rebind that
                        // follows moves the highlight from the old cell to the new one.
                        GroupManagerActivity.this.mCurrentIconIndex = position;
                        IconItemAdapter.this.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return GroupManagerActivity.this.bitmaps.size();
            }

            class IconViewHolder extends RecyclerView.ViewHolder {
                private ImageView ivIcon;

                IconViewHolder(View itemView) {
                    super(itemView);
                    this.ivIcon = (ImageView) itemView.findViewById(R.id.iv_group_icon_item);
                }
            }
        }
    }
