/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived reads
 * the 'message' and 'type' entries from the data payload and hands them to sendNotification. That
 * method maps the type to a title, builds a tap intent that opens NotificationViewer with the
 * title and text, and posts the notification. Both methods catch every exception, so a message
 * that throws produces no notification.
 */
package com.sellanex.nicm.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sellanex.nicm.R;
import com.sellanex.nicm.SchoolStuff;
import com.sellanex.nicm.activity.NotificationViewer;

import java.util.Date;
import java.util.Random;

public class MyGcmListenerService extends FirebaseMessagingService {
    private static final String TAG = "MyGcmListenerService";
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from GCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try{
            String from = remoteMessage.getFrom();
            // Only the data payload is read, and a missing key gives null. A null type throws at
            // toLowerCase in sendNotification, so nothing is shown.
            String message = remoteMessage.getData().get("message");
            String type = remoteMessage.getData().get("type");

            Log.d(TAG, "From: " + from);
            Log.d(TAG, "Message: " + message);
            Log.d(TAG, "Type: " + type);

            // The topic branch is empty, so topic messages and direct messages take the same path.
            if (from.startsWith("/topics/")) {
                // message received from some topic.
            }

            sendNotification(type, message);
        }
        catch (Exception ex){
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String type, String message ) {
        try{
            //school_name
            String school_name = getSharedPreferences(getResources().getString(R.string.spref_name), MODE_PRIVATE)
                    .getString("school_name", "");
            String header = "";

            // Matching ignores case: 'HomeWork' lowers to 'homework' and gets the title
            // 'Assignment'.
            String lowerType = type.toLowerCase();
            SchoolStuff.log("type", "" + lowerType);

            switch (lowerType){
                case "school":
                    header = school_name;
                    break;
                case "attendance":
                    header = "Attendance";
                    break;
                case "assessment":
                    header = "Assessment";
                    break;
                case "homework":
                    header = "Assignment";
                    break;
                case "remark":
                    header = "Remark";
                    break;
                case "result":
                    header = "Result";
                    break;
                case "events":
                    header = "Event";
                    break;
                case "exam_time_table":
                    header = "Exam Time Table";
                    break;
                case "notice":
                    header = "Notice";
                    break;
                case "emergency_notice":
                    header = "Urgent Notice";
                    break;
                case "ptc":
                    header = "PT Connect";
                    break;
                case "schoolstuff":
                    header = "SchoolStuff";
                    break;
                // Unknown types fall back to the stored school name, as 'school' does. If no name
                // was saved the header is empty, and the check below skips the notification.
                default:
                    header = school_name;
                    break;
            }
            if(!header.equalsIgnoreCase("")){
                Intent intent = new Intent(this, NotificationViewer.class);
                intent.putExtra("type", header);
                intent.putExtra("message", message);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // A random request code makes each PendingIntent distinct in practice, so
                // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification
                // still in the tray.
                PendingIntent pendingIntent = PendingIntent
                        .getActivity(this, new Random().nextInt(),
                                intent, PendingIntent.FLAG_UPDATE_CURRENT);

                Uri defaultSoundUri = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_notification_logo)
                        .setContentTitle(header)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // The ID is the current time in milliseconds cast to int, which keeps its low 32
                // bits. Notifications posted at different moments therefore get different IDs and
                // do not replace each other.
                notificationManager.notify((int) new Date().getTime() /* ID of notification */, notificationBuilder.build());
            }
        }
        catch (Exception ex){
        }
    }
}
