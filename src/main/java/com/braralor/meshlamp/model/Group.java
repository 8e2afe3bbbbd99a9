/*
 * Mutable record for one group: address, name, colour settings, icon and member lists. mKeys
 * starts as an empty list, while mDeviceArray, ctrlBindKey and mDayNightBean stay null until
 * assigned.
 */
package com.braralor.meshlamp.model;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class Group {
    public int temperature;
    public int brightness;
    public int color;
    public String name;
    public int meshAddress;
    public boolean checked;
    public int iconString;
    public Bitmap icon;
    public List<Integer> mKeys=new ArrayList<>();
    public SparseArray<Integer> mDeviceArray;
    public List<Integer> ctrlBindKey;
    public DayNightBean mDayNightBean;
    public String mAlarData; //存储json字符串
}
