/*
 * Checks the hub: the state it shows from the server, booking trips and the refusals the server
 * gives, a travel target set through preferences, and the screens a new day opens, namely the
 * bonus card, the Christmas gift and the shooting range. world reads the preferences file in which
 * the app stores its world data. nextDay jumps the server a full day and then lets the app poll,
 * so the daily screens open on their own.
 */
package de.talvorio.vermeer_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.time.LocalDate;
import java.time.ZoneOffset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HubTest {

    static SharedPreferences world(Device device) {
        return device.app.getSharedPreferences("ArtTraderPrefs1", Context.MODE_PRIVATE);
    }

    /** The player comes back a day later: the hub's next poll brings that day's offers. */
    static void nextDay(Device device) throws Exception {
        device.server.passTime(86400000L);
        device.waitMs(30000);
    }

    @Test
    public void showsTheStateTheServerHoldsAndOpensTheWorldSelector() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        // A new player starts with 30.0k silver; after the ship to Hongkong it reads 10.8k, so
        // that trip cost 19200.
        assertEquals("30.0k", device.text("tVSilver"));
        assertEquals("London", device.text("tVCity"));
        assertEquals("Trade", world(device).getString("AppPrefsCityArt", ""));
        assertEquals("0", world(device).getString("AppPrefsTraveling", ""));
        device.tap("LLWorldSelector");
        assertEquals(ActivityWorldSelector.class, device.top().getClass());
    }

    @Test
    public void travelsToACityAndArrives() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        device.tap("LLTravel");
        device.pick("lVTravelTargets", 2);
        assertEquals("Hongkong", RegisterTest.sent(device, "TRAVELTO").getString("travelTarget"));
        assertEquals("ship", RegisterTest.sent(device, "TRAVELTO").getString("travelTargetBy"));
        assertEquals("10.8k", device.text("tVSilver"));
        assertEquals("On the way…", device.text("tVTraveling"));
        device.server.passTime(20 * 60000L);
        device.waitMs(30000);
        assertEquals("Hongkong", device.text("tVCity"));
        // The message queue splits on ##PART##, and field 4 carries the arrival text.
        String[] arrival = world(device).getString("AppPrefsMsgQueue", "").split("##PART##");
        assertEquals("Arrived in Hongkong", arrival[4]);
        assertEquals("0", arrival[7]);
    }

    @Test
    public void showsWhyTheServerRefusesATrip() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        device.tap("LLTravel");
        device.pick("lVTravelTargets", 2);
        device.tap("LLTravel");
        device.pick("lVTravelTargets", 3);
        // A second booking while the player is still travelling is refused.
        assertTrue(device.screen().contains("You are already travelling."));
        device.server.passTime(20 * 60000L);
        device.waitMs(30000);
        device.tap("LLTravel");
        device.pick("lVTravelTargets", 5);
        assertEquals("Havana", RegisterTest.sent(device, "TRAVELTO").getString("travelTarget"));
        // Havana is refused because 10.8k silver is too little, and the city stays Hongkong.
        assertTrue(device.screen().contains("Not enough silver."));
        assertEquals("Hongkong", device.text("tVCity"));
    }

    @Test
    public void travelsToTheTargetPickedInTheStatistics() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        // The stored target is acted on when the hub comes back from the world selector: the app
        // books the trip and then clears the key.
        world(device).edit().putString("AppPrefsGoToTarget", "Dubai").commit();
        device.tap("LLWorldSelector");
        device.back();
        assertEquals("Dubai", RegisterTest.sent(device, "TRAVELTO").getString("travelTarget"));
        assertEquals("", world(device).getString("AppPrefsGoToTarget", ""));
    }

    @Test
    public void handsOutTheDailyBonusCard() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        nextDay(device);
        assertEquals(ActivityCards.class, device.top().getClass());
        String bonus = device.top().getIntent().getStringExtra("DailyBonus");
        device.tap("ImageView01");
        assertTrue(RegisterTest.sent(device, "TAKEDAILYBONUS") != null);
        device.waitMs(5000);
        // A bonus ending in g is gold, stored as is; one ending in k is thousands of silver added
        // to the starting 30000, so 5k gives 35000.
        if (bonus.endsWith("g")) assertEquals(bonus.replace("g", ""), world(device).getString("AppPrefsGold", ""));
        else assertEquals(String.valueOf(30000 + 1000 * Integer.parseInt(bonus.replace("k", ""))), world(device).getString("AppPrefsSilver", ""));
        // the hub stays open: the next day's card opens too
        while (!(device.top() instanceof ActivityMain)) device.back();
        nextDay(device);
        assertEquals(ActivityCards.class, device.top().getClass());
        // a card tapped just before leaving shows no coins on the closed screen
        int shown = ShadowDialog.getShownDialogs().size();
        device.tap("ImageView01");
        device.back();
        device.waitMs(2000);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void handsOutTheChristmasGift() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        // Picks the coming Christmas Eve, moved to next year when tomorrow already lies past this
        // year's; its distance in days sets how far the server clock jumps.
        LocalDate christmas = LocalDate.of(today.plusDays(1).getYear() + (today.plusDays(1).isAfter(LocalDate.of(today.getYear(), 12, 24)) ? 1 : 0), 12, 24);
        device.server.passTime((christmas.toEpochDay() - today.toEpochDay()) * 86400000L);
        device.waitMs(30000);
        // The day jump opens another screen first, and back leaves it so the Christmas screen is
        // on top.
        device.back();
        assertEquals(ActivityXMas.class, device.top().getClass());
        device.waitMs(2500);
        device.tap("iVGift");
        assertTrue(RegisterTest.sent(device, "XMASGIFT") != null);
        device.waitMs(10500);
        assertEquals("3", world(device).getString("AppPrefsGold", ""));
    }

    @Test
    public void playsARoundOnTheShootingRange() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        nextDay(device);
        device.back();
        // Depending on the date, the Christmas screen can come up too and is left the same way.
        if (device.top() instanceof ActivityXMas) device.back();
        assertEquals(ActivitySpecialOrg.class, device.top().getClass());
        device.tap("LinLayStartButton");
        assertTrue(RegisterTest.sent(device, "SPECIALORGSTART") != null);
        device.waitMs(4500);
        device.tap("iVTarget");
        device.tap("iVTarget");
        device.waitMs(12000);
        // Two taps on the target are reported as 2 hits.
        assertEquals("2", RegisterTest.sent(device, "SPECIALORGEND").getString("specialResultHits"));
        device.waitMs(12500);
        // When the round is over, the app returns to the hub on its own.
        assertEquals(ActivityMain.class, device.top().getClass());
    }
}
