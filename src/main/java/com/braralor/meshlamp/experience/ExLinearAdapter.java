/*
 * Shows a two-row section list: row 0 holds a vertical list of groups from ExGroupGridAdapter, and
 * row 1 holds a three-column grid of devices from ExDeviceGridAdapter. Both child adapters and
 * both count labels are captured the first time their row is bound, so the refreshData and
 * refreshGroup entry points do nothing until those rows have been bound. Groups live in the static
 * mGroupArray, which outlives any single adapter instance. New groups are added to that map by
 * addGroup from the row-0 add button, and the header count is refreshed afterwards. Devices are
 * kept in mDevSparseArray, which the two refreshData overloads feed.
 */
package com.braralor.meshlamp.experience;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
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
import com.braralor.meshlamp.ui.adapter.LinearAdapter;
import com.braralor.meshlamp.views.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ExLinearAdapter extends RecyclerView.Adapter {

    private static final String TAG = ExLinearAdapter.class.getSimpleName();
    private List<String> mLineaItemList;
    private Activity mContext;
    private TextView mDevNum;
    private ExDeviceGridAdapter mDeviceGridAdapter;
    private ExGroupGridAdapter mGroupGridAdapter;
    private LinearAdapter.OnNetworkSwitchListener listener;
    private SparseArray<Device> mDevSparseArray;
    /**
     * Static and shared by every instance, so groups added here survive when the adapter is
     * recreated; showGroupNum and addGroup both read its size.
     */
    public static SparseArray<Group> mGroupArray = new SparseArray<>();
    /**
     * Holds the name built by the most recent addGroup call, including when the limit check then
     * refuses the group.
     */
    private String groupName = "";
    private int groupMeshAddress = 0x00;
    private DividerGridItemDecoration mDividerGridItemDecoration;
    private TextView mGroupNum;

    public ExLinearAdapter(List<String> mLineaItemList, Activity mContext) {
        this.mLineaItemList = mLineaItemList;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext.getApplicationContext())
                .inflate(R.layout.view_linear_item, parent, false);
        return new LinearItemViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // Only row 1 uses the list text as its title; row 0 takes a fixed string resource, and any
        // position above 1 matches no case and is left unbound.
        String itemData = mLineaItemList.get(position);
        switch (position) {
            case 0:
                LinearItemViewHolder itemViewHolder = (LinearItemViewHolder) viewHolder;
                itemViewHolder.mTvItemTile.setText(R.string.demo);
                itemViewHolder.mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                // The child adapters are created once and reused on every rebind, so their data
                // and listeners persist across notifyDataSetChanged.
                if (mGroupGridAdapter == null) {
                    mGroupGridAdapter = new ExGroupGridAdapter(mContext);
                }
                itemViewHolder.mReminderText.setVisibility(View.GONE);
                // The null check means the spacing decoration is attached only on the first bind,
                // so rebinding the row does not stack extra spacing.
                if (mDividerGridItemDecoration == null) {
                    mDividerGridItemDecoration = new DividerGridItemDecoration(mContext,
                            (int) AppHelper.dipToPx(5.0),
                            0, false);
                    itemViewHolder.mRecyclerView.addItemDecoration(mDividerGridItemDecoration);
                }
                // The label must be captured before showGroupNum runs, because that method
                // dereferences mGroupNum; later calls from addGroup and the removal listener reuse
                // this reference.
                mGroupNum = itemViewHolder.mShowDeviceNum;
                showGroupNum();
                itemViewHolder.mRecyclerView.setAdapter(mGroupGridAdapter);
                if (mGroupGridAdapter != null) {
                    mGroupGridAdapter.refreshData();
                }
                itemViewHolder.mTvItemTile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onNetworkSwitch();
                        }
                    }
                });
                // The removal listener is set again on each bind, so the header count follows
                // groups deleted from inside the child list.
                mGroupGridAdapter.setGroupRemoveListener(new ExGroupGridAdapter.GroupRemoveListener() {
                    @Override
                    public void onGroupRemoved() {
                        showGroupNum();
                    }
                });
                itemViewHolder.mAddGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addGroup();
                        // isCollapsed is read before the arrow handler toggles it. When true, the
                        // simulated click calls setAllGroup(true) and resets the flag to false.
                        if (((LinearItemViewHolder) viewHolder).isCollapsed) {
                            ((LinearItemViewHolder) viewHolder).mMoreArrow.performClick();
                        }
                    }
                });
                // The arrow turns 180 degrees and calls setAllGroup(true) when the row is
                // collapsed, and returns to 0 with setAllGroup(false) otherwise; the flag flips
                // only after the branch.
                itemViewHolder.mMoreArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((LinearItemViewHolder) viewHolder).isCollapsed) {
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
                        ((LinearItemViewHolder) viewHolder).isCollapsed = !((LinearItemViewHolder) viewHolder).isCollapsed;
                    }
                });
                break;
            case 1:
                // Reuses the variable declared in case 0, since every case of a Java switch shares
                // one scope.
                itemViewHolder = (LinearItemViewHolder) viewHolder;
                itemViewHolder.mTvItemTile.setText(itemData);
                itemViewHolder.mMoreArrow.setVisibility(View.GONE);
                itemViewHolder.mAddGroup.setVisibility(View.GONE);
                itemViewHolder.mReminderText.setVisibility(View.VISIBLE);
                // The device label is saved so both refreshData overloads can update it later;
                // they only run once mDeviceGridAdapter exists, which this bind creates.
                mDevNum = itemViewHolder.mShowDeviceNum;
                if (mDevSparseArray != null) {
                    itemViewHolder.mShowDeviceNum.setText("— " + mDevSparseArray.size());
                    itemViewHolder.mShowDeviceNum.setVisibility(mDevSparseArray.size() == 0 ? View.GONE : View.VISIBLE);
                }
                // All item animation durations are set to zero and change animations are turned
                // off, so device updates redraw at once instead of fading.
                itemViewHolder.mRecyclerView.setLayoutManager(new GridLayoutManager(mContext,
                        3));
                ((SimpleItemAnimator) itemViewHolder.mRecyclerView.getItemAnimator())
                        .setSupportsChangeAnimations(false);

                itemViewHolder.mRecyclerView.getItemAnimator().setAddDuration(0);
                itemViewHolder.mRecyclerView.getItemAnimator().setChangeDuration(0);
                itemViewHolder.mRecyclerView.getItemAnimator().setMoveDuration(0);
                itemViewHolder.mRecyclerView.getItemAnimator().setRemoveDuration(0);
                if (mDeviceGridAdapter == null) {
                    mDeviceGridAdapter = new ExDeviceGridAdapter(mContext);
                }
                itemViewHolder.mRecyclerView.setAdapter(mDeviceGridAdapter);
                break;
        }
    }

    /**
     * Writes the count as a dash and the number, for example "— 2" for two groups, and hides the
     * label when the map is empty.
     */
    private void showGroupNum() {
        if (mGroupArray != null) {
            mGroupNum.setText("— " + mGroupArray.size());
            mGroupNum.setVisibility(mGroupArray.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    private void addGroup() {
        // The suffix is the current size plus one, so with 2 groups the new name ends in 3; the
        // name is built before the limit check below.
        groupName = mContext.getString(R.string.single_group) + (mGroupArray.size() + 1);
        // The check is size > 200, so a 201st group is still accepted and only a call made while
        // 201 groups exist is refused.
        if (mGroupArray.size() > 200) {
            AppHelper.showToast("sorry, your groups number too much!!!");
            return;
        }
        final Group group = new Group();
        // The key is the first one free from -65535 up: -65535, then -65534, and a deleted group's
        // key is taken again. Up to the limit this stays between -65535 and -65335, apart from the
        // demo device addresses -3 to -1.
        group.meshAddress = -0xffff;
        while (mGroupArray.get(group.meshAddress) != null) group.meshAddress++;
        group.name = groupName;
        group.iconString = 0;
        group.mDeviceArray = new SparseArray<>();
        group.mKeys = new ArrayList<>();
        mGroupArray.put(group.meshAddress, group);
        // The grid notification and the count update are queued on CoreData.mHandler rather than
        // run inside the click callback; the group is already in the map when they run.
        CoreData.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mGroupGridAdapter != null) {
                    mGroupGridAdapter.notifyData(group, -1, 1);
                }
                showGroupNum();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty title list gives zero rows.
        if (AppHelper.isNullOrEmpty(mLineaItemList)) {
            return 0;
        }
        return mLineaItemList.size();
    }

    /**
     * Replaces the device map with the given array; the call is ignored when it is null or when
     * row 1 has never been bound, and a later bind of row 1 reads this map for its count.
     */
    public void refreshData(SparseArray<Device> devSparseArray) {
        if (mDeviceGridAdapter != null && devSparseArray != null) {
            mDevSparseArray = devSparseArray;
            mDeviceGridAdapter.refreshData(mDevSparseArray);
            mDevNum.setText("— " + mDevSparseArray.size());
            mDevNum.setVisibility(mDevSparseArray.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Only type 1 adds the device to the local map, so the shown count changes only on additions.
     * Other types are passed to the grid adapter alone. The map is created even when the call is
     * otherwise ignored.
     */
    public void refreshData(Device device, int type) {
        if (mDevSparseArray == null) {
            mDevSparseArray = new SparseArray<>();
        }
        if (mDeviceGridAdapter != null && device != null) {
            if (type == ExDeviceGridAdapter.ADD_DEV) {
                mDevSparseArray.put(device.meshAddress, device);
            }
            mDeviceGridAdapter.refreshData(device, type);
            mDevNum.setText("— " + mDevSparseArray.size());
            mDevNum.setVisibility(mDevSparseArray.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Rebinds the outer rows and then reloads the group list; nothing happens until row 0 has been
     * bound once.
     */
    public void refreshGroup() {
        if (mGroupGridAdapter != null) {
            this.notifyDataSetChanged();
            mGroupGridAdapter.refreshData();
        }
    }

    public void setOnNetworkSwitchListener(LinearAdapter.OnNetworkSwitchListener listener) {
        this.listener = listener;
    }

    public interface OnNetworkSwitchListener {

    }

    /**
     * Holds the views of one section row; isCollapsed belongs to each holder and starts false, so
     * a freshly created holder treats its groups as expanded.
     */
    class LinearItemViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView mRecyclerView;
        private ImageView mMoreArrow;
        private View mAddGroup;
        private TextView mTvItemTile;
        private TextView mShowDeviceNum;
        private TextView mReminderText;
        private boolean isCollapsed = false;

        LinearItemViewHolder(View itemView) {
            super(itemView);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.specific_data_recyclerView);
            mMoreArrow = (ImageView) itemView.findViewById(R.id.iv_more_room);
            mAddGroup = itemView.findViewById(R.id.main_item_add_group);
            mTvItemTile = (TextView) itemView.findViewById(R.id.tv_main_item_title);
            mShowDeviceNum = (TextView) itemView.findViewById(R.id.tv_current_num);
            mReminderText = (TextView) itemView.findViewById(R.id.item_reminder_text);
        }
    }
}
