/*
 * Hosts one public page, chosen by the Title extra. The title is stored in Helper and shown in the
 * toolbar. On first creation, the container receives Fragment_About_School when the title is
 * "About", and otherwise a Fragment_Web_View built from the title.
 */
package com.sellanex.nicm.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.sellanex.nicm.R;
import com.sellanex.nicm.fragments.Fragment_About_School;
import com.sellanex.nicm.fragments.Fragment_Web_View;
import com.sellanex.nicm.support.Helper;

/**
 * The public pages reachable without logging in: About shows the school's details, every other
 * "Title" the site's page for it.
 */
public class SkippedLogin extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window is created.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skipped_login);

        String title = getIntent().getStringExtra("Title");
        // Stored in Helper before the fragment is added, so the fragment can read it.
        Helper.setPri_title(title);
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);

        TextView back_btn = (TextView) findViewById(R.id.back_btn);
        back_btn.setTypeface(Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf"));
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // After recreation, the fragment manager restores the fragment already in the container,
        // so it is only created here on first launch.
        if (savedInstanceState == null) {
            Fragment fragment = title.equals("About") ? new Fragment_About_School() : Fragment_Web_View.newInstance(title);
            getSupportFragmentManager().beginTransaction().replace(R.id.skipped_login_container, fragment).commit();
        }
    }
}
