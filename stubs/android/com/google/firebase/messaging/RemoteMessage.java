// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging): a push message with
// its data map, its sender ("/topics/<topic>" for topic messages) and a Builder for sending.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    final String to;
    private final String from;
    private final Map<String, String> data;

    RemoteMessage(String to, String from, Map<String, String> data) {
        this.to = to;
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {
        private final String to;
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, null, new HashMap<>(data));
        }
    }
}
