/*
 * Tests the plantation in Havana (city 5): the tutorial, buying and selling fields, workers and
 * wages, planting and shipping, clearing forest and draining water, upgrades, notices and chests.
 * Most tests start from withField, which sets the tutorial value to 10000, buys field 4, hires 10
 * workers and ends on the field screen. later moves the server's clock and reopens the city so the
 * screen reloads what the server holds, while waitMs lets the app's own timers run. Checks compare
 * the last request of each kind with what the screen shows.
 */
package de.talvorio.vermeer_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlantationTest {

    /** A player in Havana with 10 workers and field 4 (a plain field) of its own. */
    static Device withField() throws Exception {
        Device device = CityTest.arrivedAt(5);
        // 10000 is the value that tapping tVEndTutorial stores, as the tutorial test shows, so the
        // tutorial stays out of the way here.
        HubTest.world(device).edit().putInt("AppPrefsTutorial", 10000).commit();
        device.tap("LLCity");
        device.tap("LinLayField4");
        device.tap("LinLayBuyButton");
        device.waitMs(3000);
        device.tap("iVBtnWorker");
        device.tap("iVHire1Add");
        device.tap("LinLayHireBtn");
        device.waitMs(1000);
        device.tap("iVBtnPlantage");
        return device;
    }

    /** Time passes; coming back to the city shows what the server holds then. */
    static void later(Device device, long minutes) throws Exception {
        // Minutes become milliseconds, e.g. 16 minutes give 960000.
        device.server.passTime(minutes * 60000L);
        // Backing out and reopening the city makes the screen load again from the server.
        device.back();
        device.tap("LLCity");
    }

    static void plantCoffee(Device device) throws Exception {
        // Expects the player to own field 4, as withField leaves it.
        device.tap("LinLayField4");
        device.tap("lLCoffee");
        device.tap("LinLayBuyButton");
        device.waitMs(3000);
    }

    @Test
    public void aNewPlayersFirstPlantationRunsTheTutorial() throws Exception {
        Device device = CityTest.arrivedAt(5);
        device.tap("LLCity");
        // A player who has not run the tutorial sends tutorial step 20 on the first PLANTUPD.
        assertEquals("20", RegisterTest.sent(device, "PLANTUPD").getString("tutorial"));
        device.tap("iVBtnWorker");
        device.tap("iVHire1Add");
        device.tap("LinLayHireBtn");
        assertEquals("Now open your fields.", device.text("tVDesc"));
        device.tap("linLayContent");
        // Tapping the description advances the tutorial to 25; ending it stores 10000.
        assertEquals(25, HubTest.world(device).getInt("AppPrefsTutorial", 0));
        device.tap("iVBtnPlantage");
        device.waitMs(1000);
        assertEquals("Tap a plain field to buy it.", device.text("tVDesc"));
        device.tap("tVEndTutorial");
        assertEquals(10000, HubTest.world(device).getInt("AppPrefsTutorial", 0));
    }

    @Test
    public void buysAFieldAndRefusesOneItCannotPay() throws Exception {
        Device device = withField();
        device.tap("iVBtnWorker");
        assertEquals("490", device.text("tVWorkersAvailable"));
        device.tap("iVBtnPlantage");
        assertEquals("4", RegisterTest.sent(device, "PLANTBUYFIELD").getString("fid"));
        // After buying field 4 silver reads 6.00k; the refused buy of field 5 sends no request, so
        // the last PLANTBUYFIELD still names field 4.
        assertEquals("6.00k", device.text("tVSilver").replace("+", ""));
        device.tap("LinLayField5");
        device.tap("LinLayBuyButton");
        assertEquals("Not enough silver.", device.text("tVError"));
        assertEquals("4", RegisterTest.sent(device, "PLANTBUYFIELD").getString("fid"));
    }

    @Test
    public void sellsAField() throws Exception {
        Device device = withField();
        device.tap("LinLayField4");
        device.tap("tVSellField");
        device.tap("LinLayBuyButton");
        assertEquals("4", RegisterTest.sent(device, "PLANTSELLFIELD").getString("fid"));
        // Selling field 4 raises silver to 10.0k.
        assertEquals("10.0k", device.text("tVSilver").replace("+", ""));
    }

    @Test
    public void hiresAndFiresWorkersAndSetsTheirWages() throws Exception {
        Device device = withField();
        assertEquals("10", RegisterTest.sent(device, "PLANTHIRE").getString("workers"));
        device.tap("iVBtnWorker");
        device.tap("iVFire2Add");
        device.tap("LinLayFireBtn");
        assertEquals("1", RegisterTest.sent(device, "PLANTFIRE").getString("workers"));
        assertEquals("9", device.text("tVWorkersHired"));
        SeekBar wages = (SeekBar) device.view("sBWages");
        // setProgress does not call onStopTrackingTouch, so the test calls the listener by hand as
        // a drag would end, and settle lets PLANTSETWAGE go out.
        wages.setProgress(3);
        shadowOf(wages).getOnSeekBarChangeListener().onStopTrackingTouch(wages);
        device.settle();
        assertEquals(3, RegisterTest.sent(device, "PLANTSETWAGE").getInt("newWage"));
    }

    @Test
    public void plantsCollectsTheHarvestAndShipsIt() throws Exception {
        Device device = withField();
        plantCoffee(device);
        assertEquals("Coffee", RegisterTest.sent(device, "PLANTGOODFIELD").getString("good"));
        device.tap("LinLayGoods");
        // Before any harvest the goods screen shows an error instead of goods to ship.
        assertTrue(device.text("tVError").length() > 0);
        later(device, 16);
        device.tap("LinLayField4");
        device.waitMs(1500);
        assertEquals("4#", RegisterTest.sent(device, "PLANTCOLLECTGOODS").getString("fid"));
        later(device, 1);
        assertEquals("10t", device.text("tVGoodCoffee"));
        device.tap("LinLayGoods");
        SeekBar coffee = (SeekBar) device.view("sBCoffee");
        // Pushing the bar to its maximum ships all 10t; the goods string is split on ### and its
        // second entry is the amount.
        coffee.setProgress(coffee.getMax());
        device.settle();
        device.tap("LinLayShipButton");
        String[] goods = RegisterTest.sent(device, "PLANTSHIPGOODS").getString("goods").split("###");
        assertEquals("10t", goods[1]);
    }

    @Test
    public void clearsAForestAndDrainsWaterAndAbortsBoth() throws Exception {
        Device device = withField();
        device.server.give(StartTest.global(device).getString("AppPrefsWorldUserId", ""), 1, 20000, 0);
        // Just over a minute lets the screen's minute poll pick up the funds given on the server.
        device.waitMs(61000);
        // Field 1 is forest and field 3 water, as the requests checked below show; each pass buys
        // the field, starts the job, checks its countdown, then taps again to abort it.
        for (String field : new String[]{"1", "3"}) {
            device.tap("LinLayField" + field);
            device.tap("LinLayBuyButton");
            device.waitMs(3000);
            device.tap("LinLayField" + field);
            // two workers: the field shows the whole days the dialog promised
            ((SeekBar) device.view("sBWoodWorkers")).setProgress(2);
            // The dialog writes " days" and the field label "d", so the dialog's text is shortened
            // before comparing.
            String days = device.text("tVWoodCutTime").replace(" days", "d");
            device.tap("LinLayBuyButton");
            device.waitMs(3000);
            assertEquals(days, device.text("tVfieldText" + field));
            device.tap("LinLayField" + field);
            // This last tap on the field with a job running sends the abort request.
            device.tap("LinLayBuyButton");
            device.waitMs(3000);
        }
        assertEquals("1", RegisterTest.sent(device, "PLANTCUTTREES").getString("fid"));
        assertEquals("1", RegisterTest.sent(device, "PLANTCUTTREESABORT").getString("fid"));
        assertEquals("3", RegisterTest.sent(device, "PLANTDRYWATER").getString("fid"));
        assertEquals("3", RegisterTest.sent(device, "PLANTDRYWATERABORT").getString("fid"));
    }

    @Test
    public void upgradesAndFinishesTheUpgradeWithGold() throws Exception {
        Device device = withField();
        device.server.give(StartTest.global(device).getString("AppPrefsWorldUserId", ""), 1, 50000, 5);
        device.waitMs(61000);
        // the upgrade starts just after a game day begins, so the days it shows do not hang on the hour it starts at
        java.lang.reflect.Field nextDay = ActivityPlantage.class.getDeclaredField("NextDayInSec");
        nextDay.setAccessible(true);
        device.waitMs(1000L * (Integer) nextDay.get(device.top()));
        device.tap("iVBtnInfo");
        device.tap("LinLayUpCapacity");
        device.tap("LinLayStartUpgradeButton");
        assertEquals("UpCapacity", RegisterTest.sent(device, "UPGRADEPLANT").getString("mode"));
        device.waitMs(1500);
        // the upgrade takes two days and ends at a day's end, so the countdown shows two days and some hours
        assertTrue(device.text("tVUpgradeDuration").startsWith("Restdauer: 2d"));
        // at the next day the hours start again from 23
        device.waitFor("Restdauer: 1d", 200000);
        assertTrue(device.text("tVUpgradeDuration").endsWith(":23h"));
        device.tap("linLayExpertiseSpeedCost");
        device.waitMs(3000);
        // Finishing with gold costs 2 coins; after the next minute poll the gold shown reads 3.
        assertEquals("2", RegisterTest.sent(device, "UPGRADEFINISHGOLD").getString("goldCoins"));
        device.waitMs(61000);
        assertEquals("3", device.text("tVGold").replace("+", ""));
        device.tap("LinLayUpWorkers");
        upgradeRunsOut(device, "LinLayUpWorkers", "tVUpFieldWorkLevel", "LinLayUpShipping");
    }

    /** The open card's upgrade (at level 1) runs out while the info panel is open: the panel shows level 2 and the other cards again. */
    static void upgradeRunsOut(Device device, String card, String level, String otherCard) throws Exception {
        // Starts the upgrade of the card already open at level 1, then waits up to 600000 ms for
        // the level label to read 2 / 5 before checking the other cards and the card's level text.
        device.waitMs(1500);
        device.tap("LinLayStartUpgradeButton");
        device.waitFor(level + ": 2 / 5", 600000);
        device.waitMs(3000);
        assertTrue(device.view(otherCard).isShown());
        device.tap(card);
        assertEquals("Level 2 of 5", device.text("tVUpgradeLevel"));
    }

    @Test
    public void showsTheNoticesAndMarksThemRead() throws Exception {
        Device device = withField();
        device.tap("iVBtnWorker");
        SeekBar wages = (SeekBar) device.view("sBWages");
        // Setting the wage to 2 leads, after a minute's poll, to a wage notice whose confirm sends
        // SETINFOWAGESREAD; four minutes of server time later a lost-workers notice follows.
        wages.setProgress(2);
        shadowOf(wages).getOnSeekBarChangeListener().onStopTrackingTouch(wages);
        device.settle();
        device.waitMs(61000);
        device.tap("LinLayBuyButton");
        assertTrue(RegisterTest.sent(device, "SETINFOWAGESREAD") != null);
        later(device, 4);
        assertTrue(device.screen().contains("tVMissionConfirmMsg"));
        device.tap("LinLayBuyButton");
        assertTrue(RegisterTest.sent(device, "SETLOSTWORKERSREAD") != null);
    }

    @Test
    public void aManagerCollectsTheHarvestAndSaysSo() throws Exception {
        Device device = withField();
        device.server.give(StartTest.global(device).getString("AppPrefsWorldUserId", ""), 1, 50000, 5);
        plantCoffee(device);
        // Zero minutes moves no time and only reloads the city.
        later(device, 0);
        device.tap("iVBtnInfo");
        device.tap("LinLayUpManager");
        device.tap("LinLayStartUpgradeButton");
        assertEquals("UpManager", RegisterTest.sent(device, "UPGRADEPLANT").getString("mode"));
        // Twenty minutes after the manager upgrade the screen shows the manager's collection
        // notice, whose confirm sends SETMANGERINFOREAD.
        later(device, 20);
        assertTrue(device.screen().contains("tVManColInfo"));
        device.tap("LinLayBuyButton");
        assertTrue(RegisterTest.sent(device, "SETMANGERINFOREAD") != null);
    }

    @Test
    public void opensTheChestOfAField() throws Exception {
        Device device = withField();
        plantCoffee(device);
        // Three harvests of 16 minutes each give field 4 one chest, after which tapping the field
        // opens ActivityChest.
        for (int harvest = 0; harvest < 3; harvest++) {
            later(device, 16);
            device.tap("LinLayField4");
            device.waitMs(1500);
        }
        later(device, 1);
        device.tap("iVBtnInfo");
        assertEquals("1", device.text("tVChestsTotal"));
        device.tap("iVBtnPlantage");
        device.tap("LinLayField4");
        assertEquals(ActivityChest.class, device.top().getClass());
        device.tap("ImageView01");
        assertEquals("4", RegisterTest.sent(device, "TAKEFIELDBONUS").getString("fieldNr"));
        assertEquals("100", RegisterTest.sent(device, "TAKEFIELDBONUS").getString("chestContent"));
        // the next chest shows on the screen that stayed open (it polls each minute)
        while (!(device.top() instanceof ActivityPlantage)) device.back();
        for (int harvest = 0; harvest < 3; harvest++) {
            device.server.passTime(16 * 60000L);
            // 121000 ms covers two minute polls, so the open screen sees the server's change
            // without being reopened.
            device.waitMs(121000);
            device.tap("LinLayField4");
            device.waitMs(1500);
        }
        device.waitMs(121000);
        assertTrue(device.screen().contains("Field 4 has a chest"));
    }
}
