package com.braralor.meshlamp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.telink.TelinkApplication;
import com.telink.bluetooth.light.AdvanceStrategy;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.Manufacture;
import com.telink.bluetooth.light.MeshRadio;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.OtaDeviceInfo;
import com.telink.util.Event;
import com.tuya.smart.common.AutoConnectParameters;
import com.tuya.smart.common.DeviceEvent;
import com.tuya.smart.common.LeScanEvent;
import com.tuya.smart.common.MeshEvent;
import com.tuya.smart.common.NotificationEvent;
import com.tuya.smart.common.Parameters;
import com.tuya.smart.common.RefreshNotifyParameters;
import com.tuya.smart.common.ScanParameters;
import com.tuya.smart.common.ServiceEvent;
import com.tuya.smart.common.UpdateParameters;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * The light service the app calls: it drives the mesh radio (scan, connect, login, move lamps into a
 * mesh, commands, firmware update) and turns what the radio reports into the app's events, dispatched
 * through the application. Timing runs on the main looper.
 */
public class TelinkLightService extends Service implements AdvanceStrategy.Callback {

    /** getMode() while auto-connecting (and holding that login). */
    public static final int MODE_AUTO_CONNECT = 8;
    /** Delay of one radio step (a scan result, a connect, a login, a move). */
    private static final int STEP = 300;

    private static TelinkLightService sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Tokens of the pending tasks: scan, connect, login, update (idleMode drops them), and the refresh ticks. */
    private final Object mTasks = new Object(), mRefresh = new Object();
    private MeshRadio mRadio;
    private volatile int mMode;
    private volatile boolean mLogin, mNotify;
    private String mMeshName, mPassword;

