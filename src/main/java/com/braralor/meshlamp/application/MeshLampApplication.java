/*
 * Application startup and shutdown for the lamp app. onCreate creates the AppHelper and AppPrefs
 * helpers, applies the app locale to resources, fills CoreData's context if it is empty, sets the
 * default AdvanceStrategy, starts crash reporting, shows a toast when the Bluetooth check fails
 * and sets the app status to -1. doInit passes the app to the base class, stores the context in
 * AppHelper, reads the voice switch preference into CoreData and starts TelinkLightService.
 * doDestroy closes logging before the base teardown.
 */
package com.braralor.meshlamp.application;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.telink.TelinkApplication;
import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.light.AdvanceStrategy;
import com.tencent.bugly.crashreport.CrashReport;
import com.tuya.smart.common.LogUtils;
import com.tuya.smart.common.AppHelper;
import com.tuya.smart.common.AppPrefs;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.MySampleAdvanceStrategy;
import com.braralor.meshlamp.service.TelinkLightService;

public class MeshLampApplication extends TelinkApplication {

    public static final String TAG = MeshLampApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();

        // The instances are not kept. They are created first because initResource and doInit then
        // call static methods on AppHelper and AppPrefs.
        new AppHelper(this);

        new AppPrefs(this);

        // AppHelper is constructed above before this runs, and initResource reads its locale
        // through AppHelper.getAppLocale().
        initResource();

        // Only a null context in CoreData is filled in; one that is already set is kept.
        if (CoreData.mContext == null) {
            CoreData.mContext = mContext;
        }

        AdvanceStrategy.setDefault(new MySampleAdvanceStrategy());

        //Configures the global Crash Report.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // The toast appears when LeBluetooth.a().a(this) returns false, and startup goes on either
        // way.
        if (!LeBluetooth.a().a(this)) {
            Toast.makeText(this, "您的设备不支持蓝牙功能", Toast.LENGTH_SHORT).show();
        }

        CoreData.core().setAppStatus(-1);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context has to be attached before MultiDex.install is called with this app.
        super.attachBaseContext(base);

        //Multidex mechanism is used to get past the limit of 65535 methods in a single dex file.
        MultiDex.install(this);
    }

    /**
     * Reset language of reading.
     */
    private void initResource() {
        Resources resources = getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = AppHelper.getAppLocale();
        Log.i(TAG, config.locale.toString());
        // Writes the changed configuration back, so resources looked up after this use the app
        // locale.
        resources.updateConfiguration(config, metrics);
        // Each call also turns off LogUtils output.
        LogUtils.enabled = false;
    }

    @Override
    public void doInit() {

        super.doInit(this);
        Log.i(TAG, "onDoit");


        // The application context is stored here as well as in the constructor call in onCreate,
        // so AppHelper has a context whenever doInit runs.
        AppHelper.setContext(getApplicationContext());

        //Get the voice switch
        CoreData.mVoiceCtrlSwitch = AppPrefs.getPreferenceBoolean("voice_set", "voice_switch");

        startLightService(TelinkLightService.class);
    }

    @Override
    public void doDestroy() {

        LogUtils.close();
        super.doDestroy();
    }

}
