/*
 * Starts the two Firebase services directly with Robolectric, using the intent actions Firebase
 * sends them. The first test checks that a new token reaches the server as SETTOKEN with the
 * signed-in player's id and world 1. The second only checks that the messaging service logs the
 * notification body under the tag "FCM Service".
 */
package de.talvorio.vermeer_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aNewTokenReachesTheServerForThePlayerAndWorld() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        Intent token = new Intent("com.google.firebase.INSTANCE_ID_EVENT").putExtra("token", "token-1");
        // startCommand(0, 1) hands the intent to the service as its first start; settle lets the
        // resulting request reach the server.
        Robolectric.buildService(FirebaseIDService.class, token).create().startCommand(0, 1);
        device.settle();
        assertEquals("token-1", RegisterTest.sent(device, "SETTOKEN").getString("token"));
        assertEquals(StartTest.global(device).getString("AppPrefsWorldUserId", ""), RegisterTest.sent(device, "SETTOKEN").getString("id"));
        assertEquals(1, RegisterTest.sent(device, "SETTOKEN").getInt("worldId"));
    }

    @Test
    public void receivesAPushMessage() {
        // The extras mimic a topic message, with its body under the key the messaging library
        // reads as the notification body.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "/topics/gameInfosEn1")
                .putExtra("gcm.notification.body", "The auction starts").putExtra("kind", "auction");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FCM Service"))
            logged |= item.msg.equals("Message Notification Body: The auction starts");
        assertTrue(logged);
    }
}
