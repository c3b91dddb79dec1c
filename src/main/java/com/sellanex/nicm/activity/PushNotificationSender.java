/*
 * Lets the user compose and send a push message. onCreate fills the type spinner from the
 * push_types array and wires the send button. send rejects an empty message and reads the topic
 * name from shared preferences. It then sends a two-field data message through FirebaseMessaging
 * and clears the input once send returns.
 */
package com.sellanex.nicm.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.sellanex.nicm.R;
import com.sellanex.nicm.ga.GoogleAnalytics;

/**
 * Sends a push message of a chosen type to the school's topic (pref channel_name), in the
 * {type, message} form MyGcmListenerService reads.
 */
public class PushNotificationSender extends Activity {

    private Spinner push_type_spinner;
    private EditText push_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_push_notification_sender);
        GoogleAnalytics.sendScreenView(getResources().getString(R.string.sc_push_sender));

        TextView back_btn = (TextView) findViewById(R.id.back_btn);
        back_btn.setTypeface(Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf"));
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        push_type_spinner = (Spinner) findViewById(R.id.push_type_spinner);
        // The spinner entries come from the push_types string array. The selected text becomes the
        // message's type field as is.
        ArrayAdapter<CharSequence> types = ArrayAdapter.createFromResource(this, R.array.push_types, android.R.layout.simple_spinner_item);
        types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        push_type_spinner.setAdapter(types);
        push_message = (EditText) findViewById(R.id.push_message);

        findViewById(R.id.push_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        String message = push_message.getText().toString();
        // Only an exactly empty message is rejected; text made only of spaces passes.
        if (message.equals("")) {
            Toast.makeText(this, "Please enter the message.", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            String channel_name = getSharedPreferences(getResources().getString(R.string.spref_name), MODE_PRIVATE).getString("channel_name", "");
            // Example: channel_name "school1" gives the destination "/topics/school1". send hands
            // the message off and returns without a delivery result, so the toast below only
            // confirms the handoff.
            FirebaseMessaging.getInstance().send(new RemoteMessage.Builder("/topics/" + channel_name)
                    .addData("type", push_type_spinner.getSelectedItem().toString())
                    .addData("message", message)
                    .build());
            push_message.setText("");
            Toast.makeText(this, "Notification sent.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // If building or sending throws, the typed message is kept in the field so it can be
            // sent again.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
