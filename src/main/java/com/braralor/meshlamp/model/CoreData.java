/*
 * Central app state reached through the core() singleton and many static fields: application and
 * activity context, a main-thread Handler, the loaded device and group arrays, a mesh map and a
 * registry of open activities. The DAO getters and getDeviceHelper create their objects on first
 * use, and loadDeviceData and loadGroupData swap the static arrays for fresh DAO results.
 * Per-instance state holds the current mesh, a record of deleted mesh addresses that setMesh
 * resets, an alarm array and an app status code.
 */
package com.braralor.meshlamp.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.tuya.smart.common.DeviceDao2;
import com.tuya.smart.common.UserDbHelper;
import com.tuya.smart.common.GroupDao2;
import com.tuya.smart.common.MeshDao;
import com.tuya.smart.common.UserDao;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.braralor.meshlamp.utils.UIConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoreData {

    public static final String TAG = "CoreData";

    public static MeshLampApplication context;
    public static Activity mCurrActivity;
    public static boolean mVoiceCtrlSwitch = true;

    /**
     * Created empty on the first get, so getAlarmBeanSparseArray never returns null, even after
     * the setter is given null.
     */
    private SparseArray<AlarmBean> mAlarmBeanSparseArray;


    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    public static boolean mAddDeviceMode = false;
    public static int mDirectmeshAddress; //直连连接设备的mesh地址
    public static int mTopStatusHeight = 0;

    private Mesh mMesh;
    /**
     * Used as a set of mesh addresses: key and value are the same number; null until the first
     * addNewDevDelete or setMesh.
     */
    private SparseArray<Integer> mDeletedDevice;

    /**
     * Adding the same address twice keeps one entry, since the second put overwrites the key.
     */
    public void addNewDevDelete(int meshAddr) {
        if (mDeletedDevice == null) {
            mDeletedDevice = new SparseArray<>();
        }
        mDeletedDevice.put(meshAddr, meshAddr);

    }

    /**
     * Returns false when nothing has been recorded yet, including before the array exists.
     */
    public boolean isDevDeleted(int meshAddr) {
        return mDeletedDevice != null && mDeletedDevice.get(meshAddr) != null;
    }

    /**
     * Empties the record but keeps the array object; does nothing before first use.
     */
    public void clear() {
        if (mDeletedDevice != null) {
            mDeletedDevice.clear();
        }
    }

    /**
     * Un-marks one address, so isDevDeleted returns false for it again.
     */
    public void deleteData(int meshAddr) {
        if (mDeletedDevice != null) {
            mDeletedDevice.remove(meshAddr);
        }
    }

    public SparseArray<AlarmBean> getAlarmBeanSparseArray() {
       if(mAlarmBeanSparseArray==null){
           mAlarmBeanSparseArray=new SparseArray<>();
       }
        return mAlarmBeanSparseArray;
    }

    public void setAlarmBeanSparseArray(SparseArray<AlarmBean> alarmBeanSparseArray) {
        this.mAlarmBeanSparseArray = alarmBeanSparseArray;
    }

    /**
     * Null until loadDeviceData or loadGroupData runs; each load replaces the whole array.
     */
    public static SparseArray<Device> mDeviceArray;
    public static SparseArray<Group> mGroupArray;

    /**
     * 是否开启了蓝牙
     */
    public static boolean mIsOpenBluetooth = false;

    public static Context mContext;
    public static Map<String, Mesh> mMeshMap;

    private static UserDbHelper mDeviceHelper;

    /**
     * The context from the first call builds the helper; later context arguments are ignored. This
     * locks on UserDbHelper.class, not CoreData.class like the other getters.
     */
    public static UserDbHelper getDeviceHelper(Context context) {
        synchronized (UserDbHelper.class) {
            if (mDeviceHelper == null) {
                mDeviceHelper = new UserDbHelper(context);
            }
        }
        return mDeviceHelper;
    }


    // 管理Activity
    public static Map<String, BaseActivity> mMangerActivity = new HashMap<>();

    // UI
    public UIConfig uiConf = new UIConfig();

    /*  数据接口   */

    private static DeviceDao2 lightDao;

    private static UserDao mUserDao;
    private static MeshDao mMeshDao;
    private static GroupDao2 mGroupDao;

    /**
     * Creates the DAO on first call and checks again inside the lock, so threads racing past the
     * outer null check still build only one; meshDao, coreGroupDao and coreUserDao follow the same
     * pattern.
     */
    public static DeviceDao2 coreDao() {
        if (lightDao == null) {
            synchronized (CoreData.class) {
                if (lightDao == null) {
                    lightDao = new DeviceDao2();
                }
            }
        }
        return lightDao;
    }

    public static MeshDao meshDao() {
        if (mMeshDao == null) {
            synchronized (CoreData.class) {
                if (mMeshDao == null) {
                    mMeshDao = new MeshDao();
                }
            }
        }
        return mMeshDao;
    }

    public static GroupDao2 coreGroupDao() {
        if (mGroupDao == null) {
            synchronized (CoreData.class) {
                if (mGroupDao == null) {
                    mGroupDao = new GroupDao2();
                }
            }
        }
        return mGroupDao;
    }


    public static UserDao coreUserDao() {
        if (mUserDao == null) {
            synchronized (CoreData.class) {
                if (mUserDao == null) {
                    mUserDao = new UserDao();
                }
            }
        }
        return mUserDao;
    }

    /**
     * Starts at -1; only setAppStatus changes it.
     */
    private int mAppStatus = -1; //app状态

    public void loadDeviceData() {
        // Clearing before replacing empties the old object in place, so code still holding the
        // previous reference sees no stale devices.
        if (mDeviceArray != null) {
            mDeviceArray.clear();
            mDeviceArray = null;
        }
        mDeviceArray = coreDao().getAllDevices();
    }

    public void loadGroupData() {
        // Same in-place clear as loadDeviceData, applied to the group array.
        if (mGroupArray != null) {
            mGroupArray.clear();
            mGroupArray = null;
        }
        mGroupArray = coreGroupDao().getAllGroups();
    }

    private static CoreData instance = null;

    /**
     * Single shared instance; the mesh, deleted-address record, alarm array and status live only
     * here, while everything else in the class is static.
     */
    public static CoreData core() {
        if (instance == null) {
            synchronized (CoreData.class) {
                if (instance == null) {
                    instance = new CoreData();
                }
            }
        }
        return instance;
    }

    /**
     * 当前mesh网络
     */
    public Mesh getMesh() {
        return mMesh;
    }

    /**
     * 设置当前mesh网络,同时重置已删除设备记录
     */
    public void setMesh(Mesh meshNet) {
        // Resetting on every mesh change keeps an address deleted in the previous mesh from
        // counting as deleted in the new one, and ensures the record exists afterward.
        if (mDeletedDevice != null) {
            mDeletedDevice.clear();
        } else {
            mDeletedDevice = new SparseArray<>();
        }
        mMesh = meshNet;
    }

    /**
     * True until a mesh is set, and again after setMesh(null).
     */
    public boolean isEmptyMesh() {
        if (mMesh == null)
            return true;
        return false;
    }

    public List<String> getLinerItems() {
        // Reads labels through the static mContext, which must be set first; returns a new list
        // with the group label before the device label.
        List<String> linerList = new ArrayList<>();
        linerList.add(mContext.getString(R.string.group));
        linerList.add(mContext.getString(R.string.device));
        return linerList;
    }


    public static void addActivity(BaseActivity activity, String key) {
        // A second activity stored under the same key replaces the first; entries stay in the map
        // until removeActivity.
        mMangerActivity.put(key, activity);
    }

    public static void removeActivity(String key) {
        mMangerActivity.remove(key);
    }


    private static String getString(int resource) {
        // Uses the static context field, not mContext, so that field must be set.
        return context.getResources().getString(resource);
    }


    public int getAppStatus() {
        return mAppStatus;
    }

    public void setAppStatus(int status) {
        mAppStatus = status;
    }

}
