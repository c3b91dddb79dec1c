// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging), which needs
// Google's service. It keeps the subscribed topics in SharedPreferences, and send() loops a message
// addressed to "/topics/<topic>" of a subscribed topic back to the app's FirebaseMessagingService
// (the service declared with action com.google.firebase.MESSAGING_EVENT), as a push would arrive.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final String TOPICS = "/topics/";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * No check of the topic name here; the library throws IllegalArgumentException for names
     * outside its allowed characters, while this stub stores any string.
     */
    public synchronized void subscribeToTopic(String topic) {
        Set<String> topics = topics();
        topics.add(name(topic));
        prefs().edit().putStringSet("topics", topics).commit();
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        Set<String> topics = topics();
        topics.remove(name(topic));
        prefs().edit().putStringSet("topics", topics).commit();
    }

    public void send(RemoteMessage message) {
        if (message.to == null || !message.to.startsWith(TOPICS) || !topics().contains(name(message.to)))
            return;
        Context context = application();
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            try {
                FirebaseMessagingService service = (FirebaseMessagingService) Class
                        .forName(info.serviceInfo.name, true, context.getClassLoader()).newInstance();
                service.deliver(context, new RemoteMessage(null, TOPICS + name(message.to), message.getData()));
            } catch (Exception e) {
                throw new IllegalStateException("Cannot start " + info.serviceInfo.name, e);
            }
        }
    }

    private static String name(String topic) {
        return topic.startsWith(TOPICS) ? topic.substring(TOPICS.length()) : topic;
    }

    private static Set<String> topics() {
        return new HashSet<>(prefs().getStringSet("topics", new HashSet<String>()));
    }

    private static SharedPreferences prefs() {
        return application().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No application context", e);
        }
    }
}
