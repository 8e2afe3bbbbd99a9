/*
 * Holds the icon, name and clickable area of one device grid cell, looked up once from the
 * inflated view_device_details_item so DeviceGridAdapter can reuse them on every bind.
 */
package com.braralor.meshlamp.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braralor.meshlamp.R;
import com.braralor.meshlamp.views.CustomClickImageView;

public class DeviceViewHolder extends RecyclerView.ViewHolder {
    public CustomClickImageView mDeviceIcon;
    public TextView mDeviceName;
    public LinearLayout mClickArea;
    public View mMarkView;
    public DeviceViewHolder(View itemView) {
        super(itemView);
        mDeviceIcon = (CustomClickImageView) itemView.findViewById(R.id.iv_device_icon);
        mDeviceName = (TextView) itemView.findViewById(R.id.tv_device_name);
        // DeviceGridAdapter puts the long-click listener on this area and the press listener on
        // the icon.
        mClickArea = (LinearLayout) itemView.findViewById(R.id.llayout_click_area);
    }
}
