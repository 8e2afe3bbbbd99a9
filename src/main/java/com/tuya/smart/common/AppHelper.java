/*
 * Static helpers for a mesh lamp app: allocating free device ids, packing seven-element bit
 * arrays, alarm and clock time math, RGB to HSV conversion, and small UI utilities such as toasts,
 * a pulse animation, screen metrics and locale choice. The static appContext is set through the
 * constructor or setContext and must be set before readSharedPrefInt, getAppLocale and
 * getResString are called. Toasts and dipToPx read CoreData.context instead. Time and alarm
 * helpers read the device clock through fresh Calendar instances.
 */
package com.tuya.smart.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.braralor.meshlamp.model.AlarmBean;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.Device;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AppHelper {
    /**
     * Shared by every static method that reads preferences or string resources; whichever of the
     * constructor or setContext runs last decides its value.
     */
    public static Context appContext;
    /**
     * Filled by the constructor and overwritten on each dipToPx call.
     */
    private static DisplayMetrics displayMetrics;

    public AppHelper (Context context) {
        super();

        appContext = context;
        displayMetrics = appContext.getResources().getDisplayMetrics();
    }


    public static void setContext (Context context) {
        appContext = context;
    }

    /**
     * Returns the lowest id with no entry in devices, or -1 when every id is taken.
     */
    public static synchronized int nextFreeId (SparseArray<Device> devices) {
        // ids 1..253 are usable
        for (int id = 1; id < 0xff - 1; id++) {
            // SparseArray.get returns null both for a missing key and for a key mapped to null, so
            // either case counts as free.
            if (devices.get(id) == null) {
                return id;
            }
        }

        return -1;
    }

    /**
     * Bit i of the low seven bits goes to bits[i], least significant first; for example, 5 gives
     * {1,0,1,0,0,0,0}. A negative input leaves all zeros, and bits above the seventh are dropped.
     */
    public static int[] toBitArray (int byteVal) {
        int[] bits = new int[7];
        if (byteVal >= 0) {
            for (int i = 0; i < bits.length; i++) {
                bits[i] = (byteVal >> i) % 2;
            }
        }
        return bits;
    }

    /**
     * Inverse of toBitArray: each bits[i] is weighted by 2^i, so {1,0,1} gives 1 + 4 = 5. Entries
     * are not checked to be 0 or 1, and any array length is summed.
     */
    public static int fromBitArray (int[] bits) {
        int byteVal = 0;
        for (int i = 0; i < bits.length; i++) {
            byteVal = byteVal + bits[i] * (1 << i);
        }
        return byteVal;
    }

    public static boolean isCustomMesh () {
        // Calling equals on the literals lets a null account or mesh name count as different.
        return !"MeshLamp".equals(AppPrefs.getUserAccount()) &&
                !"Fulife".equals(CoreData.core().getMesh().name);
    }

    /**
     * A different month always counts as pending. Otherwise it is true only when now is strictly
     * later than the alarm. Day 3 08:00 is 4800 minutes; day 3 08:01 is 4801, so the difference is
     * 1 and the result is true; the same minute gives false.
     */
    public static boolean isAlarmPending (AlarmBean alarm) {

        // Calendar.MONTH is zero-based, so adding 1 matches a one-based alarm.months.
        if (alarm.months != Calendar.getInstance().get(Calendar.MONTH) + 1) return true;

        // Days are weighted by 1440 minutes, so this is minutes from the start of the month; the
        // year is not considered.
        int alarmTimeInMinutes =
                (alarm.days * 24 * 60) +
                        (alarm.hours * 60) +
                        alarm.minutes;

        int currTimeInMinutes =
                (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) * 24 * 60) +
                        (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60) +
                        Calendar.getInstance().get(Calendar.MINUTE);

        return currTimeInMinutes - alarmTimeInMinutes > 0;
    }

    public static int getNavigationBarHeight (Context context) {
        Resources resources = context.getResources();

        // getIdentifier returns 0 when the platform has no such dimen, which makes the height 0.
        int rid = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        return (rid > 0 ? resources.getDimensionPixelSize(rid) : 0);
    }

    public static boolean hasNoHardwareKeys (Context context) {
        boolean has_menu_key = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean has_back_key = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        // true only if the device has neither a menu key nor a back key.
        return !has_menu_key && !has_back_key;
    }

    /**
     * Lets callers through at most once per minGapMs; a rejected call does not move lastTimestamp.
     * With a 500 ms gap, a pass at t=1000 rejects t=1300 (a gap of 300) and passes t=1500.
     */
    public static class Throttler {
        private long lastTimestamp = 0;
        private long minGapMs = 0;

        public Throttler (long msGap) {
            super();

            // A gap of 0 makes every tryPass succeed.
            if (msGap < 0) {
                throw new IllegalArgumentException(Throttler.class.getSimpleName() + " Must init with a msGap >= 0");
            }

            minGapMs = msGap;
            // Backdating by the gap makes the first tryPass succeed at once.
            lastTimestamp = System.currentTimeMillis() - minGapMs;
        }

        /***
         * @return True if enough time elapsed since last call, otherwise returns false.
         */
        synchronized public boolean tryPass () {
            // Synchronized, so the check and the timestamp update happen together when several
            // threads call it.
            long now_ts = System.currentTimeMillis();

            if ((now_ts - lastTimestamp) >= minGapMs) {
                lastTimestamp = now_ts;
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Read only through getTableByte, which guards the index.
     */
    private static byte[] lookupTable = {
            (byte) 0xF1, (byte) 0xF2, (byte) 0xF3, (byte) 0xF4, (byte) 0xF5, (byte) 0xF6, (byte) 0xF7,
            (byte) 0xF8, (byte) 0xF9
    };

    public static boolean isNullOrEmpty (List list) {
        // A null list is treated the same as an empty one.
        return (list == null || list.size() == 0);
    }

    /***
     * Converts RGB colors to HSV colors.
     *
     * @param red   Red component - [0; 255]
     * @param green Green component - [0; 255]
     * @param blue  Blue component - [0; 255]
     * @return A float array of 3 elements {hue, saturation, value}, where hue is an absolute
     * angle in degrees in the interval [0;360[ and saturation and value are in the interval [0;1].
     */
    public static float[] rgbToHsv (int red, int green, int blue) {
        // Java assertions are off unless enabled, so these checks do not reject out-of-range input
        // at run time.
        assert (red >= 0 && red <= 255);
        assert (green >= 0 && green <= 255);
        assert (blue >= 0 && blue <= 255);

        float max, min, h, s, v;
        int[] rgb;

        rgb = new int[]{red, green, blue};

        // Sort
        Arrays.sort(rgb);
        max = rgb[2];
        min = rgb[0];

        v = max / 255f; // Value
        // Example: for (255, 128, 0), max is 255 and min is 0, so s = 1 and v = 1. The red branch
        // then gives h = 60 * 128 / 255 ≈ 30.1.
        s = max == 0 ? 0 : (max - min) / max; // Saturation
        h = 0;

        // In the red branch with green below blue, 360 is added to keep hue non-negative: (255, 0,
        // 128) gives 360 - 30.1 ≈ 329.9.
        if (max == min)
            h = 0; // gray: hue is undefined, use 0
        else if (max == red && green >= blue)
            h = 0 + 60 * (green - blue) / (max - min);
        else if (max == red && green < blue)
            h = 360 + 60 * (green - blue) / (max - min);
        else if (max == green)
            h = 120 + 60 * (blue - red) / (max - min);
        else if (max == blue)
            h = 240 + 60 * (red - green) / (max - min);
        return new float[]{h, s, v};
    }


    public static void playPulseAnimation (final View v) {

        // The scale-up runs for 150 ms, and the end listener on the X animator alone starts both
        // scale-down animators, so one pulse lasts about 300 ms. The listener is added after
        // start, but the end callback comes later, so it is still received.
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(v, "scaleX", 1f, 1.2f);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 1.2f);

        scaleUpX.setDuration(150);
        scaleUpY.setDuration(150);

        scaleUpX.start();
        scaleUpY.start();


        scaleUpX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd (Animator animation) {

                ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(v, "scaleX", 1.2f, 1f);
                ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(v, "scaleY", 1.2f, 1f);

                scaleDownX.setDuration(150);
                scaleDownY.setDuration(150);

                scaleDownX.start();
                scaleDownY.start();

            }
        });


    }

    public static void showToastRes (final int stringId) {
        // Posting to CoreData.mHandler lets callers on any thread request a toast; the text is
        // resolved when the runnable runs.
        CoreData.mHandler.post(new Runnable() {
            @Override
            public void run () {
                Toast.makeText(CoreData.context, CoreData.context.getString(stringId), Toast.LENGTH_SHORT).show();
            }
        });

    }

    public static void showToast (final String text) {
        CoreData.mHandler.post(new Runnable() {
            @Override
            public void run () {
                Toast.makeText(CoreData.context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static int readSharedPrefInt (String prefFileName, String keyName) {
        SharedPreferences sharedPref = appContext.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        // -1 is returned when the key is missing, which getAppLocale treats as no choice.
        return sharedPref.getInt(keyName, -1);
    }

    public static Locale getAppLocale () {
        Locale locale = Locale.getDefault();

        // Stored values 1 to 4 select a fixed locale; -1 and any other value keep the device
        // default.
        switch (AppHelper.readSharedPrefInt(ConfigKeys.localDataKey, ConfigKeys.localTypeKey)) {
            case 1:
                locale = Locale.ENGLISH;
                break;

            case 2:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 3:
                locale = Locale.TAIWAN;
                break;
            case 4:
                locale = new Locale("nl", "BE");
                break;
            default:
                break;
        }

        return locale;
    }

    public static int getScreenWidth (Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight (Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    public static final double dipToPx (double dip) {
        // Each call refreshes the shared displayMetrics from CoreData.context. With a density of
        // 2.0, 16 dip gives 32 px.
        displayMetrics = CoreData.context.getResources().getDisplayMetrics();
        return dip * displayMetrics.density;
    }

    public static String getResString (int resId) {
        return appContext.getResources().getString(resId);
    }

    public static String formatTwoDigits (int number) {
        // -1 is the blank marker and gives an empty string; other values below 10 get a leading
        // zero, so 7 gives "07".
        if (number < 10) {
            if (number == -1)
                return "";
            else
                return "0" + number;
        } else {
            return Integer.toString(number);
        }
    }

    public static String formatTime12h (int hours, int minutes) {
        String time = null;

        // -1 in either field means unset and yields an empty string.
        if (hours == -1 || minutes == -1) return "";

        // Hour 12 stays 12 PM and 13 becomes 01, so 13:05 gives "01:05 PM". In the AM branch hour
        // 0 becomes 12, so 0:30 gives "12:30 AM".
        if (hours < 0 || hours >= 12) {
            int cropped_hours = hours == 12 ? 12 : hours - 12;
            time = formatTwoDigits(cropped_hours) + ":" + formatTwoDigits(minutes);
            time += " PM";
        } else {
            int cropped_hours = hours == 0 ? 12 : hours;
            time = formatTwoDigits(cropped_hours) + ":" + formatTwoDigits(minutes);
            time += " AM";
        }

        return time;
    }

    public static byte getTableByte (int index) {
        // An index outside the nine entries gives 0 instead of throwing.
        return (index >= 0 && index < lookupTable.length) ? lookupTable[index] : (byte) 0x00;
    }


    public static byte[] buildTimeBytes (int hours, int minutes) {
        // Five bytes from the current clock: the one-based month, day of month, hour, minute and
        // second.
        byte[] bytes = new byte[]{
                (byte) (Calendar.getInstance().get(Calendar.MONTH) + 1),
                (byte) Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                (byte) Calendar.getInstance().get(Calendar.MINUTE),
                (byte) Calendar.getInstance().get(Calendar.SECOND)
        };
        int timeSet = hours * 60 + minutes;
        // Compares minutes since midnight. At 14:30 (870), a target of 09:00 (540) moves the date
        // to tomorrow, month included (31 January gives 1 February); an equal time stays today.
        int timeNow = bytes[2] * 60 + bytes[3];
        // if time in past - set tomorrow day
        if (timeSet < timeNow) {
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            bytes[0] = (byte) (tomorrow.get(Calendar.MONTH) + 1);
            bytes[1] = (byte) tomorrow.get(Calendar.DAY_OF_MONTH);
        }
        // setup alarm time
        bytes[2] = (byte) hours;
        bytes[3] = (byte) minutes;

        // Final order is month, day, target hour, target minute, then the current second, which is
        // left unchanged.
        return bytes;
    }
}
