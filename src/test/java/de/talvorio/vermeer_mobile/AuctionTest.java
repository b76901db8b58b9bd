/*
 * Drives the auction screen under Robolectric: a signed-in player reaches a running auction, bids,
 * chats, and later finds the sold painting among her own. Other players act through sendAs, which
 * sends requests through the app's own DownloadTask to the in-process server. atRunningAuction
 * builds the shared start, with funds given, the auction opened and the picture on sale given
 * away, so each test can bid at once. Assertions read both the screen and the requests the app
 * sent, through RegisterTest.sent.
 */
package de.talvorio.vermeer_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuctionTest {

    /** Another player's request, sent through the app's own DownloadTask; the server's reply. */
    static String sendAs(Device device, String userId, String function, String value, String... text) {
        // Both callbacks are empty because the caller only needs task.result, which is read after
        // the device settles.
        DownloadTask task = new DownloadTask(device.top(), "", new DownloadTask.OnResponseListener() {
            public void onSuccess() {
            }

            public void onFailure(String errorMessage) {
            }
        });
        task.paramFunction = function;
        task.paramVersion = "0.762";
        // paramID names the acting player, so the server handles the request for that player and
        // not for the device's own user.
        task.paramID = userId;
        task.paramWorldId = 1;
        task.paramValue = value;
        if (text.length > 0) task.paramText = text[0];
        // Device runs the task's work inline, and settle on the next line drains the main looper,
        // so the reply is already in task.result when it is returned.
        task.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
        device.settle();
        return task.result;
    }

    static Device atRunningAuction() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        String alice = StartTest.global(device).getString("AppPrefsWorldUserId", "");
        // Alice gets her funds before the auction screen opens, so the 100000 bid made later can
        // go through.
        device.server.give(alice, 1, 500000, 0);
        device.tap("LLAuction");
        // The 76 seconds let the auction screen's polling bring up a running auction; the first
        // test confirms this by checking that the timer text starts with Ends in.
        device.waitMs(76000);
        giveAwayThePictureOnSale(device, alice);
        return device;
    }

    /** A player holds one painting of a picture: this one gives its painting of the picture on sale away, if it has one, so it may bid. */
    static void giveAwayThePictureOnSale(Device device, String userId) throws Exception {
        // The private field is read by reflection from the top activity, which must be an
        // ActivityAuction at this point; otherwise Field.get throws IllegalArgumentException.
        java.lang.reflect.Field picture = ActivityAuction.class.getDeclaredField("ThisAuctionPainId");
        picture.setAccessible(true);
        sendAs(device, userId, "REQGIVEAWAY", String.valueOf(picture.get(device.top())));
    }

    @Test
    public void bidsChatsAndListsTheBidders() throws Exception {
        Device device = atRunningAuction();
        // This records Alice's paintings before the auction; an empty allStatsPaintings means she
        // had none, and that decides the row count expected at the end.
        String held = new org.json.JSONObject(sendAs(device, StartTest.global(device).getString("AppPrefsWorldUserId", ""), "GETSTATSPAINTINGS", ""))
                .getString("allStatsPaintings");
        assertTrue(device.text("tVAuctionTimer").startsWith("Ends in"));
        device.tap("tVBid1");
        device.waitMs(1500);
        assertEquals("100000", RegisterTest.sent(device, "AUCTIONSENDBET").getString("bet"));
        assertEquals("Highest bid: Alice", device.text("tVBidderName"));
        device.type("eTMessage", "Hello all");
        device.tap("iVButtonSendMsg");
        device.waitMs(2000);
        assertEquals("Hello all", device.text("tVChatMsg4Text"));
        device.tap("iVBidderProfilePic");
        assertTrue(device.text("tVPaintDesc").contains("Alice: 100.000"));
        // the auction ends: the painting it sold joins the ones Alice has
        device.back();
        // The 620 seconds pass in steps of 100 ms, and each step moves the server clock as well.
        device.waitMs(620000);
        device.back();
        device.tap("LLStats");
        device.tap("iVcityOptionsArt");
        // If Alice held nothing before, the art list shows only the bought painting, which is 1
        // row; otherwise it shows 2.
        assertEquals(held.isEmpty() ? 1 : 2, ((android.widget.ListView) device.view("ListVContent")).getAdapter().getCount());
    }

    @Test
    public void showsTheLowestBidWhenABidCameTooLate() throws Exception {
        Device device = atRunningAuction();
        String bob = device.server.addPlayer("Bob", "secret");
        device.server.give(bob, 1, 500000, 0);
        giveAwayThePictureOnSale(device, bob);
        // Bob bids 300000 first, so Alice's tap on the 100000 button comes in below it, and the
        // app names 0.30M as the lowest bid.
        sendAs(device, bob, "AUCTIONSENDBET", "300000");
        device.tap("tVBid1");
        device.waitMs(1500);
        assertEquals("The lowest bid is 0.30M.", device.text("tVError"));
    }

    @Test
    public void putsAChatLinesPictureInItsChatBox() throws Exception {
        Device device = atRunningAuction();
        String bob = device.server.addPlayer("Bob", "secret");
        sendAs(device, bob, "AUCTIONSENDCHATMSG", "Hi from Bob");
        // waitFor checks the screen every 500 ms for up to 16 s; if the line never shows, the
        // assertions below fail.
        device.waitFor("Hi from Bob", 16000);
        assertEquals("Hi from Bob", device.text("tVChatMsg4Text"));
        // A chat line from a new sender makes the app fetch that sender's picture with GETPIC.
        assertEquals(bob, RegisterTest.sent(device, "GETPIC").getString("picFromId"));
        assertTrue(((ImageView) device.view("iVProfilPic4")).getDrawable() instanceof BitmapDrawable);
        // two new lines in one poll: each downloaded picture lands in its own box
        sendAs(device, device.server.addPlayer("Carol", "secret"), "AUCTIONSENDCHATMSG", "Hi from Carol");
        sendAs(device, device.server.addPlayer("Dave", "secret"), "AUCTIONSENDCHATMSG", "Hi from Dave");
        device.waitFor("Hi from Dave", 16000);
        assertEquals("Hi from Carol", device.text("tVChatMsg3Text"));
        // A box that still shows R.drawable.new_player got no downloaded picture; the box name
        // serves as the assertion message.
        for (String box : new String[]{"iVProfilPic3", "iVProfilPic4"})
            assertTrue(box, shadowOf(((ImageView) device.view(box)).getDrawable()).getCreatedFromResId() != R.drawable.new_player);
    }
}
