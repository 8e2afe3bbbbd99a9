/*
 * Records a gateway's device id, mesh id and creation time; toString joins them as label-value
 * pairs.
 */
package com.braralor.meshlamp.model;

public class GatewayBean {
    public long mCreateTime;
    public int meshId;
    public String mGatewayDevId;

    @Override
    public String toString() {
        return "CreateTime-" + mCreateTime + ",meshId-" + meshId + ",GatewayDevId-" + mGatewayDevId;
    }
}
