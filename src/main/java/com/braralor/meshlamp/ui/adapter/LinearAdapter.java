/*
 * Drives a two-row outer list: position 0 is a groups section holding a GroupGridAdapter in a
 * linear layout, and position 1 is a devices section holding a DeviceGridAdapter in a three-column
 * grid. Both inner adapters are created the first time their row is bound and reused afterwards,
 * so refreshData, refreshGroup and clearCurrData have no effect until that bind has happened. The
 * device count label is captured during the bind of row 1 and rewritten by the refresh methods.
 * addGroup picks the first free group address, stores the group in the DAO and in
 * CoreData.mGroupArray, then posts the row insertion to CoreData.mHandler.
 */
package com.braralor.meshlamp.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tuya.smart.common.AppHelper;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.Device;
import com.braralor.meshlamp.model.Group;
import com.braralor.meshlamp.views.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class LinearAdapter extends RecyclerView.Adapter {
    private static final String TAG = "LinearAdapter";

    /**
     * Count labels taken from the bound holders; mDevNum is assigned in the same bind that creates
     * mDeviceGridAdapter, so it is set whenever that adapter exists.
     */
    private TextView mGroupNum;
    private TextView mDevNum;

    /**
     * Section titles indexed by position; row 1 shows its entry, while row 0 shows the current
     * mesh's showName instead. Positions past 1 match no case and bind nothing.
     */
    private List<String> mLineaItemList;

    private Activity mContext;

    private DeviceGridAdapter mDeviceGridAdapter;

    private GroupGridAdapter mGroupGridAdapter;

    private DividerGridItemDecoration mDividerGridItemDecoration;

    /**
     * Devices behind the count label: either the last list passed to refreshData or the set built
     * up by ADD_DEV updates.
     */
    private SparseArray<Device> mDevSparseArray;

    private OnNetworkSwitchListener listener;

    public LinearAdapter(List<String> itemList, Activity context) {
        mLineaItemList = itemList;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.view_linear_item, parent, false);
        return new LinearItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Read for every row, so the list needs an entry at each bound position even though row 0
        // does not use it.
        final String title = mLineaItemList.get(position);
        final LinearItemViewHolder holder;
        switch (position) {
            case 0:
                holder = (LinearItemViewHolder) viewHolder;
                holder.mTvItemTile.setText(CoreData.core().getMesh().showName);
                holder.mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                if (mGroupGridAdapter == null) {
                    mGroupGridAdapter = new GroupGridAdapter(mContext);
                }

                holder.mReminderText.setVisibility(View.GONE);

                // The divider is added only on the first bind of row 0, so repeated binds do not
                // stack decorations on the same RecyclerView.
                if (mDividerGridItemDecoration == null) {
                    mDividerGridItemDecoration = new DividerGridItemDecoration(mContext, (int) AppHelper.dipToPx(5.0), 0, false);
                    holder.mRecyclerView.addItemDecoration(mDividerGridItemDecoration);
                }
                // Tapping the section title hands control to the network-switch listener, if one
                // is set.
                holder.mTvItemTile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null ) {
                            listener.onNetworkSwitch();
                        }
                    }
                });
                mGroupNum = holder.mShowDeviceNum;
                mGroupNum.setVisibility(View.GONE);
                showGroupNum();
                // The adapter is attached before refreshData so that its notify reaches this
                // RecyclerView; refreshData then pulls the current groups from CoreData.
                holder.mRecyclerView.setAdapter(mGroupGridAdapter);
                if (mGroupGridAdapter != null)
                    mGroupGridAdapter.refreshData();
                // Set on each bind, replacing the earlier listener, so removals refresh the group
                // count.
                mGroupGridAdapter.setGroupRemoveListener(new GroupGridAdapter.GroupRemoveListener() {
                    @Override
                    public void onGroupRemoved() {
                        showGroupNum();
                    }
                });
                holder.mAddGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addGroup();
                        // isCollapsed true means the group list is collapsed. Clicking the arrow here
                        // expands it so the new group is visible.
                        if (holder.isCollapsed) {
                            holder.mMoreArrow.performClick();
                        }

                    }
                });
                holder.mMoreArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggle: the first click (isCollapsed false) collapses to the all-devices
                        // row and rotates the arrow to 0. The next click shows all groups again at
                        // 180.
                        if (holder.isCollapsed) {
                            v.setRotation(180);
                            if (mGroupGridAdapter != null) {
                                mGroupGridAdapter.setAllGroup(true);
                            }
                        } else {
                            v.setRotation(0);
                            if (mGroupGridAdapter != null) {
                                mGroupGridAdapter.setAllGroup(false);
                            }
                        }
                        // Flipped after the branch, so each click reads the state left by the
                        // previous click.
                        holder.isCollapsed = !holder.isCollapsed;
                    }
                });

                break;
            case 1:
                // Device section: it has no arrow or add button and shows the reminder text.
                holder = (LinearItemViewHolder) viewHolder;
                holder.mTvItemTile.setText(title);
                holder.mMoreArrow.setVisibility(View.GONE);
                holder.mAddGroup.setVisibility(View.GONE);
                holder.mReminderText.setVisibility(View.VISIBLE);
                mDevNum = holder.mShowDeviceNum;
                // The label reads "— " plus the count, for example "— 3", and it is hidden when
                // the count is 0.
                if (mDevSparseArray != null) {
                    holder.mShowDeviceNum.setText("— " + mDevSparseArray.size());
                    holder.mShowDeviceNum.setVisibility(mDevSparseArray.size() == 0 ? View.GONE : View.VISIBLE);
                }
                holder.mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
                // Zero durations, together with change animations turned off, make device cells
                // update in place without flicker when refreshData rebinds them.
                holder.mRecyclerView.getItemAnimator().setAddDuration(0);
                holder.mRecyclerView.getItemAnimator().setChangeDuration(0);
                holder.mRecyclerView.getItemAnimator().setMoveDuration(0);
                holder.mRecyclerView.getItemAnimator().setRemoveDuration(0);

                ((SimpleItemAnimator) holder.mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                if (mDeviceGridAdapter == null) {
                    mDeviceGridAdapter = new DeviceGridAdapter(mContext);
                }
                holder.mRecyclerView.setAdapter(mDeviceGridAdapter);
                break;
        }
    }

    /**
     * Output of addGroup's search: an empty name or address 0 means no free address was found.
     */
    private String groupName = "";
    private int groupMeshAddress = 0;

    private void addGroup() {
        groupName = "";
        groupMeshAddress = 0;
        // find the first free group address
        for (int i = 0x8011; i < 0x80d9; i++) {
            if (CoreData.mGroupArray.get(i) == null) {
                groupMeshAddress = i;
                groupName = mContext.getString(R.string.single_group) + (i - 0x8010);
                break;
            }
        }
        // When every slot is taken, a toast is shown and nothing is stored.
        if (TextUtils.isEmpty(groupName) || groupMeshAddress == 0) {
            AppHelper.showToast("sorry, your groups number too much!!!");
            return;
        } else {
            final Group group = new Group();
            group.meshAddress = groupMeshAddress;
            group.name = groupName;
            group.iconString = 0;
            group.mDeviceArray = new SparseArray<>();
            group.mKeys = new ArrayList<>();
            // The DAO table is switched to the current mesh's group table before the insert, so
            // the row goes to that mesh. The address is stored as a decimal string.
            CoreData.coreGroupDao().setTableName(CoreData.core().getMesh().groupTable);
            CoreData.coreGroupDao().insertGroup(group.name, Integer.toString(group.meshAddress), "", "", "", "0", "", "");
            CoreData.mGroupArray.put(group.meshAddress, group);
            // The adapter update is posted through CoreData.mHandler; mode 1 appends the group and
            // inserts its row after the existing ones.
            CoreData.mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mGroupGridAdapter != null)
                        mGroupGridAdapter.notifyData(group, -1, 1);
                    showGroupNum();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty title list gives no rows.
        if (AppHelper.isNullOrEmpty(mLineaItemList)) {
            return 0;
        } else {
            return mLineaItemList.size();
        }
    }

    /**
     * Ignored until the device section has been bound, or when the list is null. The stored
     * reference is the caller's own SparseArray, and the count label follows its size.
     */
    public void refreshData(SparseArray<Device> deviceList) {
        if (mDeviceGridAdapter != null && deviceList != null) {
            mDevSparseArray = deviceList;
            mDeviceGridAdapter.refreshData(deviceList);
            mDevNum.setText("— " + mDevSparseArray.size());
            mDevNum.setVisibility(mDevSparseArray.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Only ADD_DEV adds to the local map, so other types are passed to the device adapter without
     * changing the shown count. The map is created even when the update itself is ignored.
     */
    public void refreshData(Device dev, int type) {
        if (mDevSparseArray == null) {
            mDevSparseArray = new SparseArray<>();
        }
        if (mDeviceGridAdapter != null && dev != null) {
            if (type == DeviceGridAdapter.ADD_DEV) {
                mDevSparseArray.put(dev.meshAddress, dev);
            }
            mDeviceGridAdapter.refreshData(dev, type);
            mDevNum.setText("— " + mDevSparseArray.size());
            mDevNum.setVisibility(mDevSparseArray.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Rebinds both outer rows and then reloads the groups from CoreData, but only after the group
     * section exists.
     */
    public void refreshGroup() {
        if (mGroupGridAdapter != null) {
            notifyDataSetChanged();
            mGroupGridAdapter.refreshData();
        }
    }

    /**
     * The local device map is cleared only when the device adapter exists, so the count stays in
     * step with the grid.
     */
    public void clearCurrData() {
        if (mDeviceGridAdapter != null) {
            mDeviceGridAdapter.clearCurrData();
            if (mDevSparseArray != null) {
                mDevSparseArray.clear();
            }
        }
    }

    public void setOnNetworkSwitchListener(OnNetworkSwitchListener listener) {
        this.listener = listener;
    }

    class LinearItemViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView mRecyclerView;
        private ImageView mMoreArrow;
        private TextView mTvItemTile;
        private TextView mShowDeviceNum;
        private View mAddGroup;
        private TextView mReminderText;
        /**
         * Per-holder state for the arrow toggle; false means the full group list is shown.
         */
        private boolean isCollapsed = false;

        LinearItemViewHolder(View view) {
            super(view);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.specific_data_recyclerView);
            mMoreArrow = (ImageView) view.findViewById(R.id.iv_more_room);
            mAddGroup = view.findViewById(R.id.main_item_add_group);
            mTvItemTile = (TextView) view.findViewById(R.id.tv_main_item_title);
            mShowDeviceNum = (TextView) view.findViewById(R.id.tv_current_num);
            mReminderText = (TextView) view.findViewById(R.id.item_reminder_text);
        }
    }

    private void showGroupNum() {
    }

    public interface OnNetworkSwitchListener {
        void onNetworkSwitch();
    }

}
