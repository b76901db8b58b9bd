// Stand-in for a push message (see FirebaseMessagingService): the sender in "from", the text in
// "gcm.notification.body", every other extra is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        // Only two keys are left out here; the real getData also drops other gcm. and google.
        // keys.
        for (String key : extras.keySet())
            if (!key.equals("from") && !key.equals("gcm.notification.body")) data.put(key, String.valueOf(extras.get(key)));
        return data;
    }

    public Notification getNotification() {
        return extras.containsKey("gcm.notification.body") ? new Notification(extras.getString("gcm.notification.body")) : null;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
