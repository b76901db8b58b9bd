/*
 * Drives the telegram screens through a Device, then checks both the texts on screen and the JSON
 * requests the server recorded in device.server.requests. writeTelegram fills in receiver and text
 * without sending, so each test decides when to tap the send button. count tallies the recorded
 * requests by their "fun" field. The tests cover delivery to a second player, the local and server
 * refusals, and reading, saving and deleting messages by tab.
 */
package de.talvorio.vermeer_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Leaves the dialog on the message tab with both fields filled; the caller taps
     * LinLayBuyButton to send, so a test can change the stored silver or count requests in
     * between.
     */
    static void writeTelegram(Device device, String to, String text) {
        device.tap("LLMessages");
        device.tap("iVSendMsg");
        device.type("eTUsername", to);
        device.tap("LLayTabMessage");
        device.type("eTMessage", text);
    }

    static int count(Device device, String fun) throws Exception {
        int n = 0;
        // Counts every matching request since launch, so callers compare a count taken before a
        // tap with one taken after it, not with a fixed number.
        for (JSONObject request : device.server.requests) if (request.getString("fun").equals(fun)) n++;
        return n;
    }

    @Test
    public void sendsATelegramThatReachesTheReceiverThroughUpd() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        String bob = device.server.addPlayer("Bob", "secret");
        writeTelegram(device, "Bob", "Hello Bob");
        device.tap("LinLayBuyButton");
        assertEquals("The telegram is on its way.", device.text("tVSendSuccess"));
        assertEquals("Bob", RegisterTest.sent(device, "TELEGRAMMSEND").getString("receiver"));
        assertEquals("29910", HubTest.world(device).getString("AppPrefsSilver", ""));
        device.waitMs(2500);
        device.back();
        // Storing the receiver's id as the world user and reopening the world selector makes the
        // next load happen as the receiver, so the telegram is checked from the receiving side.
        StartTest.global(device).edit().putString("AppPrefsWorldUserId", bob).commit();
        device.tap("LLWorldSelector");
        device.back();
        assertEquals("1", device.text("tVNumMsgs"));
        // The queue is one string split on ##PART##; in this entry index 5 holds the text and
        // index 8 the sender's name.
        String[] telegram = HubTest.world(device).getString("AppPrefsMsgQueue", "").split("##PART##");
        assertEquals("Hello Bob", telegram[5]);
        assertEquals("Alice", telegram[8]);
    }

    @Test
    public void refusesTelegramsTheChecksOrTheServerRefuse() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        writeTelegram(device, "Bo", "Hello Bob");
        device.tap("LinLayBuyButton");
        assertTrue(device.screen().contains("The receiver's name is too short."));
        device.tap("LLayTabReceiver");
        device.type("eTUsername", "Zorro");
        device.tap("LLayTabMessage");
        device.type("eTMessage", "Hi");
        device.tap("LinLayBuyButton");
        assertTrue(device.screen().contains("The text is too short."));
        device.type("eTMessage", "Hello Zorro");
        device.tap("LinLayBuyButton");
        // This third attempt passes both local checks and reaches the server, whose refusal is
        // shown on the receiver tab.
        device.tap("LLayTabReceiver");
        assertEquals("No player has this name.", device.text("tVErrorTarget"));
        device.back();
        device.back();
        // With the stored silver lowered to 20 the price check fails in the app, and the count
        // taken before the tap shows that no TELEGRAMMSEND went out.
        HubTest.world(device).edit().putString("AppPrefsSilver", "20").commit();
        writeTelegram(device, "Alice", "Hello me");
        int sent = count(device, "TELEGRAMMSEND");
        device.tap("LinLayBuyButton");
        assertTrue(device.screen().contains("Not enough silver for this telegram."));
        assertEquals(sent, count(device, "TELEGRAMMSEND"));
    }

    @Test
    public void readsSavesAndDeletesMessagesByTab() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        writeTelegram(device, "Alice", "Hello me");
        // Sending to oneself with a copy gives two messages, the telegram and its copy, which is
        // why All and Else both count 2.
        device.tap("cBSendCopy");
        device.tap("LinLayBuyButton");
        device.waitMs(2500);
        device.back();
        device.tap("LLWorldSelector");
        device.back();
        device.tap("LLMessages");
        assertEquals("2", device.text("tVNumMsgAll"));
        device.tap("LinLayMsgElse");
        assertEquals("2", device.text("tVNumMsgElse"));
        device.pick("listVMessages", 1);
        assertEquals("Telegram from Alice", device.text("tVpopMsgOneTopic"));
        // Opening a message fetches its picture once; reopening the same message must not send a
        // second GETPIC.
        assertEquals(1, count(device, "GETPIC"));
        device.tap("iVCloseMsg");
        device.waitMs(1000);
        device.pick("listVMessages", 1);
        assertEquals(1, count(device, "GETPIC"));
        assertTrue(HubTest.world(device).getString("AppPrefsMsgQueue", "").contains("Hello me##PART##01.01.1913##PART##1"));
        // Saving moves the message to the Save tab, counted there as 1; deleting from All
        // afterwards leaves 0 and no delete button on screen.
        device.tap("linLayMsg2Save");
        device.waitMs(1000);
        device.tap("LinLayMsgSave");
        assertEquals("1", device.text("tVNumMsgSave"));
        device.tap("LinLayMsgAll");
        device.pick("listVMessages", 0);
        device.tap("iVDelete");
        device.waitMs(1000);
        assertEquals("0", device.text("tVNumMsgAll"));
        assertTrue(!device.screen().contains("iVDelete"));
    }
}
