/*
 * Holds day and night start times, durations and on/off flags; every time and duration field
 * starts at -1 and both flags start off.
 */
package com.braralor.meshlamp.model;

public class DayNightBean {
    public int dayStartHours = -1; //白天开始的小时
    public int dayStartMinutes = -1; //白天开始的分钟
    public int dayDurTime = -1;
    public boolean isDayOpen = false;

    public int nightStartHours = -1; //晚上开始的小时
    public int nightStartMinutes = -1; //晚上开始的分钟
    public int nightDurTime = -1;
    public boolean isNightOpen = false;
}
