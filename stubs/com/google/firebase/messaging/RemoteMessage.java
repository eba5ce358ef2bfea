// Stand-in for Firebase's RemoteMessage: the data payload of a push.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    /** Takes the payload from the extras of the intent the push host delivers. */
    public RemoteMessage(Bundle extras) {
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
    }

    /** The data payload. */
    public Map<String, String> getData() {
        return data;
    }
}
