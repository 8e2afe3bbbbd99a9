/*
 * Serializable description of one mesh network: names, passwords, gateway map, creation time,
 * table names and alarm JSON. saveOrUpdate puts only the name and password, plus a fixed version
 * and command, into one JSON object, writes it to a file through FileStore and returns FileStore's
 * result.
 */
package com.braralor.meshlamp.model;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.common.FileStore;

import java.io.Serializable;
import java.util.Map;

public class Mesh implements Serializable {
    /**
     * Fixed so the serialized stream ID stays the same when fields change.
     */
    private static final long serialVersionUID = 1L;
    public String netId;
    public String showName; //当前用于显示的name
    public String name; //箱灯的meshname
    public String password; //箱灯的mesh网络密码
    public String factoryName;
    public String factoryPassword;
    public Map<String, GatewayBean> gatewayData; //网关设备的macAddress和GatewayBean映射
    public String createTime; //创建时间

    public String deviceTable; //当前用户的所有设备对应的表
    public String groupTable; //当前用户的所有组对应的表

    public String mAlarmStr; //所有的定时器数据,存储json字符串

    public Mesh() {

    }

    //存储数据
    public boolean saveOrUpdate() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("meshNetName", name);
        jsonObject.put("meshNetPassword", password);
        jsonObject.put("meshNetVersion ", 2);
        jsonObject.put("meshNetCommand ", "shareNetwork");
        return FileStore.write("doonne.txt", jsonObject.toJSONString());
    }
}
