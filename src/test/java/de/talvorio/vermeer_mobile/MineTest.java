/*
 * Tests the mine reached by arriving at city 3, where fields are claims: drilling and buying a
 * claim, hiring workers, putting them on it, collecting its silver and upgrading its storage. Each
 * step is checked through the last matching request the server received and the texts on screen.
 */
package de.talvorio.vermeer_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Arrives at city 3 and opens its city screen, the starting point of both tests.
     */
    static Device atMine() throws Exception {
        Device device = CityTest.arrivedAt(3);
        device.tap("LLCity");
        return device;
    }

    @Test
    public void drillsAClaimAndBuysIt() throws Exception {
        Device device = atMine();
        device.tap("iVBtnInfo");
        assertEquals("Players with a mine in Cape Town: 0", device.text("tVUsersHere"));
        device.tap("iVBtnPlantage");
        device.tap("LinLayField1");
        // Drilling is paid for, lowering silver to the shown amount, which is then too little to
        // buy the drilled claim.
        device.tap("LinLayStartDrillButton");
        assertEquals("1", RegisterTest.sent(device, "MINESTARTDRILL").getString("fid"));
        assertEquals("8.67k", device.text("tVSilver").replace("+", ""));
        device.tap("LinLayField1");
        device.tap("LinLayBuyButton");
        assertEquals("Not enough silver.", device.text("tVError"));
        device.waitMs(6000);
        device.tap("LinLayField2");
        device.tap("LinLayBuyButton");
        assertEquals("2", RegisterTest.sent(device, "PLANTBUYFIELD").getString("fid"));
        // a claim is no plantation field in the world's statistics
        device.tap("iVBtnBack");
        device.tap("LLWorldStats");
        assertEquals("0", device.text("tVNumAllFieldsVal"));
    }

    @Test
    public void putsWorkersOnAClaimAndCollectsItsSilver() throws Exception {
        Device device = atMine();
        device.tap("LinLayField2");
        device.tap("LinLayBuyButton");
        device.waitMs(3000);
        device.tap("iVBtnWorker");
        device.tap("iVHire1Add");
        device.tap("LinLayHireBtn");
        assertEquals("10", RegisterTest.sent(device, "PLANTHIRE").getString("workers"));
        device.tap("iVBtnPlantage");
        device.tap("LinLayField2");
        device.tap("LinLayBuyButton");
        assertEquals("5", RegisterTest.sent(device, "PLANTGOODFIELD").getString("workers"));
        device.server.give(StartTest.global(device).getString("AppPrefsWorldUserId", ""), 1, 50000, 0);
        // 10 × 60000 ms moves the server's clock ten minutes, so the claim has produced silver to
        // collect.
        device.server.passTime(10 * 60000L);
        device.back();
        device.tap("LLCity");
        // Keeps only the digits of the field's label, so formatting around the amount does not
        // matter.
        int silver = Integer.parseInt(device.text("tVfieldText2").replaceAll("[^0-9]", ""));
        assertTrue(silver > 0);
        device.tap("LinLayField2");
        device.waitMs(1500);
        // The collect request names its fields as a list ending in #, here just field 2.
        assertEquals("2#", RegisterTest.sent(device, "PLANTCOLLECTGOODS").getString("fid"));
        device.tap("iVBtnInfo");
        device.tap("LinLayUpCapacity");
        assertEquals("Storage: 25.000 (+5.000)", device.text("tVCapacity"));
        // Starts the storage upgrade and waits until it completes, checking that the level reads
        // 2.
        PlantationTest.upgradeRunsOut(device, "LinLayUpCapacity", "tVUpFieldCapLevel", "LinLayUpWorkers");
        assertEquals("UpCapacity", RegisterTest.sent(device, "UPGRADEPLANT").getString("mode"));
    }
}
