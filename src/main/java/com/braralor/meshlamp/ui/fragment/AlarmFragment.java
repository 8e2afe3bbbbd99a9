/*
 * Shows the alarms stored on one mesh lamp as a sorted list and lets the user add, edit, switch on
 * or off, or delete them. The lamp is looked up in CoreData.mDeviceArray by the mesh address
 * passed in the host activity's intent. Its alarm map holds the data, and mAlarmBeanList is a
 * sorted copy rebuilt in each onResume. Adding and editing open SettingActivity. Toggling and
 * deleting happen in place: each one updates the in-memory map, sends a 0xE5 command through
 * MeshCommandSender, saves the whole map as JSON through the DAO and posts a list redraw to
 * CoreData.mHandler.
 */
package com.braralor.meshlamp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.common.AppHelper;
import com.tuya.smart.common.AlarmJsonCodec;
import com.tuya.smart.common.MeshCommandSender;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.AlarmBean;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.Device;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.braralor.meshlamp.views.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlarmFragment extends BaseFragment {

    private ImageView mAddNewAlarm;
    private Device mCurrDevice;
    /**
     * Sorted copy of the device's alarms that backs the adapter. It stays null until the first
     * onResume with a known device, and getCount reads that as an empty list.
     */
    private List<AlarmBean> mAlarmBeanList;
    private AlarmAdapter mAlarmDataAdapter;
    private ListView mListView;
    /**
     * Mesh address of the lamp, read from the intent extra mCurrMeshAddress. It is 1 when the
     * extra is absent, and it is the key for the device lookup, every command and every saved
     * record.
     */
    private int mMessAddress;
    public View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        mListView = (ListView) view.findViewById(R.id.alarm_data_list_view);
        mRootView = view;
        mAddNewAlarm = (ImageView) view.findViewById(R.id.add_new_device_alarm);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back view finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        mMessAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 1);
        mAlarmDataAdapter = new AlarmAdapter();
        mListView.setAdapter(mAlarmDataAdapter);
        // This may be null if the address has no entry. onResume checks for that before building
        // the list, and the add button then does nothing.
        mCurrDevice = CoreData.mDeviceArray.get(mMessAddress);
        mAddNewAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrDevice == null) return;
                // first free alarm slot among ids 1..4, 0 if all are taken
                int alarmId = 0;
                for (int i = 1; i < 5; i++) {
                    AlarmBean alarmBean = mCurrDevice.mAlarmData.get(i);
                    if (alarmBean == null) {
                        alarmId = i;
                        break;
                    }
                }
                // With ids 1 and 2 in use, the loop stops at 3 and SettingActivity opens for alarm
                // 3. With 1 to 4 all in use, alarmId stays 0 and the limit toast shows instead.
                if (alarmId < 5 && alarmId != 0) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    // Only the new id and the address are passed, plus type 0. Editing a row
                    // instead passes that alarm's current values.
                    intent.putExtra("page_type", 1);
                    intent.putExtra("id", alarmId);
                    intent.putExtra("mCurrMeshAddress", mMessAddress);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                } else {
                    showToast(getResources().getString(R.string.max_alarm_reminder));
                }

            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so changes made to the device's alarm map while
        // another screen was on top show up on return.
        if (mCurrDevice != null) {
            // The same list instance is cleared and refilled rather than replaced, so the adapter
            // keeps reading one reference.
            if (mAlarmBeanList == null) {
                mAlarmBeanList = new ArrayList<>();
            } else {
                mAlarmBeanList.clear();
            }
            for (int i = 0; i < mCurrDevice.mAlarmData.size(); i++) {
                mAlarmBeanList.add(mCurrDevice.mAlarmData.valueAt(i));
            }
            // Sorts ascending by alarmTotalTime. Collections.sort is stable, so alarms with equal
            // totals keep their order from the map. For example, totals 1290 and 480 are listed as
            // 480, then 1290.
            Collections.sort(mAlarmBeanList, new Comparator<AlarmBean>() {
                @Override
                public int compare(AlarmBean o1, AlarmBean o2) {
                    return compareBeans(o1, o2);
                }

                public int compareBeans(AlarmBean o1, AlarmBean o2) {
                    return o1.alarmTotalTime - o2.alarmTotalTime;
                }
            });
        }
        // This runs even when the device is unknown. getCount then yields 0 if the list was never
        // built.
        mAlarmDataAdapter.notifyDataSetChanged();
    }

    /**
     * The alarm is removed from the device's map by id before the JSON is built, so the saved
     * record no longer holds it. The lamp gets 0xE5 with the payload {0x01, id}, the same leading
     * byte that disableAlarm sends. The caller has already taken the bean out of mAlarmBeanList,
     * so the posted redraw drops the row.
     */
    private void deleteAlarm(AlarmBean bean) {
        CoreData.mDeviceArray.get(mMessAddress).mAlarmData.remove(bean.id);
        MeshCommandSender.sendCommand(mMessAddress, (byte) 0xE5, new byte[]{0x01, (byte) bean.id});
        CoreData.coreDao().updateDeviceAlarm(AlarmJsonCodec.toJson(CoreData.mDeviceArray.get(mMessAddress).mAlarmData)
                .toString(), Integer.toString(mMessAddress));
        CoreData.mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAlarmDataAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Binds mAlarmBeanList by position. Item ids are just positions, so they shift after a delete.
     */
    class AlarmAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAlarmBeanList != null ? mAlarmBeanList.size() : 0;
        }

        public AlarmBean getAlarmBean(int position) {
            return mAlarmBeanList.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getAlarmBean(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AlarmItemHolder holder = null;
            // New rows are inflated and store their holder as the view tag. Recycled rows read the
            // holder back instead of looking up their children again.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.device_alarm_item, null);
                holder = new AlarmItemHolder();

                holder.swipeMenu = (SwipeMenuLayout) convertView.findViewById(R.id.swipeMenu);
                holder.alarmStatus = (SwitchCompat) convertView.findViewById(R.id.alarm_status);
                holder.alarmTimeData = (TextView) convertView.findViewById(R.id.alarm_time_data);
                holder.alarmWeekData = (TextView) convertView.findViewById(R.id.alarm_week_data);
                holder.alarmEvent = (TextView) convertView.findViewById(R.id.alarm_event);
                holder.editAlarm = (TextView) convertView.findViewById(R.id.edit_alarm);
                holder.deleteAlarm = (TextView) convertView.findViewById(R.id.delete_alarm);
                convertView.setTag(holder);
            } else {
                holder = (AlarmItemHolder) convertView.getTag();
            }
            final AlarmBean alarmBean = mAlarmBeanList.get(position);
            if (alarmBean == null) return convertView;

            final AlarmItemHolder finalHolder = holder;
            // a recycled row still carries the listener bound to its previous alarm
            holder.alarmStatus.setOnCheckedChangeListener(null);
            // With the listener cleared, setChecked only mirrors the bean and sends nothing to the
            // lamp.
            holder.alarmStatus.setChecked(alarmBean.isOpen);
            StringBuffer tempWeek = new StringBuffer();
            // Each nonzero entry in the bit array from weekNum adds the day name at the same index
            // of week_data, plus a space. The event name at alarm_event_data[position] is then
            // added after a comma. For example, entries set at indexes 1 and 3 give those two day
            // names, then ",  " and the event name.
            int[] week = AppHelper.toBitArray(alarmBean.weekNum);
            for (int i = 0; i < week.length; i++) {
                if (week[i] != 0) {
                    tempWeek.append(getActivity().getResources().getStringArray(R.array.week_data)[i] + " ");
                }
            }
            tempWeek.append((",  " + getResources().getStringArray(R.array.alarm_event_data)[alarmBean.position]));
            holder.alarmStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // While offline, neither the bean nor the device is updated. A toast is shown
                    // and the rows are redrawn, so the switch goes back to the bean's state.
                    if (mCurrDevice.mConnectionStatus == ConnectionStatus.OFFLINE) {
                        showToast("Device is offline.Unable to Change");
                        notifyDataSetChanged();
                    } else {
                        // Checking the switch sets the bean open and sends the full alarm through
                        // enableAlarm. Unchecking sends a zero-padded payload through
                        // disableAlarm.
                        if (isChecked) {
                            alarmBean.isOpen = true;
                            enableAlarm(alarmBean);
                        } else {
                            mAlarmBeanList.get(position).isOpen = false;
                            disableAlarm(alarmBean);
                        }
                    }
                }
            });
            holder.editAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder.swipeMenu.quickClose();
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    intent.putExtra("page_type", 1);
                    // Passes the alarm's current values under the keys hour, Min, Dur and mode.
                    // Unlike the add button, it sends no type extra.
                    intent.putExtra("id", alarmBean.id);
                    intent.putExtra("hour", alarmBean.hours);
                    intent.putExtra("Dur", alarmBean.weekNum);
                    intent.putExtra("Min", alarmBean.minutes);
                    intent.putExtra("mode", alarmBean.position);
                    intent.putExtra("mCurrMeshAddress", mMessAddress);
                    startActivity(intent);
                }
            });
            holder.deleteAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder.swipeMenu.quickClose();
                    // Offline deletes are refused before anything changes, so the list, the map,
                    // the lamp and the database stay in step.
                    if (mCurrDevice.mConnectionStatus == ConnectionStatus.OFFLINE) {
                        showToast("Device is offline.Unable to delete");
                    } else {
                        // The bean leaves the displayed list here. deleteAlarm then handles the
                        // device map, the command and storage.
                        mAlarmBeanList.remove(alarmBean);
                        deleteAlarm(alarmBean);
                    }
                }
            });
            holder.alarmWeekData.setText(tempWeek);
            holder.alarmTimeData.setText(AppHelper.formatTime12h(alarmBean.hours, alarmBean.minutes));
            return convertView;
        }

        /**
         * Marks the alarm in the map as closed, then sends 0xE5 with {0x01, id} padded with six
         * zeros to eight bytes. It saves the whole map as JSON under the address string and posts
         * the redraw and success toast to CoreData.mHandler.
         */
        private void disableAlarm(AlarmBean alarmBean) {
            mCurrDevice.mAlarmData.get(alarmBean.id).isOpen = false;
            MeshCommandSender.sendCommand(mMessAddress, (byte) 0xE5,
                    new byte[]{0x01, (byte) alarmBean.id, 0, 0, 0, 0, 0, 0});
            CoreData.coreDao().updateDeviceAlarm(AlarmJsonCodec.toJson(CoreData.mDeviceArray.get(mMessAddress).mAlarmData).toString(),
                    Integer.toString(mMessAddress));
            CoreData.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                    showToast(getString(R.string.success));
                }
            });
        }

        /**
         * Syncs time first, then marks the alarm in the map as open. It sends a nine-byte 0xE5
         * payload: 0x02, id, event byte, 0, weekNum, hours, minutes, 0 and a last byte. Each int
         * is narrowed with a byte cast.
         */
        private void enableAlarm(AlarmBean alarmBean) {
            MeshCommandSender.syncTime();
            CoreData.mDeviceArray.get(mMessAddress).mAlarmData.get(alarmBean.id).isOpen = true;
            // event type byte derived from the alarm's event position
            int type;
            // Position 0 gives 0x90, position 1 gives 0x91, and any other position gives 0x92.
            if (alarmBean.position == 0) {
                type = 0x90;
            } else if (alarmBean.position == 1) {
                type = 0x91;
            } else {
                type = 0x92;
            }
            Log.i("test_data", "position==" + alarmBean.position);
            // The last byte is AppHelper.getTableByte(position - 2) only when position is above 1.
            // For example, position 3 looks up index 1, and positions 0 and 1 send 0.
            MeshCommandSender.sendCommand(mMessAddress, (byte) 0xE5, new byte[]{0x02, (byte) alarmBean.id, (byte) type,
                    0, (byte) alarmBean.weekNum, (byte) alarmBean.hours, (byte) alarmBean.minutes, 0, (byte) (alarmBean.position > 1 ? AppHelper.getTableByte(alarmBean.position - 2) : 0)});
            CoreData.coreDao().updateDeviceAlarm(AlarmJsonCodec.toJson(CoreData.mDeviceArray.get(mMessAddress).mAlarmData).toString(),
                    Integer.toString(mMessAddress));
            CoreData.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                    showToast(getString(R.string.success));
                }
            });
        }
    }


    /**
     * Caches a row's child views so a recycled row can be rebound without findViewById.
     */
    static class AlarmItemHolder {
        SwipeMenuLayout swipeMenu;
        TextView deleteAlarm;
        TextView editAlarm;
        TextView alarmTimeData;
        TextView alarmWeekData;
        TextView alarmEvent;
        SwitchCompat alarmStatus;
    }
}
