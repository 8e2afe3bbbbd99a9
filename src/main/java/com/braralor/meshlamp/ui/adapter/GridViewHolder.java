package com.braralor.meshlamp.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.meshlamp.R;

/**
 * Holds the views of one group cell. isExpends belongs to the holder, so it follows the recycled
 * view rather than a particular group.
 */
public class GridViewHolder extends RecyclerView.ViewHolder {
    public boolean isExpends = false;//the status indicate that selected more button or not
    public ImageView mGroupImg;//group image
    public TextView mGroupName;//group name
    public TextView mGroupOpen;//group on
    public TextView mGroupClose;//group off
    public Button mGroupCtrl;//group control
    public View mOperationMore;//more viewGroup
    public View mMoreContent;//more operation menu layout
    public Button mGroupManage;//manage group
    public Button mGroupDelete;//delete group
    public GridViewHolder(View itemView) {
        super(itemView);
        mMoreContent = itemView.findViewById(R.id.group_more_content);
        mGroupImg = (ImageView) itemView.findViewById(R.id.iv_group_icon);
        mGroupName = (TextView) itemView.findViewById(R.id.tv_group_name);
        mGroupOpen = (TextView) itemView.findViewById(R.id.group_switch_on);
        mGroupClose = (TextView) itemView.findViewById(R.id.group_switch_off);
        mGroupCtrl = (Button) itemView.findViewById(R.id.group_ctrl);
        mGroupManage = (Button) itemView.findViewById(R.id.group_manage);
        mGroupDelete = (Button) itemView.findViewById(R.id.group_delete);
        mOperationMore = itemView.findViewById(R.id.ll_group_info);
    }
}
