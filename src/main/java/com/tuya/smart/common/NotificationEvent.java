/*
 * Wraps a NotificationInfo in an Event whose type string, one of the five constants, names the
 * kind of notification. getArgs returns the raw info. parse hands that info to OnlineStatusParser
 * to get the list of lamps it reports.
 */
package com.tuya.smart.common;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;

import java.util.List;

/**
 * A notification from a lamp: the online list or a reply to a request.
 */
public class NotificationEvent extends Event<String> {

    public static final String EVENT_ONLINE_STATUS = "com.telink.bluetooth.light.EVENT_ONLINE_STATUS";
    public static final String GET_DEVICE_TYPE = "com.telink.bluetooth.light.GET_DEVICE_TYPE";
    public static final String EVENT_GET_FIRMWARE = "com.telink.bluetooth.light.EVENT_GET_FIRMWARE";
    public static final String EVENT_GET_GROUP = "com.telink.bluetooth.light.EVENT_GET_GROUP";
    public static final String EVENT_GET_COLOR = "com.telink.bluetooth.light.EVENT_GET_COLOR";

    private final NotificationInfo args;

    public NotificationEvent(Object sender, String type, NotificationInfo args) {
        super(sender, type);
        this.args = args;
    }

    public NotificationInfo getArgs() {
        return args;
    }

    /**
     * The lamps an online-status notification reports.
     */
    public List<OnlineStatusParser.DeviceNotificationInfo> parse() {
        // parse does not check the event type, so the parser receives whatever args holds,
        // whichever kind of notification this is.
        return OnlineStatusParser.parse(args);
    }
}
