/*
 * Edits which lights belong to one group, chosen by the group address in the intent. initData()
 * splits lights into members and candidates, and two four-column grids show them, each through its
 * own adapter over the shared lists. A first tap on a tile makes the light identify itself and
 * shows an add or delete mark for 3 s. A tap while the mark shows moves the light to the other
 * list. Each move updates the group's member array, sends a group command to the light, saves the
 * member list through the group DAO and resends the group's keys in the background.
 */
package com.braralor.meshlamp.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.common.GroupDeviceConverter;
import com.tuya.smart.common.MeshCommandSender;
import com.tuya.smart.common.StatusBarUtils;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.Device;
import com.braralor.meshlamp.model.Group;
import com.braralor.meshlamp.views.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class GroupEditDevActivity extends BaseActivity {

    /**
     * Current members in the order of the group's member array. The top grid shows them, and the
     * list is saved after each change.
     */
    private List<Device> mAddedGroupList;
    /**
     * Candidates: lights not of type 0xC100 that have a status other than OFFLINE and are not
     * already members.
     */
    private List<Device> mNoAddedGroupList;
    private DeviceAddedAdapter mAddedAdapter;
    private DeviceNotAddedAdapter mNotAddedAdapter;
    private Group mGroup;
    private int mMeshAddress;
    private RelativeLayout mRlayoutBack;
    private TextView mTvDone;
    private RecyclerView mRlCurrentDevice;
    private RecyclerView mRlNotAddedDevice;
    /**
     * Row of each grid whose mark overlay is shown; -1 means none. Only one row per grid can show
     * it, because each rebind hides every row except the stored position.
     */
    private int mAddedMarkPosition = -1;
    private int mNotAddedMarkPosition = -1;

    /**
     * Creates and initializes this activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit_dev);
        StatusBarUtils.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));

        // Order matters: initData() builds the lists and adapters, findViews() finds the grids,
        // and initViews() needs both.
        initData();             //initialize data
        findViews();            //initialize view
        initViews();            //set adapters and listeners
    }

    /**
     * initialize view
     */
    private void initViews() {
        // Four tiles per row. The divider colour #00FFFFFF has alpha 0, so the decoration adds 8
        // of spacing with no visible line.
        mRlCurrentDevice.setLayoutManager(new GridLayoutManager(this, 4));
        mRlCurrentDevice.addItemDecoration(new DividerGridItemDecoration(this,
                8,
                Color.parseColor("#00FFFFFF")));
        mRlCurrentDevice.setAdapter(mAddedAdapter);

        mRlNotAddedDevice.setLayoutManager(new GridLayoutManager(this, 4));
        mRlNotAddedDevice.addItemDecoration(new DividerGridItemDecoration(this,
                8,
                Color.parseColor("#00FFFFFF")));
        mRlNotAddedDevice.setAdapter(mNotAddedAdapter);

        // Back and Done both only finish the screen, because each move is saved at the time it is
        // made.
        mRlayoutBack.setOnClickListener(mFinishOnClickListener);
        mTvDone.setOnClickListener(mFinishOnClickListener);
    }

    /**
     * clicked event
     */
    private View.OnClickListener mFinishOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * initialize data for this activity
     */
    @SuppressLint("UseSparseArrays")
    private void initData() {
        // 0xFFFF is used when no group address is passed. The group at this address must exist in
        // mGroupArray; its member array is created empty when missing.
        mMeshAddress = getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);

        // Group and device caches are loaded here if they are not yet filled.
        if (CoreData.mGroupArray == null)
            CoreData.core().loadGroupData();

        if (CoreData.mDeviceArray == null)
            CoreData.core().loadDeviceData();
        mGroup = CoreData.mGroupArray.get(mMeshAddress);
        mAddedGroupList = new ArrayList<>();
        mNoAddedGroupList = new ArrayList<>();
        if (mGroup.mDeviceArray == null)
            mGroup.mDeviceArray = new SparseArray<>();
        //save edit devices of added view
        for (int i = 0; i < mGroup.mDeviceArray.size(); i++) {
            // Member array values are mesh addresses, since addToGroup stores each address as both
            // key and value. Each one is used to look up the Device.
            mAddedGroupList.add(CoreData.mDeviceArray.get(mGroup.mDeviceArray.valueAt(i)));
        }

        //save non-edit devices of not added view
        for (int i = 0; i < CoreData.mDeviceArray.size(); i++) {
            Device device = CoreData.mDeviceArray.get(CoreData.mDeviceArray.keyAt(i));
            // Lights with no status yet are left out, as are offline ones and those of type
            // 0xC100.
            if (device.deviceType != 0xC100 && device.mConnectionStatus != null && device.mConnectionStatus != ConnectionStatus.OFFLINE) {
                mNoAddedGroupList.add(device);
            }
        }

        // Removes members from the candidates. Example: members 2 and 5 with candidates 1, 2, 3, 5
        // leave candidates 1 and 3. The inner loop stops at the first match.
        for (int i = 0; i < mAddedGroupList.size(); i++) {
            int meshAddress = mAddedGroupList.get(i).meshAddress;
            for (int j = mNoAddedGroupList.size() - 1; j >= 0; j--) {
                if (meshAddress == mNoAddedGroupList.get(j).meshAddress) {
                    mNoAddedGroupList.remove(mNoAddedGroupList.get(j));
                    break;
                }
            }
        }

        mNotAddedAdapter = new DeviceNotAddedAdapter(this);
        mAddedAdapter = new DeviceAddedAdapter(this);
    }

    /**
     * 初始化控件
     */
    private void findViews() {
        mRlCurrentDevice = (RecyclerView) findViewById(R.id.rl_edit_current_device);
        mRlNotAddedDevice = (RecyclerView) findViewById(R.id.rl_edit_device_not_added);

        mRlayoutBack = (RelativeLayout) findViewById(R.id.ll_back_view);
        mTvDone = (TextView) findViewById(R.id.tv_done);
    }

    /**
     * Adapter of already added device
     */
    class DeviceAddedAdapter extends RecyclerView.Adapter {
        private Context mContext;

        DeviceAddedAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(mContext).inflate(R.layout.view_device_edit_item, parent, false);
            return new DeviceViewHolder(item);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Both grids share the item layout. This adapter gives the mark the delete icon and
            // text, and shows it only on the row equal to mAddedMarkPosition.
            final DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
            final Device device = mAddedGroupList.get(position);
            device.updateIcon();
            viewHolder.ivIcon.setImageResource(device.iconResource);
            viewHolder.tvName.setText(device.name);
            viewHolder.ivMarkIcon.setImageResource(R.drawable.group_icon_delete_dev);
            viewHolder.tvMarkTitle.setText(getString(R.string.del));
            if (mAddedMarkPosition == position)
                viewHolder.llayoutMark.setVisibility(View.VISIBLE);
            else viewHolder.llayoutMark.setVisibility(View.GONE);

            viewHolder.llayoutItem.setOnClickListener(new View.OnClickListener() {
                // Hides the mark after 3 s, but only if this row is still the marked one, so a
                // mark that has moved to another row is left alone.
                private Runnable hideMarkTask = new Runnable() {
                    @Override
                    public void run() {
                        if (mAddedMarkPosition != position) return;
                        viewHolder.llayoutMark.setVisibility(View.GONE);
                        mAddedMarkPosition = -1;
                        DeviceAddedAdapter.this.notifyDataSetChanged();
                    }
                };

                @Override
                public void onClick(final View v) {
                    // A tap on an unmarked tile only identifies the light. A tap while its mark is
                    // visible confirms the removal.
                    if (viewHolder.llayoutMark.getVisibility() == View.GONE) {   // identify device and show mark
                        MeshCommandSender.sendIdentifyCommand(device.meshAddress);
                        mAddedMarkPosition = position;
                        DeviceAddedAdapter.this.notifyDataSetChanged();
                        CoreData.mHandler.removeCallbacks(hideMarkTask);
                        CoreData.mHandler.postDelayed(hideMarkTask, 3 * 1000);
                    } else {
                        removeFromGroup();
                    }
                }

                /**
                 * delete device from group
                 */
                private void removeFromGroup() {
                    // The pending hide is cancelled and the mark cleared before the lists change,
                    // so no later hide acts on a stale position.
                    CoreData.mHandler.removeCallbacks(hideMarkTask);
                    viewHolder.llayoutMark.setVisibility(View.GONE);
                    mAddedMarkPosition = -1;
                    // The light is copied to the candidates before remove(position), because after
                    // the removal position points at the next light.
                    mNoAddedGroupList.add(mAddedGroupList.get(position));
                    mAddedGroupList.remove(position);
                    // The member array is keyed by mesh address, so removal uses the address and
                    // not the list position.
                    mGroup.mDeviceArray.remove(device.meshAddress);
                    // The light is told to leave the group, then the remaining members are saved.
                    // Both grids are refreshed because both lists changed.
                    allocDeviceGroup(device, true);
                    updateGroupList(mAddedGroupList);
                    mAddedAdapter.notifyDataSetChanged();
                    mNotAddedAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 while the group or its member array is null.
            if (mGroup != null && mGroup.mDeviceArray != null) {
                return mAddedGroupList.size();
            }
            return 0;
        }
    }

    /**
     * Adapter of not added device
     */
    class DeviceNotAddedAdapter extends RecyclerView.Adapter {
        private Context mContext;

        DeviceNotAddedAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_device_edit_item, parent, false);
            return new DeviceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
            // Same binding as the member grid, but with the add icon and text, and position
            // indexes mNoAddedGroupList.
            final Device device = mNoAddedGroupList.get(position);
            device.updateIcon();
            viewHolder.ivIcon.setImageResource(device.iconResource);
            viewHolder.tvName.setText(device.name);
            viewHolder.ivMarkIcon.setImageResource(R.drawable.icon_group_add);
            viewHolder.tvMarkTitle.setText(getString(R.string.add));
            if (mNotAddedMarkPosition == position)
                viewHolder.llayoutMark.setVisibility(View.VISIBLE);
            else viewHolder.llayoutMark.setVisibility(View.GONE);

            viewHolder.llayoutItem.setOnClickListener(new View.OnClickListener() {

                private Runnable hideMarkTask = new Runnable() {
                    @Override
                    public void run() {
                        if (mNotAddedMarkPosition != position) return;
                        viewHolder.llayoutMark.setVisibility(View.GONE);
                        mNotAddedMarkPosition = -1;
                        DeviceNotAddedAdapter.this.notifyDataSetChanged();
                    }
                };

                @Override
                public void onClick(final View v) {
                    if (viewHolder.llayoutMark.getVisibility() == View.GONE) {   // identify device and show mark
                        MeshCommandSender.sendIdentifyCommand(device.meshAddress);
                        mNotAddedMarkPosition = position;
                        DeviceNotAddedAdapter.this.notifyDataSetChanged();
                        // No earlier hide is cancelled here. A pending hide from a previous tap
                        // still fires, but leaves a mark that another row now shows.
                        CoreData.mHandler.postDelayed(hideMarkTask, 3 * 1000);
                    } else {
                        addToGroup();
                    }
                }

                /**
                    Add device to group
                 */
                private void addToGroup() {
                    // Removal in reverse: the light is appended to the members, its address is
                    // stored as both key and value, and the light is told to join before the
                    // enlarged list is saved.
                    CoreData.mHandler.removeCallbacks(hideMarkTask);
                    viewHolder.llayoutMark.setVisibility(View.GONE);
                    mNotAddedMarkPosition = -1;
                    mAddedGroupList.add(mNoAddedGroupList.get(position));
                    mNoAddedGroupList.remove(position);
                    mGroup.mDeviceArray.put(device.meshAddress, device.meshAddress);
                    allocDeviceGroup(device, false);
                    updateGroupList(mAddedGroupList);
                    mAddedAdapter.notifyDataSetChanged();
                    mNotAddedAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            if (mGroup != null && mGroup.mDeviceArray != null) {
                return mNoAddedGroupList.size();
            }
            return 0;
        }
    }

    /**
     * Mesh control add or delete device from group
     */
    private void allocDeviceGroup(Device device, boolean isDelete) {
        // Builds a 3-byte payload. Byte 0 is 0 to remove and 1 to add, and bytes 1 and 2 hold the
        // group address, low byte first. Example: adding to group 0x8001 gives 01 01 80, sent to
        // the light's own address with opcode 0xD7.
        int groupAddress = mMeshAddress;
        int deviceAddress = device.meshAddress;
        byte[] params = new byte[3];
        params[0] = 0x01;
        params[1] = (byte) ((groupAddress) & 0xFF);
        params[2] = (byte) ((groupAddress >> 8) & 0xFF);
        if (isDelete) {
            params[0] = 0x00;
            MeshCommandSender.sendCommand(deviceAddress, (byte) 0xD7, params);
        } else {
            params[0] = 0x01;
            MeshCommandSender.sendCommand(deviceAddress, (byte) 0xD7, params);
        }
    }

    /**
      save group device list and resend group keys
     */
    private void updateGroupList(List<Device> deviceList) {
        // Rebuilds the member set from the list, with each mesh address as both key and value, so
        // a repeated light appears once. GroupDeviceConverter.encode turns the set into the string
        // stored for the group, whose address is passed as text.
        SparseArray<Integer> array = new SparseArray<>();
        for (int i = 0; i < deviceList.size(); i++) {
            array.put(deviceList.get(i).meshAddress, deviceList.get(i).meshAddress);
        }
        String data = GroupDeviceConverter.encode(array);
        CoreData.coreGroupDao().updateGroupDevices(data, String.valueOf(mMeshAddress));
        // Keys are resent only when the group has any. The loop sleeps 300 ms between sends on its
        // own thread, so the screen is not held while three keys take about 900 ms.
        if (mGroup.mKeys != null && mGroup.mKeys.size() > 0)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each key is sent to the group's address, not to the light that was moved.
                    for (int key : mGroup.mKeys) {
                        MeshCommandSender.sendKeyCommand(mGroup.meshAddress, key);
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

    }

    /**
     * Holds the tile views of view_device_edit_item. Both adapters fill it, and they differ only
     * in mark icon, mark text and the list behind them.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llayoutItem;
        private ImageView ivIcon;
        private TextView tvName;
        private LinearLayout llayoutMark;
        private ImageView ivMarkIcon;
        private TextView tvMarkTitle;

        DeviceViewHolder(View itemView) {
            super(itemView);
            llayoutItem = (LinearLayout) itemView.findViewById(R.id.llayout_item);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_device_edit_icon);
            tvName = (TextView) itemView.findViewById(R.id.tv_device_edit_name);
            llayoutMark = (LinearLayout) itemView.findViewById(R.id.llayout_mark);
            ivMarkIcon = (ImageView) itemView.findViewById(R.id.iv_device_mark_img);
            tvMarkTitle = (TextView) itemView.findViewById(R.id.tv_device_mark_name);
        }
    }

}
