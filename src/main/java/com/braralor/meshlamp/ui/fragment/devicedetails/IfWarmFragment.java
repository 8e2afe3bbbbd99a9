/*
 * Controls the warm and cold white mix and the brightness of a mesh light. The ring picker and
 * three preset labels set the warm and cold values that updateColor packs into a 9-byte command,
 * while the seek bar sends brightness separately through sendLum. Both send paths share one
 * Throttler, which lets non-user changes through only when tryPass returns true. onStart asks the
 * device for its color, and the color and online-status events registered in onCreateView and
 * removed in onDestroyView move the seek bar to the level the device reports. Each caller of
 * updateColor zeroes red, green and blue first, so only the white channels carry a value.
 */
package com.braralor.meshlamp.ui.fragment.devicedetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.common.NotificationEvent;
import com.tuya.smart.common.OnlineStatusParser;
import com.tuya.smart.common.AppHelper;
import com.tuya.smart.common.MeshCommandSender;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.CustomSeekBar;
import com.braralor.meshlamp.views.IFRingColorPicker;

import java.util.List;

public class IfWarmFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {

    /**
     * Set to 100 at view creation and then truncated from the seek bar position times 100; sent by
     * sendLum, and placed in byte 6 of the color command only for addresses of 0 or below.
     */
    public int mLuminanceValues;//亮度值
    private CustomSeekBar mCustomSeekBar;
    /**
     * Brightness from the launching intent, default 100; used only in onResume for addresses up to
     * 32768.
     */
    private int mBrightness;
    private int mDeviceAddress;

    private IFRingColorPicker mColorPicker;

    public int mRedValues = 0;
    public int mGreenValues = 0;
    public int mBlueValues = 0;
    public int mWarmValues;
    public int mColdVales;

    /**
     * Warm fractions for the 2700K, 3000K and 4000K labels, in that order; transformColor scales
     * them to 0 to 255.
     */
    private final float[] warmValues = {1.0f, 0.7f, 0.3f};
    private boolean showUseGuide = false;
    private byte[] params;

