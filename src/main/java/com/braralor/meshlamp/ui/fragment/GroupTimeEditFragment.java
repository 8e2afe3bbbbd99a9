/*
 * Edits one scheduled lamp alarm for a mesh group. The screen reads the alarm id, time, repeat
 * days and event choice from the launching intent, lets the user change them, then stores and
 * sends the result. Repeat days live in the seven-entry flag array mWeekData, which the four radio
 * icons and the weekday dialog rewrite and which setRepeatMode redraws from. The event choice is
 * mPosition, an index into alarm_event_data picked through a second dialog, and both dialogs edit
 * scratch state that only their Confirm button copies back. Saving puts an AlarmBean into the
 * shared CoreData alarm array, sends an optional scene command and a delayed alarm command to the
 * group, and writes the whole array as JSON to the mesh record.
 */
package com.braralor.meshlamp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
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

import com.tuya.smart.common.ColorUtils;
import com.tuya.smart.common.AppHelper;
import com.tuya.smart.common.CustomColorCache;
import com.tuya.smart.common.AlarmJsonCodec;
import com.tuya.smart.common.MeshCommandSender;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.AlarmBean;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.CustomColor;
import com.braralor.meshlamp.model.SceneColor;
import com.braralor.meshlamp.views.DividerGridItemDecoration;

import java.util.Calendar;

/**
 * The fields hold the views found in initView, the alarm values read in initData and cached string
 * arrays; nothing is written back to the intent, so leaving without saving discards every edit.
 */
public class GroupTimeEditFragment extends BaseFragment {
    private static final String TAG = "GroupTimeEditFragment";
    private ImageView mIvEveryday;
    private ImageView mIvWorkday;
    private ImageView mIvCustomData;
    private ImageView mIvNeverRepeat;
    private TextView mTvDetailedData;
    private RelativeLayout mBackView;
    private TimePicker mTimePicker;
    /**
     * Hour and minute of the alarm, seeded from the intent or the current time and then kept in
     * step with the TimePicker; hours are in 0–23 form because the listener reports hourOfDay even
     * though the picker shows 12-hour mode.
     */
    private int mCurrMinutes;
    private int mCurrHours;
    private RelativeLayout mChangeEventName;
    private TextView mAlarmEventName;
    private String[] mListEventsData;
    private String[] mListWeekData;
    private TextView mSaveTime;
    private int mAlarmId;
    /**
     * Index into alarm_event_data of the chosen event, or -1 when none is chosen; saving is
     * refused while it is -1, and values above 1 also select a scene through getSceneColor.
     */
    private int mPosition;
    private StringBuilder mStringBuilder;
    private int mMeshAddress;
    /**
     * Seven 0/1 repeat flags in week_data order, null until the intent supplies Dur or a repeat
     * icon is tapped; while it is null saving is refused.
     */
    private int[] mWeekData;


    /**
     * Must keep exactly 7 entries, because the week dialog copies mWeekData into it and back with
     * System.arraycopy.
     */
    int[] mDialogWeekData = new int[7];//定义与试图无关的临时变量
    /**
     * Pending event index while the events dialog is open; it is reset to mPosition on each
     * opening and copied back only on Confirm.
     */
    int choosePosition = 0;

    /**
     * Fallback colours for event positions 5 to 9, used by getSceneColor when the custom colour
     * cache has no entry at position - 5; with five entries, position 9 is the highest it can
     * serve.
     */
    private final int[] colorValues = new int[]{
            0xffff0000, 0xff00ff00, 0xff0000ff, 0xffcc00ff, 0xffff5500
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initView must find the TimePicker before initData sets it, and
        // initData must load mWeekData and mPosition before setRepeatMode and setEventName draw
        // from them.
        View view = inflater.inflate(R.layout.fragment_time_edit, container, false);
        initView(view);
        initData();
        initListener();
        setRepeatMode();
        setEventName();
        return view;
    }

