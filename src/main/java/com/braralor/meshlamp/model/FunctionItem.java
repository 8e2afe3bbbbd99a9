/*
 * Holds a title, icon resource and type for one function entry, all set by the constructor.
 */
package com.braralor.meshlamp.model;

public class FunctionItem {
    public String mTitle; //标题
    public int mIcon; //图标
    public int type; //开关

    public FunctionItem(String title, int icon,int type) {
        mTitle = title;
        mIcon = icon;
        this.type=type;
    }
}
