/*
 * Shows mesh devices in a RecyclerView. Each row has an icon and a name, and rows come from a
 * private list of Device objects. refreshData(SparseArray) replaces the whole list.
 * refreshData(Device, int) adds, removes or updates one device, and each add re-sorts the list by
 * mesh address. Binding attaches touch handlers. A single tap flips a device between ON and OFF in
 * memory only and swaps its icon. Long presses open ContentActivity for that device, and a double
 * tap shows a login reminder. Offline devices show an offline reminder instead of acting.
 */
package com.braralor.meshlamp.experience;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.common.AppHelper;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.Device;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.adapter.DeviceViewHolder;
import com.braralor.meshlamp.views.CustomClickImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExDeviceGridAdapter extends RecyclerView.Adapter {
    private static final String TAG = ExDeviceGridAdapter.class.getSimpleName();
    /**
     * These are operation codes for refreshData(Device, int), not adapter positions.
     */
    public static final int ADD_DEV = 1;
    public static final int UPDATE_DEV = 2;
    public static final int DEL_DEV = 3;

    /**
     * This is the rows in display order. It is only re-sorted by mesh address when ADD_DEV inserts
     * a device.
     */
    private List<Device> mDeviceList;

    /**
     * The activity is used to start ContentActivity and to read string resources.
     */
    private Activity mContext;

    public ExDeviceGridAdapter(Activity context) {
        this.mContext = context;
        mDeviceList = new ArrayList<>();
    }

    /**
     * ON and OFF map to their drawables. Any other status, OFFLINE included, returns 0.
     */
    private int iconForStatus(Device device) {
        int imgRes = 0;
        switch (device.mConnectionStatus) {
            case ON:
                imgRes = R.drawable.icon_bl200_bt_on;
                break;
            case OFF:
                imgRes = R.drawable.icon_bl200_bt_off;
                break;
        }
        return imgRes;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_device_details_item, viewGroup, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
        final DeviceViewHolder viewHolder = (DeviceViewHolder) viewholder;
        final Device device = this.mDeviceList.get(i);

        if (device == null) {
            return;
        }

        // These values are snapshots taken at bind time. The listeners below test this captured
        // status, so a change takes effect in the handlers only after the row is bound again.
        final ConnectionStatus status = device.mConnectionStatus;
        final int meshAddress = device.meshAddress;
        final int brightness = device.brightness;
        final int deviceType = device.deviceType;

        // The icon comes from the stored iconResource and is not worked out from the status here.
        viewHolder.mDeviceIcon.setImageResource(device.iconResource);

        // Returning true consumes the long click, so no normal click follows it.
        viewHolder.mClickArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (status == ConnectionStatus.OFFLINE) {
                    AppHelper.showToastRes(R.string.offline_reminder);
                    return true;
                }
                Intent intent = new Intent(mContext, ContentActivity.class);
                intent.putExtra("mCurrMeshAddress", meshAddress);
                intent.putExtra("page_type", 0);
                intent.putExtra("brightness", brightness);
                mContext.startActivity(intent);
                return true;
            }
        });

        viewHolder.mDeviceIcon.setOnPressEventListener(new CustomClickImageView.OnPressEventListener() {

            @Override
            public void onSingleClick() {
                // The pulse plays on every single tap, including taps on offline devices.
                AppHelper.playPulseAnimation(viewHolder.mDeviceIcon);
                if (status == ConnectionStatus.OFFLINE) {
                    AppHelper.showToastRes(R.string.offline_reminder);
                } else {

                    // Change icon
                    if (status == ConnectionStatus.ON) {
                        device.mConnectionStatus = ConnectionStatus.OFF;
                        device.iconResource = iconForStatus(device);
                    } else if (status == ConnectionStatus.OFF) {
                        device.mConnectionStatus = ConnectionStatus.ON;
                        device.iconResource = iconForStatus(device);
                    }
                    // A full refresh rebinds the row, so the listeners capture the new status for
                    // the next tap.
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onDoubleClick() {
                AppHelper.showToast(mContext.getString(R.string.login_remind));
            }

            @Override
            public void onLongPress() {
                if (status == ConnectionStatus.OFFLINE) {
                    AppHelper.showToastRes(R.string.offline_reminder);
                } else {
                    // Open the control page of this device.
                    Intent intent = new Intent(mContext, ContentActivity.class);
                    intent.putExtra("mCurrMeshAddress", meshAddress);
                    intent.putExtra("page_type", 0);
                    intent.putExtra("brightness", brightness);
                    mContext.startActivity(intent);
                }
            }
        });
        viewHolder.mDeviceName.setText(device.name);
    }


    @Override
    public int getItemCount() {
        if (mDeviceList == null || mDeviceList.size() == 0) {
            return 0;
        }
        return mDeviceList.size();
    }

    /**
     * A null array leaves the current rows untouched. Otherwise the list is cleared and refilled
     * with the non-null values, in the array's ascending key order.
     */
    public void refreshData(SparseArray<Device> deviceArray) {
        if (deviceArray == null) {
            return;
        }
        this.mDeviceList.clear();
        for (int i = 0; i < deviceArray.size(); i++) {
            Device device = deviceArray.valueAt(i);
            if (device != null) {
                this.mDeviceList.add(device);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * type is an operation code (ADD_DEV, UPDATE_DEV, DEL_DEV), not an adapter position. Any
     * other value does nothing.
     */
    void refreshData(Device light, int type) {
        // Add appends and then sorts ascending by meshAddress. Then it announces the insert at the
        // device's new index. For example, with [3, 9], adding 5 gives [3, 5, 9] and
        // notifyItemInserted(1). indexOf finds the first element equal to the argument.
        if (mDeviceList != null) {
            switch (type) {
                case ADD_DEV:
                    mDeviceList.add(light);
                    Collections.sort(mDeviceList, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return compareByMeshAddress((Device) lhs, (Device) rhs);
                        }

                        public int compareByMeshAddress(Device lhs, Device rhs) {
                            return lhs.meshAddress - rhs.meshAddress;
                        }
                    });

                    notifyItemInserted(mDeviceList.indexOf(light));
                    break;
                case DEL_DEV:
                    // The index is read before removal, because the device is gone from the list
                    // afterwards.
                    int pos = mDeviceList.indexOf(light);
                    this.mDeviceList.remove(light);
                    notifyItemRemoved(pos);
                    break;
                case UPDATE_DEV:
                    // The list is not changed here. The caller is expected to have already updated
                    // the Device object in place.
                    notifyItemChanged(mDeviceList.indexOf(light));
                    break;
            }
        }
    }
}
