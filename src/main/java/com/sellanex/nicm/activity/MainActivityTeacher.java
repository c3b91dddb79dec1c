/*
 * Runs the teacher's main screen: a toolbar, a bottom icon bar, a navigation drawer and one
 * ViewPager whose adapter is replaced with a single fragment each time a section is picked.
 * onCreate loads the school paths and the Teacher statics from the database and preferences, wires
 * the views, and starts a stats request whose counts become badges on the Student Leaves, Notices
 * and Events drawer entries. Opening one of those entries while online stores its newest create
 * date. Later counts are measured against that stored date. The static icon_no, Helper's title and
 * Helper's refresh flags are shared state that refreshIcons, the reload broadcast and onResume
 * read to restore highlights, menus and pages. Tapping the drawer header image starts a chain that
 * takes or picks a photo, crops it, and uploads it through onActivityResult and
 * ProfilePicUploader.
 */
package com.sellanex.nicm.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.SchoolStuff;
import com.sellanex.nicm.adapter.ViewPagerAdapter;
import com.sellanex.nicm.controls.SchoolStuffDialog;
import com.sellanex.nicm.databaseHandlers.DbHandler;
import com.sellanex.nicm.dlogic.StatsData;
import com.sellanex.nicm.dlogic.Teacher;
import com.sellanex.nicm.dlogic.TimeTableData;
import com.sellanex.nicm.fcm.DeRegistrationIntentService;
import com.sellanex.nicm.fileManager.FileManager;
import com.sellanex.nicm.fragments.FragmentSubjectAttendance;
import com.sellanex.nicm.fragments.Fragment_About_School;
import com.sellanex.nicm.fragments.Fragment_Calendar;
import com.sellanex.nicm.fragments.Fragment_Change_Password;
import com.sellanex.nicm.fragments.Fragment_Class_Report;
import com.sellanex.nicm.fragments.Fragment_Class_Student_Report;
import com.sellanex.nicm.fragments.Fragment_Events;
import com.sellanex.nicm.fragments.Fragment_Exam_TimeTable;
import com.sellanex.nicm.fragments.Fragment_Feedback;
import com.sellanex.nicm.fragments.Fragment_Gallery;
import com.sellanex.nicm.fragments.Fragment_Holidays;
import com.sellanex.nicm.fragments.Fragment_Leave;
import com.sellanex.nicm.fragments.Fragment_MyClass;
import com.sellanex.nicm.fragments.Fragment_My_Reminders;
import com.sellanex.nicm.fragments.Fragment_Notice;
import com.sellanex.nicm.fragments.Fragment_TeacherDashboard;
import com.sellanex.nicm.fragments.Fragment_Teacher_Profile;
import com.sellanex.nicm.fragments.Fragment_Web_View;
import com.sellanex.nicm.ga.GoogleAnalytics;
import com.sellanex.nicm.network.FileUploader;
import com.sellanex.nicm.network.NetworkDetails;
import com.sellanex.nicm.support.BadgeBackgroundSpan;
import com.sellanex.nicm.support.DateUtility;
import com.sellanex.nicm.support.Helper;
import com.sellanex.nicm.support.SchoolHelper;
import com.sellanex.nicm.widgets.WidgetManager;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sections are never stacked: each bottom icon, drawer entry and report option builds a new
 * ViewPagerAdapter holding one fragment and sets it on the pager, replacing the previous adapter.
 */