    /**
     * Redraws the four repeat icons and the custom-days label from mWeekData, and does nothing
     * while it is null. A packed value of 127 selects every day, 62 workdays and 0 never; -1
     * leaves all four unselected; any other value selects custom and lists the week_data name of
     * each set flag. For example flags {0,1,0,1,0,0,0} match none of the fixed values, so the
     * custom icon is selected and the label shows the names at indices 1 and 3 in parentheses.
     */
    private void setRepeatMode() {
        if (mWeekData == null) return;
        if (AppHelper.fromBitArray(mWeekData) == 127) {//每天
            mIvEveryday.setImageResource(R.drawable.icon_single_selected);
            mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
            mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
            mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
            mTvDetailedData.setText("");
        } else if (AppHelper.fromBitArray(mWeekData) == 62) {//工作日
            mIvWorkday.setImageResource(R.drawable.icon_single_selected);
            mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
            mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
            mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
            mTvDetailedData.setText("");
        } else if (AppHelper.fromBitArray(mWeekData) == 0) {//永不重复0x00
            mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
            mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
            mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
            mIvNeverRepeat.setImageResource(R.drawable.icon_single_selected);
            mTvDetailedData.setText("");
        } else if (AppHelper.fromBitArray(mWeekData) == -1) {
            mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
            mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
            mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
            mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
            mTvDetailedData.setText("");
        } else {//自定义
            mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
            mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
            mIvCustomData.setImageResource(R.drawable.icon_single_selected);
            mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
            if (mStringBuilder == null) {
                mStringBuilder = new StringBuilder();
            }
            // One builder is reused across calls, so it is emptied first or earlier day names
            // would pile up in the label.
            mStringBuilder.delete(0, mStringBuilder.length());
            // week_data is loaded lazily here or in showWeekDialog, whichever runs first.
            if (mListWeekData == null) {
                mListWeekData = CoreData.context.getResources()
                        .getStringArray(R.array.week_data);
            }
            for (int i = 0; i < mWeekData.length; i++) {
                if (mWeekData[i] == 1) {
                    mStringBuilder.append(mListWeekData[i]).append(" ");
                }
            }
            mTvDetailedData.setText("(" + mStringBuilder + ")");
        }
    }

