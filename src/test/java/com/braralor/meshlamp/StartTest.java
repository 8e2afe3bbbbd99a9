package com.braralor.meshlamp;

import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.ui.activity.MainActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void firstRunListsTheLampsOfTheDefaultNetwork() {
        MainActivity main = start();
        assertEquals("Fulife", CoreData.core().getMesh().name);
        List<String> shown = texts(main.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("UL100-bt-1") && shown.contains("UL100-bt-2"));
        assertEquals(0xA0A1, CoreData.mDeviceArray.get(1).deviceType);
    }
}