    /**
     * Shared by updateColor and onValueChange, so color sends and brightness sends are paced
     * through one throttler.
     */
    private AppHelper.Throttler gap = new AppHelper.Throttler(80L);
    private TextView mTv2700k, mTv3000k, mTv4000k;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_if_warm, container, false);
        initView(view);
        initListener();
        getData();
        mLuminanceValues = 100;
        CoreData.context.addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        CoreData.context.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);

        if (!showUseGuide) {
            getBaseActivity().showUseTip(BaseActivity.TipType.CONTROL_WARM);
        }
        showUseGuide = true;

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks the device for its color; the reply is handled under EVENT_GET_COLOR in performed.
        MeshCommandSender.requestColor(mDeviceAddress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Above 32768, including the 65535 default, the bar goes to full after 50 ms on the
        // handler; otherwise it shows the intent's brightness at once, e.g. 60 gives 0.6.
        if (mDeviceAddress > 32768) {
            CoreData.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition(1.0f);
                }
            }, 50);
        } else {
            mCustomSeekBar.setPosition(mBrightness / 100f);
        }
    }

    @Override
    public void onDestroyView() {
        // The listeners added in onCreateView go with the view.
        CoreData.context.removeEventListener(this);
        super.onDestroyView();
    }

    private void initView(View view) {
        mCustomSeekBar = view.findViewById(R.id.csGrayLevel);
        mColorPicker = view.findViewById(R.id.custom_view_color_picker_view);
        mColorPicker.changeMode(IFRingColorPicker.MODE.TWO_CHANNEL_MODE);
        mTv2700k = view.findViewById(R.id.tv_2700k);
        mTv3000k = view.findViewById(R.id.tv_3000k);
        mTv4000k = view.findViewById(R.id.tv_4000k);
    }

    private void initListener() {
        mColorPicker.setValChangeListener(new IFRingColorPicker.OnValChangeListener() {
            @Override
            public void onValChange(int val, boolean isUser) {
                mRedValues = 0;
                mBlueValues = 0;
                mGreenValues = 0;
                // Example: val 64 gives warm 191 and cold 64, so the two always add up to 255; the
                // command is sent with mode 1.
                mWarmValues = 255 - val;
                mColdVales = 255 - mWarmValues;
                updateColor(isUser, 1);
            }

            @Override
            public void onValChange(float[] val, boolean isUser) {

            }
        });
        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean fromUser) {
                // Truncated, e.g. position 0.457 gives 45.
                mLuminanceValues = (int) (position * 100);
                onValueChange(fromUser);
            }
        });

        mTv2700k.setOnClickListener(this);
        mTv3000k.setOnClickListener(this);
        mTv4000k.setOnClickListener(this);
    }

    public void getData() {
        mBrightness = getActivity().getIntent().getIntExtra("brightness", 100);
        mDeviceAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 65535);
    }

    @Override
    public void performed(Event<String> event) {
        // Only the two event types registered in onCreateView are handled, and both are cast to
        // NotificationEvent.
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS"://这里是在线状态的变化，上面的灯条状态才会变化
                onOnlineStatusNotify((NotificationEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_GET_COLOR"://检测当前的红绿蓝 控制杆高度
                onCurrColorValue((NotificationEvent) event);
                break;
        }
    }

    private void onCurrColorValue(NotificationEvent events) {
        NotificationInfo info = events.getArgs();
        // src is reduced to its low byte before it is compared with mDeviceAddress, and reports
        // that do not match are ignored.
        int src = info.src & 0xFF;
        byte[] params = info.params;
        if (src != mDeviceAddress)
            return;

        if (params != null) {
            // Bytes 0 to 2 are read as red, green and blue, and byte 6 as the level that is
            // divided by 100 for the seek bar.
            int red = params[0] & 0xff;
            int green = params[1] & 0xff;
            int blue = params[2] & 0xff;
            final int level = params[6] & 0xff;
            //过滤黑灯和白灯
            if (red == green && red == blue && (red == 0xff || red == 0x00)) {
                return;
            }

            // Posted to the shared handler so that the seek bar is changed from the handler's
            // thread.
            CoreData.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition(level / 100f);
                }
            });
        }
    }

    private void onOnlineStatusNotify(NotificationEvent events) {
        // Locks the fragment so that overlapping notifications are handled one at a time.
        synchronized (this) {
            List<OnlineStatusParser.DeviceNotificationInfo> items = events.parse();
            if (items == null || items.size() <= 0)
                return;

            for (OnlineStatusParser.DeviceNotificationInfo item : items) {
                int meshAddress = item.meshAddress;
                final int brightness = item.brightness;
                int online = item.status;
                int lightStatus = item.colorTemperature;
                // Entries with status 0 are skipped.
                if (online == 0)
                    continue;

                if (meshAddress == mDeviceAddress) {
                    CoreData.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A reported brightness under 5 puts the bar at 0; otherwise the bar
                            // goes to brightness/100, e.g. 40 gives 0.4.
                            if (brightness < 5) {
                                mCustomSeekBar.setPosition(0f);
                            } else {
                                mCustomSeekBar.setPosition(brightness / 100f);
                            }
                        }
                    });
                }
            }
        }
    }

    private void updateColor(boolean fromUser, int mode) {
        // User changes always send; other changes send only when gap.tryPass() returns true.
        if (!fromUser && !gap.tryPass()) {
            return;
        }

        gap.tryPass();

        // Byte layout: 0x09, R, G, B, warm, cold, brightness, mode, 24. The brightness byte is 0
        // for any positive address. mode is 1 from the picker and 0 from a preset label.
        params = new byte[9];
        byte red = (byte) (mRedValues & 0xFF);
        byte green = (byte) (mGreenValues & 0xFF);
        byte blue = (byte) (mBlueValues & 0xFF);
        byte warm = (byte) (mWarmValues & 0xFF);
        byte cold = (byte) (mColdVales & 0xFF);
        byte brightness = (byte) (mLuminanceValues & 0xFF);
        params[0] = 0x09;
        params[1] = red;
        params[2] = green;
        params[3] = blue;
        params[4] = warm;
        params[5] = cold;
        params[6] = mDeviceAddress > 0 ? (byte) 0 : brightness;
        params[7] = (byte) mode;
        params[8] = (byte) 24;
        MeshCommandSender.sendCommand(mDeviceAddress, (byte) -30, params);
    }

    /**
     * 亮度
     *
     * @param isUser
     */
    private void onValueChange(boolean isUser) {
        // Unlike updateColor, tryPass is called here before isUser is checked, so it runs for
        // every change.
        if (!gap.tryPass() && !isUser)
            return;

        gap.tryPass();
        // Brightness goes out as its own command with mLuminanceValues on the 0 to 100 scale.
        MeshCommandSender.sendLum(mDeviceAddress, mLuminanceValues);
    }

    @Override
    public void onClick(View v) {
        AppHelper.playPulseAnimation(v);
        // Each label sends a fixed warm level; other views do nothing.
        switch (v.getId()) {
            case R.id.tv_2700k:
                transformColor(warmValues[0]);
                break;
            case R.id.tv_3000k:
                transformColor(warmValues[1]);
                break;
            case R.id.tv_4000k:
                transformColor(warmValues[2]);
                break;
            default:
                break;
        }
    }

    private void transformColor(float level) {
        mRedValues = 0;
        mGreenValues = 0;
        mBlueValues = 0;
        // Example: 0.7 gives warm 178 (178.5 truncated) and cold 77; 1.0 gives 255 and 0; 0.3
        // gives 76 and 179.
        mWarmValues = (int) (255 * level);
        mColdVales = 255 - mWarmValues;
        // The picker is moved to match the new level before the command is sent with mode 0.
        mColorPicker.setWarmPoint(level);
        updateColor(true, 0);
    }
}
