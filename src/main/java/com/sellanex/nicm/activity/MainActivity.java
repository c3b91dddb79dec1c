/*
 * Landing screen where a floating action button shows and hides a menu of icon TextViews.
 * setComponents binds the views and fonts and must run before the listeners are attached. Each
 * menu icon starts SkippedLogin with a "Title" extra naming its section. The Facebook icon first
 * tries an external view intent and falls back to SkippedLogin only when no app can handle it.
 * Whether the menu is open is kept in the static menuOpen.
 */
package com.sellanex.nicm.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellanex.nicm.R;

public class MainActivity extends Activity {

    private Typeface fontawesome;
    private FloatingActionButton myFab;
    private TextView admissionIcon, placementIcon, eventsIcon, noticeIcon,
            holidayIcon, aboutIcon, facebookIcon, instaIcon;
    private LinearLayout menu;
    /**
     * Static, so it is shared by all instances and outlives a recreated activity in the same
     * process; setComponents resets it to false so it matches the menu starting hidden.
     */
    private static Boolean menuOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setComponents();

        myFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening rotates the button to 135 degrees over 300 ms with an overshoot and
                // shows the menu; closing rotates it back to 0 and hides it. Flipping menuOpen
                // keeps the next click in step with what is on screen.
                if (!menuOpen) {
                    OvershootInterpolator interpolator = new OvershootInterpolator();
                    ViewCompat.animate(myFab).rotation(135.0F).withLayer().setDuration(300L).setInterpolator(interpolator).start();
                    menu.setVisibility(View.VISIBLE);
                    menuOpen = true;
                } else {
                    OvershootInterpolator interpolator = new OvershootInterpolator();
                    ViewCompat.animate(myFab).rotation(0F).withLayer().setDuration(300L).setInterpolator(interpolator).start();
                    menu.setVisibility(View.GONE);
                    menuOpen = false;
                }
            }
        });

        admissionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every icon below uses this same pattern; only the "Title" string tells
                // SkippedLogin which section was picked.
                Intent i = new Intent(MainActivity.this, SkippedLogin.class);
                i.putExtra("Title", "Admission");
                startActivity(i);
            }
        });

        placementIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, SkippedLogin.class);
                i.putExtra("Title", "Placement");
                startActivity(i);

            }
        });

        eventsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, SkippedLogin.class);
                i.putExtra("Title", "Events");
                startActivity(i);
            }
        });

        noticeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, SkippedLogin.class);
                i.putExtra("Title", "Notice");
                startActivity(i);
            }
        });

        holidayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, SkippedLogin.class);
                i.putExtra("Title", "Holiday");
                startActivity(i);
            }
        });

        aboutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, SkippedLogin.class);
                i.putExtra("Title", "About");
                startActivity(i);
            }
        });

        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_VIEW throws ActivityNotFoundException when no installed app can open
                    // the link, and the catch then opens SkippedLogin instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://facebook.com/ExampleInstitute/?fref=nf")));
                } catch (ActivityNotFoundException anfe) {
                    Intent i = new Intent(MainActivity.this, SkippedLogin.class);
                    i.putExtra("Title", "Facebook");
                    startActivity(i);
                }
            }
        });

        instaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, SkippedLogin.class);
                i.putExtra("Title", "Instagram");
                startActivity(i);
            }
        });
    }

    /**
     * Looks up every icon and gives them one shared Typeface loaded from assets. If an id is
     * missing from the layout, findViewById returns null and the setTypeface call throws.
     */
    private void setComponents() {
        fontawesome = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        myFab = (FloatingActionButton) findViewById(R.id.fab);

        admissionIcon = (TextView) findViewById(R.id.admission_icon);
        admissionIcon.setTypeface(fontawesome);

        placementIcon = (TextView) findViewById(R.id.placement_icon);
        placementIcon.setTypeface(fontawesome);

        eventsIcon = (TextView) findViewById(R.id.events_icon);
        eventsIcon.setTypeface(fontawesome);

        noticeIcon = (TextView) findViewById(R.id.notice_icon);
        noticeIcon.setTypeface(fontawesome);

        holidayIcon = (TextView) findViewById(R.id.holiday_icon);
        holidayIcon.setTypeface(fontawesome);

        aboutIcon = (TextView) findViewById(R.id.about_icon);
        aboutIcon.setTypeface(fontawesome);

        facebookIcon = (TextView) findViewById(R.id.facebook_icon);
        facebookIcon.setTypeface(fontawesome);

        instaIcon = (TextView) findViewById(R.id.instagram);
        instaIcon.setTypeface(fontawesome);

        menu = (LinearLayout) findViewById(R.id.menu);
        // The menu always starts hidden, and the flag is reset with it so the first button press
        // opens it.
        menu.setVisibility(View.GONE);
        menuOpen = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
