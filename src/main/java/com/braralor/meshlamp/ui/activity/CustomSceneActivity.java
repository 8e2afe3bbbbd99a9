/*
 * Lets the user pick up to three colour nodes for one custom breath scene, preview picked colours
 * live on a mesh lamp, and save the result. All stored nodes live in one JSON list in AppPrefs,
 * each keyed by a global index, and scene number index owns keys index*3 to index*3+2. onCreate
 * loads that list into two SparseArrays and paints the three ColorRectangles from this scene's
 * entries or from fixed defaults. The confirm button writes the rectangles back into the full
 * array and saves it. Tapping a rectangle records it in editIndex and opens a picker dialog whose
 * choices repaint only that rectangle.
 */
package com.braralor.meshlamp.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.common.ColorUtils;
import com.tuya.smart.common.AppPrefs;
import com.tuya.smart.common.StatusBarUtils;
import com.tuya.smart.common.AppHelper;
import com.tuya.smart.common.MatrixBitmaps;
import com.tuya.smart.common.MeshCommandSender;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.CustomBreath;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.ColorRectangle;

import java.util.List;

/**
 * The rectangles hold the working state: the value their getColor returns is what gets saved, and
 * 0 is treated as an unset node.
 */
public class CustomSceneActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Scene slot from the "index" extra, default 0; every key this screen reads or writes is
     * derived from it, e.g. index 2 owns keys 6, 7 and 8.
     */
    private int index;
    /**
     * Mesh address from the "mesh_address" extra, default 0, that live preview commands go to.
     */
    private int meshAddress;

    private ColorRectangle crColor1;
    private ColorRectangle crColor2;
    private ColorRectangle crColor3;
    /**
     * Which rectangle (0, 1 or 2) the open dialog writes to; set in onClick just before the dialog
     * opens.
     */
    private int editIndex;
    /**
     * Only this scene's stored nodes, keyed by global index; used by preView to paint the
     * rectangles.
     */
    private SparseArray<CustomBreath> customBreathArray;
    /**
     * Every stored node for every scene; the save writes this whole array back so other scenes'
     * entries are kept.
     */
    private SparseArray<CustomBreath> allBreathArray;
    /**
     * Rate gate, built with 80L, for preview commands sent while the picker moves.
     */
    private AppHelper.Throttler gap = new AppHelper.Throttler(80L);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_scene);
        StatusBarUtils.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.color_black));

        initView();
        // Read after initView, which works because the listeners set up there only read index when
        // clicked.
        index = getIntent().getIntExtra("index", 0);
        meshAddress = getIntent().getIntExtra("mesh_address", 0);
        customBreathArray = new SparseArray<>();
        allBreathArray = new SparseArray<>();
        if (!AppPrefs.getCustomBreath().isEmpty()) {
            // SparseArray.append falls back to a plain put when a key is not larger than the last
            // one, so entries in any order land sorted by key, and a duplicate index keeps the
            // later entry.
            List<CustomBreath> allSceneModels = JSON.parseArray(AppPrefs.getCustomBreath(), CustomBreath.class);
            for (int i = 0; i < allSceneModels.size(); i++) {
                CustomBreath customBreath = allSceneModels.get(i);
                // Example: index 1 keeps entries whose index is 3, 4 or 5.
                if (customBreath.index >= index * 3 && customBreath.index < index * 3 + 3) {
                    customBreathArray.append(customBreath.index, customBreath);
                }
                allBreathArray.append(customBreath.index, customBreath);
            }
            // Stored data exists but none for this scene, so the defaults are used as if nothing
            // was stored.
            if (customBreathArray.size() == 0) {
                initNoSetView();
            }
        } else {
            initNoSetView();
        }
        // Runs in both cases; when customBreathArray is empty it changes nothing, so the defaults
        // stay.
        preView();
    }

    /**
     * Paints default colours for scenes 0, 1 and 2 and clears each painted rectangle's text;
     * scenes 0 and 1 set only two rectangles, so the third keeps its layout state, and any other
     * index leaves all three untouched.
     */
    private void initNoSetView() {
        switch (index) {
            case 0: //red  green
                crColor1.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
                crColor2.setBackgroundColor(ContextCompat.getColor(this, R.color.green));
                crColor1.setText("");
                crColor2.setText("");
                break;
            case 1://purple orange
                crColor1.setBackgroundColor(ContextCompat.getColor(this, R.color.purple));
                crColor2.setBackgroundColor(ContextCompat.getColor(this, R.color.orange));
                crColor1.setText("");
                crColor2.setText("");
                break;
            case 2://red white blue
                crColor1.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
                crColor2.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                crColor3.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                crColor1.setText("");
                crColor2.setText("");
                crColor3.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Paints each rectangle whose key (index*3, +1, +2) is stored for this scene; a missing key
     * leaves that rectangle as it was, so defaults or layout state show through.
     */
    private void preView() {
        if (customBreathArray.get(index * 3) != null) {
            CustomBreath customBreath = customBreathArray.get(index * 3);
            crColor1.setText("");
            crColor1.setBackgroundColor(ColorUtils.rgb(customBreath.R, customBreath.G, customBreath.B));
        }
        if (customBreathArray.get(index * 3 + 1) != null) {
            CustomBreath customBreath = customBreathArray.get(index * 3 + 1);
            crColor2.setText("");
            crColor2.setBackgroundColor(ColorUtils.rgb(customBreath.R, customBreath.G, customBreath.B));
        }
        if (customBreathArray.get(index * 3 + 2) != null) {
            CustomBreath customBreath = customBreathArray.get(index * 3 + 2);
            crColor3.setText("");
            crColor3.setBackgroundColor(ColorUtils.rgb(customBreath.R, customBreath.G, customBreath.B));
        }
    }

    /**
     * Must run before initNoSetView and preView, which use the rectangle fields it fills.
     */
    private void initView() {
        crColor1 = (ColorRectangle) findViewById(R.id.cr_color_1);
        crColor2 = (ColorRectangle) findViewById(R.id.cr_color_2);
        crColor3 = (ColorRectangle) findViewById(R.id.cr_color_3);

        findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        crColor1.setOnClickListener(this);
        crColor2.setOnClickListener(this);
        crColor3.setOnClickListener(this);

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is refused unless at least two rectangles hold a colour.
                if (checkNodeNum()) {
                    // Each slot is written as a new CustomBreath split into R, G and B, or removed
                    // when its rectangle reads 0; e.g. colours (red, 0, blue) for index 0 store
                    // keys 0 and 2 and drop key 1.
                    if (crColor1.getColor() != 0) {
                        int color = crColor1.getColor();
                        allBreathArray.append(index * 3, new CustomBreath(index * 3, ColorUtils.getRed(color), ColorUtils.getGreen(color), ColorUtils.getBlue(color)));
                    } else { //清空
                        allBreathArray.remove(index * 3);
                    }
                    if (crColor2.getColor() != 0) {
                        int color = crColor2.getColor();
                        allBreathArray.append(index * 3 + 1, new CustomBreath(index * 3 + 1, ColorUtils.getRed(color), ColorUtils.getGreen(color), ColorUtils.getBlue(color)));
                    } else { //清空
                        allBreathArray.remove(index * 3 + 1);
                    }
                    if (crColor3.getColor() != 0) {
                        int color = crColor3.getColor();
                        allBreathArray.append(index * 3 + 2, new CustomBreath(index * 3 + 2, ColorUtils.getRed(color), ColorUtils.getGreen(color), ColorUtils.getBlue(color)));
                    } else { //清空
                        allBreathArray.remove(index * 3 + 2);
                    }
                    // Serialises the full array, not only this scene, so the saved list still
                    // holds the other scenes' nodes.
                    AppPrefs.saveCustomBreath(breathToString(allBreathArray));
                    finish();
                } else {
                    showToast("must have more than 1 node");
                }
            }
        });
        crColor1.setOnLongClickListener(this);
        crColor2.setOnLongClickListener(this);
        crColor3.setOnLongClickListener(this);
    }

    /**
     * Needs at least two rectangles whose colour is not 0, the empty value the save above drops.
     */
    private boolean checkNodeNum() {
        int num = 0;
        if (crColor1.getColor() != 0) {
            num++;
        }
        if (crColor2.getColor() != 0) {
            num++;
        }
        if (crColor3.getColor() != 0) {
            num++;
        }
        // Example: only crColor2 set gives num 1, so false; crColor1 and crColor3 set gives 2, so
        // true.
        return num > 1;
    }

    /**
     * Builds the JSON list that onCreate parses back, one object per node with index, R, G and B;
     * valueAt walks keys in ascending order, so the output is sorted by index. Null or empty input
     * gives an empty string, which onCreate reads as nothing stored.
     */
    public static String breathToString(SparseArray<CustomBreath> allBreathArray) {
        if (allBreathArray == null || allBreathArray.size() == 0) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < allBreathArray.size(); i++) {
            CustomBreath customBreath = allBreathArray.valueAt(i);
            // Null values are skipped rather than written as empty objects.
            if (customBreath != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("index", customBreath.index);
                jsonObject.put("R", customBreath.R);
                jsonObject.put("G", customBreath.G);
                jsonObject.put("B", customBreath.B);
                jsonArray.add(jsonObject);
            }
        }
        return jsonArray.toJSONString();
    }

    @Override
    public void onClick(View v) {
        // Only the three rectangles use this listener; the back and confirm buttons have their
        // own.
        switch (v.getId()) {
            case R.id.cr_color_1:
                editIndex = 0;
                break;
            case R.id.cr_color_2:
                editIndex = 1;
                break;
            case R.id.cr_color_3:
                editIndex = 2;
                break;
            default:
                break;
        }
        popColorSetDialog();
    }

    /**
     * Builds a fresh dialog on each tap; its handlers paint the rectangle chosen by editIndex and
     * then dismiss, while the picker also sends live preview commands.
     */
    private void popColorSetDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        // The content view is set on the window after show(), so the custom layout replaces the
        // content the dialog installs when first shown.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_edit_breath_node);
            // Clearing these flags lets the dialog window take focus and receive soft keyboard
            // input.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            TextView tvConfirm = (TextView) window.findViewById(R.id.tv_confirm);
            TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
            TextView tvClear = (TextView) window.findViewById(R.id.tv_clear);
            TextView tv2700k = (TextView) window.findViewById(R.id.tv_2700k);
            TextView tv6000k = (TextView) window.findViewById(R.id.tv_6000k);
            ColorPickView colorPickerView = (ColorPickView) window.findViewById(R.id.custom_view_color_picker_view);

            // Each picker change converts HSB to ARGB, keeps the channels in the shared fields and
            // hands them to updateColor for a preview send; the rectangle itself only changes on
            // tvConfirm.
            colorPickerView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
                @Override
                public void onColorChanged(float[] hsb, boolean isDragging) {
                    mHsb = hsb;
                    int color = new MatrixBitmaps.HsvColor(mHsb[0], mHsb[1], mHsb[2]).getArgb();
                    mRedValues = Color.red(color);
                    mGreenValues = Color.green(color);
                    mBlueValues = Color.blue(color);
                    updateColor(isDragging);
                    Log.i("SendCustomBreath", "dragging: " + mRedValues + "  " + mGreenValues + "  " + mBlueValues);
                }
            });
            // Preset button: paints the edited rectangle with rgb(0, 0, 0) and sends nothing to
            // the lamp.
            tv2700k.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (editIndex) {
                        case 0:
                            crColor1.setBackgroundColor(ColorUtils.rgb(0, 0, 0));
                            crColor1.setText("");
                            break;
                        case 1:
                            crColor2.setBackgroundColor(ColorUtils.rgb(0, 0, 0));
                            crColor2.setText("");
                            break;
                        case 2:
                            crColor3.setBackgroundColor(ColorUtils.rgb(0, 0, 0));
                            crColor3.setText("");
                            break;
                        default:
                            break;
                    }
                    alertDialog.dismiss();
                }
            });
            // Same as the preset above, with rgb(255, 255, 255).
            tv6000k.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (editIndex) {
                        case 0:
                            crColor1.setBackgroundColor(ColorUtils.rgb(255, 255, 255));
                            crColor1.setText("");
                            break;
                        case 1:
                            crColor2.setBackgroundColor(ColorUtils.rgb(255, 255, 255));
                            crColor2.setText("");
                            break;
                        case 2:
                            crColor3.setBackgroundColor(ColorUtils.rgb(255, 255, 255));
                            crColor3.setText("");
                            break;
                        default:
                            break;
                    }
                    alertDialog.dismiss();
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            // Uses the channels last set by the picker; as fields they persist across dialogs, so
            // if the picker was not moved here they hold the previous choice, or 0 before any.
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (editIndex) {
                        case 0:
                            crColor1.setBackgroundColor(ColorUtils.rgb(mRedValues, mGreenValues, mBlueValues));
                            crColor1.setText("");
                            break;
                        case 1:
                            crColor2.setBackgroundColor(ColorUtils.rgb(mRedValues, mGreenValues, mBlueValues));
                            crColor2.setText("");
                            break;
                        case 2:
                            crColor3.setBackgroundColor(ColorUtils.rgb(mRedValues, mGreenValues, mBlueValues));
                            crColor3.setText("");
                            break;
                        default:
                            break;
                    }
                    alertDialog.dismiss();
                }
            });
            // Clears only the edited rectangle through ColorRectangle.reset, leaving the other two
            // as they are.
            tvClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (editIndex) {
                        case 0:
                            crColor1.reset();
                            break;
                        case 1:
                            crColor2.reset();
                            break;
                        case 2:
                            crColor3.reset();
                            break;
                        default:
                            break;
                    }
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Last picked channels, each 0 to 255 from Color.red/green/blue, shared by the picker
     * listener, updateColor and tvConfirm.
     */
    public int mRedValues;
    public int mGreenValues;
    public int mBlueValues;
    /**
     * Last HSB triple from the picker, set just before each updateColor call.
     */
    private float[] mHsb;

    /**
     * Sends the current channels to meshAddress as a 9-byte payload under opcode 0xe2, unless the
     * throttle blocks a non-dragging update.
     */
    private void updateColor(boolean isDragging) {
        if (mHsb == null) {
            mHsb = new float[3];
        }
        // Without the dragging flag, only send when the throttle lets it through
        if (!isDragging && !gap.tryPass()) {
            return;
        }
        // A dragging update skips the check above and reaches tryPass only here.
        gap.tryPass();
        // Channels sit in bytes 1 to 3, each masked to its low 8 bits; the other bytes are fixed
        // as written.
        byte[] data = new byte[]{
                (byte) 0x09,
                (byte) (mRedValues & 0xFF),
                (byte) (mGreenValues & 0xFF),
                (byte) (mBlueValues & 0xFF),
                (byte) (0),
                (byte) (0),
                (byte) 0,
                (byte) 0x01,
                (byte) 0x07,
        };
        MeshCommandSender.sendCommand(meshAddress, (byte) 0xe2, data);
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
