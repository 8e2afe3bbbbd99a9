/*
 * Keeps custom colors in a static SparseArray keyed by each color's index. The array is loaded
 * lazily from the JSON string that AppPrefs stores, and saveCustomColors writes it back as a JSON
 * array. The returned array is the cache itself, so changes made to it are what saveCustomColors
 * writes.
 */
package com.tuya.smart.common;

import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.braralor.meshlamp.model.CustomColor;

import java.util.List;

public class CustomColorCache {
    private static SparseArray<CustomColor> colorCache = new SparseArray<>();

    public static SparseArray<CustomColor> getCustomColors() {
        // A non-empty cache is returned as is; an empty one re-reads preferences on every call,
        // since nothing marks it as loaded.
        if (colorCache.size() > 0) {
            return colorCache;
        }

        String colorData = AppPrefs.getCustomColor();
        if (colorData.isEmpty()) {
            return colorCache;
        }

        List<CustomColor> array = JSON.parseArray(colorData, CustomColor.class);
        for (CustomColor color : array) {
            colorCache.append(color.index, color);
        }

        return colorCache;
    }

    public static void saveCustomColors() {
        if (colorCache == null) {
            return;
        }

        JSONArray array = new JSONArray();
        CustomColor color;
        for (int i = 0; i < colorCache.size(); i++) {
            color = colorCache.valueAt(i);
            if (color == null) {
                continue;
            }
            array.add(JSON.toJSON(color));
        }

        AppPrefs.saveCustomColor(array.toJSONString());
    }
}
