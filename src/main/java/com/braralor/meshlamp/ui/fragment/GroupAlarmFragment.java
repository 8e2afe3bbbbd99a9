/*
 * Lists the mesh alarms held in CoreData's alarm sparse array for one mesh address, and lets the
 * user add, edit, delete and toggle them. onCreateView reads the target address from the hosting
 * activity's intent and wires the add button. onResume copies the sparse array into a sorted list
 * for the adapter to render, and the adapter's row controls write changes back into that shared
 * sparse array. Each change is sent to the mesh through MeshCommandSender with command byte -27,
 * saved as JSON under the mesh name through meshDao, and redrawn by posting notifyDataSetChanged
 * on CoreData.mHandler.
 */
package com.braralor.meshlamp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tuya.smart.common.AppHelper;
import com.tuya.smart.common.AlarmJsonCodec;
import com.tuya.smart.common.MeshCommandSender;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.AlarmBean;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.Group;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.braralor.meshlamp.views.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupAlarmFragment extends BaseFragment {

   
    public View mRootView;
    private ListView mListView;
    private AlarmAdapter mAlarmDataAdapter;
    /**
     * Copy of the sparse array's values, rebuilt on every resume and sorted by alarmTotalTime.
     * Rows index into it by position, so on delete it and the sparse array have to be updated
     * separately.
     */
    private List<AlarmBean> mAlarmBeanList;
    private ImageView mAddNewAlarm;


    /**
     * Address every command from this screen goes to. It falls back to 0xffff when the intent has
     * no extra, and onResume then skips its group-existence check.
     */
    public int mCurrMeshAddress;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        mListView = view.findViewById(R.id.alarm_data_list_view);
        mRootView = view;
        mAddNewAlarm = view.findViewById(R.id.add_new_device_alarm);
        mCurrMeshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress",0xffff);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The adapter is attached before onResume fills the list; until then getCount reports 0
        // because mAlarmBeanList is still null.
        mAlarmDataAdapter = new AlarmAdapter();
        mListView.setAdapter(mAlarmDataAdapter);
        mAddNewAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen hands out alarm ids 5 through 14 and takes the first one with no
                // entry in the sparse array. For example, with 5 and 6 in use, 7 is passed on. If
                // all ten are taken, id stays -1, fails the range check below, and the limit toast
                // is shown instead.
                int id=-1;
                for (int i = 5; i < 15; i++) {
                    if (CoreData.core().getAlarmBeanSparseArray().get(i)==null){
                        id=i;
                        break;
                    }
                }
                if (id<=14&&id>=5){
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    intent.putExtra("page_type", 2);
                    //设置新闹钟提交没有id，自定义一个
                    intent.putExtra("id", id);
                    intent.putExtra("mCurrMeshAddress",mCurrMeshAddress);
                    startActivity(intent);
                }else {
                    showToast(getResources().getString(R.string.max_alarm_reminder));
                }

            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
         // When a specific group was given and it is no longer in mGroupArray, the screen closes
         // instead of listing alarms. An address of 0xffff always goes straight to the list
         // rebuild.
         if (mCurrMeshAddress != 0xffff&&CoreData.mGroupArray.get(mCurrMeshAddress)==null){
            getActivity().finish();
        }else {
             // Clearing the existing list keeps entries from doubling when the screen resumes
             // after returning from SettingActivity.
             if (mAlarmBeanList == null) {
                 mAlarmBeanList = new ArrayList<>();
             } else {
                 mAlarmBeanList.clear();
             }
             if (CoreData.core().getAlarmBeanSparseArray()!=null){
                 for (int i = 0; i < CoreData.core().getAlarmBeanSparseArray().size(); i++) {
                     mAlarmBeanList.add(CoreData.core().getAlarmBeanSparseArray().valueAt(i));

                 }
                 // Sorts rows in ascending alarmTotalTime, so values 480 and 420 are shown as 420
                 // then 480.
                 Collections.sort(mAlarmBeanList, new Comparator<AlarmBean>() {
                     @Override
                     public int compare(AlarmBean time1, AlarmBean time2) {
                         return time1.alarmTotalTime - time2.alarmTotalTime;
                     }
                 });
                 mAlarmDataAdapter.notifyDataSetChanged();
             }

        }

    }

    /**
     * 删除本地闹钟数据
     */
    private void deleteLocalAlarmData(final AlarmBean alarmBean) {
        // Sends sub-command 1 with the alarm id, removes the entry from the sparse array, and
        // rewrites the whole remaining array as JSON under the current mesh name. The caller has
        // already taken the bean out of mAlarmBeanList, so the posted redraw shows the row gone.
        MeshCommandSender.sendCommand(mCurrMeshAddress, (byte) -27,
                new byte[]{0x01, (byte) alarmBean.id});
        CoreData.core().getAlarmBeanSparseArray().remove(alarmBean.id);
        CoreData.meshDao().updateMeshAlarm(CoreData.core().getMesh().name, AlarmJsonCodec.toJson(CoreData.core().getAlarmBeanSparseArray()).toString());
        CoreData.mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAlarmDataAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Renders mAlarmBeanList. Its switches change both the row bean and the sparse-array bean with
     * the same id.
     */
    class AlarmAdapter extends BaseAdapter {

        private AlarmAdapter() {
        }

        @Override
        public Object getItem(int position) {
            return getAlarmBean(position);
        }

        @Override
        public int getCount() {
            return mAlarmBeanList != null ? mAlarmBeanList.size() : 0;
        }

        public AlarmBean getAlarmBean(int position) {
            return mAlarmBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.group_alarm_item, null);

                viewHolder = new ViewHolder();
                viewHolder.swipeMenu = convertView.findViewById(R.id.swipeMenu);
                viewHolder.statusSwitch = convertView.findViewById(R.id.alarm_status);
                viewHolder.timeView = convertView.findViewById(R.id.alarm_time_data);
                viewHolder.weekView = convertView.findViewById(R.id.alarm_week_data);
                viewHolder.eventView = convertView.findViewById(R.id.alarm_event);
                viewHolder.groupNameView = convertView.findViewById(R.id.group_name);
                viewHolder.editView = convertView.findViewById(R.id.edit_alarm);
                viewHolder.deleteView = convertView.findViewById(R.id.delete_alarm);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A null entry returns the row untouched, so a recycled view keeps whatever it last
            // showed.
            final AlarmBean alarm = mAlarmBeanList.get(position);

            if (alarm == null) {
                return convertView;
            }
            // For groupId 0 the group name text is cleared, so a recycled row drops the name it
            // showed before.
            if (alarm.groupId!=(byte)0) {
                // A groupId equal to 0xffff is labelled as all devices. Any other nonzero id is
                // looked up in mGroupArray and that group's name is shown.
                if (alarm.groupId==0xffff){
                    viewHolder.groupNameView.setText(getString(R.string.all_device));
                }else {
                    Group group = CoreData.mGroupArray.get(alarm.groupId);
                    viewHolder.groupNameView.setText(group.name);
                }
            } else {
                viewHolder.groupNameView.setText("");
            }
            // a recycled row still carries the listener bound to its previous alarm
            viewHolder.statusSwitch.setOnCheckedChangeListener(null);
            // For a repeating alarm the switch mirrors isOpen. Each nonzero entry of
            // toBitArray(weekNum) selects the day name at the same index in week_data, and the
            // event name at alarm.position in alarm_event_data is appended after a comma.
            if (alarm.weekNum != 0) {

                viewHolder.statusSwitch.setChecked(alarm.isOpen);
                StringBuffer stringBuffer = new StringBuffer();
                int[] bitArray = AppHelper.toBitArray(alarm.weekNum);
                for (int i = 0; i < bitArray.length; i++) {
                    if (bitArray[i] != 0) {
                        String week_day = getActivity().getResources().getStringArray(R.array.week_data)[i];
                        stringBuffer.append(week_day);
                        stringBuffer.append(" ");
                    }
                }
                stringBuffer.append(",  ")
                        .append(getResources().getStringArray(R.array.alarm_event_data)[alarm.position]);
                viewHolder.weekView.setText(stringBuffer);
            } else {
                viewHolder.weekView.setText(getString(R.string.never_repeat) + ", " + getResources().getStringArray(R.array.alarm_event_data)[alarm.position]);
                // For a one-time alarm that is open, the switch still shows on for this bind,
                // while isOpen is replaced by the negation of isAlarmPending(alarm), so the next bind uses
                // the updated flag.
                if (alarm.isOpen) {
                    alarm.isOpen = !AppHelper.isAlarmPending(alarm);
                    viewHolder.statusSwitch.setChecked(true);
                } else {
                    viewHolder.statusSwitch.setChecked(false);
                }
            }

            // Binding happens after the setChecked calls above, so enableAlarm and disableAlarm
            // run only on later toggles, not while the row is being filled.
            viewHolder.statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        alarm.isOpen = true;
                        enableAlarm(alarm);
                    } else {
                        alarm.isOpen = false;
                        disableAlarm(alarm);
                    }
                }
            });

            final ViewHolder finalViewHolder = viewHolder;
            viewHolder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The swipe menu is closed before leaving so the recycled row is not left
                    // open. The extra Dur carries weekNum and SceId carries the event position.
                    finalViewHolder.swipeMenu.quickClose();
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    //新建闹钟的编辑
                    intent.putExtra("page_type", 2);
                    intent.putExtra("id", alarm.id);
                    intent.putExtra("hour", alarm.hours);
                    intent.putExtra("Dur", alarm.weekNum);
                    intent.putExtra("Min", alarm.minutes);
                    intent.putExtra("SceId", alarm.position);
                    intent.putExtra("mCurrMeshAddress",mCurrMeshAddress);
                    startActivity(intent);

                }
            });
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalViewHolder.swipeMenu.quickClose();
                    // The bean is removed from the row list here because deleteLocalAlarmData only
                    // changes the sparse array.
                    mAlarmBeanList.remove(alarm);
                    deleteLocalAlarmData(alarm);
                }
            });
            // Hours and minutes are shown in 12-hour form through AppHelper.formatTime12h.
            viewHolder.timeView.setText(AppHelper.formatTime12h(alarm.hours, alarm.minutes));
            return convertView;


        }



        /**
         * Marks the stored bean with the same id as closed and saves the array. It then sends
         * sub-command 1 with the id and six zero bytes, and posts a redraw. The sparse array must
         * hold an entry for alarmBean.id.
         */
        private void disableAlarm(AlarmBean alarmBean) {
            AlarmBean bean = CoreData.core().getAlarmBeanSparseArray().get(alarmBean.id);
            bean.isOpen = false;
            CoreData.meshDao().updateMeshAlarm(CoreData.core().getMesh().name, AlarmJsonCodec.toJson(CoreData.core().getAlarmBeanSparseArray()).toString());
            MeshCommandSender.sendCommand(mCurrMeshAddress, (byte) -27,
                    new byte[]{1, (byte) alarmBean.id, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});

            CoreData.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });

        }

        /**
         * Marks the stored bean open and syncs the mesh time before sending. The type byte's high
         * nibble is 8 for a one-time alarm (weekNum 0) or 9 for a weekly one. Its low nibble comes
         * from position: 0 gives 0, 1 gives 1, and any higher value gives 2.
         */
        private void enableAlarm(AlarmBean alarmBean) {
            AlarmBean bean = CoreData.core().getAlarmBeanSparseArray().get(alarmBean.id);
            bean.isOpen = true;
            MeshCommandSender.syncTime();
//设置闹钟
            byte type;
            if (alarmBean.weekNum == 0) {
                // One-time alarms store the two bytes from buildTimeBytes on the bean as months
                // and days. The same two bytes go into the payload after the type.
                alarmBean.months = AppHelper.buildTimeBytes(alarmBean.hours, alarmBean.minutes)[0];
                alarmBean.days = AppHelper.buildTimeBytes(alarmBean.hours, alarmBean.minutes)[1];
                if (alarmBean.position == 0) {
                    type = (byte) 0x80;
                } else if (alarmBean.position == 1) {
                    type = (byte) 0x81;

                } else {
                    type = (byte) 0x82;

                }
            } else {
                if (alarmBean.position == 0) {
                    type = (byte) 0x90;
                } else if (alarmBean.position == 1) {
                    type = (byte) 0x91;

                } else {
                    type = (byte) 0x92;

                }

            }
            // The payload is 2, id, type, then two date bytes (one-time) or 0 and weekNum
            // (weekly), then hours, minutes, 0 and a table byte. The table byte is
            // getTableByte(position - 2) for positions above 1, so position 3 uses index 1;
            // positions 0 and 1 pass -1.
            MeshCommandSender.sendCommand(mCurrMeshAddress, (byte) -27,
                    new byte[]{2, (byte) alarmBean.id, type, alarmBean.weekNum ==(byte)0?AppHelper.buildTimeBytes(alarmBean.hours, alarmBean.minutes)[0]:(byte)0, alarmBean.weekNum ==(byte)0?AppHelper.buildTimeBytes(alarmBean.hours, alarmBean.minutes)[1]:(byte)alarmBean.weekNum, (byte) alarmBean.hours, (byte) alarmBean.minutes, 0x00, AppHelper.getTableByte(alarmBean.position>1?alarmBean.position-2:-1)});


            // Saving happens after the command is sent, so a failed save does not stop the mesh
            // from receiving it.
            int updatedRows = CoreData.meshDao().updateMeshAlarm(CoreData.core().getMesh().name, AlarmJsonCodec.toJson(CoreData.core().getAlarmBeanSparseArray()).toString());
            // updateMeshAlarm returning -1 counts as failure. In that case both the row bean and the
            // stored bean are marked closed, and the rows are redrawn to show it.
            if (updatedRows == -1) {
                showToast(getString(R.string.fail));

                alarmBean.isOpen = false;
                AlarmBean bean2 = CoreData.core().getAlarmBeanSparseArray().get(alarmBean.id);
                bean2.isOpen = false;
                notifyDataSetChanged();
            } else {
                showToast(getString(R.string.success));

                alarmBean.isOpen = true;
                AlarmBean bean2 = CoreData.core().getAlarmBeanSparseArray().get(alarmBean.id);
                bean2.isOpen = true;
                // On success the redraw is posted through the handler, while the failure branch
                // above redraws directly.
                CoreData.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

        }


    }


    /**
     * Holds one row's views as the convertView tag, so getView looks them up once per inflated
     * row.
     */
    static class ViewHolder {

        TextView editView;
        TextView deleteView;
        TextView timeView;
        TextView weekView;
        TextView eventView;
        TextView groupNameView;
        SwitchCompat statusSwitch;

        SwipeMenuLayout swipeMenu;

        private ViewHolder() {
        }

    }
}
