/*
 * Binds a list of mesh devices to grid cells and turns touches on each cell into on/off commands
 * or into navigation to a detail screen. The list is filled either all at once from a SparseArray
 * through refreshData, or one device at a time through the package-level refreshData(Device, int),
 * which keeps it ordered by mesh address and sends matching insert, change or remove
 * notifications. Each bind captures the device's connection status, address and brightness, so the
 * listeners act on those values until the row is bound again. Offline devices get a toast instead
 * of a command in most handlers.
 */
package com.braralor.meshlamp.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.common.TaskRunners;
import com.tuya.smart.common.AppHelper;
import com.tuya.smart.common.MeshCommandSender;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.Device;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.braralor.meshlamp.views.CustomClickImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceGridAdapter extends RecyclerView.Adapter {
    private static final String TAG = "DeviceGridAdapter";
    /**
     * Operation codes for refreshData(Device, int); any other value does nothing.
     */
    public static final int ADD_DEV = 1;
    public static final int UPDATE_DEV = 2;
    public static final int DEL_DEV = 3;

    private Activity mContext;
    private List<Device> mDeviceList;

    public DeviceGridAdapter(Activity context) {
        this.mContext = context;
        this.mDeviceList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_device_details_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        DeviceViewHolder holder = (DeviceViewHolder) viewHolder;
        Device device = mDeviceList.get(position);
        if (device == null)
            return;
        final ConnectionStatus status = device.mConnectionStatus;
        final int meshAddress = device.meshAddress;
        final int brightness = device.brightness;
        int deviceType = device.deviceType;
        holder.mDeviceIcon.setImageResource(device.iconResource);
        // Long-clicking the cell area opens the lamp detail page for every online device,
        // including booster, switch and 0xC3/0xC4 types, unlike a long press on the icon.
        holder.mClickArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(status == ConnectionStatus.OFFLINE){
                    AppHelper.showToastRes(R.string.offline_reminder);
                    return true;
                }
                Intent intent = new Intent(mContext,ContentActivity.class);
                intent.putExtra("mCurrMeshAddress",meshAddress);
                intent.putExtra("page_type",0);
                intent.putExtra("brightness",brightness);

                mContext.startActivity(intent);
                return true;
            }
        });
        holder.mDeviceIcon.setOnPressEventListener(new CustomClickImageView.OnPressEventListener() {

            @Override
            public void onPress() {
                // The pulse runs before the offline check, so offline icons still animate.
                AppHelper.playPulseAnimation(holder.mDeviceIcon);
                if(status == ConnectionStatus.OFFLINE){
                    AppHelper.showToastRes(R.string.offline_reminder);
                    return;
                }
                // Boosters skip the toggle, and the command sent is the opposite of the captured
                // status; any status other than ON or OFF sends nothing.
                if(!isBooster(device)){
                    if(status == ConnectionStatus.ON){
                        MeshCommandSender.sendOnOff(meshAddress,false);
                    }else if(status == ConnectionStatus.OFF){
                        MeshCommandSender.sendOnOff(meshAddress,true);
                    }
                }
            }

            @Override
            public void onDoublePress() {
                if(status == ConnectionStatus.OFFLINE){
                    AppHelper.showToastRes(R.string.offline_reminder);
                    return;
                }
                // Sends off now and on 300 ms later on a background runner, so a double tap makes
                // the device blink once and leaves it switched on.
                MeshCommandSender.sendOnOff(meshAddress, false);
                TaskRunners.background().post(new Runnable() {
                    @Override
                    public void run() {
                        MeshCommandSender.sendOnOff(meshAddress, true);
                    }
                },300L);
            }

            @Override
            public void onLongPress() {
                // Tests the high byte: for deviceType 0xC401, 0xC401 >> 8 is 0xC4. These two types
                // open the switch page even when offline and pass the status along; is_switch is
                // false for 0xC4 and true for 0xC3.
                if ((deviceType >> 8)==0xC4) {
                    Intent intent = new Intent(mContext, ThirdContentActivity.class);
                    intent.putExtra("page_type", ThirdContentActivity.SWITCH);
                    intent.putExtra("mCurrMeshAddress", meshAddress);
                    intent.putExtra("connect_status", status.getValue());
                    intent.putExtra("is_switch", false);
                    mContext.startActivity(intent);
                } else if ((deviceType >> 8) == 0xC3) {
                    Intent intent = new Intent(mContext, ThirdContentActivity.class);
                    intent.putExtra("page_type", ThirdContentActivity.SWITCH);
                    intent.putExtra("mCurrMeshAddress", meshAddress);
                    intent.putExtra("connect_status", status.getValue());
                    intent.putExtra("is_switch", true);
                    mContext.startActivity(intent);
                } else {
                    if (status == ConnectionStatus.OFFLINE) {
                        AppHelper.showToastRes(R.string.offline_reminder);
                        return;
                    }
                    Intent intent;
                    // Reached only when the high byte is neither 0xC4 nor 0xC3, so those two
                    // checks take precedence over isBooster and isSwitch.
                    if (isBooster(device) || isSwitch(device)) {
                        intent = new Intent(mContext, InfoChangeActivity.class);
                        intent.putExtra("mCurrMeshAddress", meshAddress);
                        intent.putExtra("page_type", 2);
                    } else {
                        intent = new Intent(mContext, ContentActivity.class);
                        intent.putExtra("mCurrMeshAddress", meshAddress);
                        intent.putExtra("page_type", 0);
                        intent.putExtra("brightness", brightness);
                    }

                    mContext.startActivity(intent);
                }
            }
        });
        holder.mDeviceName.setText(device.name);
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list and the list size otherwise.
        if(mDeviceList == null || mDeviceList.size() == 0)
            return 0;
        else
            return mDeviceList.size();
    }
    public void refreshData(SparseArray<Device> devices){

        // A null argument keeps the current list; it is not cleared.
        if (devices == null) return;

        mDeviceList.clear();

        //add devices
        for(int i = 0; i < devices.size(); i++){
            Device device = devices.valueAt(i);
            if(device != null)
                mDeviceList.add(device);
        }

        notifyDataSetChanged();//update data of all item
    }
    /**
     * Looks at the low byte: 0x0113 & 0xFF gives 0x13, so that type counts as a booster.
     */
    private boolean isBooster(Device device) {
        return (device.deviceType & 0xFF)  == 0x13;
    }
    private boolean isSwitch(Device device) {
        // Looks at the high byte, in the same way as the 0xC3/0xC4 checks in onLongPress.
        return (device.deviceType >> 8)  == 0xA7;
    }

    void refreshData(Device device, int type){
        if(mDeviceList != null){
            switch (type){
                case ADD_DEV:

                    mDeviceList.add(device);

                    // Sorted ascending by meshAddress, so the reported insert position is the
                    // device's place after sorting; adding address 5 to [2, 9] gives [2, 5, 9] and
                    // notifies position 1.
                    Collections.sort(mDeviceList, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return compareMeshAddress((Device) lhs, (Device) rhs);
                        }

                        public int compareMeshAddress(Device lhs, Device rhs) {
                            return lhs.meshAddress - rhs.meshAddress;
                        }
                    });

                    notifyItemInserted(mDeviceList.indexOf(device));
                    break;
                case UPDATE_DEV:
                    // The device must already be in the list, where indexOf finds its position.
                    notifyItemChanged(mDeviceList.indexOf(device));
                    break;
                case DEL_DEV:
                    // The index is taken before removal, because after remove the device can no
                    // longer be found and the later items have shifted down.
                    int index = mDeviceList.indexOf(device);
                    this.mDeviceList.remove(device);
                    notifyItemRemoved(index);
                    break;
            }
        }

    }
    /**
     * clear the data buffer and update view
     */
    public synchronized void clearCurrData() {
        if (mDeviceList != null) {
            this.mDeviceList.clear();
            notifyDataSetChanged();
        }
    }
}
