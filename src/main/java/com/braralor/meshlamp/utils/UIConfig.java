/*
 * Holds app-wide UI constants together with per-user settings and their defaults. A static
 * initializer picks the language index once, by matching the R.string.LANG resource against
 * langStrList. It stays English when nothing matches, and currLang and currLangStr then expose
 * that index. Each instance fills the bubble colour list and the playback, colour and feature
 * fields with starting values in its constructor.
 */
package com.braralor.meshlamp.utils;

import android.util.Log;

import com.tuya.smart.common.AppHelper;
import com.tuya.smart.common.MatrixBitmaps;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.activity.BaseActivity;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class UIConfig extends BaseActivity {
    private static final String TAG = UIConfig.class.getSimpleName();
    private static final String[] langStrList = {"EN", "CHS"};
    /**
     * Reading LANG_EN before its declaration works because it is a compile-time constant; 0 stays
     * the result when no language matches.
     */
    private static int currLang = UIConfig.LANG_EN;

    static {
        Log.i(TAG, "Current app language is:3 " + currLang);
        // The first case-insensitive match wins and its array position becomes the language index,
        // so langStrList must stay in the same order as LANG_EN and LANG_CHS.
        for (int i = 0; i < langStrList.length; i++) {
            if (langStrList[i].equalsIgnoreCase(AppHelper.getResString(R.string.LANG))) {
                currLang = i;
                break;
            }
        }
        Log.i(TAG, "Current app language is:2 " + currLang);
    }

    public static int currLang() {
        return currLang;
    }

    public static String currLangStr() {
        // currLang is only ever 0 or an index found in langStrList, so this lookup stays in range.
        return langStrList[currLang()];
    }

    public static final boolean ENABLE_SHOW_SHOP = false;
    public static final int LANG_EN = 0;
    public static final int LANG_CHS = 1;
    public static final int MAX_LANG = 2;

    public static final int VERSION_X_LIGHT = 0;
    public static final int VERSION_W_LIGHT = 1;

    public static final int BRTH_SLOW_GREEN_IDX = 4;

    public static final int MUSIC_MODE_LIST_CYCLE = 0;
    public static final int MUSIC_MODE_SINGLE_CYCLE = 1;
    public static final int MUSIC_MODE_RANDOM = 2;
    public static final int MAX_MUSIC_MODE = 3;
    public static final int BUBBLE_COLOR_CNT = 14;

    public static final double[][] predefinedCWs = {{1.0, 1.0}, {0.95, 1.0}, {0.65, 1.0}, {0.25, 1.0}, {0.0, 1.0}};

    static double S = 1, B = 1, T = 2.5, L = 1, TS = 5.0, LS = 2.0;

    public List<MatrixBitmaps.HsvColor> bubbleColors = new LinkedList<>();

    public int machineMaxAudioVolume; /*max audio volume of this machine*/
    public HashSet<String> userScanDir;
    public int lastMusicPlayIdx;
    public long lastPlayDur;
    public int musicLoopMode;
    public double lastWarmRatio;
    public double lastCWBrt;
    public MatrixBitmaps.HsvColor lastRGB;
    public boolean wifiConfigAlerted;

    public boolean ENABLE_DESKTOP_WIDGET;
    public boolean ENABLE_SMS_DETECT;
    public boolean ENABLE_CALL_DETECT;


    public UIConfig() {

        for (int i = 0; i < BUBBLE_COLOR_CNT; i++) {
            // Spreads BUBBLE_COLOR_CNT colours evenly: the first argument runs 0, 1/14 up to 13/14
            // and never reaches 1.0, e.g. i = 7 gives 0.5.
            bubbleColors.add(new MatrixBitmaps.HsvColor((double) i / BUBBLE_COLOR_CNT, 1, 1));
        }

        machineMaxAudioVolume = 4000;
        userScanDir = new HashSet<String>() {
        };
        lastMusicPlayIdx = 0;
        lastPlayDur = 0;
        musicLoopMode = MUSIC_MODE_LIST_CYCLE;
        lastWarmRatio = 0.5;
        lastCWBrt = 0.3;
        lastRGB = new MatrixBitmaps.HsvColor(0, 1, 1);
        wifiConfigAlerted = false;

        ENABLE_DESKTOP_WIDGET = true;
        ENABLE_SMS_DETECT = true;
        ENABLE_CALL_DETECT = true;
    }

}
