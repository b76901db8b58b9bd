/*
 * Walks the statistics screen: each of its tabs, the plantation, goods and ship entries a played
 * plantation produces, choosing a travel target, ordering and speeding up a painting's expertise,
 * giving a painting away, and auctioning one. atStats signs into world 1 and opens the stats
 * screen. Each test checks what the screen shows and which request functions RegisterTest.sent
 * finds at the test server. The expertise and auction tests also steer timing: device waits let
 * scheduled work run, and the AsyncTask executor is swapped so that one reply can be held back
 * until after another.
 */
package de.talvorio.vermeer_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    static Device atStats() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        device.tap("LLStats");
        return device;
    }

    @Test
    public void showsEachStatisticsList() throws Exception {
        Device device = atStats();
        assertEquals("You have no plantation.", device.text("tVStatsBottomText"));
        device.tap("iVcityOptionsForwards");
        // Forward quantities show as a whole number followed by " t", for example "12 t".
        assertTrue(device.text("tVForwardQuant").matches("\\d+ t"));
        device.tap("iVcityOptionsShip");
        assertEquals("No ship is under way.", device.text("tVStatsBottomText"));
        device.tap("iVcityOptionsCityGoods");
        assertEquals("No goods in any city.", device.text("tVStatsBottomText"));
        device.tap("iVcityOptionsArt");
        assertTrue(device.text("tVPainterAndTitle").endsWith("by Johannes Vermeer"));
        // a row of the next list opens no painting
        device.tap("iVcityOptionsForwards");
        device.pick("ListVContent", 0);
        assertEquals(null, device.dialog());
        device.tap("iVStatsTravel");
        assertEquals("New York", device.text("tVCity"));
        // Every tab visited above, travel included, made its own request to the server.
        for (String fun : new String[]{"GETSTATSPLANTS", "GETSTATSFORWARDS", "GETSTATSSHIPS", "GETSTATSCITIES", "GETSTATSPAINTINGS", "GETSTATSTRAVEL"})
            assertTrue(fun, RegisterTest.sent(device, fun) != null);
    }

    @Test
    public void listsAPlantationItsGoodsAndItsShip() throws Exception {
        Device device = PlantationTest.withField();
        // Plants coffee, advances with later(device, 16) and taps field 4 before leaving. The
        // stats then show 10 coffee in the city.
        PlantationTest.plantCoffee(device);
        PlantationTest.later(device, 16);
        device.tap("LinLayField4");
        device.waitMs(1500);
        device.back();
        device.tap("LLStats");
        assertEquals("Havana", device.text("tVCity"));
        assertEquals("10", device.text("tVWorkersValue"));
        assertEquals("1", device.text("tVFieldsValue"));
        device.tap("iVcityOptionsCityGoods");
        assertEquals("10", device.text("tVCoffeeSum"));
        device.back();
        device.tap("LLCity");
        device.tap("LinLayGoods");
        SeekBar coffee = (SeekBar) device.view("sBCoffee");
        // Maximum progress loads all of the coffee, so the ship entry later shows the same 10 as
        // the city had.
        coffee.setProgress(coffee.getMax());
        device.settle();
        device.tap("LinLayShipButton");
        device.back();
        device.tap("LLStats");
        device.tap("iVcityOptionsShip");
        assertTrue(device.text("tVFromCity").startsWith("Havana"));
        assertTrue(device.text("tVToCity").startsWith("London"));
        assertEquals("10", device.text("tVCoffeeSum"));
    }

    @Test
    public void picksATravelTargetThatTheHubTravelsTo() throws Exception {
        Device device = atStats();
        device.tap("iVStatsTravel");
        device.pick("ListVContent", 1);
        assertEquals(ActivityMain.class, device.top().getClass());
        assertEquals("Dubai", RegisterTest.sent(device, "TRAVELTO").getString("travelTarget"));
        device.tap("LLStats");
        device.tap("iVStatsTravel");
        // A second pick while the first journey runs is refused on screen.
        device.pick("ListVContent", 0);
        assertTrue(device.screen().contains("You are already travelling."));
    }

    @Test
    public void ordersAnExpertiseAndRefusesTheSpeedUpWithoutGoldUntilThereIsGold() throws Exception {
        Device device = atStats();
        device.tap("iVcityOptionsArt");
        device.pick("ListVContent", 0);
        device.tap("tVButtonGetExpertise");
        device.tap("tVButtonOrderExpertise");
        device.waitMs(2500);
        assertTrue(RegisterTest.sent(device, "REQEXPERTISE") != null);
        // The speed-up is tapped twice with waits in between. Without gold, neither tap may send
        // REQEXPERTISESPEED, as the check after the second wait confirms.
        device.tap("linLayExpertiseSpeedCost");
        assertTrue(device.screen().contains("Not enough gold."));
        device.waitMs(2500);
        device.tap("linLayExpertiseSpeedCost");
        assertTrue(device.screen().contains("Not enough gold."));
        device.waitMs(2500);
        assertEquals(null, RegisterTest.sent(device, "REQEXPERTISESPEED"));
        device.back();
        device.back();
        // Gives the player gold on the server so the next speed-up can pass.
        device.server.give(StartTest.global(device).getString("AppPrefsWorldUserId", ""), 1, 0, 5);
        device.waitMs(30000);
        device.tap("LLStats");
        device.tap("iVcityOptionsArt");
        device.pick("ListVContent", 0);
        // The dialog part of the screen dump names a ready date, which must differ from the
        // world's current date kept in AppPrefsDate.
        assertTrue(device.screen().split("-- dialog")[1].contains("tVExpertiseResult: Expertise ready on"));
        assertTrue(!device.text("tVExpertiseResult").endsWith(HubTest.world(device).getString("AppPrefsDate", "")));
        device.tap("linLayExpertiseSpeedCost");
        device.waitMs(2500);
        assertTrue(RegisterTest.sent(device, "REQEXPERTISESPEED") != null);
        assertTrue(device.screen().contains("The expertise comes soon."));
        device.tap("iVClose");
        device.pick("ListVContent", 0);
        // After the speed-up, reopening the painting shows the verdict, Original or Fake, on its
        // own line.
        assertTrue(device.screen().split("-- dialog")[1].matches("(?s).*tVExpertiseResult: (Original|Fake)\n.*"));
    }

    @Test
    public void givesAPaintingAway() throws Exception {
        Device device = atStats();
        device.tap("iVcityOptionsArt");
        device.pick("ListVContent", 0);
        device.tap("tVButtonDropPainting");
        device.tap("tVButtonOrderExpertise");
        assertTrue(RegisterTest.sent(device, "REQGIVEAWAY") != null);
        assertEquals("You own no painting.", device.text("tVStatsBottomText"));
    }

    @Test
    public void startsAnAuctionOfAPainting() throws Exception {
        Device device = atStats();
        device.tap("iVcityOptionsArt");
        device.pick("ListVContent", 0);
        // Reads the price after "Price " in the popup text and drops the German thousands dots, so
        // "Price 12.500" gives 12500.
        int price = Integer.parseInt(device.text("tvPopDate").replaceAll(".*Price ", "").replace(".", ""));
        // an expertise ordered first, whose reply comes only after the sale's, still shows its days
        List<Runnable> held = new ArrayList<>();
        // Runnables go into held instead of running, so the expertise order's task waits.
        // Restoring Runnable::run lets the sale's tasks run at once.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        device.tap("tVButtonGetExpertise");
        device.tap("tVButtonOrderExpertise");
        device.waitMs(2500);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        device.tap("tVButtonSale");
        // the lowest bid the panel names is the seek bar's floor
        assertEquals("Lowest bid: " + String.format(java.util.Locale.GERMAN, "%,d", price), device.text("tVSaleData"));
        SeekBar bar = (SeekBar) device.view("sBMinBet");
        bar.setProgress(0);
        // setProgress does not end a touch, so the end-of-drag callback a real touch would give is
        // delivered by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        device.tap("tVButtonStartSale");
        // With the bar at its floor, the start bet equals the painting's price.
        assertEquals(price, RegisterTest.sent(device, "STARTAUCTION").getInt("startBet"));
        assertTrue(device.screen().contains("The auction is started."));
        // Only now does the held expertise task run, after the auction's reply.
        held.get(0).run();
        device.settle();
        assertTrue(device.text("tVExpertiseResult").startsWith("The expertise takes"));
        device.tap("iVClose");
        assertEquals("On sale at the auction house", device.text("tVSale"));
        device.pick("ListVContent", 0);
        assertTrue(device.screen().contains("tVSaleHead: Auction house"));
        assertTrue(device.text("tVSaleData").startsWith("1 in 1"));
        assertTrue(device.text("tVSaleData").endsWith(": " + String.format(java.util.Locale.GERMAN, "%,d", price)));
        // Alice's painting is the auction house's first: she holds that picture, so her bid is refused
        device.tap("iVClose");
        device.back();
        device.server.give(StartTest.global(device).getString("AppPrefsWorldUserId", ""), 1, 2000000, 0);
        device.tap("LLAuction");
        // 76 seconds of device time pass on the auction screen before the bid.
        device.waitMs(76000);
        device.tap("tVBid1");
        device.waitMs(1500);
        assertEquals("The auction has ended.", device.text("tVError"));
    }
}
