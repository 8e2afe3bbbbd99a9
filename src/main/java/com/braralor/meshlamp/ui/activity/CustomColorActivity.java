/*
 * Edits one stored custom color slot and previews it live on a mesh address. onCreate reads
 * "color_index" and "mesh_address", loads the slot from CustomColorCache or builds a default, and
 * places the picker point from the stored color. Picker and brightness changes update the
 * in-memory color and send mesh commands at once. Save stores the slot under its index and
 * persists the cache, restore removes the slot and persists, and both then finish. Back finishes
 * without calling saveCustomColors.
 */
package com.braralor.meshlamp.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.tuya.smart.common.AppHelper;
import com.tuya.smart.common.ColorUtils;
import com.tuya.smart.common.CustomColorCache;
import com.tuya.smart.common.MeshCommandSender;
import com.tuya.smart.common.MatrixBitmaps.HsvColor;
import com.tuya.smart.common.AppHelper.Throttler;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.CustomColor;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;

/**
 * 自定义颜色设置
 */
public class CustomColorActivity extends AppCompatActivity {

    private ColorPickView colorPick;
    private CustomSeekBar seekBar;

    private int meshAddress;
    private CustomColor customColor;
    /**
     * Built with 80 and consulted in updateColor, so color changes that do not come from the user
     * are only sent when it lets them pass.
     */
    private Throttler gap = new Throttler(80);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_color);
        // -1 marks a missing index; the screen then finishes before any view or listener is set
        // up.
        int colorIndex = getIntent().getIntExtra("color_index", -1);
        Log.i("CustomColorActivity", "onCreate: ColorIndex " + colorIndex);
        // Used as is in every command; a missing extra sends to -1.
        meshAddress = getIntent().getIntExtra("mesh_address", -1);
        if (colorIndex == -1) {
            finish();
            return;
        } else {
            customColor = CustomColorCache.getCustomColors().get(colorIndex);
            // A slot with no stored color gets a default; it enters the cache only when Save is
            // pressed.
            if (customColor == null) {
                // not found for index
                customColor = new CustomColor();
                // default value
                customColor.index = colorIndex;
                // Opaque red in ARGB, at brightness 50, which puts the seek bar at its midpoint.
                customColor.color = 0xFFFF0000;
                customColor.lum = 50;
            }
        }
        colorPick = (ColorPickView) findViewById(R.id.color_pick);
        seekBar = (CustomSeekBar) findViewById(R.id.csGrayLevel);
        // The stored ARGB color is split into red, green and blue, then converted to HSV for the
        // picker.
        colorPick.setPoint(AppHelper.rgbToHsv(ColorUtils.getRed(customColor.color),
                ColorUtils.getGreen(customColor.color), ColorUtils.getBlue(customColor.color)));
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brightness 0 to 100 maps to a bar position of 0 to 1, for example 50 gives 0.5. It is
        // set on every resume.
        seekBar.setPosition(customColor.lum / 100f);
    }

    private void setListener() {
        findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the edited slot under its own index and persists the whole cache before
                // closing.
                CustomColorCache.getCustomColors().append(customColor.index, customColor);
                CustomColorCache.saveCustomColors();
                finish();

            }
        });

        findViewById(R.id.tv_restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After removal, the next open of this index falls back to the red default.
                CustomColorCache.getCustomColors().remove(customColor.index);
                CustomColorCache.saveCustomColors();
                finish();
            }
        });

        seekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean fromUser) {
                // Position 0 to 1 becomes 0 to 100, truncated, for example 0.505 gives 50. Every
                // change is stored and sent immediately, with no throttling, whether or not it
                // came from the user.
                int lum = (int) (position * 100);
                customColor.lum = lum;
                MeshCommandSender.sendLum(meshAddress, lum);
            }
        });


        colorPick.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsv, boolean fromUser) {
                // The picker's hue, saturation and value are converted back to ARGB and stored as
                // the slot's color.
                customColor.color = new HsvColor(hsv[0], hsv[1], hsv[2]).getArgb();
                updateColor(fromUser);
            }
        });


    }

    private void updateColor(boolean fromUser) {
        // Changes made by the user are always sent; programmatic ones are sent only when the
        // throttler passes.
        if (fromUser || gap.tryPass()) {
            gap.tryPass();
            // Channels 128 to 255 become negative Java bytes but keep the same bit pattern when
            // sent.
            byte r = (byte) (ColorUtils.getRed(customColor.color) & 0xFF);
            byte g = (byte) (ColorUtils.getGreen(customColor.color) & 0xFF);
            byte b = (byte) (ColorUtils.getBlue(customColor.color) & 0xFF);
            // The red, green and blue values occupy the second to fourth parameter bytes; the
            // opcode and the other bytes are fixed.
            MeshCommandSender.sendCommand(meshAddress,
                    (byte) -30,
                    new byte[]{
                            9,
                            r,
                            g,
                            b,
                            0,
                            0,
                            0,
                            (byte) 0x01,
                            0x07});
        }
    }

}
