package com.sellanex.nicm.fcm;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * On every token refresh this starts RegistrationIntentService, which reads and stores the new
 * token and posts it to the server again.
 */
public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        FirebaseInstanceId.getInstance().getToken();
        // Register with the server.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

}
