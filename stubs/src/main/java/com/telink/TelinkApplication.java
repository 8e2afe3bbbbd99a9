/*
 * Stand-in for the Telink BLE mesh SDK (not served by any registry): the application that starts the
 * light service and dispatches its events to listeners on the main thread.
 */
package com.telink;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelinkApplication extends Application {

    private static TelinkApplication sInstance;

    protected Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<EventListener<String>>> mListeners = new HashMap<>();
    private Service mService;
    private DeviceInfo mConnectDevice;

    public static TelinkApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mContext = this;
    }

    public void doInit() {
        doInit(this);
    }

    public void doInit(Context context) {
        sInstance = this;
        mContext = context;
    }

    /**
     * Stops the light service started by startLightService.
     */
    public void doDestroy() {
        if (mService != null) mService.onDestroy();
        mService = null;
        mConnectDevice = null;
    }

    /**
     * Creates the service at once (attached to this application) and starts it; a second call does nothing.
     */
    public void startLightService(Class<? extends Service> serviceClass) {
        if (mService != null) return;
        try {
            Service service = serviceClass.newInstance();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(service, this);
            mService = service;
            service.onCreate();
            service.onStartCommand(new Intent(this, serviceClass), 0, 1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void addEventListener(String type, EventListener<String> listener) {
        List<EventListener<String>> list = mListeners.get(type);
        if (list == null) mListeners.put(type, list = new ArrayList<>());
        if (!list.contains(listener)) list.add(listener);
    }

    public synchronized void removeEventListener(EventListener<String> listener) {
        for (List<EventListener<String>> list : mListeners.values()) list.remove(listener);
    }

    /**
     * Delivers the event on the main thread to the listeners of its type at that moment.
     */
    public void dispatchEvent(final Event<String> event) {
        mHandler.post(() -> {
            List<EventListener<String>> list;
            synchronized (this) {
                list = mListeners.get(event.getType());
                list = list == null ? new ArrayList<>() : new ArrayList<>(list);
            }
            for (EventListener<String> listener : list) listener.performed(event);
        });
    }

    /**
     * The lamp logged into; set by the light service before it reports the login.
     */
    public DeviceInfo getConnectDevice() {
        return mConnectDevice;
    }

    public void setConnectDevice(DeviceInfo device) {
        mConnectDevice = device;
    }
}
