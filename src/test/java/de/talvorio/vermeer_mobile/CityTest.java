/*
 * Checks that the hub's city entry opens the screen that fits the player's city: travel rows 5 and
 * 3 lead to a plantation and a mine, and the starting city shows no entry. It also checks the
 * organisation's recruit list, and that the gold shop and the exchange return to the screen they
 * were opened from. arrivedAt is the shared setup: it books a trip, moves the server clock past
 * the journey, then lets the app poll until it learns of the arrival.
 */
package de.talvorio.vermeer_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityTest {

    /** A player who travelled from London to the travel target in this row and arrived. */
    static Device arrivedAt(int row) throws Exception {
        Device device = StartTest.signedIn(1).launch();
        device.tap("LLTravel");
        device.pick("lVTravelTargets", row);
        // The server clock jumps 20 minutes at once, and the 30-second wait after it lets the
        // app's polls report the arrival.
        device.server.passTime(20 * 60000L);
        device.waitMs(30000);
        return device;
    }

    @Test
    public void showsThePlantationOfAPlantationCity() throws Exception {
        Device device = arrivedAt(5);
        device.tap("LLCity");
        assertEquals(ActivityPlantage.class, device.top().getClass());
        // A PLANTUPD request shows that the plantation screen loaded its data from the server.
        assertTrue(RegisterTest.sent(device, "PLANTUPD") != null);
        assertEquals("Plantation in Havana", device.text("tVPlantageHead"));
        device.tap("iVBtnWorker");
        assertEquals("workers in Havana", device.text("tVWorkerHead"));
    }

    @Test
    public void showsTheMineOfAMineCity() throws Exception {
        Device device = arrivedAt(3);
        device.tap("LLCity");
        assertEquals(ActivityMine.class, device.top().getClass());
        assertEquals("Mining area in Cape Town", device.text("tVPlantageHead"));
    }

    @Test
    public void theHubOffersNoCityScreenInATradeCity() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        // findViewById is used here because device.view throws for a view that is not shown.
        assertTrue(!device.top().findViewById(R.id.LLCity).isShown());
    }

    @Test
    public void showsTheOrganisationWithItsLists() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        device.tap("LLCrew");
        device.waitMs(500);
        assertTrue(RegisterTest.sent(device, "GETORGUPDATE") != null);
        // The +3 badge matches the three rows the recruit list shows below.
        assertEquals("+3", device.text("tVRecruitsNewMenue"));
        device.tap("linLayRecruit");
        device.waitMs(1000);
        assertEquals(3, ((android.widget.ListView) device.view("ListVRecruits")).getAdapter().getCount());
    }

    @Test
    public void opensTheGoldShopAndTheExchangeAndReturnsWhereTheyCameFrom() throws Exception {
        Device device = arrivedAt(5);
        device.tap("LLCity");
        device.tap("tVGold");
        assertEquals(ActivityGold.class, device.top().getClass());
        device.back();
        assertEquals(ActivityPlantage.class, device.top().getClass());
        device.tap("tVSilver");
        assertEquals(ActivityChangeSilverGold.class, device.top().getClass());
        device.back();
        assertEquals(ActivityPlantage.class, device.top().getClass());
        // This back leaves the plantation for the hub, so the gallery entry can be tapped.
        device.back();
        device.tap("LLGallery");
        // The gallery's gold entry opens the gold shop too; back must return to the gallery and
        // not to the hub.
        device.tap("linLayGold");
        device.back();
        assertEquals(ActivityGallery.class, device.top().getClass());
    }
}
