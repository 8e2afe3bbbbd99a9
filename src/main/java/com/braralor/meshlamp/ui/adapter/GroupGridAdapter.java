/*
 * Shows a grid whose row 0 is a fixed all-devices entry and whose later rows show the groups
 * copied from CoreData.mGroupArray by refreshData. Each bound row gets click handlers that send
 * on/off commands through MeshCommandSender, open ContentActivity or GroupManagerActivity, expand
 * a per-row panel, or delete the group. The list index of a group is always one less than its row,
 * so every lookup and notify shifts by one. Deleting a group removes it from the mesh, from
 * mGroupList, from CoreData.mGroupArray and from the DAO, and then calls the GroupRemoveListener.
 * setAllGroup(false) shrinks the grid to row 0 alone.
 */
package com.braralor.meshlamp.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tuya.smart.common.IconUtils;
import com.tuya.smart.common.AppHelper;
import com.tuya.smart.common.MeshCommandSender;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.Group;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.GroupManagerActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupGridAdapter extends RecyclerView.Adapter {

    private Activity mContext;

    /**
     * When false, getItemCount returns 1, so only the all-devices row is shown no matter how many
     * groups are loaded.
     */
    private boolean isShowAllGroup = true;
    /**
     * Adapter position of the row whose extra panel is open, or -1 when none is open; only one row
     * can be open at a time.
     */
    private int mCurrGroupPosition = -1;

    /**
     * Groups in display order; the group at index i is drawn at row i + 1, after the all-devices
     * row.
     */
    protected List<Group> mGroupList = new ArrayList<>();

    public GroupGridAdapter(Activity context) {
        this.mContext = context;
    }

    private GroupRemoveListener mGroupRemoveListener;

    public void setGroupRemoveListener(GroupRemoveListener listener) {
        mGroupRemoveListener = listener;
    }

    /**
     * Rebuilds mGroupList from CoreData.mGroupArray in the SparseArray's ascending-key order and
     * skips null entries, so the count can be lower than the array size. If the array is null, the
     * old list is kept and no notify is sent.
     */
    public void refreshData() {
        synchronized (this) {
            if (CoreData.mGroupArray == null)
                return;
            mGroupList.clear();
            for (int i = 0; i < CoreData.mGroupArray.size(); i++) {
                Group group = CoreData.mGroupArray.valueAt(i);
                if (group != null)
                    mGroupList.add(group);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_group_details_item, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final GridViewHolder viewHolder = (GridViewHolder) holder;
        // Visibility is set on both branches because holders are recycled and may still show a
        // panel from an earlier row.
        if (mCurrGroupPosition == position)
            viewHolder.mMoreContent.setVisibility(View.VISIBLE);
        else
            viewHolder.mMoreContent.setVisibility(View.GONE);
        viewHolder.mOperationMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the open row closes it, and clicking another row moves the panel there;
                // a full refresh is used so the previously open row is rebound and collapses too.
                if (position == mCurrGroupPosition)
                    mCurrGroupPosition = -1;
                else
                    mCurrGroupPosition = position;
                notifyDataSetChanged();
            }
        });
        // Row 0 targets the fixed address 0xffff for both its commands and its ContentActivity
        // launch, and it has no manage or delete actions.
        if (position == 0) {
            viewHolder.mGroupImg.setImageResource(R.drawable.icon_all_light);
            // Both branches set these views explicitly, since a recycled holder may come from a
            // group row where they were visible.
            viewHolder.mGroupManage.setVisibility(View.GONE);
            viewHolder.mGroupDelete.setVisibility(View.GONE);
            viewHolder.mGroupCtrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ContentActivity.class);
                    intent.putExtra("mCurrMeshAddress", 0xffff);
                    intent.putExtra("name", mContext.getString(R.string.all_device));
                    intent.putExtra("page_type", false);
                    mContext.startActivity(intent);
                }
            });
            // Returning false when offline leaves the long press unconsumed, after a toast.
            viewHolder.mOperationMore.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!TelinkLightService.Instance().isLogin()) {
                        AppHelper.showToastRes(R.string.offline_reminder);
                        return false;
                    }
                    Intent intent = new Intent(mContext, ContentActivity.class);
                    intent.putExtra("mCurrMeshAddress", 0xffff);
                    intent.putExtra("name", mContext.getString(R.string.all_device));
                    intent.putExtra("page_type", false);
                    mContext.startActivity(intent);
                    return true;
                }
            });
            viewHolder.mGroupName.setText(mContext.getString(R.string.all_device));
            viewHolder.mGroupOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TelinkLightService.Instance().isLogin()) {
                        AppHelper.showToastRes(R.string.offline_reminder);
                        return;
                    }
                    MeshCommandSender.sendOnOff(0xffff, true);
                }
            });
            viewHolder.mGroupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TelinkLightService.Instance().isLogin()) {
                        AppHelper.showToastRes(R.string.offline_reminder);
                        return;
                    }
                    MeshCommandSender.sendOnOff(0xffff, false);
                }
            });
        } else {
            // Row 1 maps to mGroupList index 0, so position - 1 stays in range while getItemCount
            // reports size + 1.
            final Group group = mGroupList.get(position - 1);
            viewHolder.mGroupManage.setVisibility(View.VISIBLE);
            viewHolder.mGroupDelete.setVisibility(View.VISIBLE);
            // Opens ContentActivity for this group's own mesh address, using the same offline
            // check as the other command handlers.
            viewHolder.mOperationMore.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!TelinkLightService.Instance().isLogin()) {
                        AppHelper.showToastRes(R.string.offline_reminder);
                        return false;
                    }
                    Intent intent = new Intent(mContext, ContentActivity.class);
                    intent.putExtra("mCurrMeshAddress", group.meshAddress);
                    intent.putExtra("name", mContext.getString(R.string.all_device));
                    intent.putExtra("page_type", false);
                    mContext.startActivity(intent);
                    return true;
                }
            });
            // The icon file name is iconString followed by ".png"; a group created by
            // LinearAdapter.addGroup has iconString 0, so it loads "0.png".
            viewHolder.mGroupImg.setImageBitmap(IconUtils.loadGroupIcon(mContext, group.iconString + ".png"));
            viewHolder.mGroupManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, GroupManagerActivity.class);
                    intent.putExtra("mCurrMeshAddress", group.meshAddress);
                    mContext.startActivity(intent);
                }
            });
            viewHolder.mGroupDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel index is cleared so that no other row inherits the open state once
                    // the rows shift up.
                    if (position == mCurrGroupPosition)
                        mCurrGroupPosition = -1;
                    // The per-key calls run on their own thread, spaced 300 ms apart, so 3 keys take
                    // about 0.9 s. deleteGroup below doesn't wait for them and runs right after.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty key list sends nothing, and the group is still
                            // deleted below.
                            if (group.mKeys != null && group.mKeys.size() > 0) {
                                for (int key : group.mKeys) {
                                    MeshCommandSender.sendKeyCommand(group.meshAddress, key);
                                    try {
                                        // An interrupt is only logged, and the loop goes on to the
                                        // next key.
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).start();
                    deleteGroup(group.meshAddress);
                }
            });
            viewHolder.mGroupCtrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ContentActivity.class);
                    intent.putExtra("mCurrMeshAddress", group.meshAddress);
                    intent.putExtra("name", group.name);
                    intent.putExtra("page_type", false);
                    mContext.startActivity(intent);
                }
            });
            viewHolder.mGroupName.setText(group.name);
            viewHolder.mGroupOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TelinkLightService.Instance().isLogin()) {
                        AppHelper.showToastRes(R.string.offline_reminder);
                        return;
                    }
                    MeshCommandSender.sendOnOff(group.meshAddress, true);
                }
            });
            viewHolder.mGroupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TelinkLightService.Instance().isLogin()) {
                        AppHelper.showToastRes(R.string.offline_reminder);
                        return;
                    }
                    MeshCommandSender.sendOnOff(group.meshAddress, false);
                }
            });
        }
    }

    /**
     * With 4 groups shown this gives 5 rows. When collapsed, or when the list is null or empty, it
     * gives 1 row, the all-devices entry.
     */
    @Override
    public int getItemCount() {
        if (isShowAllGroup) {
            if (AppHelper.isNullOrEmpty(mGroupList)) {
                return 1;
            } else {
                return mGroupList.size() + 1;
            }
        }
        return 1;
    }

    /**
     * A full refresh is needed because the row count jumps between 1 and size + 1.
     */
    public void setAllGroup(boolean allGroup) {
        isShowAllGroup = allGroup;
        notifyDataSetChanged();
    }

    /**
     * mode picks the update: 1 appends and inserts, 2 changes the group's row (list index + 1), 3
     * removes and fully refreshes, 4 only fully refreshes, 5 changes the adapter position passed
     * as position. Any other mode does nothing.
     */
    public void notifyData(final Group group, final int position, final int mode) {
        if (mGroupList != null) {
            switch (mode) {
                case 1:
                    mGroupList.add(group);
                    // A freshly appended group that is not already in the list lands at the last
                    // index, so with 4 groups before it, indexOf gives 4 and row 5 is inserted.
                    int index = mGroupList.indexOf(group);
                    notifyItemInserted(index + 1);
                    break;
                case 2:
                    // If the group is not in the list, indexOf gives -1 and row 0, the all-devices
                    // row, is the one marked changed.
                    index = mGroupList.indexOf(group);
                    notifyItemChanged(index + 1);
                    break;
                case 3:
                    // Every row after the removed one shifts up, so the whole set is refreshed
                    // rather than a single row.
                    mGroupList.remove(group);
                    notifyDataSetChanged();
                    break;
                case 4:
                    notifyDataSetChanged();
                    break;
                case 5:
                    notifyItemChanged(position);
                    break;
            }
        }
    }

    /**
     * Does nothing if the address is not in CoreData.mGroupArray. Otherwise it sends the mesh
     * delete, drops the group from the adapter, removes it from the shared array, deletes the
     * database row keyed by the address in decimal (0x8011 becomes "32785"), and then notifies the
     * listener.
     */
    private void deleteGroup(final int meshAddress) {

        Group group = CoreData.mGroupArray.get(meshAddress);
        if (group != null) {
            MeshCommandSender.deleteGroup(meshAddress);
            notifyData(group, -1, 3);
            CoreData.mGroupArray.delete(meshAddress);
            CoreData.coreGroupDao().deleteGroup(Integer.toString(meshAddress));
            if (mGroupRemoveListener != null) {
                mGroupRemoveListener.onGroupRemoved();
            }
        }

    }

    /**
     * Implemented by LinearAdapter to react after deleteGroup has removed a group.
     */
    interface GroupRemoveListener {
        void onGroupRemoved();
    }
}
