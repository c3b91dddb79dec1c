// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging): a Service
// whose onMessageReceived(RemoteMessage) the app overrides; FirebaseMessaging.send hands it messages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void deliver(Context base, RemoteMessage message) {
        attachBaseContext(base);
        onMessageReceived(message);
    }
}
