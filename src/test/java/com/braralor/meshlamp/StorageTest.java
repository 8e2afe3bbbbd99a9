/*
 * Checks what the app stores between runs and per network. The first test writes a group with
 * members and a timer, closes the database, resets the app and starts the launcher again. It then
 * reads the network, its user, the lamps, the group and the timer back through CoreData. The
 * second test adds a network with a name full of quote characters and shows that the lamps written
 * to its device table stay out of the current network's table.
 */
package com.braralor.meshlamp;

import android.util.SparseArray;

import com.braralor.meshlamp.model.AlarmBean;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.ui.activity.LauncherActivity;
import com.tuya.smart.common.AlarmJsonCodec;
import com.tuya.smart.common.DatabaseHolder;
import com.tuya.smart.common.GroupDeviceConverter;
import com.tuya.smart.common.MeshTableManager;
import com.tuya.smart.common.VerifyCodeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class StorageTest extends AppTestBase {

    /** The first run stores the default network, its user, the lamps it lists, a group and a timer; the next run reads them back. */
    @Test
    public void theNextRunReadsBackTheDefaultNetworkAndWhatItHolds() throws Exception {
        start();
        // The group address is stored as the decimal text "32769", which is 0x8001, the key the
        // group is read back under.
        CoreData.coreGroupDao().insertGroup("Lounge", "32769", "", "", "", "0", "", "");
        SparseArray<Integer> members = new SparseArray<>();
        members.put(2, 2);
        // SparseArray keeps its keys sorted, so members put in as 2 then 1 read back as 1 then 2.
        members.put(1, 1);
        CoreData.coreGroupDao().updateGroupDevices(GroupDeviceConverter.encode(members), "32769");
        AlarmBean alarm = new AlarmBean();
        alarm.id = 3;
        // 0x3E is 62 in decimal, the value the read-back check expects.
        alarm.weekNum = 0x3E;
        alarm.hours = 7;
        alarm.position = 5;
        CoreData.core().getAlarmBeanSparseArray().put(alarm.id, alarm);
        // The timer is put into the in-memory array and then saved as JSON on the "Fulife"
        // network's row, so the next run can only see the stored copy.
        CoreData.meshDao().updateMeshAlarm("Fulife", AlarmJsonCodec.toJson(CoreData.core().getAlarmBeanSparseArray()));

        DatabaseHolder.getInstance().close();
        // resetApp, listLamps and a new LauncherActivity stand for the next run; everything
        // asserted below comes through that launch.
        resetApp();
        listLamps();
        Robolectric.buildActivity(LauncherActivity.class).setup();

        assertEquals("Fulife", CoreData.coreUserDao().queryUser("MeshLamp").recentlyMesh);
        Mesh mesh = CoreData.core().getMesh();
        assertEquals("Alliance Fulife/2846 Fulife/2846", mesh.showName + " " + mesh.name + "/" + mesh.password + " "
                + mesh.factoryName + "/" + mesh.factoryPassword);
        // The lamp type reads back as 0xA0A1, the same value the light service reports for lamp 1.
        assertEquals(0xA0A1, CoreData.mDeviceArray.get(1).deviceType);
        assertEquals("UL100-bt-2", CoreData.mDeviceArray.get(2).name);
        SparseArray<Integer> read = CoreData.mGroupArray.get(0x8001).mDeviceArray;
        assertEquals("Lounge 2 [1, 2]", CoreData.mGroupArray.get(0x8001).name + " " + read.size() + " [" + read.keyAt(0) + ", " + read.keyAt(1) + "]");
        AlarmBean back = CoreData.core().getAlarmBeanSparseArray().get(3);
        assertEquals("62 7 5", back.weekNum + " " + back.hours + " " + back.position);
    }

    /** A network made from any typed name (as MainActivity.addNewNetwork makes it) gets tables of its own for its lamps. */
    @Test
    public void aNetworkOfAnyNameGetsTablesOfItsOwn() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // The typed name mixes an apostrophe, double quotes and a hyphen.
        String typed = "Tom's \"new\" home-2";
        String name = VerifyCodeUtils.appendVerifyCode(typed);
        MeshTableManager.getInstance().addMesh(typed, name, VerifyCodeUtils.decodeVerifyCode(name), "");
        Mesh mesh = CoreData.meshDao().getAllMeshes().get(name);
        // showName keeps the typed text exactly, while the network gets password 2846 and factory
        // name "Fulife".
        assertEquals(typed + " 2846 Fulife", mesh.showName + " " + mesh.password + " " + mesh.factoryName);

        // The table name on coreDao is shared state, so it is pointed at the new network's device
        // table before the insert.
        CoreData.coreDao().setTableName(mesh.deviceTable);
        CoreData.coreDao().insertDevice("lamp", "7", "", "", 0, 0, 0, 0, 0, "41215", "", 0, "1.05", "", "", "", "");
        assertEquals("lamp", CoreData.coreDao().getAllDevices().get(7).name);
        // Pointing it back at the current network's table shows that none of the new lamps landed
        // there.
        CoreData.coreDao().setTableName(CoreData.core().getMesh().deviceTable);
        assertEquals(0, CoreData.coreDao().getAllDevices().size());
        // The new network's tables are dropped by the typed name.
        MeshTableManager.getInstance().dropTables(typed);
    }
}
