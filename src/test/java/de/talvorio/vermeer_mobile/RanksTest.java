/*
 * Tests the ranking screen through its GETRANKING requests: the mode follows the category button,
 * and subMode is "true" for the current round and "false" for all time. The last test moves server
 * time until a round ends, lets the winner leave last words and reads them back from the list.
 */
package de.talvorio.vermeer_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RanksTest {

    @Test
    public void ranksByCategoryThisRoundAndAllTime() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        device.server.addPlayer("Bob", "secret");
        device.tap("LLRanks");
        assertEquals("value", RegisterTest.sent(device, "GETRANKING").getString("mode"));
        assertEquals("true", RegisterTest.sent(device, "GETRANKING").getString("subMode"));
        assertEquals("Alice", device.text("tVUserName"));
        device.tap("linLayBtnRanksDistance");
        assertEquals("distance", RegisterTest.sent(device, "GETRANKING").getString("mode"));
        assertEquals("0 km", device.text("tVPlayerValueOwn"));
        device.tap("tVAllTime");
        assertEquals("false", RegisterTest.sent(device, "GETRANKING").getString("subMode"));
    }

    @Test
    public void ranksByWorkersAndShowsWhereThePaintersAre() throws Exception {
        Device device = PlantationTest.withField();
        device.back();
        device.tap("LLRanks");
        device.tap("linLayBtnRanksWorker");
        // withField hired 10 workers, so the worker ranking shows 10 as the player's own value.
        assertEquals("10 workers", device.text("tVPlayerValueOwn"));
        device.tap("linLayBtnRanksPaintings");
        assertEquals("Havana", device.text("tvPlace"));
    }

    @Test
    public void theWinnerLeavesLastWordsThatTheListShows() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        // 8 × 86400000 ms moves the server's clock eight days.
        device.server.passTime(8 * 86400000L);
        device.tap("LLRanks");
        device.tap("linLayBtnWinner");
        device.pick("lVRanks", 0);
        // Confirming the dialog sends the last words for round 1 as RANKSSETLASTWORDS.
        device.press("OK");
        assertEquals("1", RegisterTest.sent(device, "RANKSSETLASTWORDS").getString("roundNr"));
        assertEquals("winner", RegisterTest.sent(device, "GETRANKING").getString("mode"));
        device.pick("lVRanks", 0);
        assertEquals("Thank you all!", device.text("tVLastWords"));
        assertEquals("Last words of round 1", device.text("tVLastWordsHead"));
    }
}
