package com.braralor.meshlamp.model;

/**
 * Holds one alarm. Fields are public and nothing here checks their ranges or keeps them
 * consistent.
 */
public class AlarmBean {
    public int id;
    public String desc; //闹钟名称
    public boolean isOpen; //是否打开闹钟
    public int groupId; //闹钟对应的控制组
    public int sceneId; //选中的闹钟场景
    public int weekNum; //选中闹钟的周
    public int hours; //闹钟小时
    public int minutes; //闹钟分钟
    public int seconds;
    public int years; //闹钟的年
    public int months; //闹钟的月
    public int days; //闹钟的日
    public int position; //闹钟存储位置
    public int alarmTotalTime; //闹钟的转换时间
}
