package com.braralor.meshlamp;

import android.content.res.Resources;

import com.tuya.smart.common.AppHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class AlarmArraysTest extends AppTestBase {

    /** The timers name day i of the week mask (bit i, Sunday first) and event i of the alarm position from these arrays. */
    @Test
    public void weekAndEventNamesFollowTheIndexesTheTimersUse() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String[] week = res.getStringArray(R.array.week_data);
        assertEquals(7, week.length);
        StringBuilder workday = new StringBuilder();
        int[] bits = AppHelper.toBitArray(0x3E);
        for (int i = 0; i < bits.length; i++) if (bits[i] == 1) workday.append(week[i]).append(" ");
        assertEquals("Mon Tue Wed Thu Fri ", workday.toString());
        assertEquals("Sun", week[0]);

        String[] events = res.getStringArray(R.array.alarm_event_data);
        String[] warm = res.getStringArray(R.array.alarm_warm_event_data);
        assertEquals(10, events.length);
        assertArrayEquals(warm, Arrays.copyOf(events, warm.length));
        assertEquals("[Off, On, Warm white, Neutral white, Cool white]", Arrays.toString(warm));
    }
}
