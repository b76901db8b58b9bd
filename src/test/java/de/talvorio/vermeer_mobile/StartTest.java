/*
 * Covers how a start branches to the splash, register, world selector or hub depending on what the
 * global preferences hold, and checks the money formatting helpers. signedIn is the setup the
 * other test classes build on. It registers a player on the test server and writes that player's
 * id, name and world into the global preferences, and the first screen each test launches into is
 * checked from there.
 */
package de.talvorio.vermeer_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static SharedPreferences global(Device device) {
        return device.app.getSharedPreferences("ArtTraderGlobal", Context.MODE_PRIVATE);
    }

    /** A player the server knows, signed in on this device, in the given world (0: none). */
    static Device signedIn(int worldId) throws Exception {
        Device device = new Device();
        String id = device.server.addPlayer("Alice", "secret");
        // LastSplash set to now lets launches go straight past the splash. Tests that want the
        // splash reset it to 0.
        global(device).edit().putString("AppPrefsWorldUserId", id).putString("AppPrefsWorldUser", "Alice")
                .putInt("AppPrefsWorldId", worldId).putLong("LastSplash", System.currentTimeMillis()).commit();
        return device;
    }

    @Test
    public void firstStartPlaysTheSplashAndSendsANewPlayerToRegister() throws Exception {
        Device device = new Device().launch();
        assertEquals(ActivitySplash.class, device.top().getClass());
        // a player who leaves the splash at once hears no music, and no screen opens after it
        device.back();
        // Both real time and device time pass, so anything the splash had timed by either clock
        // would have run before the checks below.
        Thread.sleep(6500);
        device.waitMs(2500);
        assertEquals(null, device.top());
        assertEquals(null, shadowOf(device.app).getNextStartedService());
        // With LastSplash at 0 the next launch plays the splash again.
        global(device).edit().putLong("LastSplash", 0).commit();
        device.launch();
        device.waitMs(6500);
        assertEquals(ActivityRegister.class, device.top().getClass());
    }

    @Test
    public void splashSendsUpdForAKnownPlayerThenTheHubShowsTheServersState() throws Exception {
        Device device = signedIn(1);
        global(device).edit().putLong("LastSplash", 0).commit();
        device.launch();
        // The first request of this launch is the splash's UPD, which carries world 1 from
        // signedIn(1).
        JSONObject upd = device.server.requests.get(0);
        assertEquals("UPD", upd.getString("fun"));
        assertEquals(1, upd.getInt("worldId"));
        device.waitMs(6500);
        assertEquals(ActivityMain.class, device.top().getClass());
        // The hub shows the silver the test server reports, in the short format that
        // formatsMoneyShortAndLong checks.
        assertEquals("30.0k", device.text("tVSilver"));
    }

    @Test
    public void aSignedInPlayerWithoutAWorldIsSentToTheWorldSelector() throws Exception {
        Device device = signedIn(0).launch();
        assertEquals(ActivityWorldSelector.class, device.top().getClass());
    }

    @Test
    public void aPlayerTheServerNoLongerKnowsIsAskedToClearTheWorld() throws Exception {
        Device device = new Device();
        // Id 999 was never added to the server, so the launch meets a player the server does not
        // know.
        global(device).edit().putString("AppPrefsWorldUserId", "999").putInt("AppPrefsWorldId", 1)
                .putLong("LastSplash", System.currentTimeMillis()).commit();
        // World 1's prefs file gets a value so the test can see it wiped once the player confirms.
        device.app.getSharedPreferences("ArtTraderPrefs1", Context.MODE_PRIVATE).edit().putString("AppPrefsSilver", "5").commit();
        device.launch();
        assertTrue(device.screen().contains("The server does not know the user 999"));
        device.press("Yes");
        assertTrue(device.app.getSharedPreferences("ArtTraderPrefs1", Context.MODE_PRIVATE).getAll().isEmpty());
        // the next start registers anew instead of asking again
        device.launch();
        assertEquals(ActivityRegister.class, device.top().getClass());
    }

    @Test
    public void formatsMoneyShortAndLong() {
        // Values below 1000 stay unchanged. Larger ones get two decimals and a k or M, as in 1500
        // to 1.50k and -150000 to -0.15M.
        assertEquals("999", ActivityMain.formatValue("999"));
        // The replace keeps the check independent of the locale's decimal separator.
        assertEquals("1.50k", ActivityMain.formatValue("1500").replace(',', '.'));
        assertEquals("-0.15M", ActivityMain.formatValue("-150000").replace(',', '.'));
        // The long form groups thousands with dots until a million, where it switches to the M
        // form.
        assertEquals("5.000", ActivityMain.formatValueLong("5000"));
        assertEquals("1.25M", ActivityMain.formatValueLong("1250000").replace(',', '.'));
        // 32 characters is the length of an MD5 digest written as hex.
        assertEquals(32, ActivityMain.md5("").length());
    }
}