    /**
     * Wires the back arrow, event picker, four repeat icons and save button. Each repeat icon
     * creates mWeekData if it is still null, because it writes the flags in place; the never,
     * everyday and workday icons then set all seven flags themselves.
     */
    private void initListener() {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getActivity().finish();
            }
        });
        mChangeEventName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventsDialog();
            }
        });
        mIvNeverRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWeekData == null) mWeekData = new int[7];
                mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
                mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
                mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
                mIvNeverRepeat.setImageResource(R.drawable.icon_single_selected);
                for (int i = 0; i < mWeekData.length; i++) {
                    mWeekData[i] = 0;
                }
                mTvDetailedData.setText("");
            }
        });
        mIvEveryday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWeekData == null) mWeekData = new int[7];
                mIvEveryday.setImageResource(R.drawable.icon_single_selected);
                mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
                mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
                mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
                for (int i = 0; i < mWeekData.length; i++) {
                    mWeekData[i] = 1;
                }
                mTvDetailedData.setText("");
            }
        });

        mIvCustomData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Custom only marks its icon here and leaves the flags to showWeekDialog; a
                // freshly created array is all zero, so the dialog then opens with no day ticked.
                if (mWeekData == null) mWeekData = new int[7];
                mIvCustomData.setImageResource(R.drawable.icon_single_selected);
                mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
                mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
                mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
                showWeekDialog();
            }
        });
        mIvWorkday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWeekData == null) mWeekData = new int[7];
                mIvWorkday.setImageResource(R.drawable.icon_single_selected);
                mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
                mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
                mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
                for (int i = 0; i < mWeekData.length; i++) {
                    mWeekData[i] = 1;
                }
                // Clearing indices 0 and 6 after setting all seven gives the workday pattern,
                // which setRepeatMode shows as workdays when it packs to 62.
                mWeekData[0] = 0;
                mWeekData[6] = 0;
                mTvDetailedData.setText("");
            }
        });
        mSaveTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An event must be chosen before repeat days are checked, so only one reminder
                // toast appears per tap.
                if (mPosition == -1) {
                    showToast(R.string.choose_event_reminder);
                    return;
                }
                if (mWeekData == null) {
                    showToast(R.string.choose_week_reminder);
                    return;
                }
                // The bean is rebuilt from the fields on every save, with a blank desc and isOpen
                // set to true.
                AlarmBean alarmBean = new AlarmBean();
                alarmBean.hours = mCurrHours;
                alarmBean.minutes = mCurrMinutes;
                alarmBean.id = mAlarmId;
                alarmBean.weekNum = AppHelper.fromBitArray(mWeekData);
                alarmBean.position = mPosition;
                alarmBean.desc = "";
                alarmBean.isOpen = true;
                alarmBean.groupId = mMeshAddress;
                // SparseArray.append falls back to put for a key already present, so saving an
                // existing id replaces its bean rather than adding a second one.
                CoreData.core().getAlarmBeanSparseArray().append(alarmBean.id, alarmBean);
                saveNewAlarm(alarmBean);
            }
        });
    }

    /**
     * Sends the alarm to the group and persists the alarm array. It syncs time, picks a type code
     * from whether the alarm repeats and from the event position, sends the scene first for
     * positions above 1, posts the alarm command after it, and writes the JSON of every alarm to
     * the mesh record. The bean must already sit in the alarm array under its id, as the save
     * listener ensures, or the lookup returns null.
     */
    private void saveNewAlarm(final AlarmBean alarmBean) {

        AlarmBean model = CoreData.core().getAlarmBeanSparseArray().get(alarmBean.id);
        model.isOpen = true;
        MeshCommandSender.syncTime();
        int type;
        // A packed week value of 0 is a one-shot alarm: the type comes from the 0x80 group and the
        // bean also stores the two buildTimeBytes bytes as months and days. Any other value uses
        // the 0x90 group. Position 0 picks the first code, 1 the second and every other position
        // the third, so a repeating alarm at position 5 gets 0x92.
        if (AppHelper.fromBitArray(mWeekData) == 0) {
            alarmBean.months = AppHelper.buildTimeBytes(mCurrHours, mCurrMinutes)[0];
            alarmBean.days = AppHelper.buildTimeBytes(mCurrHours, mCurrMinutes)[1];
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
        // getSceneColor runs for every position, but the scene is sent only when mPosition is
        // above 1; the same object later supplies the scene id byte of the alarm command.
        final SceneColor sceneColor = getSceneColor(mPosition);
        if (mPosition > 1) {
            MeshCommandSender.sendScene(mMeshAddress, sceneColor);
        }
        // With a scene sent, the alarm command waits 960 / 3 = 320 ms so it follows the scene
        // command; otherwise it is posted with no delay.
        int time = 0;
        if (mPosition > 1) {
            time = 960 / 3;
        }

        // Copied to a final local so the Runnable can capture it.
        final int typeCode = type;
        CoreData.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A one-shot alarm (week value 0) sends the month and day from buildTimeBytes with the
                // chosen time. A repeating alarm sends month 0 and the week value in the day slot.
                // The scene byte is non-zero only for positions above 1.
                MeshCommandSender.sendCommand(mMeshAddress, (byte) 0xe5, new byte[]{
                        0x02,//数据下标
                        (byte) mAlarmId,//闹钟的id
                        (byte) typeCode,//闹钟状态
                        AppHelper.fromBitArray(mWeekData) == 0 ? AppHelper.buildTimeBytes(mCurrHours, mCurrMinutes)[0] : 0,//月
                        AppHelper.fromBitArray(mWeekData) == 0 ? AppHelper.buildTimeBytes(mCurrHours, mCurrMinutes)[1] :
                                (byte) AppHelper.fromBitArray(mWeekData),//天或周
                        (byte) mCurrHours,//小时
                        (byte) mCurrMinutes,//分钟
                        0,//时长
                        (byte) (mPosition > 1 ? sceneColor.mSceneId : 0)//场景选项
                });
            }
        }, time);

        // The database write runs at once and does not wait for the posted command. A result of -1
        // counts as failure: the bean under mAlarmId is removed from the shared array and the
        // screen stays open. Otherwise the activity closes 500 ms after the success toast.
        long updatedRows = CoreData.meshDao().updateMeshAlarm(CoreData.core().getMesh().name,
                AlarmJsonCodec.toJson(CoreData.core().getAlarmBeanSparseArray()).toString());
        if (updatedRows == -1) {
            showToast(getString(R.string.fail));
            CoreData.core().getAlarmBeanSparseArray().remove(mAlarmId);
        } else {
            showToast(getString(R.string.success));
            CoreData.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().finish();
                }
            }, 500);
        }
    }

    /**
     * Reads the alarm from the launching intent. Mesh address and id default to 1, hour and minute
     * to the current time, SceId to -1 (no event), and Dur to -1, which leaves mWeekData null so
     * the user must pick repeat days before saving. Any other Dur is unpacked by toBitArray into
     * the flag array that setRepeatMode then shows.
     */
    private void initData() {
        mTimePicker.setIs24HourView(false);//显示模式，false为12小时，true为24小时
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Intent intent = getActivity().getIntent();
        mMeshAddress = intent.getIntExtra("mCurrMeshAddress", 1);

        mAlarmId = intent.getIntExtra("id", 1);
        int hour = intent.getIntExtra("hour", calendar.get(Calendar.HOUR_OF_DAY));
        int min = intent.getIntExtra("Min", calendar.get(Calendar.MINUTE));
        int dur = intent.getIntExtra("Dur", -1);
        mPosition = intent.getIntExtra("SceId", -1);
        mCurrHours = hour;
        mCurrMinutes = min;
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(min);
        // This listener, not the initial values, keeps mCurrHours and mCurrMinutes current after
        // the user moves the picker.
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mCurrHours = hourOfDay;
                mCurrMinutes = minute;
            }
        });
        // choosePosition starts equal to mPosition so the events dialog first highlights the saved
        // event.
        choosePosition = mPosition;
        if (dur != -1) {
            mWeekData = AppHelper.toBitArray(dur);
        }
    }


    /**
     * Looks up every view this screen uses; it must run before initData and initListener, which
     * dereference these fields.
     */
    private void initView(View view) {
        mBackView = (RelativeLayout) view.findViewById(R.id.ll_back_view);
        mChangeEventName = (RelativeLayout) view.findViewById(R.id.chose_alarm_task);
        mAlarmEventName = (TextView) view.findViewById(R.id.show_alarm_event_name);
        mTimePicker = (TimePicker) view.findViewById(R.id.custom_alarm_dialog_time_picker);
        mBackView = (RelativeLayout) view.findViewById(R.id.ll_back_view);
        mChangeEventName = (RelativeLayout) view.findViewById(R.id.chose_alarm_task);
        mAlarmEventName = (TextView) view.findViewById(R.id.show_alarm_event_name);
        mSaveTime = (TextView) view.findViewById(R.id.save_alarm);
        mTimePicker = (TimePicker) view.findViewById(R.id.custom_alarm_dialog_time_picker);
        mIvEveryday = (ImageView) view.findViewById(R.id.choose_everyday);
        mIvWorkday = (ImageView) view.findViewById(R.id.choose_work_day);
        mIvCustomData = (ImageView) view.findViewById(R.id.choose_custom);
        mTvDetailedData = (TextView) view.findViewById(R.id.custom_detailed_data);
        mIvNeverRepeat = (ImageView) view.findViewById(R.id.choose_never_repeat);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the chosen event's name, or blank when none is chosen. It reloads alarm_event_data on
     * each call, which also fills mListEventsData for AlarmEventAdapter, so mPosition must be -1
     * or a valid index into that array.
     */
    private void setEventName() {
        mListEventsData = getActivity().getResources().getStringArray(R.array.alarm_event_data);
        if (mPosition == -1) {
            mAlarmEventName.setText("");
        } else {
            mAlarmEventName.setText(mListEventsData[mPosition]);
        }
    }
    /**
     * Opens a list of week days with a tick for each set flag. The dialog is shown before
     * setContentView, since AlertDialog builds its own content when first shown and would replace
     * a layout set earlier. Taps change only mDialogWeekData; Confirm copies it into mWeekData and
     * redraws, while Cancel redraws from the untouched mWeekData so the custom icon marked by the
     * click reverts to match the real flags.
     */
    private void showWeekDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        alertDialog.show();
        // Copy the current flags so the dialog edits a scratch array and Cancel leaves mWeekData
        // unchanged. This needs mWeekData non-null and no longer than the 7 entries of mDialogWeekData.
        System.arraycopy(mWeekData,0,mDialogWeekData,0,mWeekData.length);//拷贝已经选择的Item
        Window window = alertDialog.getWindow();
        if (mListWeekData == null) {
            mListWeekData = CoreData.context.getResources()
                    .getStringArray(R.array.week_data);
        }
        // With no window nothing is wired and the dialog stays empty, though mDialogWeekData
        // already holds the copy.
        if (window != null) {
            window.setContentView(R.layout.custom_dialog_style_view);
            // Clearing these two flags lets the dialog window take focus and input-method input.
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setSoftInputMode
                    (WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView recyclerView = (RecyclerView) window.findViewById(R.id.list_content);
            AlarmWeekAdapter alarmWeekAdapter = new AlarmWeekAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity(), (int) AppHelper.dipToPx(0.5f),
                    0x99999999));
            recyclerView.setAdapter(alarmWeekAdapter);
            Button btnConfirm = (Button) window.findViewById(R.id.btn_confirm);
            Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.arraycopy(mDialogWeekData, 0, mWeekData, 0, mDialogWeekData.length);
                    setRepeatMode();
                    alertDialog.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRepeatMode();
                    alertDialog.dismiss();
                }
            });
        }

    }

    /**
     * Opens a single-choice list of alarm_event_data. Resetting choosePosition to mPosition
     * discards a choice left over from a cancelled opening; Confirm copies it to mPosition and
     * relabels, and Cancel leaves mPosition unchanged.
     */
    private void showEventsDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        alertDialog.show();
        choosePosition = mPosition;
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.custom_fixed_height_dialog_view);
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setSoftInputMode
                    (WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView recyclerView = (RecyclerView) window.findViewById(R.id.list_content);
            AlarmEventAdapter alarmEventAdapter = new AlarmEventAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity(), (int) AppHelper.dipToPx(0.5f),
                    0x99999999));
            recyclerView.setAdapter(alarmEventAdapter);

            Button btnConfirm = (Button) window.findViewById(R.id.btn_confirm);
            Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPosition = choosePosition;
                    setEventName();
                    alertDialog.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Builds the scene sent for an event position. The scene id is always position - 1 and
     * brightness starts at 50. Positions below 2 return only those, 2 to 4 set warm and cool white
     * levels, 5 to 9 take RGB and brightness from the custom colour at key position - 5 or from
     * colorValues, and higher positions keep only id and brightness. For example position 3 gives
     * id 2 with warm 127 and cool 127; position 7 with no cached colour uses colorValues[2] at
     * brightness 50.
     */
    private SceneColor getSceneColor(int position) {
        SceneColor sceneColor = new SceneColor();
        sceneColor.mSceneId = position - 1;
        sceneColor.mSceneBrightness = 50;
        if (position < 2) return sceneColor;
        if (position <= 4) {
            sceneColor.mSceneWarm = 0;
            sceneColor.mSceneCool = 0;
            switch (position) {
                case 2: {
                    sceneColor.mSceneWarm = 255;
                    break;
                }
                case 3: {
                    sceneColor.mSceneWarm = 127;
                    sceneColor.mSceneCool = 127;
                    break;
                }
                case 4: {
                    sceneColor.mSceneCool = 255;
                    break;
                }
                default:
                    break;
            }
            return sceneColor;
        } else if (position <= 9) {
            // A cached custom colour overrides both the fallback colour and the default brightness
            // of 50.
            SparseArray<CustomColor> customColors = CustomColorCache.getCustomColors();
            CustomColor customColor = customColors.get(position - 5);
            if (customColor == null) {
                customColor = new CustomColor();
                customColor.color = colorValues[position - 5];
                customColor.lum = 50;
            }
            sceneColor.mSceneRed = ColorUtils.getRed(customColor.color);
            sceneColor.mSceneGreen = ColorUtils.getGreen(customColor.color);
            sceneColor.mSceneBlue = ColorUtils.getBlue(customColor.color);
            sceneColor.mSceneBrightness = customColor.lum;
            return sceneColor;
        }
        return sceneColor;
    }

    /**
     * Lists one row per week_data entry, with each row's state taken from mDialogWeekData at the same index.
     * week_data must therefore have no more than 7 entries.
     */
    class AlarmWeekAdapter extends RecyclerView.Adapter {
        private AlarmWeekAdapter() {}

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = View.inflate(getActivity(), R.layout.alarm_event_item, null);
            return new AlarmEventViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            AlarmEventViewHolder holder = (AlarmEventViewHolder) viewHolder;
            holder.mAlarmEventName.setText(mListWeekData[position]);
            // Ticked days use the group-selected drawable and unticked days the empty
            // single-choice icon.
            holder.mAlarmEventSelectedStatus.setImageResource(mDialogWeekData[position] == 1 ?
                    R.drawable.device_set_group_selected : R.drawable.icon_single_unselected);
            holder.mAlarmEventSelectedStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the flag for this row and rebinds all rows so the icon follows; the
                    // position captured at bind time stays valid because the day list does not
                    // change while the dialog is open.
                    if (mDialogWeekData[position] == 1) {
                        mDialogWeekData[position] = 0;
                    } else {
                        mDialogWeekData[position] = 1;
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 before week_data is loaded, though showWeekDialog loads it before setting
            // this adapter.
            if (mListWeekData == null) return 0;
            return mListWeekData.length;
        }
    }

    /**
     * Row holder shared by both dialog adapters, since both inflate alarm_event_item.
     */
    class AlarmEventViewHolder extends RecyclerView.ViewHolder {
        TextView mAlarmEventName;
        ImageView mAlarmEventSelectedStatus;

        AlarmEventViewHolder(View itemView) {
            super(itemView);
            mAlarmEventName = (TextView) itemView.findViewById(R.id.alarm_event_name);
            mAlarmEventSelectedStatus = (ImageView) itemView.findViewById(R.id.alarm_event_selected_status);
        }
    }

    /**
     * Single-choice adapter over alarm_event_data: tapping a row's icon moves choosePosition there
     * and rebinds every row so only that row shows selected.
     */
    class AlarmEventAdapter extends RecyclerView.Adapter {
        private AlarmEventAdapter() {}

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = View.inflate(getActivity(), R.layout.alarm_event_item, null);
            return new AlarmEventViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final AlarmEventViewHolder holder = (AlarmEventViewHolder) viewHolder;
            holder.mAlarmEventSelectedStatus
                    .setImageResource(choosePosition ==
                            position ? R.drawable.icon_single_selected : R.drawable.icon_single_unselected);
            holder.mAlarmEventSelectedStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choosePosition = position;
                    notifyDataSetChanged();
                }
            });
            holder.mAlarmEventName.setText(mListEventsData[position]);
        }

        @Override
        public int getItemCount() {
            // setEventName fills mListEventsData during onCreateView, so by the time the dialog
            // opens the list is loaded.
            if (mListEventsData == null) return 0;
            return mListEventsData.length;
        }
    }
}
