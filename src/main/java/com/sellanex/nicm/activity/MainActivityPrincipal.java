/*
 * The principal's home screen. onCreate loads the API paths from the database and the school
 * profile from shared preferences into SchoolHelper's static fields, sets the principal id, builds
 * the drawer and its header, then shows either reminders or My School in the pager. Each drawer
 * choice goes through showPage, which replaces the pager's adapter with a one-page adapter and
 * stores the page title in Helper. Logout asks for confirmation, deregisters the push token if one
 * was sent, marks the user logged out, refreshes widgets and returns to Login. Back closes an open
 * drawer first; otherwise it asks before exiting.
 */
package com.sellanex.nicm.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.adapter.ViewPagerAdapter;
import com.sellanex.nicm.databaseHandlers.DbHandler;
import com.sellanex.nicm.dlogic.PrincipalData;
import com.sellanex.nicm.fcm.DeRegistrationIntentService;
import com.sellanex.nicm.fragments.Fragment_My_Reminders;
import com.sellanex.nicm.fragments.Fragment_My_School;
import com.sellanex.nicm.fragments.Fragment_PTC_Principal;
import com.sellanex.nicm.network.NetworkDetails;
import com.sellanex.nicm.support.Helper;
import com.sellanex.nicm.support.SchoolHelper;
import com.sellanex.nicm.widgets.WidgetManager;
import com.squareup.picasso.Picasso;

/**
 * The principal's home (the teacher activity's shell): My School, PT Connect to chosen sections,
 * and logout, in a drawer over one pager.
 */
public class MainActivityPrincipal extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Opened in onCreate and reused by the logout handler to read the token flag and write the
     * login state.
     */
    private SharedPreferences sPref;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_principal);
        try {
            sPref = getSharedPreferences(getResources().getString(R.string.spref_name), MODE_PRIVATE);
            // Must run before the header below, because the avatar URL is built from the
            // backend_path set here.
            initializeSchoolPaths();
            // The principal id is stored under the teacher_id key. It is an empty string when
            // absent.
            PrincipalData.setPrincipal_id(sPref.getString("teacher_id", ""));

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            View header = navigationView.getHeaderView(0);
            ((TextView) header.findViewById(R.id.username_tv)).setText(sPref.getString("teacher_name", ""));
            // The avatar URL is the backend path plus the profile picture folder plus the stored
            // image name. The user drawable shows until the image loads.
            Picasso.with(getApplicationContext())
                    .load(SchoolHelper.backend_path + getResources().getString(R.string.profilepic_path) + sPref.getString("image_path", ""))
                    .placeholder(R.drawable.user).into((ImageView) header.findViewById(R.id.imageView_round));

            viewPager = (ViewPager) findViewById(R.id.pager);
            // Login starts this screen with no extras; NotificationViewer passes reminder_flag true.
            if (getResources().getString(R.string.bool_true).equalsIgnoreCase(getIntent().getStringExtra("reminder_flag")))
                showPage("My Reminders", new Fragment_My_Reminders());
            else
                showPage("My School", new Fragment_My_School());
        } catch (Exception e) {
            // Any setup failure is shown as a toast, and the steps after it are skipped. This can
            // leave the pager without an adapter.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call builds a fresh adapter, so the pager only ever holds one page. The title is stored
     * in Helper before the fragment is attached, so other screens reading it see the current page.
     */
    private void showPage(String title, Fragment fragment) {
        Helper.setPri_title(title);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(fragment, title);
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.my_school) {
            showPage("My School", new Fragment_My_School());
        } else if (id == R.id.pt_connect) {
            showPage("PT Connect", new Fragment_PTC_Principal());
        } else if (id == R.id.logout) {
            // Logout only happens after Yes. The drawer still closes immediately below, while the
            // dialog stays up.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Confirm Logout");
            alertDialog.setIcon(R.drawable.logout);
            alertDialog.setMessage("Are you sure you want to Logout!");
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Deregistration is needed only if a token was sent; offline, the user stays logged in.
                        if (sPref.getBoolean("sentTokenToServer", false)) {
                            if (!NetworkDetails.isNetworkAvailable(getApplicationContext()))
                                throw new Exception(getResources().getString(R.string.no_working_internet_msg));
                            startService(new Intent(getApplicationContext(), DeRegistrationIntentService.class));
                        }
                        // The login flags are stored as the bool_false string resource, not as
                        // booleans; NotificationViewer likewise compares isLogin to bool_true.
                        // commit writes synchronously, so Login started below reads the new state.
                        sPref.edit().putString("folder_created", getResources().getString(R.string.bool_false))
                                .putString("isLogin", getResources().getString(R.string.bool_false)).commit();
                        // Called after commit, so any preferences it reads already hold the
                        // logged-out values.
                        WidgetManager.updateWidget(getApplicationContext());
                        finish();
                        startActivity(new Intent(getApplicationContext(), Login.class));
                    } catch (Exception e) {
                        Toast.makeText(MainActivityPrincipal.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Returning true shows the item as selected.
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Back only reaches this dialog when the drawer is closed. Yes finishes the activity.
            new AlertDialog.Builder(this)
                    .setTitle(" " + getResources().getString(R.string.app_name))
                    .setIcon(R.drawable.exit)
                    .setMessage("Are you sure want you to exit.")
                    .setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();
        }
    }

    /**
     * Copies the database-stored API base paths and the cached school profile into SchoolHelper's
     * static fields. Each string preference defaults to empty.
     */
    private void initializeSchoolPaths() {
        DbHandler dbHandler = new DbHandler(getApplicationContext());
        SchoolHelper.backend_path = dbHandler.getSchoolBackendPath();
        SchoolHelper.teacher_api_path = dbHandler.getTeacherApiPath();
        SchoolHelper.parent_api_path = dbHandler.getParentApiPath();
        SchoolHelper.principal_api_path = dbHandler.getPrincipalApiPath();
        SchoolHelper.school_logo = sPref.getString("school_logo", "");
        SchoolHelper.school_name = sPref.getString("school_name", "");
        SchoolHelper.principal_name = sPref.getString("principal_name", "");
        SchoolHelper.email_id = sPref.getString("emailid", "");
        SchoolHelper.phone_no = sPref.getString("phone_no", "");
        SchoolHelper.address = sPref.getString("address", "");
        SchoolHelper.website = sPref.getString("website", "");
    }
}
