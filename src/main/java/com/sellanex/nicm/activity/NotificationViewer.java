/*
 * Displays a received notification and routes the user onward. onCreate and onNewIntent both call
 * show. show fills the title and message from the intent and, when keep is true, saves them as a
 * dated note through DbHandler. keep is false only when onCreate runs with saved state, so a
 * recreated screen does not store the same note again. Tapping Open runs openMainScreen, which
 * reads the login state and role from shared preferences, starts Login or the role's main activity
 * with CLEAR_TOP, and then finishes.
 */
package com.sellanex.nicm.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sellanex.nicm.R;
import com.sellanex.nicm.databaseHandlers.DbHandler;
import com.sellanex.nicm.dlogic.NotesData;
import com.sellanex.nicm.ga.GoogleAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows a tapped notification (extras "type", its title, and "message"), keeps it as a reminder note
 * and on "Open" starts the user's main screen: a parent's on the page of that type, otherwise the
 * reminders; Login when nobody is logged in.
 */
public class NotificationViewer extends Activity {

    private TextView toolbar_title, notification_message;
    /**
     * Set by show and read by parentType when Open is tapped, so it holds the type of the last
     * intent shown.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_notification_viewer);
        GoogleAnalytics.sendScreenView(getResources().getString(R.string.sc_notification_viewer));

        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        notification_message = (TextView) findViewById(R.id.notification_message);
        TextView back_btn = (TextView) findViewById(R.id.back_btn);
        back_btn.setTypeface(Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf"));
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.notification_open_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainScreen();
            }
        });
        show(getIntent(), savedInstanceState == null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls return this notification rather than the first one.
        setIntent(intent);
        show(intent, true);
    }

    private void show(Intent intent, boolean keep) {
        type = intent.getStringExtra("type");
        String message = intent.getStringExtra("message");
        toolbar_title.setText(type);
        notification_message.setText(message);
        if (keep) {
            NotesData notesData = new NotesData();
            notesData.setTitle(type);
            notesData.setMessage(message);
            // The date is stored as day/month/year text, formatted in the device's default locale
            // and time zone.
            notesData.setDate(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
            new DbHandler(this).addNote(notesData);
        }
    }

    private void openMainScreen() {
        SharedPreferences sPref = getSharedPreferences(getResources().getString(R.string.spref_name), MODE_PRIVATE);
        String role = sPref.getString("role_name", "");
        Intent intent;
        // Any isLogin value other than bool_true, including an absent one, sends the user to
        // Login.
        if (!sPref.getString("isLogin", getResources().getString(R.string.bool_false)).equals(getResources().getString(R.string.bool_true))) {
            intent = new Intent(this, Login.class);
        } else if (role.equals("Parents")) {
            intent = new Intent(this, MainActivityParent.class);
            // Example: type "Assignment" maps to "Homework", so the parent screen opens on that
            // page with reminder_flag false. An unmapped type gives null, which opens the
            // reminders instead.
            String parentType = parentType();
            intent.putExtra("reminder_flag", getResources().getString(parentType == null ? R.string.bool_true : R.string.bool_false));
            if (parentType != null)
                intent.putExtra("type", parentType);
        } else if (role.equals("Teacher")) {
            intent = new Intent(this, MainActivityTeacher.class);
            intent.putExtra("reminder_flag", getResources().getString(R.string.bool_true));
        } else {
            intent = new Intent(this, MainActivityPrincipal.class);
            intent.putExtra("reminder_flag", getResources().getString(R.string.bool_true));
        }
        // If the target is already running in this task, CLEAR_TOP removes the activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /** The type MainActivityParent opens a page for, from the title MyGcmListenerService gave; null for none. */
    private String parentType() {
        // Three titles are renamed to the parent screen's page keys, and five pass through
        // unchanged.
        switch (type) {
            case "Assignment":
                return "Homework";
            case "PT Connect":
                return "ptc";
            case "Urgent Notice":
                return "Notice";
            case "Remark":
            case "Assessment":
            case "Attendance":
            case "Notice":
            case "Event":
                return type;
            default:
                return null;
        }
    }
}
