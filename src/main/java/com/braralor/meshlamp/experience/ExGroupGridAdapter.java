/*
 * Shows mesh groups in a RecyclerView. Adapter position 0 is a fixed "all devices" item, and
 * positions 1 and up map to mGroupList[position - 1]. The list is copied from the static
 * ExLinearAdapter.mGroupArray by refreshData and changed step by step through notifyData. Each
 * item has a "more" panel, and mCurrGroupPosition keeps at most one panel open. Control taps and
 * long presses open ContentActivity. Delete sends the mesh command, removes the group from the
 * list and the shared array, and then calls the remove listener.
 */
package com.braralor.meshlamp.experience;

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
import com.braralor.meshlamp.model.Group;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.adapter.GridViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ExGroupGridAdapter extends RecyclerView.Adapter {

    /**
     * When false, only the "all devices" item is counted and shown.
     */
    private boolean isShowAllGroup = true;
    /**
     * This is the adapter position of the open "more" panel. -1 means none is open.
     */
    private int mCurrGroupPosition = -1;
    private Activity mContext;
    private GroupRemoveListener mGroupRemoveListener;
    protected List<Group> mGroupList;

    public ExGroupGridAdapter(Activity activity) {
        this.mGroupList = new ArrayList<>();
        mContext = activity;
    }

    public void setGroupRemoveListener(GroupRemoveListener mGroupRemoveListener) {
        this.mGroupRemoveListener = mGroupRemoveListener;
    }

    /**
     * This locks on the adapter while copying. If the shared array is null, nothing changes.
     * Otherwise the list is rebuilt from the array's non-null values in ascending key order.
     */
    public void refreshData() {
        synchronized (this) {
            if (ExLinearAdapter.mGroupArray != null) {
                this.mGroupList.clear();
                for (int i = 0; i < ExLinearAdapter.mGroupArray.size(); i++) {
                    Group group = ExLinearAdapter.mGroupArray.valueAt(i);
                    if (group != null) {
                        mGroupList.add(group);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_group_details_item, viewGroup, false);
        return new GridViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, final int position) {
        GridViewHolder viewHolder = (GridViewHolder) viewholder;


        if (mCurrGroupPosition == position) {
            viewHolder.mMoreContent.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mMoreContent.setVisibility(View.GONE);
        }

        // Tapping the open item closes it, and tapping another item moves the open panel there.
        // For example, with 2 open, tapping 3 sets 3. A full refresh then hides the panel at 2 and
        // shows the one at 3.
        viewHolder.mOperationMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == mCurrGroupPosition) {
                    mCurrGroupPosition = -1;
                } else {
                    mCurrGroupPosition = position;
                }
                notifyDataSetChanged();
            }
        });

        // The "all devices" item has no group behind it, so its manage and delete buttons are
        // hidden.
        if (position == 0) {
            viewHolder.mGroupImg.setImageResource(R.drawable.icon_all_light);
            viewHolder.mGroupManage.setVisibility(View.GONE);
            viewHolder.mGroupDelete.setVisibility(View.GONE);

            viewHolder.mGroupCtrl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, ContentActivity.class);
                    // Both this item and each group item pass this same address value. Group items
                    // differ only in the name extra.
                    intent.putExtra("mCurrMeshAddress", -65535);
                    intent.putExtra("name", mContext.getString(R.string.all_device));
                    intent.putExtra("page_type", false);
                    mContext.startActivity(intent);
                }
            });

            viewHolder.mOperationMore.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Intent intent = new Intent(mContext, ContentActivity.class);
                    intent.putExtra("mCurrMeshAddress", -65535);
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
                }
            });


            viewHolder.mGroupClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        } else {
            // Position 1 maps to index 0, because of the fixed first item.
            final Group group = mGroupList.get(position - 1);
            viewHolder.mGroupManage.setVisibility(View.VISIBLE);
            viewHolder.mGroupDelete.setVisibility(View.VISIBLE);

            viewHolder.mOperationMore.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Intent intent = new Intent(mContext, ContentActivity.class);
                    intent.putExtra("mCurrMeshAddress", -65535);
                    intent.putExtra("name", group.name);
                    intent.putExtra("page_type", false);
                    mContext.startActivity(intent);
                    return true;
                }
            });
            // The icon file name is the group's iconString with ".png" added.
            viewHolder.mGroupImg.setImageBitmap(IconUtils.loadGroupIcon(mContext, group.iconString + ".png"));
            viewHolder.mGroupManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppHelper.showToast(mContext.getString(R.string.login_remind));
                }
            });
            viewHolder.mGroupDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the panel first stops the stored position from pointing at the item
                    // that moves into this slot after removal.
                    if (position == ExGroupGridAdapter.this.mCurrGroupPosition) {
                        mCurrGroupPosition = -1;
                    }
                    // The group is deleted by its mesh address, not by its position.
                    ExGroupGridAdapter.this.deleteGroup(group.meshAddress);
                }
            });

            viewHolder.mGroupCtrl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ContentActivity.class);
                    intent.putExtra("mCurrMeshAddress", -65535);
                    intent.putExtra("name", group.name);
                    intent.putExtra("page_type", false);
                    mContext.startActivity(intent);
                }
            });

            viewHolder.mGroupName.setText(group.name);

            viewHolder.mGroupOpen.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });


            viewHolder.mGroupClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // For example, 3 groups give 4 items and an empty or null list gives 1. When
        // isShowAllGroup is false the count is 1 whatever the list holds.
        if (isShowAllGroup) {
            if (AppHelper.isNullOrEmpty(mGroupList)) {
                return 1;
            }
            return mGroupList.size() + 1;
        } else {
            return 1;
        }
    }

    /**
     * Changing this flag changes getItemCount, so the whole list is refreshed.
     */
    public void setAllGroup(boolean allGroup) {
        isShowAllGroup = allGroup;
        this.notifyDataSetChanged();
    }

    /**
     * Type codes: 1 appends the group and announces it at its index plus one, so with two groups
     * already present it inserts at 3. 2 announces a change to the group. 3 removes it and
     * refreshes everything. 4 only refreshes. 5 announces a change at the given adapter position.
     * position is read only by type 5.
     */
    public void notifyData(Group group, int position, int type) {
        if (mGroupList != null) {
            // Adapter position 0 is the "all devices" item, groups start at 1.
            switch (type) {
                case 1:
                    mGroupList.add(group);
                    notifyItemInserted(mGroupList.indexOf(group) + 1);
                    break;
                case 2:
                    notifyItemChanged(mGroupList.indexOf(group) + 1);
                    break;
                case 3:
                    mGroupList.remove(group);
                    notifyDataSetChanged();
                    break;
                case 4:
                    notifyDataSetChanged();
                    break;
                case 5:
                    notifyItemChanged(position);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Looks the group up by mesh address, and an unknown address does nothing. Order: deleteGroup, then
     * list removal and refresh, then removal from mGroupArray, then the listener.
     */
    private void deleteGroup(int groupAddress) {
        Group group = ExLinearAdapter.mGroupArray.get(groupAddress);
        if (group != null) {
            MeshCommandSender.deleteGroup(groupAddress);
            // -1 is passed because type 3 ignores position.
            notifyData(group, -1, 3);
            // Removing the group from the shared array keeps a later refreshData from bringing it
            // back.
            ExLinearAdapter.mGroupArray.delete(groupAddress);

            if (mGroupRemoveListener != null) {
                mGroupRemoveListener.onGroupRemoved();
            }
        }
    }

    /**
     * This is a callback run after deleteGroup has removed a group from both the list and the
     * shared array.
     */
    interface GroupRemoveListener {
        void onGroupRemoved();
    }
}
