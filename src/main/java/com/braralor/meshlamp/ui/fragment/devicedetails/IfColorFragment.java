/*
 * Drives the color page for one mesh address taken from the host activity's intent, turning a
 * hue/saturation picker, a brightness bar and five preset swatches into packets sent through
 * MeshCommandSender. The picker and the swatches fill the shared mRedValues, mGreenValues and
 * mBlueValues fields, and updateColor packs them with mLuminanceValues into a 0xE2 command; the
 * bar sends brightness on its own through sendLum. Color and online-status notifications reach
 * performed, which is registered in onCreateView and removed in onDestroyView, and they only move
 * the brightness bar, posted through CoreData.mHandler. Swatches start from fixed defaults and
 * take any CustomColorCache entries on each resume, and a long press opens CustomColorActivity for
 * one swatch index.
 */
package com.braralor.meshlamp.ui.fragment.devicedetails;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.common.NotificationEvent;
import com.tuya.smart.common.OnlineStatusParser;
import com.tuya.smart.common.AppHelper;
import com.tuya.smart.common.CustomColorCache;
import com.tuya.smart.common.MatrixBitmaps;
import com.tuya.smart.common.MeshCommandSender;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.CustomColor;
import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.braralor.meshlamp.ui.activity.CustomColorActivity;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.ColorImageView;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;

import java.util.List;

/**
 * Listens to its own swatches for taps and long presses and to CoreData.context for string-typed
 * events, so it has to be removed from that context when its view goes away.
 */
public class IfColorFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, EventListener<String> {


    private ColorPickView mColorPicker;
    private CustomSeekBar mCustomSeekBar;
    //特定颜色
    private ColorImageView mImgRed;
    private ColorImageView mImgGreen;
    private ColorImageView mImgBlue;
    private ColorImageView mImgViolet;
    private ColorImageView mImgOrange;

    /**
     * Last hue, saturation and brightness triple from the picker; updateColor gives it three zeros
     * if no pick has happened yet.
     */
    private float[] mHsb;

    /**
     * Brightness percent from the intent extra "brightness", defaulting to 100; onResume divides
     * it by 100 for the bar.
     */
    private int mBrightness;

    //RGB转换
    public int mRedValues;
    public int mGreenValues;
    public int mBlueValues;
    /**
     * Brightness percent from the bar, set to 100 in onCreateView; a bar position of 0.5 gives 50.
     */
    public int mLuminanceValues;
    /**
     * Both are cleared to 0 whenever an RGB color is chosen by the picker or a swatch.
     */
    public int mColdVales;
    public int mWarmValues;
    /**
     * Default swatch colors in ARGB, in the same order as the index 0 to 4 used by
     * CustomColor.index, onClick and onLongClick: red, green, blue, violet, orange.
     */
    private final int[] colorValues = new int[]{0xffff0000,
            0xff00ff00,
            0xff0000ff,
            0xffcc00ff,
            0xffff5500};

    /**
     * Target mesh address from the intent extra "mCurrMeshAddress", 0xffff when absent; every
     * command and both notification filters use it.
     */
    private int mDeviceAddress;

    /**
     * An instance field, so the control tip shows on the first view creation of this fragment
     * object only, not when the same object rebuilds its view.
     */
    private boolean showUseGuide = false;
    /**
     * Holds the last packet built by updateColor.
     */
    private byte[] params;