public class MainActivityTeacher extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private DbHandler dbHandler;
    private ViewPager viewPager;
    /**
     * Number of the highlighted bottom icon, read by refreshIcons: 1 attendance, 2 events, 3 home,
     * 4 the remarks slot used by Placement, 5 the homework slot used by Assignment. 0 or any other
     * value highlights none. Being static, it is shared by every instance of this activity and
     * outlives it.
     */
    public static int icon_no;
    private ViewPagerAdapter adapter, timeTableAdapter;
    private TabLayout tabLayout;
    private View attendance_underline, events_underline, home_underline, remarks_underline, homework_underline;
    private LinearLayout atten_ll, eve_ll, home_ll, rem_ll, hw_ll, footer_ll;
    private TextView toolbar_title, toolbar_date, toolbar_refresh, toolbar_msg;
    private Button attendance_icon, events_icon, home_icon, remarks_icon, homework_icon;
    private TextView attendance_tv, events_tv, home_tv, remarks_tv, homework_tv;
    private TextView event_badge, homework_badge;
    private NavigationView navigationView;
    private SharedPreferences sPref;
    private SharedPreferences.Editor editor;
    private ImageView imageView_round;
    /**
     * Created in onActivityResult when a cropped image comes back, and read by ProfilePicUploader,
     * so it must be set before that task is executed.
     */
    private FileUploader fileUploader;
    private Resources res;
    private Menu menu;
    /**
     * Create date of the last element in the most recent stats response for each category, or
     * empty when that list was empty. It is copied into the stored stats only when the matching
     * drawer entry is opened with network available.
     */
    private String last_leave_date, last_event_date, last_notice_date;
    private BroadcastReceiver mMessageReceiver;
    private int tab_index;
    private TextView username_tv;
    private MenuItem drawer_leave, drawer_notice, drawer_events;
    /**
     * Set by displayStats when a category has new items. Nothing here sets them back to false, so
     * every later opening of that drawer entry with network rewrites the stored date and resets
     * the title.
     */
    private boolean update_last_event = false, update_last_notice = false, update_last_leave = false;
    /**
     * Elapsed-realtime stamps of the last accepted bottom-icon click and toolbar-refresh click.
     * elapsedRealtime does not move when the wall clock is changed, so the click thresholds stay
     * correct.
     */
    private long mLastClickTime = 0;
    private long mLastClickTimeToolbar = 0;
    /**
     * Permission request codes. These are separate from the startActivityForResult codes 0
     * (camera) and 1 (gallery), so CAMERA_PERMISSION being 1 does not clash with the gallery
     * result code.
     */
    private final int CAMERA_PERMISSION = 1;
    private final int ATTACH_FILE_PERMISSION = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_teacher);
        // All setup sits in one try block, so the first failure stops it at that point with a
        // toast. For example, when the launching intent has no extras, the views after that point
        // stay unwired and the reload receiver is never registered.
        try {
            GoogleAnalytics.sendScreenView(getResources().getString(R.string.sc_home_teacher));
            icon_no = 3;
            // Clears every stored last-seen date. As a result, displayStats counts every returned
            // leave, notice and event as new on the first stats load after this activity is
            // created.
            StatsData statsData = new StatsData();
            statsData.setLast_homework_date("");
            statsData.setLast_notice_date("");
            statsData.setLast_leave_date("");
            statsData.setLast_event_date("");
            statsData.setLast_ptc_date("");
            statsData.setLast_remark_date("");
            // dbHandler and sPref must exist before initializeSchoolPaths, which reads the API
            // paths from the database and the school details from preferences.
            dbHandler = new DbHandler(getApplicationContext());
            dbHandler.updateStats(statsData);
            res = getResources();
            sPref = getSharedPreferences(res.getString(R.string.spref_name), MODE_PRIVATE);
            editor = sPref.edit();
            initializeSchoolPaths();
            // Icon font loaded from the app's assets; the five bottom buttons and the refresh
            // button take it as their typeface so their text renders as glyphs. createFromAsset
            // throws when the file is absent, which the outer catch shows as a toast.
            Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
            attendance_icon = (Button) findViewById(R.id.attendance_icon);
            events_icon = (Button) findViewById(R.id.events_icon);
            home_icon = (Button) findViewById(R.id.home_icon);
            remarks_icon = (Button) findViewById(R.id.remarks_icon);
            homework_icon = (Button) findViewById(R.id.homework_icon);

            //text view
            attendance_tv = (TextView) findViewById(R.id.attendance_tv);
            events_tv = (TextView) findViewById(R.id.events_tv);
            home_tv = (TextView) findViewById(R.id.home_tv);
            remarks_tv = (TextView) findViewById(R.id.remarks_tv);
            homework_tv = (TextView) findViewById(R.id.homework_tv);

            // The rotate animation needs the five icon buttons, so it starts only after they are
            // found above.
            startAnimation();
            attendance_underline = findViewById(R.id.view1);
            events_underline = findViewById(R.id.view2);
            home_underline = findViewById(R.id.view3);
            remarks_underline = findViewById(R.id.view4);
            homework_underline = findViewById(R.id.view5);
            atten_ll = (LinearLayout) findViewById(R.id.atten_ll);
            eve_ll = (LinearLayout) findViewById(R.id.eve_ll);
            event_badge = (TextView) findViewById(R.id.event_badge);
            // The event badge is only hidden, so it keeps its layout space, while the homework
            // badge is removed from layout. Nothing in this class shows either one again.
            event_badge.setVisibility(View.INVISIBLE);
            homework_badge = (TextView) findViewById(R.id.homework_badge);
            homework_badge.setVisibility(View.GONE);
            home_ll = (LinearLayout) findViewById(R.id.home_ll);
            rem_ll = (LinearLayout) findViewById(R.id.rem_ll);
            hw_ll = (LinearLayout) findViewById(R.id.hw_ll);
            attendance_icon.setTypeface(font);
            events_icon.setTypeface(font);
            home_icon.setTypeface(font);
            remarks_icon.setTypeface(font);
            homework_icon.setTypeface(font);

            // Must run before the class teacher count and image path are read further down, since
            // both come from the Teacher statics it fills.
            initializeTeacher();

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            //toolbar title
            toolbar_title = (TextView) findViewById(R.id.toolbar_title);
            // The toolbar title is replaced with Home a few lines below. Helper's title keeps the
            // timetable string unless the reminder branch changes it. The reload receiver compares
            // Helper's title with the literal strings Reports and Timetable.
            toolbar_title.setText(getResources().getString(R.string.toolbar_title_timetable));
            Helper.setPri_title(getResources().getString(R.string.toolbar_title_timetable));

            //toolbar refresh
            toolbar_refresh = (TextView) findViewById(R.id.toolbar_refresh);
            toolbar_refresh.setTypeface(font);
            // Refresh button handler. It has two uses, chosen by the current toolbar title and
            // icon_no.
            toolbar_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mis-clicking prevention, using threshold of 1000 ms
                    if (SystemClock.elapsedRealtime() - mLastClickTimeToolbar < 1000){
                        return;
                    }
                    mLastClickTimeToolbar = SystemClock.elapsedRealtime();

                    // A timetable title refetches the timetable from the server. Otherwise, while
                    // the home icon is selected, the dashboard is rebuilt and the badge stats are
                    // requested again. Any other state ignores the click.
                    if (toolbar_title.getText().toString().equals(getString(R.string.toolbar_title_timetable))) {
                        tab_index = viewPager.getCurrentItem();
                        refreshFragment();
                    }else if(icon_no==3){
                        adapter = new ViewPagerAdapter(getSupportFragmentManager());
                        adapter.addFragment(new Fragment_TeacherDashboard(),
                                "Home");
                        viewPager.setAdapter(adapter);
                        loadStats();
                    }
                }
            });

            //toolbar date
            toolbar_date = (TextView) findViewById(R.id.toolbar_date);
            toolbar_date.setVisibility(View.GONE);

            //toolbar msg
            toolbar_msg = (TextView) findViewById(R.id.toolbar_msg);
            toolbar_msg.setVisibility(View.GONE);
            // Cleared so that onResume does not rebuild the timetable page until some other code
            // sets this flag again.
            Helper.need_to_refresh = false;

            //tabLayout
            tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            //view pager
            viewPager = (ViewPager) findViewById(R.id.pager);
            // First Home page. setTimeTableFragment and the extras check further down each replace
            // this adapter, so what shows at start is decided by the extras check.
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_TeacherDashboard(), "Home");
            viewPager.setAdapter(adapter);
            toolbar_title.setText("Home");
            toolbar_date.setVisibility(View.GONE);
            toolbar_refresh.setVisibility(View.INVISIBLE);
            tabLayout.setVisibility(View.GONE);

            //tab layout and view pager synchronization
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            });

            //navigation bar
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The toggle ties the drawer to the toolbar's hamburger button. syncState sets the
            // icon to match whether the drawer is open.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();
            navigationView = (NavigationView) findViewById(R.id.nav_view);
            // Kept so displayStats can write badges into these three titles and the drawer
            // handlers can reset them to plain text.
            drawer_leave = navigationView.getMenu().findItem(R.id.leave_app);
            drawer_notice = navigationView.getMenu().findItem(R.id.notice);
            drawer_events = navigationView.getMenu().findItem(R.id.events);
            navigationView.setNavigationItemSelectedListener(this);
            // refreshIcons touches navigationView, toolbar_date and the underline views, so it is
            // first called only after all of them are found.
            icon_no = 3;
            refreshIcons();

            // Tapping the round header image opens the photo source chooser. Any exception while
            // building it is shown as a toast instead of closing the activity.
            imageView_round = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.imageView_round);
            imageView_round.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        selectImage();
                    } catch (Exception e) {
                        Toast.makeText(MainActivityTeacher.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });


            username_tv = (TextView) navigationView.getHeaderView(0).findViewById(R.id.username_tv);
            username_tv.setText(sPref.getString("teacher_name", ""));

            // With a class teacher count of 0, the Student Leaves and my_class entries are removed
            // from the drawer menu.
            if (Teacher.getClass_teacher_count() == 0) {
                navigationView.getMenu().removeItem(R.id.leave_app);
                navigationView.getMenu().removeItem(R.id.my_class);
            }

            // The URL joins the backend path, the profile picture folder from resources and the
            // stored file name with nothing in between, so any slashes must come from those
            // strings. Picasso shows the user drawable until the image loads, and keeps it if
            // loading fails.
            String path = SchoolHelper.backend_path + getResources().getString(R.string.profilepic_path) + Teacher.getImage_path();
            Picasso.with(getApplicationContext()).
                    load(path).placeholder(
                    R.drawable.user).into(imageView_round);

            // Replaces the Home page with the web view page. The extras check just below builds
            // yet another adapter in both branches.
            setTimeTableFragment();
            loadStats();

            //get extras
            Bundle bundle = getIntent().getExtras();
            // getExtras returns null when the launching intent carries no extras. The getString
            // call then throws, and the outer catch handles it. A reminder_flag equal to the
            // bool_true string opens My Reminders with no bottom icon highlighted.
            String flag = bundle.getString("reminder_flag", getResources().getString(R.string.bool_false));
            if (flag.equalsIgnoreCase(getResources().getString(R.string.bool_true))) {
                Helper.setPri_title("My Reminders");
                toolbar_refresh.setVisibility(View.INVISIBLE);
                toolbar_date.setVisibility(View.GONE);
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new Fragment_My_Reminders(),
                        Helper.getPri_title());
                viewPager.setAdapter(adapter);
                tabLayout.setVisibility(View.GONE);
                toolbar_msg.setVisibility(View.GONE);
                icon_no = 0;
                refreshIcons();
            } else {
                // The normal start shows the dashboard, unlike the PriMenuClick Home path. It
                // keeps the refresh button visible so the dashboard and stats can be reloaded.
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new Fragment_TeacherDashboard(), "Home");
                viewPager.setAdapter(adapter);
                toolbar_title.setText("Home");
                toolbar_date.setVisibility(View.GONE);
                toolbar_refresh.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);
            }

            // Handles the app-local reload broadcast. It restores the icon highlight from icon_no
            // and then repairs state that depends on the current section.
            mMessageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String title = Helper.getPri_title();
                    refreshIcons();
                    // refreshIcons just hid the report option items, so they are shown again while
                    // the Reports view is on screen.
                    if (title.equalsIgnoreCase("Reports")) {
                        enableOptionMenu();
                    }
                    // For the Timetable section, the refresh button is shown again and the pager
                    // is rebuilt with a fresh timetable page.
                    if (title.equalsIgnoreCase("Timetable")) {
                        toolbar_refresh.setVisibility(View.VISIBLE);
                        Calendar calendar = Calendar.getInstance();
                        int position = (calendar.get(Calendar.DAY_OF_WEEK)) - 2;
                        setTimeTableFragment();
                    }
                }
            };
            // Unregistered when exit or logout is confirmed, else in onDestroy.
            this.registerReceiver(mMessageReceiver, new IntentFilter("reload"));
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Click handler for the bottom icons, which picks a section by the view's tag. A click less
     * than 500 ms after the last accepted one is dropped; the 100 ms test is already covered by
     * that check. Example: clicks at 1000, 1300 and 1600 ms accept the first, drop the second and
     * accept the third, because a dropped click does not update mLastClickTime.
     */
    public void PriMenuClick(View view) {
        if(SystemClock.elapsedRealtime() - mLastClickTime < 100){
            return;
        }if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // Reset so onResume does not rebuild the timetable after the user has moved to another
        // section.
        Helper.previous_tab_no = 0;
        toolbar_refresh.setVisibility(View.INVISIBLE);
        // icon_no is set before refreshIcons so the home icon is the one coloured. toolbar_date is
        // then made visible after refreshIcons hid it. The early return skips the commit at the
        // end.
        if (view.getTag().equals("Home")) {
            icon_no = 3;
            refreshIcons();
            Helper.setPri_title("Home");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_TeacherDashboard(), "Home");
            viewPager.setAdapter(adapter);
            toolbar_title.setText("Home");
            toolbar_date.setVisibility(View.VISIBLE);
            toolbar_refresh.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
            GoogleAnalytics.sendScreenView(getResources().getString(R.string.sc_teacher_dashboard));
            return;
        } else if (view.getTag().equals("Attendance")) {
            Helper.setPri_title(getResources().getString(R.string.toolbar_title_attendance));
            tabLayout.setVisibility(View.GONE);
            toolbar_msg.setVisibility(View.GONE);
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new FragmentSubjectAttendance(),
                    "Attendance");
            viewPager.setAdapter(adapter);
            icon_no = 1;
            refreshIcons();
        } else if (view.getTag().equals("Events")) {
            icon_no = 2;
            refreshIcons();
            Helper.setPri_title("Events");
            tabLayout.setVisibility(View.GONE);
            toolbar_msg.setVisibility(View.GONE);
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_Events(),
                    "Events");
            viewPager.setAdapter(adapter);
        } else if (view.getTag().equals("Placement")) {
            icon_no = 4;
            refreshIcons();
            tabLayout.setVisibility(View.GONE);
            toolbar_msg.setVisibility(View.GONE);
            toolbar_title.setText("Placement");
            Helper.setPri_title(getResources().getString(R.string.toolbar_title_remarks));
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_Web_View().newInstance("Placement"),
                    "Placement");
            viewPager.setAdapter(adapter);
        } else if (view.getTag().equals("Assignment")) {
            icon_no = 5;
            refreshIcons();
            tabLayout.setVisibility(View.GONE);
            toolbar_msg.setVisibility(View.GONE);
            Helper.setPri_title(getResources().getString(R.string.toolbar_title_hw));
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_MyClass(),
                    "My Class");
            viewPager.setAdapter(adapter);
        }
        // Reached by every tag except Home. A tag that matches no branch also ends up here, with
        // the refresh button hidden and the current page kept.
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are Helper statics that this class only resets. The timetable page is rebuilt
        // on return only after other code has set previous_tab_no to 1 and need_to_refresh to
        // true.
        if (Helper.previous_tab_no == 1 && Helper.need_to_refresh) {
            setTimeTableFragment();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate failed before registering it, or exit or logout unregistered it.
        if (mMessageReceiver != null)
            unregisterReceiver(mMessageReceiver);
    }

    /**
     * Replaces the pager with a single Fragment_Web_View page created for Home, and titles the
     * toolbar Home. It makes no network request. Fetching and storing the timetable happens in
     * initializeTimeTable and loadTimeTable, which call this afterwards.
     */
    public void setTimeTableFragment() {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Fragment_Web_View().newInstance("Home"),
                "Home");
        viewPager.setAdapter(adapter);
        toolbar_title.setText("Home");
        toolbar_date.setVisibility(View.GONE);
        toolbar_refresh.setVisibility(View.INVISIBLE);
        tabLayout.setVisibility(View.GONE);
    }

    /**
     * Back first closes an open drawer. Otherwise it asks for confirmation before finishing the
     * activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(" " + getResources().getString(R.string.app_name));
            alertDialogBuilder.setIcon(R.drawable.exit);
            alertDialogBuilder
                    .setMessage("Are you sure want you to exit.")
                    .setCancelable(true)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Unregisters before finishing so the receiver registered in
                                    // onCreate does not outlive the activity; onDestroy then skips it.
                                    MainActivityTeacher.this.unregisterReceiver(mMessageReceiver);
                                    mMessageReceiver = null;
                                    finish();
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Each drawer choice first hides the refresh button and the report options and clears the
     * bottom highlight with icon_no 0. It resets previous_tab_no so onResume leaves the new page
     * alone, then builds the page for the chosen id. The drawer is closed at the end for every id,
     * including logout, whose dialog stays open above the content.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        toolbar_refresh.setVisibility(View.INVISIBLE);
        disableOptionMenu();
        item.setChecked(true);
        icon_no = 0;
        Helper.previous_tab_no = 0;
        refreshIcons();
        int id = item.getItemId();
        if (id == R.id.profile) {
            Helper.setPri_title("My Profile");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_Teacher_Profile(), "My Profile");
            viewPager.setAdapter(adapter);
            tabLayout.setVisibility(View.GONE);
            toolbar_msg.setVisibility(View.GONE);
        } else if (id == R.id.leave_app) {
            Helper.setPri_title("Student Leaves");
            if (Teacher.getClass_teacher_count() > 1) {
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new Fragment_MyClass(),
                        "My Class");
                viewPager.setAdapter(adapter);
                tabLayout.setVisibility(View.GONE);
                toolbar_msg.setVisibility(View.GONE);
                // The newest leave date is stored only when online and only after displayStats has
                // flagged new leaves. The next stats load then counts only leaves after it, and
                // the title reset removes the badge.
                if (NetworkDetails.isNetworkAvailable(getApplicationContext())) {
                    if (update_last_leave) {
                        dbHandler = new DbHandler(getApplicationContext());
                        StatsData statsData = dbHandler.getStats();
                        statsData.setLast_leave_date(last_leave_date);
                        dbHandler.updateStats(statsData);
                        drawer_leave.setTitle("Student Leaves");
                    }
                }
            } else if (Teacher.getClass_teacher_count() == 1) {

                if (NetworkDetails.isNetworkAvailable(getApplicationContext())) {
                    if (update_last_leave) {
                        dbHandler = new DbHandler(getApplicationContext());
                        StatsData statsData = dbHandler.getStats();
                        statsData.setLast_leave_date(last_leave_date);
                        dbHandler.updateStats(statsData);
                        drawer_leave.setTitle("Student Leaves");
                    }
                }
                tabLayout.setVisibility(View.GONE);
                toolbar_msg.setVisibility(View.GONE);
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new Fragment_Leave(), "Student Leaves");
                viewPager.setAdapter(adapter);
                // Records the single class for the leave fragment as its standard name and
                // division joined by a space, for example 10 and B give 10 B. The class list must
                // hold at least one entry, which a count of 1 is relied on to mean.
                Helper.setMy_Class(Teacher.getClassTeacherClassDatas().get(0).getStd_name() + " " +
                        Teacher.getClassTeacherClassDatas().get(0).getDiv_name());
            } else if (Teacher.getClass_teacher_count() == 0) {
                Toast.makeText(this, "No class is assigned to you", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.timetable) {
            // The Timetable section shows the same web view page as Home, under its own title.
            // Setting Helper's title to Timetable lets the reload receiver rebuild it.
            Helper.setPri_title("Timetable");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_Web_View().newInstance("Home"),
                    "Home");
            viewPager.setAdapter(adapter);
            toolbar_title.setText("Timetable");
            viewPager.setAdapter(adapter);
            tabLayout.setVisibility(View.GONE);
            toolbar_msg.setVisibility(View.GONE);
        } else if (id == R.id.admission) {
            Helper.setPri_title("Admission");
            toolbar_title.setText("Admission");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_Web_View().newInstance("Admission"),
                    "Admission");
            viewPager.setAdapter(adapter);
            tabLayout.setVisibility(View.GONE);
        } else if (id == R.id.calendar) {
            Helper.setPri_title("Calendar");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_Calendar(), "Calendar");
            viewPager.setAdapter(adapter);
            tabLayout.setVisibility(View.GONE);
            toolbar_msg.setVisibility(View.GONE);
        } else if (id == R.id.events) {
            Helper.setPri_title(getResources().getString(R.string.toolbar_title_events));
            tabLayout.setVisibility(View.GONE);
            toolbar_msg.setVisibility(View.GONE);
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_Events(), "Events");
            viewPager.setAdapter(adapter);
            // Same storing rule as leaves: the newest event date is written and the badge removed
            // only when online and after new events were flagged.
            if (NetworkDetails.isNetworkAvailable(getApplicationContext())) {
                if (update_last_event) {
                    dbHandler = new DbHandler(getApplicationContext());
                    StatsData statsData = dbHandler.getStats();
                    statsData.setLast_event_date(last_event_date);
                    dbHandler.updateStats(statsData);
                    drawer_events.setTitle("Events");
                }
            }
        } else if (id == R.id.holidays) {
            Helper.setPri_title("Holidays");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_Holidays(), "Holidays");
            viewPager.setAdapter(adapter);
            tabLayout.setVisibility(View.GONE);
            toolbar_msg.setVisibility(View.GONE);
        } else if (id == R.id.notice) {
            Helper.setPri_title("Notices / Circulars");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_Notice(), "Notices / Circulars");
            viewPager.setAdapter(adapter);
            tabLayout.setVisibility(View.GONE);
            toolbar_msg.setVisibility(View.GONE);
            // Same storing rule for notices: the newest notice date is stored and the badge
            // cleared only with network and only after new notices were flagged.
            if (NetworkDetails.isNetworkAvailable(getApplicationContext())) {
                if (update_last_notice) {
                    dbHandler = new DbHandler(getApplicationContext());
                    StatsData statsData = dbHandler.getStats();
                    statsData.setLast_notice_date(last_notice_date);
                    dbHandler.updateStats(statsData);
                    drawer_notice.setTitle("Notices / Circulars");
                }
            }
        } else if (id == R.id.gallery) {
            Helper.setPri_title("Gallery");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_Gallery(), "Gallery");
            viewPager.setAdapter(adapter);
            tabLayout.setVisibility(View.GONE);
            toolbar_msg.setVisibility(View.GONE);
        } else if (id == R.id.exam) {
            Helper.setPri_title("Exams");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_Exam_TimeTable(), "Exam Timetable");
            viewPager.setAdapter(adapter);
            tabLayout.setVisibility(View.GONE);
            toolbar_msg.setVisibility(View.GONE);
        } else if (id == R.id.about) {
            Helper.setPri_title("About College");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_About_School(), "About College");
            viewPager.setAdapter(adapter);
            tabLayout.setVisibility(View.GONE);
            toolbar_msg.setVisibility(View.GONE);
        } else if (id == R.id.change_password) {
            Helper.setPri_title("Change Password");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_Change_Password(), "Change Password");
            viewPager.setAdapter(adapter);
            tabLayout.setVisibility(View.GONE);
            toolbar_msg.setVisibility(View.GONE);
        } else if (id == R.id.bugs) {
            Helper.setPri_title("Bugs / Suggestions");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_Feedback(), "Bugs / Suggestions");
            viewPager.setAdapter(adapter);
            tabLayout.setVisibility(View.GONE);
            toolbar_msg.setVisibility(View.GONE);
        } else if (id == R.id.logout) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Confirm Logout");
            alertDialog.setIcon(R.drawable.logout);
            alertDialog.setMessage("Are you sure you want to Logout!");
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        SharedPreferences sPref = getSharedPreferences(getResources().getString(R.string.spref_name), MODE_PRIVATE);
                        boolean sentToken = sPref.getBoolean("sentTokenToServer", false);
                        if (sentToken) {
                            if (!NetworkDetails.isNetworkAvailable(getApplicationContext()))
                                throw new Exception(getResources().getString(R.string.no_working_internet_msg));
                            Intent intent = new Intent(getApplicationContext(), DeRegistrationIntentService.class);
                            startService(intent);
                        }
                        // Marks the session as logged out and resets folder_created, then commits.
                        // Next it unregisters the reload receiver and nulls it so onDestroy skips
                        // it, deletes the stored timetables and refreshes the widget so it no
                        // longer shows them. Finally it opens the login screen.
                        editor.putString("folder_created", getResources().getString(R.string.bool_false));
                        editor.putString("isLogin", getResources().getString(R.string.bool_false));
                        editor.commit();
                        MainActivityTeacher.this.unregisterReceiver(mMessageReceiver);
                        mMessageReceiver = null;
                        dbHandler.deleteTimeTables();
                        WidgetManager.updateWidget(getApplicationContext());
                        finish();
                        Intent i = new Intent(getApplicationContext(), com.sellanex.nicm.activity.Login.class);
                        startActivity(i);
                    } catch (Exception e) {
                        Toast.makeText(MainActivityTeacher.this, e.getMessage(), Toast.LENGTH_SHORT).show();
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

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Copies the login details saved in preferences into the Teacher statics and loads the class
     * teacher's classes from the database. class_teacher_count is stored as a string that parseInt
     * turns into an int, so a non-numeric value throws NumberFormatException into the caller's
     * catch.
     */
    public void initializeTeacher() {
        Teacher.setTeacher_id(sPref.getString("teacher_id", ""));
        Teacher.setTeacher_name(sPref.getString("teacher_name", ""));
        Teacher.setUsername(sPref.getString("user_name", ""));
        Teacher.setEmail_id(sPref.getString("email_id", ""));
        Teacher.setImage_path(sPref.getString("image_path", ""));
        Teacher.setClass_teacher_count(Integer.parseInt(sPref.getString("class_teacher_count", "0")));
        DbHandler dbHandler = new DbHandler(this);
        Teacher.setClassTeacherClassDatas(dbHandler.getMyClasses());

    }

    /**
     * Restores the bottom bar and drawer to match icon_no. It hides the toolbar date and the
     * report options, unchecks every drawer entry, and greys all five labels and icons with their
     * underlines hidden. It then colours and underlines only the slot icon_no names.
     */
    private void refreshIcons() {
        toolbar_date.setVisibility(View.GONE);
        disableOptionMenu();
        // Unchecks every drawer entry so no earlier choice stays marked.
        for (int i = 0; i < navigationView.getMenu().size(); i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }
        int pi_def_color = getResources().getColor(R.color.pi_def_color);
        int primaryDarkColor = getResources().getColor(R.color.colorPrimaryDark);
        float disabled_icon_size = getResources().getDimension(R.dimen.disabled_icon_size);
        float enabled_icon_size = getResources().getDimension(R.dimen.enabled_icon_size);
        float disabled_text_size = getResources().getDimension(R.dimen.disabled_text_size);
        float enabled_text_size = getResources().getDimension(R.dimen.enabled_text_size);

        attendance_underline.setVisibility(View.INVISIBLE);
        events_underline.setVisibility(View.INVISIBLE);
        home_underline.setVisibility(View.INVISIBLE);
        remarks_underline.setVisibility(View.INVISIBLE);
        homework_underline.setVisibility(View.INVISIBLE);

        // Buttons are TextViews, so each label and its icon button are reset in the same loop.
        for (TextView label : new TextView[]{attendance_tv, attendance_icon, events_tv, events_icon,
                home_tv, home_icon, remarks_tv, remarks_icon, homework_tv, homework_icon}) {
            label.setTextColor(pi_def_color);
        }

        if (icon_no == 1) {
            attendance_tv.setTextColor(getResources().getColor(R.color.pi_attendance));
            attendance_icon.setTextColor(getResources().getColor(R.color.pi_attendance));
            attendance_underline.setVisibility(View.VISIBLE);
            attendance_underline.setBackgroundColor(getResources().getColor(R.color.pi_attendance));
        }
		else if (icon_no == 2) {
			events_tv.setTextColor(getResources().getColor(R.color.pi_events));
			events_icon.setTextColor(getResources().getColor(R.color.pi_events));
			events_underline.setVisibility(View.VISIBLE);
			events_underline.setBackgroundColor(getResources().getColor(R.color.pi_events));
		}
		else if (icon_no == 3) {
			home_tv.setTextColor(getResources().getColor(R.color.pi_home));
			home_icon.setTextColor(getResources().getColor(R.color.pi_home));
			home_underline.setVisibility(View.VISIBLE);
			home_underline.setBackgroundColor(getResources().getColor(R.color.pi_home));
		}
		else if (icon_no == 4) {
			remarks_tv.setTextColor(getResources().getColor(R.color.pi_remarks));
			remarks_icon.setTextColor(getResources().getColor(R.color.pi_remarks));
			remarks_underline.setVisibility(View.VISIBLE);
			remarks_underline.setBackgroundColor(getResources().getColor(R.color.pi_remarks));
		}
		else if (icon_no == 5) {
			homework_tv.setTextColor(getResources().getColor(R.color.pi_homework));
			homework_icon.setTextColor(getResources().getColor(R.color.pi_homework));
			homework_underline.setVisibility(View.VISIBLE);
			homework_underline.setBackgroundColor(getResources().getColor(R.color.pi_homework));
		}
	}

	/**
	 * Turns the timetable JSON into stored rows, one JSON array per weekday name key. The body is
	 * parsed before the stored rows are deleted, so an empty or non-JSON body, such as the empty
	 * string a failed fetch returns, leaves the old timetable in place and shows the no-internet
	 * message.
	 */
	private void loadTimeTable(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			dbHandler = new DbHandler(this);
			dbHandler.deleteTimeTables();
			String[] weekdays = getResources().getStringArray(R.array.tab_bar);
			// The loop stops at length - 1, so the last name in the tab_bar array is never looked
			// up. With seven names, only the first six are read. Any of those keys missing from
			// the JSON throws JSONException.
			for (int j = 0; j < weekdays.length - 1; j++) {
				JSONArray timetableArr = jsonObject.getJSONArray(weekdays[j]);
				for (int i = 0; i < timetableArr.length(); i++) {
					TimeTableData timeTable = new TimeTableData();
					JSONObject lectObj = timetableArr.getJSONObject(i);
					timeTable.setWeekdayName(weekdays[j]);
					// optString gives an empty string for an absent key, so a lecture missing a
					// field is still stored with that field blank.
					timeTable.setLecture_no(lectObj.optString("LectureNoId").toString());
					timeTable.setTeacherId(lectObj.optString("TeacherId").toString());
					timeTable.setStandardName(lectObj.optString("StandardName").toString());
					timeTable.setStandardDiv(lectObj.optString("DivisionName").toString());
					timeTable.setSubjectName(lectObj.optString("SubjectName").toString());
					timeTable.setStartTime(lectObj.optString("StartTime").toString());
					timeTable.setEndTime(lectObj.optString("EndTime").toString());
					timeTable.setStdDivId(lectObj.optString("StadDivId").toString());
					timeTable.setSubjectId(lectObj.optString("SubjectId").toString());
					// A row whose SubjectId is JSON null comes back from optString as the text
					// null. It keeps its day, lecture number, subject name and times but has its
					// teacher, class and id fields blanked.
					if (lectObj.optString("SubjectId").toString().equalsIgnoreCase("null")) {
						timeTable.setTeacherId("");
						timeTable.setStandardName("");
						timeTable.setStandardDiv("");
						timeTable.setStdDivId("");
						timeTable.setSubjectId("");
					}
					dbHandler.addTimeTable(timeTable);
				}
			}

			/** Update widget on data update. */
			WidgetManager.updateWidget(getApplicationContext());

			// Shows the timetable page again once the new rows and the widget are updated.
			setTimeTableFragment();
			/** Log data refreshed event. */
			GoogleAnalytics.sendEvent(getResources().getString(R.string.cat_timetable),
					getResources().getString(R.string.eve_timetable_refreshed));
		} catch (JSONException e) {
			Toast.makeText(this, getString(R.string.no_working_internet_msg),
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Builds the timetable URL from the teacher API path and two resource strings, then fetches it
	 * for the current teacher id. The loader appends the id as a query parameter.
	 */
	private void initializeTimeTable() {
		try {
			String url = SchoolHelper.teacher_api_path +
					getString(R.string.teacher_timetable) + getString(R.string.account_get_teacher_time_table);
			new TimeTableLoader().execute(url, Teacher.getTeacher_id());
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only refetches while the toolbar shows the timetable title. The refresh button calls this
	 * after checking the same condition.
	 */
	private void refreshFragment() {
		if (toolbar_title.getText().toString().equals(getString(R.string.toolbar_title_timetable))) {
			initializeTimeTable();
		}
	}

	/**
	 * Requests the new-item counts for the drawer badges using the stored user name.
	 */
	private void loadStats() {
		try {
			String url = SchoolHelper.teacher_api_path + getResources().getString(R.string.api_account_url) +
					getResources().getString(R.string.account_get_stats_url);
			// The empty if body lets the online case continue. Offline throws into the catch
			// below, so no request is made and the badges stay as they were.
			if (NetworkDetails.isNetworkAvailable(getApplicationContext()))
				;
			else
				throw new Exception(getResources().getString(R.string.no_working_internet_msg));
			String user_name = sPref.getString("user_name", "");
			new StatsLoader().execute(url, user_name);
		} catch (Exception e) {
			// stats are silently skipped when offline
		}
	}

	/**
	 * Counts new leaves, notices and events in the stats JSON and writes each nonzero count as a
	 * badge on its drawer title. It also remembers each category's newest date for the drawer
	 * handlers to store. A malformed or empty body throws at the first parse step, so nothing
	 * changes.
	 */
	private void displayStats(String s) {
		try {
			JSONObject jsonObject = new JSONObject(s);
			JSONArray notice_array = jsonObject.getJSONArray("NoticekDates"),
					events_array = jsonObject.getJSONArray("EventDates"),
					leave_array = jsonObject.getJSONArray("LeaveDates");
			// Leave dates arrive one level deeper. When the outer array is non-empty, only its
			// first inner array is used.
			if (leave_array.length() != 0)
				leave_array = leave_array.getJSONArray(0);

			int new_leave_count = 0, new_event_count = 0, new_notice_count = 0;
			StatsData statsData = (new DbHandler(getApplicationContext())).getStats();
			// An empty stored date counts every item as new. Otherwise DateUtility.shouldIncrement
			// decides for each item against the stored date.
			if (statsData.getLast_leave_date().equalsIgnoreCase("")) {
				new_leave_count = leave_array.length();
			} else {
				for (int i = 0; i < leave_array.length(); i++) {
					if (DateUtility.shouldIncrement(statsData.getLast_leave_date(),
							leave_array.getJSONObject(i).getString("LeaveCreate").toString()))
						new_leave_count++;
				}
			}
			// The last element's date is kept as the newest, so the order the server sends decides
			// which date is stored.
			if (leave_array.length() == 0)
				last_leave_date = "";
			else
				last_leave_date = leave_array.getJSONObject(leave_array.length() - 1).getString("LeaveCreate").toString();
			if (new_leave_count != 0) {
				// Resetting the plain title first means a repeated stats load replaces the badge
				// instead of appending a second count.
				drawer_leave.setTitle("Student Leaves");
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append(drawer_leave.getTitle() + "     " + new_leave_count + " ");
				// The span starts four characters past the title, covering the fifth space, the
				// count and the trailing space. Example: Student Leaves is 14 characters; with 3
				// new leaves the text is 21 characters and the badge span runs from 18 to 21.
				builder.setSpan(new BadgeBackgroundSpan(this), drawer_leave.getTitle().toString().length() + 4,
						builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				drawer_leave.setTitle(builder);
				update_last_leave = true;
			}

			if (statsData.getLast_notice_date().equalsIgnoreCase("")) {
				new_notice_count = notice_array.length();
			} else {
				for (int i = 0; i < notice_array.length(); i++) {
					if (DateUtility.shouldIncrement(statsData.getLast_notice_date(),
							notice_array.getJSONObject(i).getString("NoticeCreate").toString()))
						new_notice_count++;
				}
			}
			// The newest notice date is read with optString, so an item without NoticeCreate
			// yields an empty date here. The counting loop above uses getString, which throws for
			// the same item.
			if (notice_array.length() == 0)
				last_notice_date = "";
			else
				last_notice_date = notice_array.getJSONObject(notice_array.length() - 1).optString("NoticeCreate").toString();
			if (new_notice_count != 0) {
				drawer_notice.setTitle("Notices / Circulars");
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append(drawer_notice.getTitle() + "     " + new_notice_count + " ");
				builder.setSpan(new BadgeBackgroundSpan(this), drawer_notice.getTitle().toString().length() + 4,
						builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				drawer_notice.setTitle(builder);
				update_last_notice = true;
			}

			// Event counting uses optString throughout, so an item lacking EventCreate is compared
			// as an empty string instead of aborting the update.
			if (statsData.getLast_event_date().equalsIgnoreCase("")) {
				new_event_count = events_array.length();
			} else {
				for (int i = 0; i < events_array.length(); i++) {
					if (DateUtility.shouldIncrement(statsData.getLast_event_date(),
							events_array.getJSONObject(i).optString("EventCreate").toString()))
						new_event_count++;
				}
			}
			if (events_array.length() == 0)
				last_event_date = "";
			else
				last_event_date = events_array.getJSONObject(events_array.length() - 1).optString("EventCreate").toString();
			if (new_event_count != 0) {
				drawer_events.setTitle("Events");
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append(drawer_events.getTitle() + "     " + new_event_count + " ");
				builder.setSpan(new BadgeBackgroundSpan(this), drawer_events.getTitle().toString().length() + 4,
						builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				drawer_events.setTitle(builder);
				update_last_event = true;
			}
		} catch (JSONException e) {
			// malformed stats leave the drawer badges unchanged
		}
	}


	/**
	 * Fetches the stats body off the UI thread with a GET request. params[0] is the URL and
	 * params[1] the user name. Any exception is only printed. The finally block returns whatever
	 * was read, an empty string when nothing was, and displayStats ignores a body it cannot parse.
	 */
	private class StatsLoader extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpClient client;
			final HttpGet request;
			StringBuffer sb = new StringBuffer("");
			try {
				client = new DefaultHttpClient();
				request = new HttpGet();
				// The user name is URL-encoded into the UserName query parameter; for example, a b
				// becomes a+b.
				params[0] += "?UserName=" + URLEncoder.encode(params[1], "UTF-8");
				SchoolStuff.log("stats", "" + params[0]);
				request.setURI(new URI(params[0]));
				HttpResponse response = client.execute(request);
				BufferedReader in = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				String line;
				// readLine drops line breaks, so the body's lines are joined with nothing between
				// them.
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				in.close();
			} catch (Exception e) {
				System.out.println(e.getCause());
			} finally {
				return sb.toString();
			}
		}

		/**
		 * onPostExecute runs on the UI thread, which is why displayStats can change drawer menu
		 * titles directly.
		 */
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			/* Show the new-item badges in the drawer. */
			displayStats(s);
		}
	}

	/**
	 * Fetches the timetable body for a teacher id while a progress dialog is shown. Dismissing the
	 * dialog before the fetch ends cancels the task. A cancelled AsyncTask skips onPostExecute, so
	 * loadTimeTable does not run and the stored timetable stays.
	 */
	private class TimeTableLoader extends AsyncTask<String, Void, String> {
		final Dialog dialog = new SchoolStuffDialog(MainActivityTeacher.this);

		@Override
		protected void onPreExecute() {
			dialog.show();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					TimeTableLoader.this.cancel(true);
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient client;
			final HttpGet request;
			StringBuffer sb = new StringBuffer("");
			try {
				client = new DefaultHttpClient();
				request = new HttpGet();
				// The teacher id is appended as tchrId without URL encoding, unlike the user name
				// in StatsLoader.
				params[0] += "?tchrId=" + params[1];
				SchoolStuff.log("tt", "" + params[0]);
				request.setURI(new URI(params[0]));
				HttpResponse response = client.execute(request);
				BufferedReader in = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				String line;
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				Toast.makeText(getApplicationContext(), sb.toString(), Toast.LENGTH_SHORT).show();
				in.close();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
			} finally {
				return sb.toString();
			}
		}

		/**
		 * Dismissing here also fires the listener's cancel call, but the result is already being
		 * delivered, so loadTimeTable still runs with s.
		 */
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			dialog.dismiss();
			/* Call method to initialize time table. */
			loadTimeTable(s);
		}
	}

	/**
	 * A single loaded Animation is started on all five icon buttons, so they rotate together.
	 */
	private void startAnimation() {
		Animation rotate_animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_effect);
		attendance_icon.startAnimation(rotate_animation);
		events_icon.startAnimation(rotate_animation);
		home_icon.startAnimation(rotate_animation);
		remarks_icon.startAnimation(rotate_animation);
		homework_icon.startAnimation(rotate_animation);
	}

	/**
	 * Fills the SchoolHelper statics that every URL built in this class starts from. It reads the
	 * four API paths from the database and the school's details from preferences, with an empty
	 * string for any missing key.
	 */
	private void initializeSchoolPaths() {
		/** Fetch school backend path from database and initialize. */
		SchoolHelper.backend_path = dbHandler.getSchoolBackendPath();
		SchoolHelper.teacher_api_path = dbHandler.getTeacherApiPath();
		SchoolHelper.parent_api_path = dbHandler.getParentApiPath();
		SchoolHelper.principal_api_path = dbHandler.getPrincipalApiPath();
		SchoolHelper.ftp_prefix = SchoolHelper.backend_path.replace("http://", "");
		SchoolHelper.school_logo = sPref.getString("school_logo", "");
		SchoolHelper.school_name = sPref.getString("school_name", "");
		SchoolHelper.principal_name = sPref.getString("principal_name", "");
		SchoolHelper.email_id = sPref.getString("emailid", "");
		SchoolHelper.phone_no = sPref.getString("phone_no", "");
		SchoolHelper.address = sPref.getString("address", "");
		SchoolHelper.website = sPref.getString("website", "");
	}

	/**
	 * The inflated menu is kept so enableOptionMenu and disableOptionMenu can show or hide the
	 * report items. It may be created after onCreate's first refreshIcons call, which is why both
	 * of those methods check for null.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main_teacher_context_menu, menu);
		this.menu = menu;
		disableOptionMenu();
		return true;
	}


	/**
	 * Both report options set Helper's title to Reports. The reload receiver then shows these
	 * items again after refreshIcons hides them.
	 */
	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.my_class:
				Helper.setPri_title("Reports");
				adapter = new ViewPagerAdapter(getSupportFragmentManager());
				adapter.addFragment(new Fragment_Class_Report(), "Report");
				viewPager.setAdapter(adapter);
				tabLayout.setVisibility(View.GONE);
				enableOptionMenu();
				break;
			case R.id.students:
				Helper.setPri_title("Reports");
				adapter = new ViewPagerAdapter(getSupportFragmentManager());
				adapter.addFragment(new Fragment_Class_Student_Report(), "Report");
				viewPager.setAdapter(adapter);
				tabLayout.setVisibility(View.GONE);
				enableOptionMenu();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void disableOptionMenu() {
		if (menu != null) {
			menu.findItem(R.id.students).setVisible(false);
			menu.findItem(R.id.my_class).setVisible(false);
		}
	}

	private void enableOptionMenu() {
		if (menu != null) {
			menu.findItem(R.id.students).setVisible(true);
			menu.findItem(R.id.my_class).setVisible(true);
		}
	}

	/**
	 * Offers three choices for a new profile photo in a dialog with a custom title view. Camera
	 * and gallery launches use request codes 0 and 1, which onActivityResult picks up. A missing
	 * runtime permission is requested instead, and onRequestPermissionsResult relaunches the same
	 * action once it is granted.
	 */
	private void selectImage() {

		final String[] items = {"Take Photo", "Choose from Library", "Cancel"};
		// custom title
		TextView title = new TextView(this);

		// Title Properties
		title.setText("Update Profile Photo !");
		title.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));// Color
		title.setPadding(10, 20, 20, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityTeacher.this);
		builder.setCustomTitle(title);
		builder.setCancelable(true);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Take Photo")) {
					// From Android 6.0 (API 23) permissions are checked at run time. The camera
					// path needs both CAMERA and WRITE_EXTERNAL_STORAGE, and if either is missing
					// both are requested together. Older versions launch directly.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
								&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
								== PackageManager.PERMISSION_GRANTED) {
							Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(takePicture, 0);
						} else
							ActivityCompat.requestPermissions(MainActivityTeacher.this,
									new String[]{Manifest.permission.CAMERA,
											Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_PERMISSION);
					} else {
						Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(takePicture, 0);
					}

				} else if (items[item].equals("Choose from Library")) {
					// The gallery path needs only READ_EXTERNAL_STORAGE on API 23 and above. It
					// uses a separate request code, so the result handler knows which picker to
					// open.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
								== PackageManager.PERMISSION_GRANTED) {
							Intent pickPhoto = new Intent(Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(pickPhoto, 1);
						} else
							ActivityCompat.requestPermissions(MainActivityTeacher.this,
									new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
									ATTACH_FILE_PERMISSION);
					} else {
						Intent pickPhoto = new Intent(Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(pickPhoto, 1);
					}


				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	/**
	 * Handles the camera (0), gallery (1) and crop results. The camera and gallery results feed
	 * the crop screen. A successful crop is previewed and uploaded when online.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		Uri selectedImage, tempUri;
		String file_path = "";
		CropImage.ActivityResult result;
		switch (requestCode) {
			case 0:
				try {
					if (resultCode == RESULT_OK) {
						tempUri = imageReturnedIntent.getData();
						// Without an output file, the camera returns only a small thumbnail in the
						// data extra. It is written as a JPEG at quality 100 to the external
						// storage root, under a name made from the current time in milliseconds.
						Bitmap thumbnail = (Bitmap) imageReturnedIntent.getExtras().get("data");
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
						File destination = new File(Environment.getExternalStorageDirectory(),
								System.currentTimeMillis() + ".jpg");
						file_path = destination.getPath();
						FileOutputStream fo;
						// A failed write is only logged. Cropping is still started on the same
						// path.
						try {
							destination.createNewFile();
							fo = new FileOutputStream(destination);
							fo.write(bytes.toByteArray());
							fo.close();
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						// The crop screen forces a square 1:1 result, shows the file name as its
						// title and hides guidelines. Its result returns with
						// CROP_IMAGE_ACTIVITY_REQUEST_CODE.
						CropImage.activity(Uri.fromFile(new File(file_path)))
								.setFixAspectRatio(true)
								.setAspectRatio(1, 1)
								.setActivityTitle(new File(file_path).getName())
								.setGuidelines(CropImageView.Guidelines.OFF)
								.start(this);
					}
				} catch (Exception e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;

			case 1:
				try {
					// A picked gallery image is cropped straight from its content URI.
					// FileManager.getPath resolves only the name shown as the crop screen's title.
					if (resultCode == RESULT_OK) {
						selectedImage = imageReturnedIntent.getData();
						CropImage.activity(selectedImage)
								.setFixAspectRatio(true)
								.setAspectRatio(1, 1)
								.setActivityTitle(new File(FileManager
										.getPath(getApplicationContext(), selectedImage)).getName())
								.setGuidelines(CropImageView.Guidelines.OFF)
								.start(this);
					}
				} catch (Exception e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;

			case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
				try {
					// The crop result is read before resultCode is checked, because both the
					// success and error branches use it.
					result = CropImage.getActivityResult(imageReturnedIntent);
					if (resultCode == RESULT_OK) {
						fileUploader = new FileUploader(this);
						Uri resultUri = result.getUri();
						// Network is checked before the preview changes. Offline throws, and the
						// catch shows the no-internet message with the old picture left in place.
						if (NetworkDetails.isNetworkAvailable(getApplicationContext())) ;
						else
							throw new Exception(getResources().getString(R.string.no_working_internet_msg));
						// The preview is set before the upload starts, so it shows the new image
						// even if the upload later fails.
						imageView_round.setImageURI(resultUri);
						file_path = FileManager.getPath(this, resultUri);
						new ProfilePicUploader().execute(file_path);
					} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
						// Header Image Error.
						Exception error = result.getError();
						Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * Relaunches the camera or gallery once the requested permissions are granted. An empty result
	 * array means the request was cancelled, and nothing happens.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[], int[] grantResults) {
		switch (requestCode) {
			// The camera request asked for two permissions, so both results must be granted.
			case CAMERA_PERMISSION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(takePicture, 0);
				}
				break;
			}

			case ATTACH_FILE_PERMISSION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent pickPhoto = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(pickPhoto, 1);

				}

				break;
			}

		}
	}


	/**
	 * Uploads the chosen picture, then tells the server the new file name. On success it updates
	 * the Teacher static, preferences and listeners. Failure messages are collected in error and
	 * shown once the task finishes.
	 */
	private class ProfilePicUploader extends AsyncTask<String, Void, String> {
		private Dialog dialog = new SchoolStuffDialog(MainActivityTeacher.this);
		private String error;

		@Override
		protected void onPreExecute() {
			dialog.show();
			// The dialog cannot be cancelled by the user, so the upload is not cancelled through
			// the dismiss listener by a back press.
			dialog.setCancelable(false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					ProfilePicUploader.this.cancel(true);
				}
			});

		}

		@Override
		protected String doInBackground(String... details) {
			String msg = "";
			try {
				File profile = new File(details[0]);
				// uploadProfilePic reports success through fileUploader.flag. When it is false,
				// the thrown exception skips the server update and its message is shown.
				fileUploader.uploadProfilePic(profile);
				if (fileUploader.flag) {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(SchoolHelper.teacher_api_path +
							getResources().getString(R.string.api_account_url) +
							getResources().getString(R.string.account_change_profile_pic));
					// The request sends the teacher id under both id keys, plus the uploaded
					// file's name as Path, as a JSON body.
					JSONObject data = new JSONObject();
					data.put("TeacherId", Teacher.getTeacher_id());
					data.put("Teacher_RegistrationId", Teacher.getTeacher_id());
					data.put("Path", profile.getName());
					// Post the data:
					httppost.setEntity(new StringEntity(data.toString()));
					httppost.addHeader("content-type", "application/json");
					httppost.setHeader("accept", "application/json");
					HttpResponse response = httpclient.execute(httppost);
					BufferedReader in = new BufferedReader(
							new InputStreamReader(response.getEntity().getContent()));
					// Only the first response line is read, and its first and last characters are
					// cut off. A body whose first line is Success wrapped in quotes therefore
					// compares equal to Success.
					msg = in.readLine();
					msg = msg.substring(1, msg.length() - 1);
					if (msg.equals("Success")) {
						dialog.dismiss();
						String previous_profile = Teacher.getImage_path();
						// The previous picture is deleted on the server only when it has a
						// different name and is not the text null. This keeps a re-upload of the
						// same file name from deleting the file just sent.
						if (!previous_profile.equalsIgnoreCase(profile.getName()) && !previous_profile.equalsIgnoreCase("null"))
							fileUploader.deleteProfilePic(previous_profile);
						// Saves the new name to both the Teacher static and preferences, then
						// broadcasts reload_profile so other screens can reload the picture.
						Teacher.setImage_path(profile.getName());
						editor.putString("image_path", profile.getName()).commit();
						Intent intent = new Intent("reload_profile");
						getApplicationContext().sendBroadcast(intent);
						// toasts have to be shown on the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MainActivityTeacher.this,
										"Profile picture updated successfully", Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						dialog.dismiss();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MainActivityTeacher.this,
										getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
							}
						});
					}
				} else {
					// A failed file upload becomes an exception so its message reaches
					// onPostExecute through error.
					throw new Exception("Error in uploading profile picture");
				}
			} catch (Exception e) {
				// Kept for onPostExecute, which runs on the UI thread where a toast can be shown.
				error = e.getMessage();
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed again in case an exception skipped the dismiss calls above.
			// Any stored error is shown as a toast.
			dialog.dismiss();
			if (error != null)
				Toast.makeText(MainActivityTeacher.this, error, Toast.LENGTH_SHORT).show();
		}
	}
}
