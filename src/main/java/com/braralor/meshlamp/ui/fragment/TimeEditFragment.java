/*
 * Edits one alarm of one mesh device and saves it to the device and to local storage. The host
 * activity's intent supplies the device address, alarm id, start time, week value and event index.
 * The time picker, the three repeat buttons and two dialogs change fields on the fragment, and
 * Save checks those fields, sends the alarm command and stores the device's whole alarm map as
 * JSON. Week days are held as a 0/1 array, mWeekData, converted to and from an int by AppHelper.
 * onCreateView must run initView before the other steps, since they all use the views, and
 * initData before setRepeatMode and setEventName, which read what it loads.
 */
package com.braralor.meshlamp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.common.AppHelper;
import com.tuya.smart.common.AlarmJsonCodec;
import com.tuya.smart.common.MeshCommandSender;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.AlarmBean;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.Device;
import com.braralor.meshlamp.views.DividerGridItemDecoration;

import java.util.Calendar;

public class TimeEditFragment extends BaseFragment {
    private static final String TAG = "TimeEditFragment";
    private RelativeLayout mBackView;
    private TimePicker mTimePicker;
    private ImageView mIvEveryday;
    private ImageView mIvWorkday;
    private ImageView mIvCustomData;
    private RelativeLayout mChangeEventName;
    private TextView mAlarmEventName;
    private TextView mSaveTime;
    /**
     * Key into CoreData.mDeviceArray for the device being edited, taken from the
     * "mCurrMeshAddress" extra with a default of 1.
     */
    private int mMeshAddress;
    /**
     * Key of this alarm in the device's mAlarmData map, and the id byte in the command; the "id"
     * extra, default 1.
     */
    private int mAlarmId;
    private TextView mTvDetailedData;
    /**
     * One entry per day, where 1 means the alarm repeats that day. The everyday and workday
     * buttons write it directly; the week dialog writes it only on Confirm.
     */
    private int[] mWeekData;
    /**
     * Kept equal to the picker by its change listener, and read only when Save builds the
     * AlarmBean.
     */
    private int mCurrHours;
    private int mCurrMinutes;
    /**
     * Event names picked by device type in setEventName; indexed by mPosition and by the rows of
     * the event dialog.
     */
    private String[] mListEventsData;
    /**
     * Day labels loaded on first use; index k labels mWeekData[k] and mDialogWeekData[k].
     */
    private String[] mListWeekData;
    /**
     * Reused by setRepeatMode to build the custom-days label.
     */
    private StringBuilder mStringBuilder;

