/*
 * Lets the user start one of three preset scenes on a mesh device and set a rate value with a bar.
 * A tile tap stores scene number 0 to 2 in mSelectScene and calls sendScene, and an animated bar
 * move recomputes mRateVal and resends the selected scene. sendScene writes the rate into fixed
 * slots of that scene's frame table, copies the frames and posts them to TaskRunners.serial(),
 * which sends each with sendBreathFrame 300 ms apart and then a closing 0xE2 command carrying the
 * scene code. A static in-place quicksort for int arrays sits alongside.
 */
package com.braralor.meshlamp.ui.fragment.devicedetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tuya.smart.common.TaskRunners;
import com.tuya.smart.common.AppHelper;
import com.tuya.smart.common.MeshCommandSender;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.CustomSeekBar;

/**
 * Tile clicks come through onClick; the bar listener and the delayed first bar position are set up
 * in initListener.
 */
public class IfOldSceneFragment extends BaseFragment implements View.OnClickListener {

    private FrameLayout mFlRG;
    private FrameLayout mFlPO;
    private FrameLayout mFlRWB;

    /**
     * Scene chosen by the last tile tap, 0 by default, so a bar move before any tap resends scene
     * 0.
     */
    private int mSelectScene = 0;

    private CustomSeekBar mCustomSeekBar;
    /**
     * Set in onCreateView just before initListener, so the delayed runnable places the bar at 0.6
     * once per view creation; it is cleared when that runs.
     */
    private boolean mBeCreate = false;

