/*
 * Tests the register and login screen and holds sent, the helper the other tests use to read the
 * last request of a kind. atRegister stores the current time as LastSplash before launching, and
 * each test then starts on the register screen. The tests cover registering, a name the server
 * refuses, logging in, a password refused without asking the server, a wrong password and taking
 * over the account the server knows for this device.
 */
package de.talvorio.vermeer_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    static Device atRegister() throws Exception {
        Device device = new Device();
        StartTest.global(device).edit().putLong("LastSplash", System.currentTimeMillis()).commit();
        return device.launch();
    }

    /** The last request of this function that the server received. */
    static JSONObject sent(Device device, String fun) throws Exception {
        // Scans every request in order and keeps overwriting, so the last match wins; it returns
        // null when none matched, which callers use to check that a request was sent at all.
        JSONObject found = null;
        for (JSONObject request : device.server.requests)
            if (request.getString("fun").equals(fun)) found = request;
        return found;
    }

    @Test
    public void registersANewPlayerAndGoesOnToPickAWorld() throws Exception {
        Device device = atRegister();
        device.type("eTUsername", "Alice");
        device.tap("LLayButton");
        assertEquals(ActivityWorldSelector.class, device.top().getClass());
        assertEquals("Alice", StartTest.global(device).getString("AppPrefsWorldUser", ""));
        assertTrue(StartTest.global(device).getString("AppPrefsWorldUserId", "").length() > 0);
    }

    @Test
    public void showsTheServersRefusalOfATooShortName() throws Exception {
        Device device = atRegister();
        device.type("eTUsername", "Bob");
        // A three-letter name is refused by the server, and the app stays on the register screen
        // showing the refusal.
        device.tap("LLayButton");
        assertEquals("The name is too short.", device.text("tVInfo"));
        assertEquals(ActivityRegister.class, device.top().getClass());
    }

    @Test
    public void logsInWithNameAndPassword() throws Exception {
        Device device = atRegister();
        String id = device.server.addPlayer("Carol", "hunter2");
        device.tap("LLayTabLogin");
        device.type("eTUsername", "Carol");
        device.type("eTSecret", "hunter2");
        device.tap("LLayButton");
        // The password goes out hashed twice with md5, so it is compared with md5 applied to its
        // own result.
        assertEquals(GameServer.md5(GameServer.md5("hunter2")), sent(device, "REG").getString("pass"));
        assertEquals(id, StartTest.global(device).getString("AppPrefsWorldUserId", ""));
        assertEquals(ActivityWorldSelector.class, device.top().getClass());
    }

    @Test
    public void refusesAPasswordShorterThanFourWithoutAsking() throws Exception {
        Device device = atRegister();
        device.tap("LLayTabLogin");
        device.type("eTUsername", "Carol");
        device.type("eTSecret", "abc");
        // The count taken before the tap shows that a three-character password is refused in the
        // app, with no request sent.
        int sent = device.server.requests.size();
        device.tap("LLayButton");
        assertTrue(device.screen().contains("The password needs at least 4 characters."));
        assertEquals(sent, device.server.requests.size());
    }

    @Test
    public void showsAWrongPassword() throws Exception {
        Device device = atRegister();
        device.server.addPlayer("Carol", "hunter2");
        device.tap("LLayTabLogin");
        device.type("eTUsername", "Carol");
        device.type("eTSecret", "hunter3");
        device.tap("LLayButton");
        assertEquals("Name or password is wrong.", device.text("tVInfo"));
    }

    @Test
    public void takesOverTheAccountTheServerKnowsForThisDevice() throws Exception {
        Device device = atRegister();
        device.type("eTUsername", "Dave");
        device.tap("LLayButton");
        String id = StartTest.global(device).getString("AppPrefsWorldUserId", "");
        // With id and name removed, relaunching makes the app offer the account the server knows
        // for this device; Yes and OK take it over, restoring the same id and name.
        StartTest.global(device).edit().remove("AppPrefsWorldUserId").remove("AppPrefsWorldUser").commit();
        device.back();
        device.launch();
        device.press("Yes");
        device.press("OK");
        assertEquals(id, StartTest.global(device).getString("AppPrefsWorldUserId", ""));
        assertEquals("Dave", StartTest.global(device).getString("AppPrefsWorldUser", ""));
        assertEquals(ActivityWorldSelector.class, device.top().getClass());
    }
}
