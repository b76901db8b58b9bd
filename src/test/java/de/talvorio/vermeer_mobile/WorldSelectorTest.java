/*
 * Tests the world selector a player reaches when signed in without a world: picking a listed
 * world, creating a private one, joining one by PIN, leaving one, and copying or sharing its PIN.
 * createWorld opens the selector and taps the create entry twice. In these tests that sends
 * CREATEWORLD and places the new world, id 200, in the third slot. Results are read from the
 * server's requests, the global preferences, the view texts and the Firebase topic list.
 */
package de.talvorio.vermeer_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorldSelectorTest {

    static Device createWorld() throws Exception {
        Device device = StartTest.signedIn(0).launch();
        device.tap("LLWorldCreate");
        device.tap("LLWorldCreate");
        return device;
    }

    @Test
    public void picksAWorldAndLandsInTheHub() throws Exception {
        Device device = StartTest.signedIn(0).launch();
        device.tap("LLWorld2");
        device.waitMs(400);
        assertEquals(ActivityMain.class, device.top().getClass());
        assertEquals(2, StartTest.global(device).getInt("AppPrefsWorldId", 0));
        assertEquals(2, RegisterTest.sent(device, "UPD").getInt("worldId"));
    }

    @Test
    public void createsAPrivateWorldInTheFirstFreeSlot() throws Exception {
        Device device = createWorld();
        // The world's settings reach the server as one string with "##" between the fields.
        assertEquals("3##150000##Random##0##0##", RegisterTest.sent(device, "CREATEWORLD").getString("params"));
        assertEquals("Alice World", device.text("tVHeadline3"));
        assertEquals("Speed: 3", device.text("tVWorld3SpeedValue"));
        // Creating the world subscribes the device to a topic named with the new world's id, 200.
        assertTrue(FirebaseMessaging.getInstance().topics.contains("gameInfosEn200"));
    }

    @Test
    public void refusesASecondWorldOfTheSamePlayer() throws Exception {
        Device device = createWorld();
        // The same player creating again is refused with a message rather than getting a second
        // world.
        device.tap("LLWorldCreate");
        device.tap("LLWorldCreate");
        assertEquals("You already play in too many worlds.", device.text("tVError"));
    }

    @Test
    public void joinsAnotherPlayersWorldByPin() throws Exception {
        Device device = createWorld();
        String pin = device.text("tVPin3Value");
        String bob = device.server.addPlayer("Bob", "secret");
        // Switches the signed-in id to a second player and clears AppPrefsLast3WorldId, so the
        // relaunch opens the selector as that player.
        StartTest.global(device).edit().putString("AppPrefsWorldUserId", bob).putInt("AppPrefsLast3WorldId", 0).commit();
        device.back();
        device.launch();
        device.tap("LLWorldJoin");
        device.type("eTSecret", pin);
        device.tap("iVEnterPinBtn");
        // The JOINWORLD request carries the PIN itself as its params.
        assertEquals(pin, RegisterTest.sent(device, "JOINWORLD").getString("params"));
        assertEquals("Alice World", device.text("tVHeadline3"));
    }

    @Test
    public void refusesAShortOrUnknownPin() throws Exception {
        Device device = StartTest.signedIn(0).launch();
        device.tap("LLWorldJoin");
        // Four digits are refused before any request is sent. Five zeros pass the length check and
        // then fail as an unknown PIN.
        device.type("eTSecret", "1234");
        device.tap("iVEnterPinBtn");
        assertEquals("The PIN is too short.", device.text("tVError"));
        assertEquals(null, RegisterTest.sent(device, "JOINWORLD"));
        device.type("eTSecret", "00000");
        device.tap("iVEnterPinBtn");
        assertEquals("No world has this PIN.", device.text("tVError"));
    }

    @Test
    public void leavesTheWorldItPlaysIn() throws Exception {
        Device device = createWorld();
        device.tap("LLWorld3Head");
        device.waitMs(400);
        // Tapping the slot's head makes world 200 the current world.
        assertEquals(200, StartTest.global(device).getInt("AppPrefsWorldId", 0));
        device.tap("LLWorldSelector");
        device.tap("iVRemoveWorld3");
        device.press("Yes");
        // Leaving sends KILLFROMWORLD for world 200, hides the third slot, makes world 1 current
        // again and ends the topic subscription.
        assertEquals(200, RegisterTest.sent(device, "KILLFROMWORLD").getInt("worldId"));
        assertFalse(device.top().findViewById(R.id.LLWorld3Head).isShown());
        assertEquals(1, StartTest.global(device).getInt("AppPrefsWorldId", 0));
        assertFalse(FirebaseMessaging.getInstance().topics.contains("gameInfosEn200"));
    }

    @Test
    public void copiesAndSharesTheWorldsPin() throws Exception {
        Device device = createWorld();
        String pin = device.text("tVPin3Value");
        device.tap("iVCopyPIN3");
        ClipboardManager clipboard = (ClipboardManager) device.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(pin, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        device.tap("iVInviteWorld3");
        // The first intent sent outside the app wraps the share in EXTRA_INTENT, as a chooser
        // does, and the PIN is in that inner intent's text.
        Intent share = device.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("The PIN is " + pin));
    }
}
