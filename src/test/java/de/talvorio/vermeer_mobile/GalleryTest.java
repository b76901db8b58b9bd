/*
 * Checks that the gallery list pages through galleries five at a time and opens one, and that chat
 * in an open gallery shows both the player's own line and another player's, which the app fetches
 * on its next poll.
 */
package de.talvorio.vermeer_mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void pagesThroughTheGalleriesAndOpensOne() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        device.tap("LLGallery");
        assertEquals("London Gallery", device.text("tVGalleryName"));
        device.tap("LLNextPage");
        // The next page asks for offset 5, so a page holds five galleries: London heads the first
        // page and Johannesburg the second.
        assertEquals(5, RegisterTest.sent(device, "GALGETGALLERIES").getInt("offset"));
        assertEquals("Johannesburg Gallery", device.text("tVGalleryName"));
        device.tap("LLNextPage");
        device.tap("LLPrevPage");
        // Next followed by previous returns to offset 0.
        assertEquals(0, RegisterTest.sent(device, "GALGETGALLERIES").getInt("offset"));
        device.pick("lVGalleries", 1);
        assertEquals("New York Gallery", RegisterTest.sent(device, "GALOPEN").getString("galName"));
        assertEquals("New York Gallery", device.text("tVGalleryChatName"));
        // Two backs are needed: the first leaves the open gallery, and the second leaves the
        // gallery list for the hub.
        device.back();
        device.back();
        assertEquals(ActivityMain.class, device.top().getClass());
    }

    @Test
    public void chatsInTheOpenGallery() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        String bob = device.server.addPlayer("Bob", "secret");
        device.tap("LLGallery");
        device.pick("lVGalleries", 0);
        device.type("eTChatMsg", "Nice paintings");
        device.tap("iVSendChatMsg");
        assertEquals("Nice paintings", device.text("tVChatMsgText"));
        // Bob opens gallery 0, the one Alice picked in row 0, so his message reaches her chat.
        AuctionTest.sendAs(device, bob, "GALOPEN", "0");
        AuctionTest.sendAs(device, bob, "GALSENDCHATMSG", "Thanks");
        device.waitMs(10000);
        // The poll reports that 1 chat line is already there, Alice's own, so Bob's line lands at
        // row 1.
        assertEquals(1, RegisterTest.sent(device, "GETGALUPDATE").getInt("lastChatMsgReceived"));
        // getView builds row 1 straight from the adapter, without waiting for the list to lay out
        // its rows.
        assertEquals("Thanks", ((android.widget.TextView) ((android.widget.ListView) device.view("lVGalleryChat")).getAdapter()
                .getView(1, null, null).findViewById(R.id.tVChatMsgText)).getText().toString());
    }
}
