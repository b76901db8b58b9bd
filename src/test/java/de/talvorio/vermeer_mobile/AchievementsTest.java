/*
 * Robolectric tests that drive the app through a Device made by helpers of other tests. They tap
 * views by id, read screen text and inspect the requests the test server received. One test checks
 * that an achievement's reward can be taken only once and shows up in the stored silver. The other
 * checks the world statistics screen after a second player joins.
 */
package de.talvorio.vermeer_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    @Test
    public void takesTheRewardOfAReachedAchievementOnce() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        device.tap("LLAchievements");
        device.pick("lVAchievements", 1);
        // Before any telegram is sent, the first achievement still counts as not reached.
        assertTrue(device.screen().contains("This achievement is not reached yet."));
        device.back();
        MessagesTest.writeTelegram(device, "Alice", "Hello me");
        device.tap("LinLayBuyButton");
        device.waitMs(2500);
        device.back();
        device.tap("LLAchievements");
        device.pick("lVAchievements", 1);
        // The reward request must name achievement 1.
        assertEquals("1", RegisterTest.sent(device, "GETACHIEVEMENTREWARD").getString("achievementId"));
        device.waitMs(3000);
        device.pick("lVAchievements", 1);
        // Picking the same achievement again must be refused on screen.
        assertTrue(device.screen().contains("You already took this reward."));
        device.back();
        // The reward must end up in the world's stored silver, which the hub wrote from the next
        // update.
        assertEquals("31920", HubTest.world(device).getString("AppPrefsSilver", ""));
    }

    @Test
    public void showsTheWorldsStatistics() throws Exception {
        Device device = PlantationTest.withField();
        // a game year later Bob joins: one player is new this year, one last year
        device.server.passTime(365 * 3 * 60000L);
        device.server.give(device.server.addPlayer("Bob", "secret"), 1, 0, 0);
        device.back();
        device.tap("LLWorldStats");
        assertEquals("2", device.text("tVNumAllPlayersVal"));
        assertEquals("1", device.text("tVNumPlayersYearVal"));
        assertEquals("1", device.text("tVNumPlayersLastYearVal"));
        assertEquals("1", device.text("tVNumAllFieldsVal"));
        assertEquals("10", device.text("tVNumAllWorkersVal"));
        assertEquals("Alice", device.text("tVTopPlant1Val"));
        assertEquals("GETWORLDSTATS", RegisterTest.sent(device, "GETWORLDSTATS").getString("fun"));
    }
}