    public static TelinkLightService Instance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mRadio = new MeshRadio();
        dispatch(new ServiceEvent(this, ServiceEvent.EVENT_SERVICE_CONNECTED));
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mRadio.disconnect();
        if (sInstance == this) sInstance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public boolean isLogin() {
        return mLogin;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Stops scan, auto-connect and update with their pending timeouts; with disconnect, drops the link.
     */
    public void idleMode(final boolean disconnect) {
        onMain(() -> {
            cancel();
            if (disconnect) {
                mRadio.disconnect();
                mLogin = false;
            }
        });
    }

    /**
     * Logs into the mesh through any lamp of it: status 0, then 3 (online status follows when
     * notifications are on), or 4 when none answers within the timeout.
     */
    public void autoConnect(final AutoConnectParameters params) {
        onMain(() -> {
            boolean same = params.getMeshName().equals(mMeshName) && params.getPassword().equals(mPassword);
            mNotify = params.isAutoEnableNotification();
            if (mLogin && same && mRadio.linked() != null) {
                mMode = MODE_AUTO_CONNECT;
                return;
            }
            cancel();
            mRadio.disconnect();
            mLogin = false;
            mMeshName = params.getMeshName();
            mPassword = params.getPassword();
            mMode = MODE_AUTO_CONNECT;
            status(0, null);
            later(() -> autoLogin(params.getTimeoutSeconds() * 1000 - STEP), STEP);
        });
    }

    public void autoRefreshNotify(RefreshNotifyParameters params) {
        mHandler.removeCallbacksAndMessages(mRefresh);
        for (int i = 1; i <= params.getRefreshRepeatCount(); i++) {
            mHandler.postAtTime(() -> {
                if (mLogin) deliver(mRadio.onlineStatus());
            }, mRefresh, SystemClock.uptimeMillis() + (long) i * params.getRefreshInterval());
        }
    }

    public void autoRefreshNotify(boolean enable, Parameters params) {
        if (enable && params instanceof RefreshNotifyParameters) autoRefreshNotify((RefreshNotifyParameters) params);
        else mHandler.removeCallbacksAndMessages(mRefresh);
    }

    /**
     * Drops the link: status 4 when logged in.
     */
    public void disconnect() {
        onMain(() -> {
            cancel();
            boolean login = mLogin;
            mRadio.disconnect();
            mLogin = false;
            if (login) loggedOut(null);
        });
    }

    /**
     * Reports the lamps of the mesh name one by one, then EVENT_LE_SCAN_TIMEOUT when the timeout passes
     * with no idleMode, updateMesh or connect in between.
     */
    public void startScan(final ScanParameters params) {
        onMain(() -> {
            cancel();
            List<DeviceInfo> found = mRadio.scan(params.getMeshName());
            for (int i = 0; i < found.size(); i++) {
                final DeviceInfo d = found.get(i);
                later(() -> dispatch(new LeScanEvent(this, LeScanEvent.EVENT_LE_SCAN, d)), STEP * (i + 1));
            }
            later(() -> dispatch(new LeScanEvent(this, LeScanEvent.EVENT_LE_SCAN_TIMEOUT, null)),
                    params.getTimeoutSeconds() * 1000);
        });
    }

    /**
     * Moves each lamp into the new mesh at the address its DeviceInfo holds: status 10, or 12 on failure.
     */
    public void updateMesh(final UpdateParameters params) {
        onMain(() -> {
            cancel();
            mLogin = false;
            DeviceInfo[] devices = params.getUpdateDeviceList();
            for (int i = 0; devices != null && i < devices.length; i++) {
                final DeviceInfo d = devices[i];
                later(() -> {
                    DeviceInfo moved = mRadio.move(d.macAddress, params.getOldMeshName(), params.getOldPassword(),
                            params.getNewMeshName(), params.getNewPassword(), d.meshAddress);
                    if (moved != null) {
                        status(10, moved);
                    } else {
                        DeviceInfo failed = new DeviceInfo();
                        failed.macAddress = d.macAddress;
                        failed.meshAddress = d.meshAddress;
                        status(12, failed);
                    }
                }, STEP * (i + 1));
            }
        });
    }

    /**
     * Connects to one lamp: status 1, or 4 when it does not answer within the timeout.
     */
    public void connect(final String mac, final int timeoutSeconds) {
        onMain(() -> {
            cancel();
            mLogin = false;
            later(() -> {
                DeviceInfo d = mRadio.connect(mac);
                if (d != null) status(1, d);
                else later(() -> status(4, null), timeoutSeconds * 1000 - STEP);
            }, STEP);
        });
    }

    /**
     * Logs into the mesh through the connected lamp (16-byte name and password): status 3 or 4.
     */
    public void login(final byte[] meshName, final byte[] password) {
        onMain(() -> {
            final String name = text(meshName), pwd = text(password);
            later(() -> {
                if (mRadio.login(name, pwd)) {
                    mMeshName = name;
                    mPassword = pwd;
                    mNotify = false;
                    loggedIn();
                } else {
                    mLogin = false;
                    status(4, null);
                }
            }, STEP);
        });
    }

    /**
     * Sends the firmware to the lamp logged into, a slice of the Manufacture size each Manufacture delay:
     * status 52 with the progress, then 50; 51 when there is no login or the link is lost.
     */
    public void startOta(final byte[] firmware) {
        onMain(() -> {
            cancel();
            DeviceInfo d = mRadio.linked();
            if (!mLogin || d == null || firmware == null || firmware.length == 0) {
                ota(d, 51, 0);
                return;
            }
            Manufacture m = Manufacture.getDefault();
            otaPacket(d, firmware, m.getOtaSize(), 0, m.getOtaDelay());
        });
    }

    private void otaPacket(final DeviceInfo d, final byte[] firmware, final int size, final int sent, final int delay) {
        final int packets = (firmware.length + size - 1) / size;
        later(() -> {
            if (mRadio.linked() == null) {
                ota(d, 51, sent * 100 / packets);
                return;
            }
            mRadio.ota(sent, Arrays.copyOfRange(firmware, sent * size, Math.min(firmware.length, (sent + 1) * size)),
                    sent + 1 == packets);
            int progress = (sent + 1) * 100 / packets;
            if (progress != sent * 100 / packets) ota(d, 52, progress);
            if (sent + 1 < packets) otaPacket(d, firmware, size, sent + 1, delay);
            else ota(d, 50, 100);
        }, delay);
    }

    /**
     * Sends a command to a lamp, a group (0x8000 | n) or all lamps (0xFFFF) through the default strategy.
     */
    public boolean sendCommand(byte opcode, int address, byte[] params) {
        AdvanceStrategy strategy = AdvanceStrategy.getDefault();
        if (strategy == null) return onCommandSampled(opcode, address, params, null, 0, false);
        strategy.setCallback(this);
        return strategy.postCommand(opcode, address, params, 0, null, false, false);
    }

    /**
     * The strategy hands the command on: the radio delivers it on the main thread and the replies become events.
     * The params are copied first: a sender may refill its array for the next frame (CustomBreathTool).
     */
    @Override
    public boolean onCommandSampled(final byte opcode, final int address, byte[] params, Object tag, int delay,
                                    boolean customPack) {
        final byte[] copy = params == null ? null : params.clone();
        mHandler.postDelayed(() -> {
            deliver(mRadio.send(opcode & 0xFF, address, copy));
            if (mLogin && mRadio.linked() == null) linkLost();
        }, Math.max(delay, 0));
        return true;
    }

    /** The lamp logged into left the mesh: status 4, then a new login through another lamp, or EVENT_OFFLINE. */
    private void linkLost() {
        mLogin = false;
        loggedOut(TelinkApplication.getInstance().getConnectDevice());
        if (mMode == MODE_AUTO_CONNECT && !mRadio.scan(mMeshName).isEmpty()) {
            status(0, null);
            later(() -> autoLogin(0), STEP);
        } else {
            mMode = 0;
            dispatch(new MeshEvent(this, MeshEvent.EVENT_OFFLINE));
        }
    }

    private void autoLogin(int timeoutMs) {
        for (DeviceInfo d : mRadio.scan(mMeshName)) {
            if (mRadio.connect(d.macAddress) != null && mRadio.login(mMeshName, mPassword)) {
                loggedIn();
                return;
            }
        }
        mRadio.disconnect();
        later(() -> {
            mMode = 0;
            status(4, null);
        }, Math.max(timeoutMs, 0));
    }

    private void loggedIn() {
        DeviceInfo d = mRadio.linked();
        mLogin = true;
        TelinkApplication.getInstance().setConnectDevice(d);
        status(3, d);
        if (AdvanceStrategy.getDefault() != null) AdvanceStrategy.getDefault().onStart();
        if (mNotify) deliver(mRadio.onlineStatus());
    }

    private void loggedOut(DeviceInfo d) {
        if (AdvanceStrategy.getDefault() != null) AdvanceStrategy.getDefault().onStop();
        status(4, d == null ? null : copy(d, new DeviceInfo()));
    }

    private void ota(DeviceInfo d, int status, int progress) {
        OtaDeviceInfo o = (OtaDeviceInfo) copy(d, new OtaDeviceInfo());
        o.progress = progress;
        status(status, o);
    }

    private static DeviceInfo copy(DeviceInfo from, DeviceInfo to) {
        if (from != null) {
            to.macAddress = from.macAddress;
            to.meshName = from.meshName;
            to.meshAddress = from.meshAddress;
            to.productUUID = from.productUUID;
            to.meshUUID = from.meshUUID;
            to.firmwareRevision = from.firmwareRevision;
        }
        return to;
    }

    /** The radio's notifications as the app's events. */
    private void deliver(List<NotificationInfo> notes) {
        for (NotificationInfo n : notes) {
            String type = n.opcode == 0xDC ? NotificationEvent.EVENT_ONLINE_STATUS
                    : n.opcode == 0xEB ? NotificationEvent.GET_DEVICE_TYPE
                    : n.opcode == 0xC8 ? NotificationEvent.EVENT_GET_FIRMWARE
                    : n.opcode == 0xD4 ? NotificationEvent.EVENT_GET_GROUP : NotificationEvent.EVENT_GET_COLOR;
            dispatch(new NotificationEvent(this, type, n));
        }
    }

    private void status(int status, DeviceInfo d) {
        if (d == null) d = new DeviceInfo();
        d.status = status;
        dispatch(new DeviceEvent(this, DeviceEvent.EVENT_STATUS_CHANGED, d));
    }

    private void dispatch(Event<String> event) {
        TelinkApplication.getInstance().dispatchEvent(event);
    }

    /** Drops the pending scan, connect, login and update tasks. */
    private void cancel() {
        mHandler.removeCallbacksAndMessages(mTasks);
        mMode = 0;
    }

    private void later(Runnable task, long delayMs) {
        mHandler.postAtTime(task, mTasks, SystemClock.uptimeMillis() + delayMs);
    }

    /** Radio work runs on the main thread; callers on other threads (scan from a pool) are posted there. */
    private void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else mHandler.post(task);
    }

    private static String text(byte[] fixed) {
        int n = 0;
        while (n < fixed.length && fixed[n] != 0) n++;
        return new String(fixed, 0, n, StandardCharsets.UTF_8);
    }
}
