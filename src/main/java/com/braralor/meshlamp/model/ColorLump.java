/*
 * Plain value holder for a brightness value and a scene name, number and time; toString joins all
 * four into one labelled string.
 */
package com.braralor.meshlamp.model;

public class ColorLump {
    public int mColorValues; //亮度值
    public String mColorName; //场景名称
    public int mColorNumber; //场景号
    public long mColorTime; //场景时间
    @Override
    public String toString() {
        return "mColorValues:" + mColorValues + ",mColorName:" + mColorName + ",mColorNumber" + mColorNumber + ",mColorTime" + mColorTime;
    }
}
