/*
 * Shows three color scenes of up to three colors each and, when one is tapped, sends it to a mesh
 * device as a custom breath effect. The colors live in allBreathArray under key scene*3+slot.
 * initData fills the defaults, onResume lays scenes saved as JSON in AppPrefs over them, and the
 * three setCustomBreath methods paint the swatches and scene previews from that array. sendScene
 * packs the chosen scene's colors with the speed from the seek bar and the gradient or jump
 * choice, then sends them in the old format, the new format or both, chosen by device address and
 * version. A long press opens CustomSceneActivity for that scene, and onResume rebuilds the array
 * each time the fragment comes back to the front.
 */
package com.braralor.meshlamp.ui.fragment.devicedetails;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.common.ColorUtils;
import com.tuya.smart.common.AppHelper;
import com.tuya.smart.common.AppPrefs;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.BreathParams;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.CustomBreath;
import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.CustomSceneActivity;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.utils.CustomBreathTool;
import com.braralor.meshlamp.views.CustomSeekBar;
import com.braralor.meshlamp.views.CustomView;

import java.util.ArrayList;
import java.util.List;

public class IfSceneFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

    private CustomView cvScene1;
    private CustomView cvScene2;
    private CustomView cvScene3;
    /**
     * Read from the host ContentActivity; above 0 it lets saved scenes load, and below 2 it
     * selects the old send format for addresses under 32768.
     */
    private float version;
    private View swatch11;
    private View swatch12;
    private View swatch13;
    private View swatch21;
    private View swatch22;
    private View swatch23;
    private View swatch31;
    private View swatch32;
    private View swatch33;
    /**
     * Scene last tapped, 0 to 2; sendScene reads keys selectSceneIndex*3 to selectSceneIndex*3+2
     * and sends group selectSceneIndex+1.
     */
    private int selectSceneIndex = 0;
    private CustomSeekBar mCustomSeekBar;
    private int mDeviceAddress;
    /**
     * True from view creation until the delayed task in initListener runs, so the 0.9 reset
     * happens once per created view.
     */
    private boolean mBeCreate = false;//标记是否第一次启动
    /**
     * Keys 0 to 8, key = scene*3 + slot; a missing key means an empty slot, so its swatch is
     * hidden and nothing is sent for it.
     */
    private SparseArray<CustomBreath> allBreathArray;
    /**
     * Kept on the fragment instance, so the tip is shown for the first view only and not again
     * when the view is rebuilt.
     */
    private boolean showUseGuide = false;
    /**
     * Speed value taken from the seek bar, 255 at position 0 and 0 at position 1; it stays 5 until
     * the bar first reports a position.
     */
    private int mRateVal = 5;
    private int mMode = 0;//0:渐变 1:跳变
    private FrameLayout mFlRG;
    private FrameLayout mFlPO;
    private FrameLayout mFlRWB;
    private ImageView mIvGradient, mIvJump;

    /**
     * Only switches the radio icons and mMode; nothing is sent here, and the next scene tap or
     * user seek reads mMode.
     */
    private View.OnClickListener onModeClick = view -> {
        if (view.getId() == R.id.iv_gradient) {
            mIvGradient.setImageResource(R.drawable.icon_radio_checked);
            mIvJump.setImageResource(R.drawable.icon_radio_unchecked);
            mMode = 0;
        } else {
            mIvGradient.setImageResource(R.drawable.icon_radio_unchecked);
            mIvJump.setImageResource(R.drawable.icon_radio_checked);
            mMode = 1;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_if_scene, container, false);
        // The cast requires the host activity to be a ContentActivity.
        version = ((ContentActivity) getActivity()).version;
        initData();
        // initView must run before initListener, which attaches listeners to the views found here.
        initView(view);
        // Set before initListener posts its delayed task, which checks and clears this flag.
        mBeCreate = true;
        // The address is read here so it is set before onResume uses it to decide whether saved
        // scenes apply.
        getData();
        initListener();

        if (!showUseGuide) {
            getBaseActivity().showUseTip(BaseActivity.TipType.CONTROL_SCENES);
        }
        showUseGuide = true;

        return view;
    }

    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        allBreathArray.clear();
        // initData builds a new array anyway, so every resume starts from the defaults before the
        // saved scenes are laid over them.
        initData();

        // Saved scenes apply only for a positive version or an address above 32768; otherwise the
        // defaults stay.
        if ((version > 0 || mDeviceAddress > 32768) && !AppPrefs.getCustomBreath().isEmpty()) {
            List<CustomBreath> breaths = JSON.parseArray(AppPrefs.getCustomBreath(), CustomBreath.class);

            int count = breaths.size();
            int currBreathIndex = -1;
            for (int i = 0; i < count; i++) {
                CustomBreath customBreath = breaths.get(i);
                // When the group changes, all three keys of that scene are cleared so a saved
                // scene replaces its defaults whole, even with fewer colors. Example: saved
                // indexes 3 and 4 drop default keys 3, 4 and 5, then add 3 and 4. Entries of one
                // scene must be adjacent in the list, because a return to a group clears it again.
                int breathIndex = customBreath.index / 3;
                if (currBreathIndex != breathIndex) {
                    for (int j = 0; j < 3; j++) {
                        allBreathArray.remove(breathIndex * 3 + j);
                    }
                }
                // SparseArray.append also accepts a key below the largest one, so the saved list
                // need not be sorted.
                allBreathArray.append(customBreath.index, customBreath);

                currBreathIndex = breathIndex;
            }
        }

        // Each call repaints one scene from the rebuilt array.
        setCustomBreath1();
        setCustomBreath2();
        setCustomBreath3();
    }

    private void initData() {
        allBreathArray = new SparseArray<>();
        allBreathArray.append(0, new CustomBreath(0, 255, 0, 0));
        allBreathArray.append(1, new CustomBreath(0, 0, 255, 0));
        allBreathArray.append(3, new CustomBreath(0, 127, 0, 127));
        allBreathArray.append(4, new CustomBreath(0, 255, 127, 0));
        allBreathArray.append(6, new CustomBreath(0, 255, 0, 0));
        allBreathArray.append(7, new CustomBreath(0, 255, 255, 255));
        allBreathArray.append(8, new CustomBreath(0, 0, 0, 255));
    }

    private void initView(View view) {
        mCustomSeekBar = view.findViewById(R.id.csGrayLevel);
        cvScene1 = view.findViewById(R.id.cv_scene_1);
        cvScene2 = view.findViewById(R.id.cv_scene_2);
        cvScene3 = view.findViewById(R.id.cv_scene_3);
        swatch11 = view.findViewById(R.id.view_1_1);
        swatch12 = view.findViewById(R.id.view_1_2);
        swatch13 = view.findViewById(R.id.view_1_3);
        swatch21 = view.findViewById(R.id.view_2_1);
        swatch22 = view.findViewById(R.id.view_2_2);
        swatch23 = view.findViewById(R.id.view_2_3);
        swatch31 = view.findViewById(R.id.view_3_1);
        swatch32 = view.findViewById(R.id.view_3_2);
        swatch33 = view.findViewById(R.id.view_3_3);
        mFlRG = view.findViewById(R.id.fl_rg);
        mFlPO = view.findViewById(R.id.fl_po);
        mFlRWB = view.findViewById(R.id.fl_rwb);
        mIvGradient = view.findViewById(R.id.iv_gradient);
        mIvJump = view.findViewById(R.id.iv_jump);
        mCustomSeekBar.setPosition(0.9f);
    }

    /**
     * Scene 0, keys 0 to 2: each present key adds its color to the preview list and shows its
     * swatch, and an absent key hides its swatch and is left out of the list, so with the defaults
     * the preview gets two colors.
     */
    private void setCustomBreath1() {
        List<Integer> list1 = new ArrayList<>();
        if (allBreathArray.get(0) != null) {
            int color1 = ColorUtils.rgb((allBreathArray.get(0).R), (allBreathArray.get(0).G), (allBreathArray.get(0).B));
            list1.add(color1);
            swatch11.setVisibility(View.VISIBLE);
            // A black swatch gets the fixed (238, 194, 112) fill so it stays visible, while the
            // preview list still gets the real color.
            if (color1 == Color.BLACK) {
                int color = ColorUtils.rgb(238, 194, 112);
                swatch11.setBackgroundColor(color);
            } else {
                swatch11.setBackgroundColor(color1);
            }
        } else {
            swatch11.setVisibility(View.GONE);
        }
        if (allBreathArray.get(1) != null) {
            int color2 = ColorUtils.rgb((allBreathArray.get(1).R), (allBreathArray.get(1).G), (allBreathArray.get(1).B));
            list1.add(color2);
            swatch12.setVisibility(View.VISIBLE);
            if (color2 == Color.BLACK) {
                int color = ColorUtils.rgb(238, 194, 112);
                swatch12.setBackgroundColor(color);
            } else {
                swatch12.setBackgroundColor(color2);
            }
        } else {
            swatch12.setVisibility(View.GONE);
        }
        if (allBreathArray.get(2) != null) {
            int color3 = ColorUtils.rgb((allBreathArray.get(2).R), (allBreathArray.get(2).G), (allBreathArray.get(2).B));
            list1.add(color3);
            swatch13.setVisibility(View.VISIBLE);
            if (color3 == Color.BLACK) {
                int color = ColorUtils.rgb(238, 194, 112);
                swatch13.setBackgroundColor(color);
            } else {
                swatch13.setBackgroundColor(color3);
            }
        } else {
            swatch13.setVisibility(View.GONE);
        }

        cvScene1.setColors(list1);
    }

    /**
     * Scene 1, keys 3 to 5, with the same steps as setCustomBreath1; the defaults fill only keys 3
     * and 4.
     */
    private void setCustomBreath2() {
        List<Integer> list2 = new ArrayList<>();
        if (allBreathArray.get(3) != null) {
            int color4 = ColorUtils.rgb((allBreathArray.get(3).R), (allBreathArray.get(3).G), (allBreathArray.get(3).B));
            list2.add(color4);
            swatch21.setVisibility(View.VISIBLE);
            if (color4 == Color.BLACK) {
                int color = ColorUtils.rgb(238, 194, 112);
                swatch21.setBackgroundColor(color);
            } else {
                swatch21.setBackgroundColor(color4);
            }
        } else {
            swatch21.setVisibility(View.GONE);
        }
        if (allBreathArray.get(4) != null) {
            int color5 = ColorUtils.rgb((allBreathArray.get(4).R), (allBreathArray.get(4).G), (allBreathArray.get(4).B));
            list2.add(color5);
            swatch22.setVisibility(View.VISIBLE);
            if (color5 == Color.BLACK) {
                int color = ColorUtils.rgb(238, 194, 112);
                swatch22.setBackgroundColor(color);
            } else {
                swatch22.setBackgroundColor(color5);
            }
        } else {
            swatch22.setVisibility(View.GONE);
        }
        if (allBreathArray.get(5) != null) {
            int color6 = ColorUtils.rgb((allBreathArray.get(5).R), (allBreathArray.get(5).G), (allBreathArray.get(5).B));
            list2.add(color6);
            swatch23.setVisibility(View.VISIBLE);
            if (color6 == Color.BLACK) {
                int color = ColorUtils.rgb(238, 194, 112);
                swatch23.setBackgroundColor(color);
            } else {
                swatch23.setBackgroundColor(color6);
            }
        } else {
            swatch23.setVisibility(View.GONE);
        }

        cvScene2.setColors(list2);
    }

    /**
     * Scene 2, keys 6 to 8, with the same steps; the defaults fill all three keys.
     */
    private void setCustomBreath3() {
        List<Integer> list3 = new ArrayList<>();
        if (allBreathArray.get(6) != null) {
            int color7 = ColorUtils.rgb((allBreathArray.get(6).R), (allBreathArray.get(6).G), (allBreathArray.get(6).B));
            list3.add(color7);
            swatch31.setVisibility(View.VISIBLE);
            if (color7 == Color.BLACK) {
                int color = ColorUtils.rgb(238, 194, 112);
                swatch31.setBackgroundColor(color);
            } else {
                swatch31.setBackgroundColor(color7);
            }
        } else {
            swatch31.setVisibility(View.GONE);
        }
        if (allBreathArray.get(7) != null) {
            int color8 = ColorUtils.rgb((allBreathArray.get(7).R), (allBreathArray.get(7).G), (allBreathArray.get(7).B));
            list3.add(color8);
            swatch32.setVisibility(View.VISIBLE);
            if (color8 == Color.BLACK) {
                int color = ColorUtils.rgb(238, 194, 112);
                swatch32.setBackgroundColor(color);
            } else {
                swatch32.setBackgroundColor(color8);
            }
        } else {
            swatch32.setVisibility(View.GONE);
        }
        if (allBreathArray.get(8) != null) {
            int color9 = ColorUtils.rgb((allBreathArray.get(8).R), (allBreathArray.get(8).G), (allBreathArray.get(8).B));
            list3.add(color9);
            swatch33.setVisibility(View.VISIBLE);
            if (color9 == Color.BLACK) {
                int color = ColorUtils.rgb(238, 194, 112);
                swatch33.setBackgroundColor(color);
            } else {
                swatch33.setBackgroundColor(color9);
            }
        } else {
            swatch33.setVisibility(View.GONE);
        }

        cvScene3.setColors(list3);
    }

    private void initListener() {
        // Runs 300 ms later on the shared handler and, if the flag from onCreateView is still set,
        // clears it and sets the bar to 0.9 again.
        CoreData.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBeCreate) {
                    mBeCreate = false;
                    mCustomSeekBar.setPosition(0.9f);
                }
            }
        }, 300);

        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean fromUser) {
                // Example: position 0.9 gives 255 - 229.5 = 25.5, truncated to 25; position 1
                // gives 0 and position 0 gives 255.
                mRateVal = (int) (255.0f - position * 255.0f);
                Log.i("test_data", "mRateVal==" + mRateVal);
                // Positions set by code only update mRateVal; a user drag also resends the
                // selected scene at the new speed.
                if (fromUser) {
                    sendScene();
                }
            }
        });

        mFlRG.setOnClickListener(this);
        mFlPO.setOnClickListener(this);
        mFlRWB.setOnClickListener(this);
        mFlRG.setOnLongClickListener(this);
        mFlPO.setOnLongClickListener(this);
        mFlRWB.setOnLongClickListener(this);
        mIvGradient.setOnClickListener(onModeClick);
        mIvJump.setOnClickListener(onModeClick);
    }

    public void getData() {
        // 65535 when the intent has no address; that value takes the above-32768 paths in onResume
        // and sendScene.
        mDeviceAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 65535);
    }

    @Override
    public void onClick(View view) {
        AppHelper.playPulseAnimation(view);
        // Any other view keeps the previous selectSceneIndex, and sendScene still runs.
        switch (view.getId()) {
            case R.id.fl_rg:
                selectSceneIndex = 0;
                break;
            case R.id.fl_po:
                selectSceneIndex = 1;
                break;
            case R.id.fl_rwb:
                selectSceneIndex = 2;
                break;
            default:
                break;
        }
        sendScene();
    }

    /**
     * Reused by each sendScene and cleared at its start; the deferred send in the callback uses a
     * clone instead.
     */
    private SparseArray<BreathParams> breathArray = new SparseArray<>();

    private void sendScene() {//进入场景
        // Inverts the UI flag: gradient (mMode 0) sends 1 and jump (mMode 1) sends 0.
        final int mode = (mMode == 0 ? 1 : 0);
        breathArray.clear();
        final int group = selectSceneIndex + 1;
        // Entries are keyed by breathArray.size(), so the sent colors are packed from 0 with no
        // gaps even when a slot is empty. Example: if only keys 3 and 5 exist, they go out as
        // entries 0 and 1.
        for (int i = 0; i < 3; i++) {
            if (allBreathArray.get(selectSceneIndex * 3 + i) == null) {
                continue;
            }
            CustomBreath customBreath = allBreathArray.get(selectSceneIndex * 3 + i);
            // Pure white and pure black are not sent as RGB: both go out with zero RGB, white with
            // 0xff in the last argument and black with 0xff in the second to last; every other
            // color goes out as its RGB with those two at 0.
            if (customBreath.R == 255 && customBreath.G == 255 && customBreath.B == 255) {//白
                breathArray.append(breathArray.size(), new BreathParams(breathArray.size(), mode, mRateVal, 0, 0, 0, 0, 0xff));
            } else if (customBreath.R == 0 && customBreath.G == 0 && customBreath.B == 0) {//黑
                breathArray.append(breathArray.size(), new BreathParams(breathArray.size(), mode, mRateVal, 0, 0, 0, 0xff, 0));
            } else {
                breathArray.append(breathArray.size(), new BreathParams(breathArray.size(), mode, mRateVal, (customBreath.R), (customBreath.G), (customBreath.B), 0, 0));
            }
        }

        // Addresses below 32768 get one format, chosen by version; 32768 and above, including the
        // 65535 default, get the new format and then the old one once the new send finishes.
        if (mDeviceAddress < 32768) {
            if (version < 2) {
                CustomBreathTool.sendOldCustomBreath(mDeviceAddress, group, true, breathArray);
            } else {
                CustomBreathTool.sendNewCustomBreath(mDeviceAddress, group, true, breathArray, null);
            }
        } else {
            // The older format goes out later, so it gets a copy: the next sendScene refills
            // breathArray.
            final SparseArray<BreathParams> sentArray = breathArray.clone();
            CustomBreathTool.sendNewCustomBreath(mDeviceAddress, group, true, breathArray, new CustomBreathTool.OnSendMsgFinishListener() {
                @Override
                public void onFinish() {
                    CustomBreathTool.sendOldCustomBreath(mDeviceAddress, group, true, sentArray);
                }
            });
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Opens CustomSceneActivity with the address and scene index 0 to 2; returning true
        // consumes the press, so onClick does not also send the scene.
        switch (view.getId()) {
            case R.id.fl_rg:
                startActivity(new Intent(getContext(), CustomSceneActivity.class).putExtra("mesh_address", mDeviceAddress).putExtra("index", 0));
                break;
            case R.id.fl_po:
                startActivity(new Intent(getContext(), CustomSceneActivity.class).putExtra("mesh_address", mDeviceAddress).putExtra("index", 1));
                break;
            case R.id.fl_rwb:
                startActivity(new Intent(getContext(), CustomSceneActivity.class).putExtra("mesh_address", mDeviceAddress).putExtra("index", 2));
                break;
            default:
                break;
        }
        return true;
    }
}