    /**
     * Shared by the picker and the brightness bar, so drags on either compete for the same pass
     * window.
     */
    private AppHelper.Throttler gap = new AppHelper.Throttler(80L);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initListener, which attaches listeners to the views it finds;
        // getData must run before onStart, whose color request uses mDeviceAddress.
        View view = inflater.inflate(R.layout.fragment_if_color, container, false);
        initView(view);
        initListener();
        getData();
        mLuminanceValues = 100;
        //数据回调相应监听
        CoreData.context.addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        CoreData.context.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        if (!showUseGuide) {
            getBaseActivity().showUseTip(BaseActivity.TipType.CONTROL_RGB);
        }
        showUseGuide = true;
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks the device for its current color each time the fragment starts; the reply is
        // handled in onCurrColorValue.
        MeshCommandSender.requestColor(mDeviceAddress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Addresses above 0x8000, such as the 0xffff default, put the bar at full after a 50 ms
        // delay; lower addresses use the intent brightness, so 60 gives 0.6.
        if (mDeviceAddress > 0x8000) {
            CoreData.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition(1);
                }
            }, 50);
        } else {
            mCustomSeekBar.setPosition(mBrightness / 100f);
        }
        // Resets all five swatches first, so a swatch with no cache entry shows its default rather
        // than an earlier custom color.
        restoreColor();
        for (int i = 0; i < CustomColorCache.getCustomColors().size(); i++) {
            CustomColor customColor = CustomColorCache.getCustomColors().valueAt(i);
            // The entry's index picks the swatch; values outside 0 to 4 are ignored.
            switch (customColor.index) {
                case 0:
                    mImgRed.setBackgroundColor(customColor.color);
                    break;
                case 1:
                    mImgGreen.setBackgroundColor(customColor.color);
                    break;
                case 2:
                    mImgBlue.setBackgroundColor(customColor.color);
                    break;
                case 3:
                    mImgViolet.setBackgroundColor(customColor.color);
                    break;
                case 4:
                    mImgOrange.setBackgroundColor(customColor.color);
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The listeners added in onCreateView go with the view.
        CoreData.context.removeEventListener(this);
        super.onDestroyView();
    }

    //恢复控件的颜色
    private void restoreColor() {
        mImgRed.setBackgroundColor(colorValues[0]);
        mImgGreen.setBackgroundColor(colorValues[1]);
        mImgBlue.setBackgroundColor(colorValues[2]);
        mImgViolet.setBackgroundColor(colorValues[3]);
        mImgOrange.setBackgroundColor(colorValues[4]);
    }

    private void initView(View view) {
        mCustomSeekBar = (CustomSeekBar) view.findViewById(R.id.csGrayLevel);
        mColorPicker = (ColorPickView) view.findViewById(R.id.custom_view_color_picker_view);
        //获取特定颜色控件
        mImgRed = (ColorImageView) view.findViewById(R.id.img_red);
        mImgGreen = (ColorImageView) view.findViewById(R.id.img_green);
        mImgBlue = (ColorImageView) view.findViewById(R.id.img_blue);
        mImgViolet = (ColorImageView) view.findViewById(R.id.img_violet);
        mImgOrange = (ColorImageView) view.findViewById(R.id.img_orange);
    }

    private void initListener() {
        //RGB颜色面板监听器
        mColorPicker.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsb, boolean anim) {
                // Converts the picked HSB to ARGB through MatrixBitmaps.HsvColor and splits it
                // into channels; mode 1 marks the packet as coming from the picker.
                mHsb = hsb;
                MatrixBitmaps.HsvColor color = new MatrixBitmaps.HsvColor(mHsb[0], mHsb[1], mHsb[2]);
                int argb = color.getArgb();
                mRedValues = Color.red(argb);
                mGreenValues = Color.green(argb);
                mBlueValues = Color.blue(argb);
                mColdVales = 0;
                mWarmValues = 0;
                updateColor(anim, 1);
            }
        });
        //亮度进度条监听器
        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean anim) {
                mLuminanceValues = (int) (position * 100);
                onValueChange(anim);
            }
        });
        //5个快速调节RGB控件
        mImgRed.setOnClickListener(this);
        mImgGreen.setOnClickListener(this);
        mImgBlue.setOnClickListener(this);
        mImgViolet.setOnClickListener(this);
        mImgOrange.setOnClickListener(this);
        mImgRed.setOnLongClickListener(this);
        mImgGreen.setOnLongClickListener(this);
        mImgBlue.setOnLongClickListener(this);
        mImgViolet.setOnLongClickListener(this);
        mImgOrange.setOnLongClickListener(this);
    }



    /**
     * Reads both extras from the host activity's intent, so the fragment must be attached when
     * this runs.
     */
    public void getData() {
        this.mBrightness = this.getActivity().getIntent().getIntExtra("brightness", 100);
        this.mDeviceAddress = this.getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xffff);
    }


    @Override
    public void performed(Event<String> event) {
        // The casts assume both event types arrive as NotificationEvent; any other type falls
        // through unhandled.
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                onCurrColorValue((NotificationEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatusNotify((NotificationEvent) event);
                break;
        }
    }

    //获取RGB返回值
    private void onCurrColorValue(NotificationEvent event) {
        NotificationInfo notificationInfo = event.getArgs();
        // Only the low byte of the source is compared, so a match needs mDeviceAddress in 0 to
        // 255.
        int address = notificationInfo.src & 0xFF;
        byte[] params = notificationInfo.params;
        if (address != mDeviceAddress) return;
        if (null != params) {
            // params needs at least seven bytes: red, green and blue at 0 to 2 and brightness at
            // 6.
            final int r = params[0] & 0xFF;
            final int g = params[1] & 0xFF;
            final int b = params[2] & 0xFF;
            final int l = params[6] & 0xFF;
            // A reply whose three channels are all 0 or all 255 is dropped and leaves the bar as
            // it is; any other reply moves the bar, so l of 40 gives 0.4.
            if (r == g && r == b) {
                if (r == 0xFF || r == 0) {
                    return;
                }
            }
            // The notification may arrive off the main thread, so the view update is posted to
            // CoreData.mHandler.
            CoreData.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition(l / 100f);
                }
            });
        }
    }

    private void onOnlineStatusNotify(NotificationEvent event) {
        // Locks on the fragment so two status notifications are parsed and walked one at a time.
        synchronized (this) {
            List<OnlineStatusParser.DeviceNotificationInfo> notificationInfoList = event.parse();
            if (null == notificationInfoList || notificationInfoList.size() <= 0)
                return;
            for (OnlineStatusParser.DeviceNotificationInfo notificationInfo : notificationInfoList) {
                final int address = notificationInfo.meshAddress;
                final int l = notificationInfo.brightness;
                int status = notificationInfo.status;
                int power = notificationInfo.colorTemperature;
                // Entries with status 0 are skipped before the address is checked.
                if (status == 0) {
                    continue;
                }
                if (address == mDeviceAddress) {
                    CoreData.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Brightness below 5 snaps the bar to 0; 5 and above map by percent,
                            // so 30 gives 0.3.
                            if (l < 5) {
                                mCustomSeekBar.setPosition(0);
                            } else {
                                mCustomSeekBar.setPosition(l / 100f);
                            }
                        }
                    });
                }
            }
        }
    }

    //数据转换并调用发送
    private void updateColor(boolean anim, int mode) {
        // Gives mHsb three zeros when no picker change has happened yet.
        if (null == mHsb) {
            mHsb = new float[3];
        }
        // Calls with anim false are sent only when gap.tryPass() allows it, which limits packet rate
        // while dragging. Calls with anim true are always sent.
        if (!anim && !gap.tryPass()) {
            return;
        }
        gap.tryPass();
        // A pure red 0xffff0000 gives r 0xFF, g 0 and b 0.
        byte r = (byte) (mRedValues & 0xFF);
        byte g = (byte) (mGreenValues & 0xFF);
        byte b = (byte) (mBlueValues & 0xFF);
        //亮度值
        byte l = (byte) (mLuminanceValues & 0xFF);
        // Nine bytes: 0x09, red, green, blue, two zero bytes, then brightness only when
        // mDeviceAddress is 0 or below and 0 otherwise, then mode (1 from the picker, 0 from a
        // swatch) and 0x07; all go out under opcode 0xE2.
        params = new byte[]{(byte) 0x09, r, g, b, 0x00, 0x00, mDeviceAddress > 0 ? 0x00 : l, (byte) mode, 0x07};
        MeshCommandSender.sendCommand(mDeviceAddress, (byte) 0xE2, params);
    }

    //调节亮度并调用发送
    private void onValueChange(boolean anim) {
        // Drops a non-animated bar move when the throttler refuses it; an animated move always
        // sends.
        if (!gap.tryPass() && !anim) {
            return;
        }
        gap.tryPass();
        // Brightness goes out alone, apart from the color packet that updateColor builds.
        MeshCommandSender.sendLum(mDeviceAddress, mLuminanceValues);
    }

    //转换RGB值，调用传输
    private void transformColor(int color) {
        // Used by swatch taps: the picker point moves to the color's HSV so picker and swatch
        // agree, and the packet is sent with anim true so the throttler never blocks it.
        mRedValues = Color.red(color);
        mGreenValues = Color.green(color);
        mBlueValues = Color.blue(color);
        mColdVales = 0;
        mWarmValues = 0;
        mColorPicker.setPoint(AppHelper.rgbToHsv(mRedValues, mGreenValues, mBlueValues));
        updateColor(true, 0);
    }

    @Override
    public void onClick(View view) {
        AppHelper.playPulseAnimation(view);
        // Stays 0 for the red swatch, so red and any unlisted id both look up cache index 0.
        int index = 0;
        // Reads the swatch's current background, so a custom color set in onResume is the one
        // sent.
        int color = ((ColorImageView) view).getBackgroundColor();
        switch (view.getId()) {
            case R.id.img_red:
                transformColor(color);
                break;
            case R.id.img_green:
                transformColor(color);
                index = 1;
                break;
            case R.id.img_blue:
                transformColor(color);
                index = 2;
                break;
            case R.id.img_violet:
                transformColor(color);
                index = 3;
                break;
            case R.id.img_orange:
                transformColor(color);
                index = 4;
                break;
        }
        //根据map索引获取对象
        CustomColor customColor = CustomColorCache.getCustomColors().get(index);
        if (customColor != null) {
            //设置亮度并传输
            mCustomSeekBar.setPosition(customColor.lum / 100f);
            MeshCommandSender.sendLum(mDeviceAddress, customColor.lum);
        }
    }

    //长按事件
    @Override
    public boolean onLongClick(View view) {
        int index = 0;
        // The cases fall through: orange adds one on four steps for 4, violet gets 3, blue 2,
        // green 1 and red stays 0, matching the order of colorValues.
        switch (view.getId()) {
            case R.id.img_orange:
                index++;
            case R.id.img_violet:
                index++;
            case R.id.img_blue:
                index++;
            case R.id.img_green:
                index++;
            case R.id.img_red:
                break;
        }
        // Passes the address and swatch index; onResume reads CustomColorCache again when this
        // fragment comes back.
        startActivity(new Intent(getActivity(), CustomColorActivity.class)
                .putExtra("mesh_address", mDeviceAddress)
                .putExtra("color_index", index));
        // Returning true consumes the press, so no click follows the long press.
        return true;
    }

}