    /**
     * Index of the chosen event in mListEventsData, where -1 means none. Save refuses -1, and
     * saveAlarm derives the code byte and the last payload byte from it.
     */
    private int mPosition;
    /**
     * Working copy edited by the week dialog, so Cancel can drop the edits.
     */
    int[] mDialogWeekData = new int[7];
    /**
     * Event highlighted inside the event dialog; it reaches mPosition only when Confirm is
     * pressed.
     */
    int choosePosition = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_edit, container, false);
        initView(view);
        initData();
        initListener();
        setRepeatMode();
        setEventName();
        return view;
    }

    private void setRepeatMode() {
        // 0x7F (127) and 0x3E (62) are compared against the value fromBitArray gives for the arrays the
        // everyday and workday buttons produce. Any other non-zero value is shown as custom, and
        // zero means no repeat is chosen.
        if(AppHelper.fromBitArray(mWeekData)==0x7F){
            mIvEveryday.setImageResource(R.drawable.icon_single_selected);
            mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
            mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
            mTvDetailedData.setText("");
        }else if(AppHelper.fromBitArray(mWeekData)==0x3E){
            mIvWorkday.setImageResource(R.drawable.icon_single_selected);
            mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
            mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
            mTvDetailedData.setText("");
        }else if(AppHelper.fromBitArray(mWeekData)>0){
            mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
            mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
            mIvCustomData.setImageResource(R.drawable.icon_single_selected);
            if(null == mStringBuilder){
                mStringBuilder = new StringBuilder();
            }
            if (null == mListWeekData) {
                mListWeekData = CoreData.context.getResources().getStringArray(R.array.week_data);
            }
            // The builder is reused between calls, so it is cleared first; otherwise day names
            // from earlier calls would pile up in the label.
            mStringBuilder.delete(0,mStringBuilder.length());
            for (int k =0;k < mWeekData.length;k++){
                if(mWeekData[k] == 1){
                    mStringBuilder.append(mListWeekData[k]).append(" ");
                }
            }
            // Each chosen day adds its label and a space, so days 1 and 3 give "(B D )" for labels
            // A to G, with the trailing space inside the brackets.
            mTvDetailedData.setText("("+mStringBuilder+")");
        }else{
            mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
            mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
            mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
            mTvDetailedData.setText("");
        }

    }

    /**
     * Back closes the host activity without saving. The repeat buttons change mWeekData at once,
     * so the in-memory value differs from storage until Save succeeds.
     */
    private void initListener() {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mChangeEventName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventsDialog();

            }
        });

        mIvEveryday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIvEveryday.setImageResource(R.drawable.icon_single_selected);
                mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
                mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
                // Setting every entry to 1 produces the value setRepeatMode treats as everyday.
                for(int i = 0;i<mWeekData.length;i++){
                    mWeekData[i] = 1;
                }
                mTvDetailedData.setText("");
            }
        });

        mIvCustomData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom icon is marked before the dialog opens. If the dialog is cancelled,
                // setRepeatMode redraws the icons from the unchanged mWeekData, which undoes this
                // mark.
                mIvCustomData.setImageResource(R.drawable.icon_single_selected);
                mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
                mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
                showWeekDialog();
            }
        });

        mIvWorkday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIvWorkday.setImageResource(R.drawable.icon_single_selected);
                mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
                mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
                for(int i = 0;i<mWeekData.length;i++){
                    mWeekData[i] = 1;
                }
                // Clearing only indices 0 and 6 leaves 1 to 5 set, which is the value
                // setRepeatMode treats as workday.
                mWeekData[0] = 0;
                mWeekData[6] = 0;
                mTvDetailedData.setText("");
            }
        });

        mSaveTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: an event is chosen, at least one day is set, and the
                // device is not offline. Each failure shows a toast and keeps the screen open.
                if(mPosition == -1){
                    showToast(R.string.choose_event_reminder);
                    return;
                }
                if(AppHelper.fromBitArray(mWeekData)==0){
                    showToast(R.string.choose_week_reminder);
                    return;
                }
                if(CoreData.mDeviceArray.get(mMeshAddress).mConnectionStatus == ConnectionStatus.OFFLINE){
                    showToast(R.string.alarm_online_reminder);
                    return;
                }
                Device device = CoreData.mDeviceArray.get(mMeshAddress);
                AlarmBean alarmBean = new AlarmBean();
                // The picker listener reports hourOfDay from 0 to 23 even though the picker shows
                // 12-hour time, so the stored hour is in 24-hour form.
                alarmBean.hours = mCurrHours;
                alarmBean.minutes = mCurrMinutes;
                alarmBean.id = mAlarmId;
                alarmBean.weekNum = AppHelper.fromBitArray(mWeekData);
                alarmBean.position = mPosition;
                // The saved alarm always has an empty desc and is switched on; any desc or isOpen
                // of the alarm it replaces is not carried over.
                alarmBean.desc = "";
                alarmBean.isOpen = true;
                // The alarm goes into the map before saveAlarm, because saveAlarm stores the whole
                // map. put replaces any entry that already has this id; that entry is kept for a
                // failed save.
                AlarmBean oldBean = device.mAlarmData.get(mAlarmId);
                device.mAlarmData.put(mAlarmId,alarmBean);
                saveAlarm(alarmBean,device,oldBean);



            }
        });
    }

    private void saveAlarm(AlarmBean bean,Device device,AlarmBean oldBean) {

        // The device's clock is synced before the alarm is sent.
        MeshCommandSender.syncTime();
        int code = -110;
        // Position 0 gives code -112, 1 gives -111, and any other position gives -110. For
        // example, position 3 takes the else branch, -110 is sent as byte 0x92, and the last byte
        // is getTableByte(1).
        if(bean.position == 0){
            code =  -112;
        }else if(bean.position == 1){
            code =  -111;
        }else{
            code =  -110;
        }
        Log.i("test_data","position=="+bean.position);
        // The 9-byte payload to opcode 0xE5 is ordered as 0x2, id, code, 0, weekNum, hours,
        // minutes, 0, extra. The id, week value, hours and minutes are cast to byte, so only their
        // low 8 bits are sent. The last byte is non-zero only when position is above 1; position 2
        // passes 0 to getTableByte.
        MeshCommandSender.sendCommand(mMeshAddress, (byte)0xe5,
                new byte[]{0x2, (byte) bean.id, (byte) code, 0,
                        (byte)bean.weekNum, (byte) bean.hours, (byte)bean.minutes, 0 , bean.position>1?AppHelper.getTableByte(bean.position-2):0});

        // The JSON written holds every alarm of the device, not only this one, and is keyed by the
        // mesh address as a string; -1 is the failure result checked below.
        int num = CoreData.coreDao().updateDeviceAlarm(AlarmJsonCodec.toJson(device.mAlarmData).toString(), Integer.toString(device.meshAddress));

        // On failure the alarm just put into mAlarmData is removed, or the one it replaced put
        // back, so memory matches what was stored. The screen stays open so the user can retry.
        if(num == -1){
            showToast(getString(R.string.fail));
            // remove and put use mAlarmId, the same key the Save handler used for its put.
            device.mAlarmData.remove(mAlarmId);
            if(oldBean != null) device.mAlarmData.put(mAlarmId,oldBean);
        }else{
            showToast(getString(R.string.success));
            // The activity is finished only after a successful store.
            getActivity().finish();
        }
    }

    /**
     * Reads the intent extras. A missing "hour" or "Min" falls back to the current time, a missing
     * "Dur" gives week value 0, which shows no repeat, and a missing "mode" gives -1, which shows
     * no event.
     */
    private void initData() {
        mTimePicker.setIs24HourView(false);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        Intent intent = getActivity().getIntent();
        mMeshAddress = intent.getIntExtra("mCurrMeshAddress",1);
        mAlarmId = intent.getIntExtra("id",1);
        int hours = intent.getIntExtra("hour",now.get(Calendar.HOUR_OF_DAY));
        int minutes = intent.getIntExtra("Min",now.get(Calendar.MINUTE));
        int week = intent.getIntExtra("Dur",0);
        mPosition = intent.getIntExtra("mode",-1);
        Log.i(TAG,"mMessAddress=="+mMeshAddress+",mAlaId"+mAlarmId+",hours=="+hours+",minutes="+minutes);
        mCurrHours = hours;
        mCurrMinutes = minutes;
        // The hour and minute are set before the listener is attached, so these calls do not go
        // through it; mCurrHours and mCurrMinutes are assigned directly above.
        mTimePicker.setCurrentHour(hours);
        mTimePicker.setCurrentMinute(minutes);
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mCurrHours = hourOfDay;
                mCurrMinutes = minute;
            }
        });

        // showWeekDialog later copies this array into the 7-entry mDialogWeekData.
        mWeekData = AppHelper.toBitArray(week);


    }

    /**
     * Every other method uses these fields, so this runs first in onCreateView.
     */
    private void initView(View view) {
        mBackView = view.findViewById(R.id.ll_back_view);
        mChangeEventName = view.findViewById(R.id.chose_alarm_task);
        mAlarmEventName = view.findViewById(R.id.show_alarm_event_name);
        mSaveTime = view.findViewById(R.id.save_alarm);
        mTimePicker = view.findViewById(R.id.custom_alarm_dialog_time_picker);
        mIvEveryday = view.findViewById(R.id.choose_everyday);
        mIvWorkday = view.findViewById(R.id.choose_work_day);
        mIvCustomData = view.findViewById(R.id.choose_custom);
        mTvDetailedData = view.findViewById(R.id.custom_detailed_data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Uses the high byte of deviceType: 0xA401 shifts to 0xA4, which is 164, so it gets the warm
     * event list. The list is reloaded on each call, and mPosition must be a valid index into
     * whichever list is chosen.
     */
    private void setEventName() {
        Device device = CoreData.mDeviceArray.get(mMeshAddress);
        if(device.deviceType>>8== 164
                    ||device.deviceType>>8== 165
                    ||device.deviceType>>8== 166){
            mListEventsData = CoreData.context.getResources().getStringArray(R.array.alarm_warm_event_data);
        }else{
            mListEventsData = CoreData.context.getResources().getStringArray(R.array.alarm_event_data);
        }

        if(mPosition==-1){
            // With no event chosen the name is left blank rather than showing a list entry.
            mAlarmEventName.setText("");
        }else{
            mAlarmEventName.setText(mListEventsData[mPosition]);
        }

    }


    /**
     * Checkboxes edit the mDialogWeekData copy. Confirm copies it back into mWeekData and refreshes the
     * repeat icons, and Cancel throws the edits away and redraws the icons from mWeekData.
     */
    private void showWeekDialog() {

        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        // The dialog is shown before its window content is replaced, and the day labels are loaded
        // before the adapter is created, so the list count is not 0.
        dialog.show();
        // mDialogWeekData holds 7 entries, so arraycopy throws if mWeekData is longer.
        System.arraycopy(mWeekData, 0, mDialogWeekData, 0, mWeekData.length);
        Window window = dialog.getWindow();
        if (null == mListWeekData) {
            mListWeekData = CoreData.context.getResources().getStringArray(R.array.week_data);
        }
        if (window != null) {
            window.setContentView(R.layout.custom_dialog_style_view);
            // Clearing these flags lets the dialog window take focus and the input method.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            RecyclerView dialogList = (RecyclerView) window.findViewById(R.id.list_content);
            AlarmWeekAdapter adapter = new AlarmWeekAdapter();
            dialogList.setLayoutManager(new LinearLayoutManager(getActivity()));
            dialogList.addItemDecoration(new DividerGridItemDecoration(getActivity(),
                    (int) AppHelper.dipToPx(0.5), 0x99999999));
            dialogList.setAdapter(adapter);
            Button mBtnConfirm = (Button) window.findViewById(R.id.btn_confirm);
            Button mBtnCancel = (Button) window.findViewById(R.id.btn_cancel);
            mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.arraycopy(mDialogWeekData, 0, mWeekData, 0, mDialogWeekData.length);
                    setRepeatMode();
                    dialog.dismiss();
                }
            });
            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel does not copy mDialogWeekData back; the next open overwrites it from
                    // mWeekData.
                    setRepeatMode();
                    dialog.dismiss();
                }
            });

        }
    }

    /**
     * choosePosition starts at mPosition so the current event appears selected. Rows change only
     * choosePosition, Confirm copies it to mPosition and redraws the name through setEventName,
     * and Cancel leaves mPosition unchanged.
     */
    private void showEventsDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        choosePosition = mPosition;
        if (null == mListEventsData) {
            // setEventName has usually filled the list already; this fallback applies the same
            // device-type rule.
            Device device = CoreData.mDeviceArray.get(mMeshAddress);
            if(device.deviceType>>8== 164
                    ||device.deviceType>>8== 165
                    ||device.deviceType>>8== 166){
                mListEventsData = CoreData.context.getResources().getStringArray(R.array.alarm_warm_event_data);
            }else{
                mListEventsData = CoreData.context.getResources().getStringArray(R.array.alarm_event_data);
            }
        }
        if (window != null) {
            window.setContentView(R.layout.custom_fixed_height_dialog_view);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            TextView title = (TextView) window.findViewById(R.id.dialog_custom_title);
            title.setText(getString(R.string.Events));
            RecyclerView dialogList = (RecyclerView) window.findViewById(R.id.list_content);
            AlarmEventAdapter adapter = new AlarmEventAdapter();
            dialogList.setLayoutManager(new LinearLayoutManager(getActivity()));
            dialogList.addItemDecoration(new DividerGridItemDecoration(getActivity(),
                    (int) AppHelper.dipToPx(0.5), 0x99999999));
            dialogList.setAdapter(adapter);
            Button mBtnConfirm = (Button) window.findViewById(R.id.btn_confirm);
            Button mBtnCancel = (Button) window.findViewById(R.id.btn_cancel);
            mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPosition = choosePosition;
                    setEventName();
                    dialog.dismiss();
                }
            });
            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }

    }


    /**
     * Used by both adapters, since both inflate the same item layout.
     */
    class AlarmEventViewHolder extends RecyclerView.ViewHolder {
        ImageView mAlarmEventSelectedStatus;
        TextView mAlarmEventName;

        AlarmEventViewHolder(View itemView) {
            super(itemView);
            mAlarmEventName = (TextView) itemView.findViewById(R.id.alarm_event_name);
            mAlarmEventSelectedStatus = (ImageView) itemView.findViewById(R.id.alarm_event_selected_status);
        }
    }

    /**
     * A multi-select list over mDialogWeekData, where each row toggles one day between 0 and 1.
     */
    class AlarmWeekAdapter extends RecyclerView.Adapter {


        private AlarmWeekAdapter() {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(),R.layout.alarm_event_item, null);
            return new AlarmEventViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final AlarmEventViewHolder mHolder = (AlarmEventViewHolder) holder;
            // The row position indexes both mListWeekData and the 7-entry mDialogWeekData, so the
            // label array must have at most 7 entries.
            mHolder.mAlarmEventName.setText(mListWeekData[position]);

            mHolder.mAlarmEventSelectedStatus.setImageResource((mDialogWeekData[position] == 1 ?
                    R.drawable.device_set_group_selected : R.drawable.icon_single_unselected));
            mHolder.mAlarmEventSelectedStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDialogWeekData[position] == 1) {
                        mDialogWeekData[position] = 0;
                    } else {
                        mDialogWeekData[position] = 1;
                    }
                    // Every row is rebound after a toggle, which redraws its icon and replaces the
                    // click listener that captured its position.
                    notifyDataSetChanged();

                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 while the labels are not loaded, so the list stays empty.
            if(mListWeekData == null) return 0;
            return mListWeekData.length;
        }
    }

    /**
     * Single-choice list of events that writes only choosePosition.
     */
    class AlarmEventAdapter extends RecyclerView.Adapter {


        private AlarmEventAdapter() {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(),R.layout.alarm_event_item, null);
            return new AlarmEventViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final AlarmEventViewHolder mHolder = (AlarmEventViewHolder) holder;
            // Only the row equal to choosePosition shows as selected; -1 selects none.
            mHolder.mAlarmEventSelectedStatus.setImageResource((choosePosition == position ? R.drawable.icon_single_selected : R.drawable.icon_single_unselected));
            mHolder.mAlarmEventSelectedStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choosePosition = position;
                    // Rebinding all rows clears the mark on the previously chosen row.
                    notifyDataSetChanged();
                }
            });

            mHolder.mAlarmEventName.setText(mListEventsData[position]);
        }

        @Override
        public int getItemCount() {
            // Returns 0 while no event list is loaded, so the list stays empty.
            if(mListEventsData == null) return 0;
            return mListEventsData.length;
        }
    }
}
