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
        System.out.println(shown);
        assertEquals(2, CoreData.mDeviceArray.size());
    }
}