    /**
     * From the intent extra "mCurrMeshAddress", 0xffff when absent.
     */
    private int mDeviceAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_if_scene, container, false);
        initView(view);
        mBeCreate = true;
        initListener();
        getData();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view) {
        mCustomSeekBar = (CustomSeekBar) view.findViewById(R.id.csGrayLevel);
        mFlRG = view.findViewById(R.id.fl_rg);
        mFlPO = view.findViewById(R.id.fl_po);
        mFlRWB = view.findViewById(R.id.fl_rwb);
    }

    private void initListener() {
        //延迟设置进度条初始位置
        CoreData.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBeCreate) {
                    mBeCreate = false;
                    mCustomSeekBar.setPosition(0.6f);
                }
            }
        }, 300);
        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean anim) {
                // Maps bar position to the rate: 1 gives 39 (0x27) and 0.5 gives 166; at 0 the
                // value is 294, which the byte casts in sendScene wrap to 38.
                mRateVal = (int) ((1 - position) * 0xff + 39);
                // Non-animated moves only update mRateVal, which goes out with the next tap or
                // animated move.
                if (anim) {
                    sendScene();
                }
            }
        });
        mFlRG.setOnClickListener(this);
        mFlPO.setOnClickListener(this);
        mFlRWB.setOnClickListener(this);
    }

    public void getData() {
        this.mDeviceAddress = this.getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xffff);
    }

    /**
     * Declared before the tables, so their rate slots start at 0x27.
     */
    private int mRateVal = 0x27;

    /**
     * Three frames per scene, each starting with its frame number 1 to 3; sendScene overwrites row
     * 0 index 6 and row 1 index 5 with the current rate.
     */
    final byte[][] rg_params = new byte[][]{{0x01, 0x01, (byte) 0x80, 0x02, 0x00, 0x01, (byte) mRateVal, (byte) 0xff, 0x00, 0x00},
            {0x02, 0x00, 0x00, 0x00, 0x01, (byte) mRateVal, 0x00, (byte) 0xff, 0x00, 0x00},
            {0x03, 0x00}};

    final byte[][] po_params = new byte[][]{{0x01, 0x02, (byte) 0x80, 0x02, 0x00, 0x01, (byte) mRateVal, (byte) 0xcc, 0x00, (byte) 0xff},
            {0x02, 0x00, 0x00, 0x00, 0x01, (byte) mRateVal, (byte) 0xff, 0x55, 0x00, 0x00},
            {0x03, 0x00}};
    /**
     * Like the other tables, but its third frame is full length and also carries the rate, at
     * index 4.
     */
    final byte[][] rwb_params = new byte[][]{{0x01, 0x03, (byte) 0x80, 0x03, 0x00, 0x01, (byte) mRateVal, (byte) 0xff, 0x00, 0x00},
            {0x02, 0x00, 0x00, 0x00, 0x01, (byte) mRateVal, 0x00, 0x00, 0x00, 0x00},
            {0x03, (byte) 0xff, 0x00, 0x01, (byte) mRateVal, 0x00, 0x00, (byte) 0xff, 0x00, 0x00}};

    @Override
    public void onClick(View v) {
        AppHelper.playPulseAnimation(v);
        switch (v.getId()) {
            case R.id.fl_rg:
                mSelectScene = 0x00;
                break;
            case R.id.fl_po:
                mSelectScene = 0x01;
                break;
            case R.id.fl_rwb:
                mSelectScene = 0x02;
                break;
        }
        // A tap on any other id keeps the previous scene and resends it.
        sendScene();
    }

    private void sendScene() {
        switch (mSelectScene) {
            case 0x00:
                // The rate is written into the shared table before copying, so the copies carry
                // the current value.
                rg_params[0][6] = (byte) mRateVal;
                rg_params[1][5] = (byte) mRateVal;
                // Runs on TaskRunners.serial() with 300 ms between packets, so the sleeps stay off the calling
                // thread. If interrupted, it logs and carries on with the next packet. It sends a copy, so
                // a later tap or bar move cannot change packets still waiting to go out.
                final byte[][] rg = {rg_params[0].clone(), rg_params[1].clone(), rg_params[2].clone()};
                TaskRunners.serial().post(new Runnable() {
                    @Override
                    public void run() {
                        for (byte[] params : rg) {
                            MeshCommandSender.sendBreathFrame(mDeviceAddress, params);
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Sent after all three frames; codes 0x21, 0x22 and 0x23 go with scenes 0,
                        // 1 and 2.
                        MeshCommandSender.sendCommand(mDeviceAddress, (byte) 0xe2, new byte[]{0x0A, 0x21});
                    }
                });
                break;
            case 0x01:
                po_params[0][6] = (byte) mRateVal;
                po_params[1][5] = (byte) mRateVal;
                final byte[][] po = {po_params[0].clone(), po_params[1].clone(), po_params[2].clone()};
                TaskRunners.serial().post(new Runnable() {
                    @Override
                    public void run() {
                        for (byte[] params : po) {
                            MeshCommandSender.sendBreathFrame(mDeviceAddress, params);
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        MeshCommandSender.sendCommand(mDeviceAddress, (byte) 0xe2, new byte[]{0x0A, 0x22});
                    }
                });
                break;
            case 0x02:
                rwb_params[0][6] = (byte) mRateVal;
                rwb_params[1][5] = (byte) mRateVal;
                rwb_params[2][4] = (byte) mRateVal;
                final byte[][] rwb = {rwb_params[0].clone(), rwb_params[1].clone(), rwb_params[2].clone()};
                TaskRunners.serial().post(new Runnable() {
                    @Override
                    public void run() {
                        for (byte[] params : rwb) {
                            MeshCommandSender.sendBreathFrame(mDeviceAddress, params);
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        MeshCommandSender.sendCommand(mDeviceAddress, (byte) 0xe2, new byte[]{0x0A, 0x23});
                    }
                });
                break;
        }
    }

    /**
     * Sorts arrays[left..right] ascending in place with the leftmost element as pivot, then
     * recurses on both sides; for [3, 1, 2] from 0 to 2 the first pass gives [2, 1, 3] with the
     * pivot at index 2, and sorting the left half gives [1, 2, 3].
     */
    public static void quickSort(int[] arrays, int left, int right) {
        //定义两个数,为当前记录的最左边的下标和最右边的下标
        int i = 0, j = 0;
        int pivotIndex = 0, temp = 0;
        //基准数的下标
        pivotIndex = left;
        // An empty range ends the recursion; a single element skips the loop and swaps with
        // itself.
        if (left > right) {
            return;
        }
        //将当前下标的最左边的下标给i,最右边的给j
        i = left;
        j = right;
        while (i < j) {
            //从右向左寻找比基准小的数
            while (arrays[j] >= arrays[pivotIndex] && i < j) {
                j--;
            }
            //从左向右寻找比基准大的数
            while (arrays[i] <= arrays[pivotIndex] && i < j) {
                i++;
            }
            //出循环进行赋值,换位
            if (i < j) {
                // The XOR swap needs two different slots, which i < j ensures; on one slot it
                // would zero the value.
                arrays[i] = arrays[i] ^ arrays[j];
                arrays[j] = arrays[i] ^ arrays[j];
                arrays[i] = arrays[i] ^ arrays[j];
            }
        }
        //基准数归位
        temp = arrays[pivotIndex];
        // pivotIndex equals left here, so this writes the pivot's own slot.
        arrays[left] = arrays[i];
        arrays[i] = temp;
        quickSort(arrays, left, i - 1);
        quickSort(arrays, i + 1, right);
    }
}
