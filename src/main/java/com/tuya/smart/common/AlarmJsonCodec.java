package com.tuya.smart.common;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.braralor.meshlamp.model.AlarmBean;

/**
 * Alarms as JSON text (an array of alarms) and back, keyed by alarm id.
 */
public final class AlarmJsonCodec {

    public static String toJson(SparseArray<AlarmBean> alarms) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < alarms.size(); i++) {
            array.add(JSON.toJSON(alarms.valueAt(i)));
        }
        return array.toJSONString();
    }

    /** Null or empty text gives an empty array. */
    public static SparseArray<AlarmBean> fromJson(String json) {
        SparseArray<AlarmBean> alarms = new SparseArray<>();
        if (TextUtils.isEmpty(json)) return alarms;
        for (AlarmBean alarm : JSON.parseArray(json, AlarmBean.class)) {
            alarms.put(alarm.id, alarm);
        }
        return alarms;
    }
}
