/*
 * Tests the slot machine that is reached while travelling. atSlot signs in, picks the travel
 * target at index 2 and opens the slot screen. The tests check the bet sent to the server and the
 * new silver balance, the refusal of a bet above the silver held, and the return to the hub once
 * the journey's time has passed.
 */
package de.talvorio.vermeer_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlotTest {

    static Device atSlot() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        device.tap("LLTravel");
        device.pick("lVTravelTargets", 2);
        device.tap("LLSlot");
        return device;
    }

    @Test
    public void spinsWhileTravellingAndTheServerBooksTheResult() throws Exception {
        Device device = atSlot();
        int before = Integer.parseInt(device.text("tVMyCoins").replace(".", ""));
        device.tap("spinButton");
        JSONObject spin = RegisterTest.sent(device, "SLOTMACHINE");
        assertEquals(200, spin.getInt("bet"));
        device.waitMs(4000);
        // Only a silver win changes the balance. For example, 10.000 before and a win of 500
        // silver gives 10.000 - 200 + 500 = 10.300, shown with German thousands dots.
        int won = spin.getString("won").equals("Silver") ? spin.getInt("wonValue") : 0;
        assertEquals(String.format(java.util.Locale.GERMAN, "%,d", before - 200 + won), device.text("tVMyCoins"));
    }

    @Test
    public void refusesABetAboveTheCoins() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        device.tap("LLTravel");
        device.pick("lVTravelTargets", 2);
        // Puts silver at 100 in the world's prefs before the slot screen opens, which is below the
        // 200 bet the spin test sees.
        HubTest.world(device).edit().putString("AppPrefsSilver", "100").commit();
        device.tap("LLSlot");
        device.tap("spinButton");
        assertTrue(device.screen().contains("Not enough silver."));
        assertEquals(null, RegisterTest.sent(device, "SLOTMACHINE"));
    }

    @Test
    public void sendsThePlayerBackWhenTheJourneyHasEnded() throws Exception {
        Device device = atSlot();
        // Moves server time 20 minutes ahead so the journey is over when the spin is answered.
        device.server.passTime(20 * 60000L);
        device.tap("spinButton");
        device.waitMs(4000);
        assertEquals("The journey ends: back to the city.", device.text("tVReturning"));
        device.waitMs(6000);
        assertEquals(ActivityMain.class, device.top().getClass());
    }
}
