/*
 * Receives Firebase Cloud Messaging messages and only logs them: first the sender, then the data
 * payload or its absence, then the notification body or its absence.
 */
package de.talvorio.vermeer_mobile;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM Service";

    /**
     * Nothing is stored, shown or forwarded, and getNotification is checked for null before its
     * body is read.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if(remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

        } else {
            Log.d(TAG, "NO Message data payload");
        }

        // Check if message contains a notification payload.
        if(remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

        } else {
            Log.d(TAG, "NO Message Notification Body");
        }
    }
}
