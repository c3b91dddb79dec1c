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
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.SchoolStuff;
import com.sellanex.nicm.adapter.SelectChildAdapter;
import com.sellanex.nicm.adapter.ViewPagerAdapter;
import com.sellanex.nicm.controls.SchoolStuffDialog;
import com.sellanex.nicm.databaseHandlers.DbHandler;
import com.sellanex.nicm.dlogic.ChildData;
import com.sellanex.nicm.dlogic.ParentDetails;
import com.sellanex.nicm.dlogic.StatsData;
import com.sellanex.nicm.dlogic.TimeTableData;
import com.sellanex.nicm.fcm.DeRegistrationIntentService;
import com.sellanex.nicm.fileManager.FileManager;
import com.sellanex.nicm.fragments.FragmentAttendanceSubject;
import com.sellanex.nicm.fragments.FragmentTimeTable;
import com.sellanex.nicm.fragments.Fragment_About_School;
import com.sellanex.nicm.fragments.Fragment_Assessment_receivedmsgs;
import com.sellanex.nicm.fragments.Fragment_Calendar;
import com.sellanex.nicm.fragments.Fragment_Change_Password;
import com.sellanex.nicm.fragments.Fragment_Events;
import com.sellanex.nicm.fragments.Fragment_Exam_Results;
import com.sellanex.nicm.fragments.Fragment_FacultyFeedback;
import com.sellanex.nicm.fragments.Fragment_Fee;
import com.sellanex.nicm.fragments.Fragment_Feedback;
import com.sellanex.nicm.fragments.Fragment_Gallery;
import com.sellanex.nicm.fragments.Fragment_Holidays;
import com.sellanex.nicm.fragments.Fragment_MyHomework;
import com.sellanex.nicm.fragments.Fragment_MyRemarks;
import com.sellanex.nicm.fragments.Fragment_MyReport;
import com.sellanex.nicm.fragments.Fragment_My_Attendance;
import com.sellanex.nicm.fragments.Fragment_My_Reminders;
import com.sellanex.nicm.fragments.Fragment_My_Subjects;
import com.sellanex.nicm.fragments.Fragment_Notice;
import com.sellanex.nicm.fragments.Fragment_PTC_ReceivedMsg;
import com.sellanex.nicm.fragments.Fragment_ParentDashboard;
import com.sellanex.nicm.fragments.Fragment_Parent_Final_Payment;
import com.sellanex.nicm.fragments.Fragment_Student_Profile;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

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
 * Drawer taps arrive through the listener interface implemented here; bottom-bar taps go to
 * PriMenuClick, and notification launches are routed from the "type" extra at the end of onCreate.
 */
public class MainActivityParent extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Adapter of the page currently shown. Every navigation replaces it with a new
     * ViewPagerAdapter holding one fragment, so only the timetable view ever has more than one
     * page.
     */
    private ViewPagerAdapter adapter;
    /**
     * The five bottom-bar buttons show Font Awesome glyphs. profile_icon is bound to the view with
     * id attendance_icon and is tagged "Profile", which is the tag PriMenuClick compares.
     */
    private Button home_icon, profile_icon, events_icon, remarks_icon,
            homework_icon;
    private TextView toolbar_title;
    /**
     * Badges over the bottom icons. ptc_badge is bound to R.id.event_badge, and displayStats
     * writes the event count into it.
     */
    private TextView homework_badge, remark_badge, ptc_badge;
    private TextView toolbar_date;
    /**
     * Holds one FragmentTimeTable page for each entry of the tab_bar array; built in
     * setTimeTableFragment.
     */
    private ViewPagerAdapter timeTableAdapter;
    private DbHandler dbHandler;
    private TextView home_tv, events_tv, profile_tv, remarks_tv, homework_tv;
    private View profile_underline, events_underline, home_underline, remarks_underline, homework_underline;
    /**
     * Static so it outlives this instance. refreshIcons highlights profile for 1, events for 2,
     * home for 3, remarks for 4 and homework for 5; 0 or any other value leaves every icon in the
     * default colour.
     */
    public static int icon_no;
    private LinearLayout eve_ll, hw_ll, atten_ll, home_ll, rem_ll;
    private TextView toolbar_refresh;
    private NavigationView navigationView;
    private TextView username_tv, child_count_tv;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MenuItem drawer_notice, drawer_events;

    /**
     * displayStats sets a flag to true when its category has new items. The flag gates every
     * write-back of the matching last_*_date, so visiting a section stores a date only after a
     * stats load has found something new. resetStats clears all five flags when the child changes.
     */
    private boolean update_last_event = false;
    private boolean update_last_notice = false;
    private boolean update_last_homework = false;
    private boolean update_last_remark = false;
    private boolean update_last_ptc = false;

    /**
     * Times of the last accepted bottom-bar tap and toolbar-refresh tap, in
     * SystemClock.elapsedRealtime() milliseconds, used to ignore rapid repeat taps.
     */
    private long mLastClickTime = 0;
    private long mLastClickTimeToolbar = 0;
    private ImageView imageView_round;

    /**
     * Single editor over sPref; PriMenuClick, the exit dialog and logout commit through it.
     */
    private SharedPreferences.Editor editor;

    /**
     * Created when a crop result arrives and then used by ProfilePicUploader on its background
     * thread, so it must be assigned before that task starts.
     */
    private FileUploader fileUploader;
    /**
     * Listens for "reload" broadcasts. It is registered in onCreate and again in onResume, and
     * unregistered in onPause.
     */
    private BroadcastReceiver mMessageReceiver;

    /**
     * Date of the last element of each category's array in the latest stats response, or "" when
     * that array was empty or after resetStats. Visiting the category's section copies the value
     * into the student's StatsData.
     */
    private String last_event_date;
    private String last_hw_date;
    private String last_notice_date;
    private String last_ptc_date;
    private String last_remark_date;

    /**
     * Request codes for ActivityCompat.requestPermissions; onRequestPermissionsResult switches on
     * them to resume the camera or gallery flow the user started.
     */
    private final int CAMERA_PERMISSION = 1;
    private final int ATTACH_FILE_PERMISSION = 2;

    private Resources res;
    private SharedPreferences sPref;
    private LinearLayout footer_ll;

    private TextView arrow_down;



    public MainActivityParent() {
    }

    /**
     * Builds the whole screen in a fixed order: shared helpers and paths, the children, a reset of
     * every child's stats, the views, the first page and the receiver, and finally the
     * notification routing. Any exception aborts the remaining steps and is only shown as a toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_parent);

        try {

            // Reports the parent home screen to analytics once per creation.
            GoogleAnalytics.sendScreenView(getResources().getString(R.string.sc_home_parent));

            dbHandler = new DbHandler(getApplicationContext());
            res = getResources();
            sPref = getSharedPreferences(res.getString(R.string.spref_name), MODE_PRIVATE);
            editor = sPref.edit();

            // Needs dbHandler and sPref from the lines above, and must run before the
            // profile-picture URL is built below, because that URL starts with
            // SchoolHelper.backend_path.
            initializeSchoolPaths();

            // Fills ParentDetails with the children from the database and restores the saved
            // selected index. Every later line that indexes getChildDatas() depends on this; with
            // no children that indexing throws, and the catch at the end only shows a toast.
            initializeParent();

            // Clears every stored "last seen" date for each child on every creation. With an empty
            // stored date displayStats counts a whole array as new, so a server list of three
            // homework dates shows a badge of 3 after each launch.
            for (int i = 0; i < ParentDetails.getChildDatas().size(); i++) {
                StatsData statsData = new StatsData();
                statsData.setLast_homework_date("");
                statsData.setLast_notice_date("");
                statsData.setLast_leave_date("");
                statsData.setLast_event_date("");
                statsData.setLast_ptc_date("");
                statsData.setLast_remark_date("");
                statsData.setStd_div_roll_id(ParentDetails.getChildDatas().get(i).getStd_div_roll_id());
                dbHandler.updateStatsForStudent(statsData);
            }

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar_title = (TextView) findViewById(R.id.toolbar_title);
            toolbar_title.setText(getResources().getString(R.string.
                    toolbar_title_timetable));

            toolbar_date = (TextView) findViewById(R.id.toolbar_date);
            toolbar_date.setVisibility(View.GONE);

            // Font Awesome typeface. The refresh button, the bottom icons and the header arrow all
            // render glyph characters from it, so text set on them must be glyph codes.
            Typeface font = Typeface.createFromAsset(getAssets(),
                    "fontawesome-webfont.ttf");

            toolbar_refresh = (TextView) findViewById(R.id.toolbar_refresh);
            toolbar_refresh.setTypeface(font);
            toolbar_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Ignores a tap that comes within 1000 ms of the last accepted one; for
                    // example a tap at 5400 ms after one at 5000 ms returns early, while a tap at
                    // 6100 ms goes through.
                    if (SystemClock.elapsedRealtime()
                            - mLastClickTimeToolbar < 1000) {
                        return;
                    }
                    mLastClickTimeToolbar = SystemClock.elapsedRealtime();
                    refreshFragment();
                }
            });

            tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            // One tab is created per tab_bar entry, and the tab whose position equals
            // DateUtility.getDayNo(new Date()) is added already selected. The tab bar is hidden
            // until setTimeTableFragment shows it.
            String[] tabArray = res.getStringArray(R.array.tab_bar);

            int tab_index = DateUtility.getDayNo(new Date());
            for (int i = 0; i < tabArray.length; i++) {
                if (tab_index == i)
                    tabLayout.addTab(tabLayout.newTab().setText(tabArray[i]), true);
                else
                    tabLayout.addTab(tabLayout.newTab().setText(tabArray[i]), false);
            }

            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            viewPager = (ViewPager) findViewById(R.id.pager);
            // Starts on the dashboard with the tab bar hidden; the reminder_flag check further
            // down replaces this adapter once more.
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_ParentDashboard(), "Home");
            viewPager.setAdapter(adapter);
            toolbar_title.setText("Home");
            toolbar_refresh.setVisibility(View.INVISIBLE);
            tabLayout.setVisibility(View.GONE);


            // The two listeners keep tabs and pages in step both ways: swiping moves the tab
            // indicator, and tapping a tab moves the pager to the same position.
            viewPager.addOnPageChangeListener(
                    new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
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

                }
            });

            // Links the drawer to the toolbar's hamburger icon; syncState makes the icon match the
            // drawer's open or closed state.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.
                    string.
                            navigation_drawer_close
            );
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            profile_icon = (Button) findViewById(R.id.attendance_icon);
            profile_icon.setText(getString(R.string.fa_user));
            profile_icon.setTag("Profile");


            events_icon = (Button) findViewById(R.id.events_icon);
            home_icon = (Button) findViewById(R.id.home_icon);
            remarks_icon = (Button) findViewById(R.id.remarks_icon);
            homework_icon = (Button) findViewById(R.id.homework_icon);
            // Every badge starts hidden and is shown only after displayStats finds new items.
            ptc_badge = (TextView) findViewById(R.id.event_badge);
            ptc_badge.setVisibility(View.INVISIBLE);
            remark_badge = (TextView) findViewById(R.id.remark_badge);
            remark_badge.setVisibility(View.INVISIBLE);
            homework_badge = (TextView) findViewById(R.id.homework_badge);
            homework_badge.setVisibility(View.INVISIBLE);

            profile_tv = (TextView) findViewById(R.id.attendance_tv);
            profile_tv.setText("Profile");
            events_tv = (TextView) findViewById(R.id.events_tv);
            home_tv = (TextView) findViewById(R.id.home_tv);
            remarks_tv = (TextView) findViewById(R.id.remarks_tv);
            homework_tv = (TextView) findViewById(R.id.homework_tv);

            // Runs the rotate animation once on the five icon buttons.
            startAnimation();

            profile_underline = findViewById(R.id.view1);
            events_underline = findViewById(R.id.view2);
            home_underline = findViewById(R.id.view3);
            remarks_underline = findViewById(R.id.view4);
            homework_underline = findViewById(R.id.view5);

            profile_icon.setTypeface(font);
            events_icon.setTypeface(font);
            home_icon.setTypeface(font);
            remarks_icon.setTypeface(font);
            homework_icon.setTypeface(font);

            // Marks Home as the highlighted bottom icon.
            icon_no = 3;
            refreshIcons();

            // Tapping the round picture in the drawer header starts the change-photo flow; any
            // exception from starting it is shown as a toast.
            imageView_round = (ImageView) navigationView.
                    getHeaderView(0).findViewById(R.id.imageView_round);

            imageView_round.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        selectImage();
                    } catch (Exception ex) {
                        Toast.makeText(MainActivityParent.this, ex.
                                getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });


            username_tv = (TextView) navigationView.getHeaderView(0).
                    findViewById(R.id.username_tv);
            // Header text reads "<student name> | <division name>" for the selected child;
            // refreshChild rebuilds the same string after a switch.
            String user_name = ParentDetails.getChildDatas().get(ParentDetails.
                    getSelected_child_index()).getStudent_name()
                    + " | " + ParentDetails.getChildDatas().get(ParentDetails.
                    getSelected_child_index()).getStd_div_name();
            username_tv.setText(user_name);

            drawer_notice = navigationView.getMenu().findItem(R.id.notice);
            drawer_events = navigationView.getMenu().findItem(R.id.events);

            child_count_tv = (TextView) navigationView.getHeaderView(0).
                    findViewById(R.id.child_count_tv);
            arrow_down = (TextView) navigationView.getHeaderView(0).findViewById(R.id.arrow_down);
            arrow_down.setTypeface(font);

            // The count and the arrow are shown, and the switch dialog can be opened, only when
            // more than one child exists; with one child both views are removed from the layout.
            if (ParentDetails.getChildDatas().size() > 1) {
                child_count_tv.setText(ParentDetails.getChildDatas().size() + "");
                username_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displaySelectChildDialog();
                    }
                });
                arrow_down.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displaySelectChildDialog();
                    }
                });
            } else {
                child_count_tv.setVisibility(View.GONE);
                arrow_down.setVisibility(View.GONE);
            }

            // Picture URL is backend path + profilepic_path resource + the child's stored file
            // name. Spaces are encoded as %20 so a name like "my pic.jpg" still loads; Picasso
            // shows the user drawable until the load finishes.
            String path = SchoolHelper.backend_path + getResources().
                    getString(R.string.profilepic_path)
                    + ParentDetails.getChildDatas().get(ParentDetails.
                    getSelected_child_index())
                    .getProfile_pic();

            path = path.replace(" ", "%20");

            Picasso.with(getApplicationContext()).load(path).placeholder(R.drawable.user).into(imageView_round);

            // getExtras() is dereferenced without a check, so the launching intent must carry
            // extras. The flag is compared case-insensitively with the bool_true string; a missing
            // key falls back to bool_false, which selects the dashboard branch.
            String flag = getIntent().getExtras().getString("reminder_flag",
                    getResources().getString(R.string.bool_false));

            // A reminder launch opens My Reminders with no bottom icon highlighted; any other
            // launch opens the dashboard with refresh and date visible.
            if (flag.equalsIgnoreCase(getResources().getString(R.string.bool_true))) {
                Helper.setPri_title("My Reminders");
                toolbar_refresh.setVisibility(View.INVISIBLE);
                toolbar_date.setVisibility(View.GONE);
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new Fragment_My_Reminders(), "My Reminders");
                viewPager.setAdapter(adapter);
                tabLayout.setVisibility(View.GONE);
                icon_no = 0;
                refreshIcons();
            } else {
                toolbar_refresh.setVisibility(View.VISIBLE);
                toolbar_date.setVisibility(View.VISIBLE);
                Helper.setPri_title("Home");
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new Fragment_ParentDashboard(), "Home");
                viewPager.setAdapter(adapter);
                tabLayout.setVisibility(View.GONE);
            }

            // Reacts to "reload" broadcasts by re-highlighting the icons and acting on the section
            // stored in Helper's title. On homework, remarks or PT Connect it stores the
            // remembered newest date and hides that badge, but only with a network and when the
            // matching update flag is set; on Timetable it rebuilds the weekday pages.
            mMessageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    String title = Helper.getPri_title();
                    refreshIcons();

                    if (title.equalsIgnoreCase(getResources().
                            getString(R.string.toolbar_title_my_homework))) {
                        if (NetworkDetails.isNetworkAvailable(
                                getApplicationContext()) && update_last_homework) {
                            dbHandler = new DbHandler(getApplicationContext());
                            StatsData statsData = dbHandler.getStatsForStudent(ParentDetails.getChildDatas().
                                    get(ParentDetails.getSelected_child_index()).getStd_div_roll_id());
                            statsData.setLast_homework_date(last_hw_date);
                            dbHandler.updateStatsForStudent(statsData);
                            homework_badge.setVisibility(View.INVISIBLE);
                        }
                    }

                    if (title.equalsIgnoreCase(getResources().
                            getString(R.string.toolbar_title_my_remarks))) {
                        if (NetworkDetails.isNetworkAvailable(
                                getApplicationContext()) && update_last_remark) {
                            dbHandler = new DbHandler(getApplicationContext());
                            StatsData statsData = dbHandler.getStatsForStudent(ParentDetails.getChildDatas().
                                    get(ParentDetails.getSelected_child_index()).getStd_div_roll_id());
                            statsData.setLast_remark_date(last_remark_date);
                            dbHandler.updateStatsForStudent(statsData);
                            remark_badge.setVisibility(View.INVISIBLE);
                        }
                    }

                    if (title.equalsIgnoreCase("PT Connect")) {
                        if (NetworkDetails.isNetworkAvailable(
                                getApplicationContext()) && update_last_ptc) {
                            dbHandler = new DbHandler(getApplicationContext());
                            StatsData statsData = dbHandler.getStatsForStudent(ParentDetails.getChildDatas().
                                    get(ParentDetails.getSelected_child_index()).getStd_div_roll_id());
                            statsData.setLast_ptc_date(last_ptc_date);
                            dbHandler.updateStatsForStudent(statsData);
                            ptc_badge.setVisibility(View.INVISIBLE);
                        }
                    }

                    if (title.equalsIgnoreCase("Timetable")) {
                        toolbar_refresh.setVisibility(View.INVISIBLE);
                        setTimeTableFragment();
                    }
                }
            };

            // A second registration happens in onResume, which follows onCreate; onPause removes
            // one.
            registerReceiver(mMessageReceiver, new IntentFilter("reload"));


            // Routes a notification launch to its section. Matching ignores case and accepts two
            // spellings for PT Connect and for events; an unknown type leaves the page chosen
            // above in place.
            if (getIntent().getExtras().getString("type") != null) {
                String type = getIntent().getExtras().getString("type");

                if (type.equalsIgnoreCase("Remark"))
                    NotiRemark();
                else if (type.equalsIgnoreCase("Homework"))
                    NotiHomework();
                else if (type.equalsIgnoreCase("Ptconnect") ||
                        type.equalsIgnoreCase("ptc"))
                    NotiPTConnect();
                else if (type.equalsIgnoreCase("Assessment"))
                    NotiAssessment();
                else if (type.equalsIgnoreCase("Attendance"))
                    NotiAttendance();
                else if (type.equalsIgnoreCase("Notice"))
                    NotiNoticesCirculars();
                else if (type.equalsIgnoreCase("Event") ||
                        type.equalsIgnoreCase("events"))
                    NotiEvents();
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the web view page titled "Placement" with the remarks icon highlighted. Helper's title
     * is set to the my_remarks string, so the reload receiver and updateStatsOnChildSwitch treat
     * this page as the remarks section.
     */
    private void NotiRemark() {
        icon_no = 4;
        refreshIcons();
        toolbar_refresh.setVisibility(View.INVISIBLE);
        tabLayout.setVisibility(View.GONE);
        toolbar_title.setText("Placement");
        Helper.setPri_title(getResources().getString(R.string.toolbar_title_my_remarks));

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(Fragment_Web_View.newInstance("Placement"), "Placement");
        viewPager.setAdapter(adapter);
    }

    /**
     * Opens homework with its icon highlighted. Its badge is cleared, and last_hw_date saved as
     * seen for the selected child, only when online and after a stats load has reported new
     * homework.
     */
    private void NotiHomework() {
        icon_no = 5;
        refreshIcons();
        toolbar_refresh.setVisibility(View.INVISIBLE);
        tabLayout.setVisibility(View.GONE);
        Helper.setPri_title(getResources().getString(R.string.toolbar_title_my_homework));
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Fragment_MyHomework(), "My Homework");
        viewPager.setAdapter(adapter);

        if (NetworkDetails.isNetworkAvailable(
                getApplicationContext()) && update_last_homework) {
            dbHandler = new DbHandler(getApplicationContext());
            StatsData statsData = dbHandler.getStatsForStudent(ParentDetails.getChildDatas().
                    get(ParentDetails.getSelected_child_index()).getStd_div_roll_id());
            statsData.setLast_homework_date(last_hw_date);
            dbHandler.updateStatsForStudent(statsData);
            homework_badge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens PT Connect with icon 2 highlighted. The seen-date write-back follows the same
     * online-and-flag rule as homework, using update_last_ptc.
     */
    private void NotiPTConnect() {
        icon_no = 2;
        refreshIcons();

        toolbar_refresh.setVisibility(View.INVISIBLE);
        tabLayout.setVisibility(View.GONE);
        Helper.setPri_title("PT Connect");
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Fragment_PTC_ReceivedMsg(), "PT Connect");
        viewPager.setAdapter(adapter);

        tabLayout.setVisibility(View.GONE);

        if (NetworkDetails.isNetworkAvailable(
                getApplicationContext()) && update_last_ptc) {
            dbHandler = new DbHandler(getApplicationContext());
            StatsData statsData = dbHandler.getStatsForStudent(ParentDetails.getChildDatas().
                    get(ParentDetails.getSelected_child_index()).getStd_div_roll_id());
            statsData.setLast_ptc_date(last_ptc_date);
            dbHandler.updateStatsForStudent(statsData);
            ptc_badge.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Opens the assessments list. It does not change icon_no or write back any date.
     */
    private void NotiAssessment() {
        toolbar_refresh.setVisibility(View.INVISIBLE);
        Helper.setPri_title("Assessments");
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Fragment_Assessment_receivedmsgs(), "Assessments");
        viewPager.setAdapter(adapter);
        tabLayout.setVisibility(View.GONE);
    }

    /**
     * Opens subject-wise attendance. Helper's title "My Attendance" is also what
     * reloadFragmentsOnChildSwitch matches on.
     */
    private void NotiAttendance() {
        toolbar_refresh.setVisibility(View.INVISIBLE);
        Helper.setPri_title("My Attendance");
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentAttendanceSubject(), "My Attendance");
        viewPager.setAdapter(adapter);
        tabLayout.setVisibility(View.GONE);
    }

    /**
     * Opens events. When online and new events were counted, it saves last_event_date, restores
     * the plain drawer title and hides ptc_badge, since displayStats puts the event count into
     * that badge.
     */
    private void NotiEvents() {
        Helper.setPri_title(getResources().getString(R.string.toolbar_title_events));
        toolbar_refresh.setVisibility(View.INVISIBLE);
        tabLayout.setVisibility(View.GONE);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Fragment_Events(), "Events");
        viewPager.setAdapter(adapter);

        if (NetworkDetails.isNetworkAvailable(
                getApplicationContext()) && update_last_event) {
            dbHandler = new DbHandler(getApplicationContext());
            StatsData statsData = dbHandler.getStatsForStudent(ParentDetails.getChildDatas().
                    get(ParentDetails.getSelected_child_index()).getStd_div_roll_id());
            statsData.setLast_event_date(last_event_date);
            dbHandler.updateStatsForStudent(statsData);
            drawer_events.setTitle("Events");
            ptc_badge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens notices. When online and new notices were counted, it saves last_notice_date and
     * resets the drawer item title, which removes the count span displayStats appended.
     */
    private void NotiNoticesCirculars() {
        Helper.setPri_title("Notices / Circulars");
        toolbar_refresh.setVisibility(View.INVISIBLE);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Fragment_Notice(), "Notices / Circulars");
        viewPager.setAdapter(adapter);
        tabLayout.setVisibility(View.GONE);
        if (NetworkDetails.isNetworkAvailable(
                getApplicationContext()) && update_last_notice) {
            dbHandler = new DbHandler(getApplicationContext());
            StatsData statsData = dbHandler.getStatsForStudent(ParentDetails.getChildDatas().
                    get(ParentDetails.getSelected_child_index()).getStd_div_roll_id());
            statsData.setLast_notice_date(last_notice_date);
            dbHandler.updateStatsForStudent(statsData);
            drawer_notice.setTitle("Notices / Circulars");
        }
    }


    /**
     * Lets the parent pick another child. The adapter records the pick in the static
     * SelectChildAdapter.selectedPosition, seeded with the current index so the current child
     * starts selected.
     */
    private void displaySelectChildDialog() {
        SelectChildAdapter.selectedPosition = ParentDetails.getSelected_child_index();
        final SelectChildAdapter childAdapter = new SelectChildAdapter(this,
                ParentDetails.getChildDatas());
        final Dialog childDialog = new Dialog(this);
        childDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        childDialog.setContentView(R.layout.select_child_dialog);
        ListView select_child_lst = (ListView) childDialog.findViewById(
                R.id.select_child_lst);

        // Done tags the button "clicked" only when the pick differs from the current child, so
        // choosing the same child dismisses without reloading anything.
        final Button button = (Button) childDialog.findViewById(R.id.done_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ParentDetails.getSelected_child_index() !=
                        SelectChildAdapter.selectedPosition) {
                    button.setTag("clicked");
                } else {
                    button.setTag("notclicked");
                }
                childDialog.dismiss();

                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        });
        // The switch itself runs on dismiss: it drops the cached timetables of the old child,
        // stores the new index, and only then calls refreshChild, which reads that index. The tag
        // is set back to "notclicked" so a later dismissal does not switch again.
        childDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (button.getTag().toString().equalsIgnoreCase("clicked")) {
                    dbHandler.deleteTimeTables();
                    ParentDetails.setSelected_child_index(SelectChildAdapter.selectedPosition);
                    button.setTag("notclicked");
                    refreshChild();
                }
            }
        });

        select_child_lst.setAdapter(childAdapter);

        childDialog.setCancelable(true);
        childDialog.show();
    }

    /**
     * Handles a bottom-bar tap by its view tag. The first test passes once 100 ms have elapsed,
     * and the second then returns for anything under 500 ms, so in effect taps within 500 ms are
     * dropped: a tap 300 ms after the last one passes the first test and returns at the second.
     */
    public void PriMenuClick(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime >= 100) {

            if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                return;
            }

            mLastClickTime = SystemClock.elapsedRealtime();

            toolbar_refresh.setVisibility(View.INVISIBLE);

            // Home restores refresh and date, highlights icon 3, rebuilds the dashboard and
            // reloads stats so the badges are current.
            if (v.getTag().equals("Home")) {

                toolbar_refresh.setVisibility(View.VISIBLE);
                toolbar_date.setVisibility(View.VISIBLE);
                icon_no = 3;
                refreshIcons();
                Helper.setPri_title("Home");
                toolbar_title.setText("Home");
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new Fragment_ParentDashboard(), "Home");
                viewPager.setAdapter(adapter);
                loadStats();
                tabLayout.setVisibility(View.GONE);

                // Sends the timetable screen name to analytics, even though this branch shows the
                // dashboard.
                GoogleAnalytics.sendScreenView(getResources().getString(R.string.sc_time_table));
            } else {
                if (v.getTag().equals("Profile")) {
                    icon_no = 1;
                    refreshIcons();
                    tabLayout.setVisibility(View.GONE);
                    Helper.setPri_title("Profile");
                    adapter = new ViewPagerAdapter(getSupportFragmentManager());
                    adapter.addFragment(new Fragment_Student_Profile(), "Profile");
                    viewPager.setAdapter(adapter);
                } else if (v.getTag().equals("Events")) {
                    icon_no = 2;
                    refreshIcons();
                    NotiEvents();
                } else if (v.getTag().equals("Placement")) {
                    NotiRemark();
                } else if (v.getTag().equals("Assignment")) {
                    NotiHomework();
                }

                // Nothing is put on the editor in this method; commit writes any edits still
                // pending on it.
                editor.commit();
            }
        }
    }

    /**
     * Stops reload broadcasts while paused. Unregistering a receiver that is not registered throws
     * IllegalArgumentException, which is swallowed here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(mMessageReceiver);
        } catch (Exception ex) {
        }
    }

    /**
     * Registers the receiver again and reloads stats, so the badges reflect the server each time
     * the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mMessageReceiver, new IntentFilter("reload"));
        loadStats();
    }

    /**
     * Shows the timetable as one FragmentTimeTable per tab_bar entry with the tab bar visible,
     * then jumps to today.
     */
    public void setTimeTableFragment() {
        toolbar_title.setText("Home");
        tabLayout.setVisibility(View.VISIBLE);
        timeTableAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (String day : getResources().getStringArray(R.array.tab_bar))
            timeTableAdapter.addFragment(FragmentTimeTable.newInstance(day), day);
        viewPager.setAdapter(timeTableAdapter);

        toolbar_refresh.setVisibility(View.INVISIBLE);

        // Calendar numbers days from Sunday = 1, so Monday (2) gives page 0 and Saturday (7) gives
        // page 5. Sunday gives -1, which ViewPager clamps to page 0.
        int dayOfWeek = Calendar.getInstance().get(
                Calendar.DAY_OF_WEEK) - 2;

        viewPager.setCurrentItem(dayOfWeek);
    }

    /**
     * Back first closes an open drawer. Otherwise it asks before exiting, and on Yes saves the
     * selected child index so initializeParent reopens on the same child next time.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            AlertDialog.Builder alertDialogBuilder
                    = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(" " + getResources().getString(R.string.app_name));
            alertDialogBuilder.setIcon(R.drawable.exit);
            alertDialogBuilder.
                    setMessage("Are you sure want you to exit.")
                    .setCancelable(true)
                    .setPositiveButton(
                            "Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    editor.putInt("last_child_index",ParentDetails.getSelected_child_index());
                                    editor.commit();
                                    finish();
                                }
                            })

                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Handles drawer picks. It first hides refresh, clears the bottom highlight and hides the
     * tabs, then swaps in the chosen page, and always closes the drawer. Returning true marks the
     * tapped item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        toolbar_refresh.setVisibility(View.INVISIBLE);

        icon_no = 0;
        refreshIcons();
        tabLayout.setVisibility(View.GONE);

        int id = item.getItemId();


        if (id == R.id.profile) {
            Helper.setPri_title("My Profile");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_Student_Profile(), "My Profile");
            viewPager.setAdapter(adapter);
            tabLayout.setVisibility(View.GONE);
        } else if (id == R.id.admission) {
            Helper.setPri_title("Admission");
            toolbar_title.setText("Admission");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(Fragment_Web_View.newInstance("Admission"), "Admission");
            viewPager.setAdapter(adapter);
            tabLayout.setVisibility(View.GONE);
        } else if (id == R.id.timetable) {
            Helper.setPri_title("Timetable");
            toolbar_title.setText("Timetable");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(Fragment_Web_View.newInstance
                    ("Home"), "Home");
            viewPager.setAdapter(adapter);
            tabLayout.setVisibility(View.GONE);
        } else if (id == R.id.my_attendance) {
            NotiAttendance();
        } else if (id == R.id.my_subjects) {
            Helper.setPri_title("My Subjects");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_My_Subjects(), "My Subjects");
            viewPager.setAdapter(adapter);
            tabLayout.setVisibility(View.GONE);
        } else if (id == R.id.exam) {
            Helper.setPri_title("Exams and Results");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_Exam_Results(), "Exams and Results");
            viewPager.setAdapter(adapter);
            tabLayout.setVisibility(View.GONE);
        } else if (id == R.id.calendar) {
            Helper.setPri_title("Calendar");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_Calendar(), "Calendar");
            viewPager.setAdapter(adapter);
            tabLayout.setVisibility(View.GONE);
        } else if (id == R.id.events) {
            NotiEvents();
        } else if (id == R.id.holidays) {
            Helper.setPri_title("Holidays");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_Holidays(), "Holidays");
            viewPager.setAdapter(adapter);
            tabLayout.setVisibility(View.GONE);
        } else if (id == R.id.notice) {
            NotiNoticesCirculars();
        } else if (id == R.id.fee) {
            Helper.setPri_title("Fees");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_Fee(), "Fees");
            viewPager.setAdapter(adapter);
            tabLayout.setVisibility(View.GONE);
        } else if (id == R.id.feedback) {
            // Helper's title is "My Feedback", while the toolbar shows "Faculty Feedback";
            // reloadFragmentsOnChildSwitch matches neither.
            Helper.setPri_title("My Feedback");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_FacultyFeedback(), "Feedback");
            viewPager.setAdapter(adapter);
            toolbar_title.setText("Faculty Feedback");
            tabLayout.setVisibility(View.GONE);
        } else if (id == R.id.gallery) {
            Helper.setPri_title("Gallery");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_Gallery(), "Gallery");
            viewPager.setAdapter(adapter);
            tabLayout.setVisibility(View.GONE);
        } else if (id == R.id.about) {
            Helper.setPri_title("About College");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_About_School(), "About College");
            viewPager.setAdapter(adapter);
        } else if (id == R.id.change_password) {
            Helper.setPri_title("Change Password");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_Change_Password(), "Change Password");
            viewPager.setAdapter(adapter);
            tabLayout.setVisibility(View.GONE);
        } else if (id == R.id.bugs) {
            Helper.setPri_title("Bugs / Suggestions");
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_Feedback(), "Bugs / Suggestions");
            viewPager.setAdapter(adapter);
            tabLayout.setVisibility(View.GONE);
        } else if (id == R.id.logout) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    this);
            alertDialog.setTitle("Confirm Logout");
            alertDialog.setIcon(R.drawable.logout);
            alertDialog.setMessage("Are you sure you want to Logout!");
            alertDialog.setPositiveButton("Yes", new DialogInterface.
                    OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // If a push token was registered, deregistration requires a network. Offline,
                    // the thrown message goes to the toast and the logout stops before any
                    // preference changes, so the user stays logged in.
                    try {
                        boolean sentToken = getSharedPreferences(getResources().getString(R.string.spref_name), MODE_PRIVATE).
                                getBoolean("sentTokenToServer", false);

                        if (sentToken) {
                            if (NetworkDetails.isNetworkAvailable(getApplicationContext())) {
                                Intent intent = new Intent(getApplicationContext(),
                                        DeRegistrationIntentService.class);
                                startService(intent);
                            } else
                                throw new Exception(getResources().
                                        getString(R.string.no_working_internet_msg));
                        }

                        // Clears the login flag, resets the saved child index to 0 and
                        // folder_created, and commits before the widget refresh, cache deletion
                        // and jump to Login, so those steps see the logged-out state.
                        editor.putString("isLogin", getResources().getString(R.string.bool_false));
                        editor.putInt("last_child_index",0);
                        editor.putString("folder_created", getResources().
                                getString(R.string.bool_false));
                        editor.commit();
                        WidgetManager.updateWidget(getApplicationContext());
                        dbHandler.deleteTimeTables();
                        finish();
                        Intent i = new Intent(getApplicationContext(), Login.class);
                        startActivity(i);
                    } catch (Exception ex) {
                        Toast.makeText(MainActivityParent.this, ex.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            alertDialog.setNegativeButton("No", new DialogInterface.
                    OnClickListener() {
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
     * Restores the selected index from preferences (default 0) before loading the children, and
     * uses it as stored. Callers index getChildDatas() with it right after.
     */
    public void initializeParent() {
         ParentDetails.setSelected_child_index(sPref.getInt("last_child_index",0));
        dbHandler = new DbHandler(this);
        ArrayList<ChildData> myChilds = dbHandler.getMyChildrens();
        ParentDetails.setChildDatas(myChilds);
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Puts the bottom bar and drawer into a neutral state, then colours only the entry chosen by
     * icon_no. It also hides toolbar_date on every call, so callers that want the date visible
     * must show it afterwards, as the Home branch of PriMenuClick does.
     */
    public void refreshIcons() {
        toolbar_date.setVisibility(View.GONE);

        // Unchecks every drawer item, so picking a bottom-bar section never leaves a drawer entry
        // looking selected.
        for (int i = 0; i < navigationView.getMenu().size(); i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }

        int pi_def_color = getResources().getColor(R.color.pi_def_color);
        int colorPrimaryDark = getResources().getColor(R.color.colorPrimaryDark);
        float disabled_icon_size = getResources().getDimension(R.dimen.disabled_icon_size);
        float enabled_icon_size = getResources().getDimension(R.dimen.enabled_icon_size);
        float disabled_text_size = getResources().getDimension(R.dimen.disabled_text_size);

        float enabled_text_size = getResources().getDimension(R.dimen.enabled_text_size);

        profile_underline.setVisibility(View.INVISIBLE);
        events_underline.setVisibility(View.INVISIBLE);
        home_underline.setVisibility(View.INVISIBLE);
        remarks_underline.setVisibility(View.INVISIBLE);
        homework_underline.setVisibility(View.INVISIBLE);

        // Resets all five labels and icons to the default colour before the branch below recolours
        // one pair and shows its underline.
        for (TextView label : new TextView[]{profile_tv, profile_icon, events_tv, events_icon, home_tv,
                home_icon, remarks_tv, remarks_icon, homework_tv, homework_icon}) {
            label.setTextColor(pi_def_color);
        }

        if (icon_no == 1) {
            profile_tv.setTextColor(getResources()
                    .getColor(R.color.pi_attendance));
            profile_icon.setTextColor(getResources()
                    .getColor(R.color.pi_attendance));

            profile_underline.setVisibility(View.VISIBLE);
            profile_underline.setBackgroundColor(getResources()
                    .getColor(R.color.pi_attendance));

        } else if (icon_no == 2) {

            events_tv.setTextColor(getResources()
                    .getColor(R.color.pi_events));
            events_icon.setTextColor(getResources()
                    .getColor(R.color.pi_events));

            events_underline.setVisibility(View.VISIBLE);
            events_underline.setBackgroundColor(getResources()
                    .getColor(R.color.pi_events));
        } else if (icon_no == 3) {

            home_tv.setTextColor(getResources()
                    .getColor(R.color.pi_home));
            home_icon.setTextColor(getResources()
                    .getColor(R.color.pi_home));
            home_underline.setVisibility(View.VISIBLE);
            home_underline.setBackgroundColor(getResources()
                    .getColor(R.color.pi_home));
        } else if (icon_no == 4) {

            remarks_tv.setTextColor(getResources()
                    .getColor(R.color.pi_remarks));
            remarks_icon.setTextColor(getResources()
                    .getColor(R.color.pi_remarks));
            remarks_underline.setVisibility(View.VISIBLE);
            remarks_underline.setBackgroundColor(getResources()
                    .getColor(R.color.pi_remarks));
        } else if (icon_no == 5) {

            homework_tv.setTextColor(getResources()
                    .getColor(R.color.pi_homework));
            homework_icon.setTextColor(getResources()
                    .getColor(R.color.pi_homework));
            homework_underline.setVisibility(View.VISIBLE);
            homework_underline.setBackgroundColor(getResources()
                    .getColor(R.color.pi_homework));
        }
    }

    /**
     * Replaces the stored timetable with the server response. The JSON object is keyed by weekday
     * names taken from tab_bar, and each key holds an array of lectures.
     */
    private void loadTimeTable(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            dbHandler = new DbHandler(this);
            // Old rows are deleted before parsing. If parsing fails partway, the rows already
            // added remain and the older data is gone.
            dbHandler.deleteTimeTables();

            String[] weekdays = getResources().getStringArray(R.array.tab_bar);

            // Reads every tab_bar entry except the last: with n entries, keys 0 to n-2 are read. A
            // missing key or a missing HomeworkFlag or RemarkFlag throws JSONException, which ends
            // the loop and shows the no-internet message.
            for (int j = 0; j < weekdays.length - 1; j++) {

                JSONArray timetableArr = jsonObject.getJSONArray(weekdays[j]);

                for (int i = 0; i < timetableArr.length(); i++) {
                    TimeTableData timeTable = new TimeTableData();

                    JSONObject lectObj = timetableArr.getJSONObject(i);
                    timeTable.setWeekdayName(weekdays[j]);
                    timeTable.setLecture_no(lectObj.optString("LectureNoId").toString());
                    timeTable.setTeacherId(lectObj.optString("TeacherId").toString());
                    // Standard and division fields are stored as "" because the response does not
                    // provide them.
                    timeTable.setStandardName("");
                    timeTable.setStandardDiv("");
                    timeTable.setSubjectName(lectObj.optString("SubjectName").toString());
                    timeTable.setStartTime(lectObj.optString("StartTime").toString());
                    timeTable.setEndTime(lectObj.optString("EndTime").toString());
                    timeTable.setStdDivId("");


                    String subject_id = lectObj.optString("SubjectId").toString();
                    timeTable.setSubjectId(subject_id);
                    timeTable.setHomewrok_present(lectObj.getBoolean("HomeworkFlag"));
                    timeTable.setRemark_present(lectObj.getBoolean("RemarkFlag"));
                    dbHandler.addTimeTable(timeTable);
                }
            }

            // After a successful load the home widget is refreshed from the new rows, the weekday
            // pages are rebuilt and a refresh event is sent to analytics.
            WidgetManager.updateWidget(getApplicationContext());
            setTimeTableFragment();
            GoogleAnalytics.sendEvent(
                    getResources().getString(R.string.cat_timetable),
                    getResources().getString(R.string.eve_timetable_refreshed));
        } catch (JSONException e) {
            Toast.makeText(this, getString(R.string.no_working_internet_msg),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts a timetable download for the selected child's division, or shows the no-internet
     * message when offline.
     */
    private void initializeTimeTable() {
        try {
            // Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1; months
            // and days are not zero-padded.
            String date = ((new Date().getYear() + 1900) + "-" + (new Date().
                    getMonth() + 1)
                    + "-" + (new Date().getDate())) + "";
            String url = SchoolHelper.parent_api_path + getString(R.string.api_parent_timetable_url)
                    + getString(R.string.account_get_parent_time_table);

            int index = ParentDetails.getSelected_child_index();
            String std_div_id = ParentDetails.getChildDatas().get(index).
                    getStd_div_id();
            if (NetworkDetails.isNetworkAvailable(getApplicationContext())) {
                new TimeTableLoader().execute(url, std_div_id, date);
            } else
                throw new Exception(getResources().
                        getString(R.string.no_working_internet_msg));


        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Downloads the timetable off the UI thread while a SchoolStuffDialog is showing. Dismissing
     * the dialog cancels the task, and a cancelled task skips onPostExecute.
     */
    private class TimeTableLoader extends AsyncTask<String, Void, String> {
        final Dialog dialog = new SchoolStuffDialog(MainActivityParent.this);

        @Override
        protected void onPreExecute() {
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    TimeTableLoader.this.cancel(true);
                }
            });
        }

        @Override
        protected String doInBackground(String... urls) {

            StringBuffer sb = new StringBuffer("");

            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet();

                // Appends StdDivId and StdDivRollId to the endpoint; the roll id is read from
                // ParentDetails at run time, so it follows the child selected when the task runs.
                urls[0] += "?StdDivId=" + urls[1] + "&StdDivRollId=" + ParentDetails.getChildDatas().get(ParentDetails.getSelected_child_index()).getStd_div_roll_id();
                Log.e("timetable", urls[0] + "");
                request.setURI(new URI(urls[0]));

                HttpResponse response = client.execute(request);
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent()));


                String line = "";

                // Joins the response lines without separators, which keeps JSON intact.
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                Toast.makeText(getApplicationContext(), sb.toString(), Toast.LENGTH_SHORT).show();
                in.close();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            } finally {
                // Returning from finally yields whatever was read, "" after a failure, and drops
                // any exception. loadTimeTable then fails to parse "" and shows the no-internet
                // message.
                return sb.toString();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();

            // Dismissing the dialog also calls its dismiss listener, which calls cancel on a task
            // that has already finished; the timetable is then loaded on the UI thread.
            loadTimeTable(s);
        }
    }

    /**
     * Toolbar refresh action. A toolbar title equal to the timetable string triggers a new
     * timetable download; otherwise, only while Home is highlighted (icon_no 3), the dashboard is
     * rebuilt and stats reloaded. Other sections ignore the button.
     */
    private void refreshFragment() {
        if (toolbar_title.getText().
                toString().equals(getString(R.string.toolbar_title_timetable))) {
            initializeTimeTable();
        } else if (icon_no == 3) {
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment_ParentDashboard(), "Home");
            viewPager.setAdapter(adapter);
            loadStats();
        }
    }

    /**
     * Brings the whole screen to the newly selected child: picture, header name, cleared stats
     * state and badges, a fresh stats load, and a rebuild of the current page.
     */
    private void refreshChild() {
        String path = SchoolHelper.backend_path + getResources().
                getString(R.string.profilepic_path) + ParentDetails.getChildDatas().
                get(ParentDetails.getSelected_child_index()).getProfile_pic();
        path = path.replace(" ", "%20");

        Picasso.with(getApplicationContext()).load(path).placeholder(R.drawable.user).into(imageView_round);

        String user_name = ParentDetails.getChildDatas().get(ParentDetails.getSelected_child_index()).
                getStudent_name() + " | " + ParentDetails.getChildDatas().get(
                ParentDetails.getSelected_child_index()).getStd_div_name();
        username_tv.setText(user_name);
        // Must run before loadStats, so flags and dates of the previous child cannot be written
        // into the new child's StatsData.
        resetStats();
        drawer_notice.setTitle("Notices / Circulars");
        ptc_badge.setVisibility(View.INVISIBLE);
        remark_badge.setVisibility(View.INVISIBLE);
        homework_badge.setVisibility(View.INVISIBLE);
        loadStats();
        reloadFragmentsOnChildSwitch();
    }

    /**
     * Requests stats for the logged-in user and the selected child's division. Offline, the thrown
     * exception is swallowed, so the badges keep their last values without any message.
     */
    private void loadStats() {
        try {
            String url = SchoolHelper.parent_api_path + getResources().getString(R.string.api_account_url)
                    + getResources().getString(R.string.account_get_stats_url);
            if (NetworkDetails.isNetworkAvailable(getApplicationContext())) {
                String user_name = sPref.
                        getString("user_name", "");
                String std_div_id = ParentDetails.getChildDatas().get(ParentDetails.
                        getSelected_child_index()).getStd_div_id();
                new StatsLoader().execute(url, user_name, std_div_id);
            } else {
                throw new Exception(getResources().
                        getString(R.string.no_working_internet_msg));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Turns the stats response into badge counts. For homework, notices, events and PT Connect, an
     * empty stored date counts the whole array as new; otherwise an item counts when
     * DateUtility.shouldIncrement(stored date, item date) is true. Any parse error is swallowed
     * and the badges stay as they were.
     */
    private void displayStats(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONArray notice_array = jsonObject.getJSONArray("NoticekDates");
            JSONArray events_array = jsonObject.getJSONArray("EventDates");
            JSONArray hw_array = jsonObject.getJSONArray("HomeworkDates");
            JSONArray remarks_array = jsonObject.getJSONArray("RemarkDates");
            JSONArray ptc_array = jsonObject.getJSONArray("PTDates");

            int new_hw_count = 0;
            int new_event_count = 0;
            int new_notice_count = 0;
            int new_ptc_count = 0;
            StatsData statsData = new DbHandler(getApplicationContext()).
                    getStatsForStudent(ParentDetails.getChildDatas().
                            get(ParentDetails.getSelected_child_index())
                            .getStd_div_roll_id());

            // Example: stored date "" and four homework entries give a count of 4; with a stored
            // date, each of the four is checked against it one by one.
            if (statsData.getLast_homework_date().equalsIgnoreCase("")) {
                new_hw_count = hw_array.length();
            } else {
                for (int i = 0; i < hw_array.length(); i++) {
                    if (DateUtility.shouldIncrement(statsData.getLast_homework_date(),
                            hw_array.getJSONObject(i).getString("HomeWorkCreate").
                                    toString()))
                        new_hw_count++;
                }
            }

            // The last element's HomeWorkCreate becomes last_hw_date, the value that NotiHomework
            // or the reload receiver writes back when the section is opened.
            if (hw_array.length() == 0)
                last_hw_date = "";

            else
                last_hw_date = hw_array.getJSONObject(hw_array.
                        length() - 1).getString("HomeWorkCreate").toString();

            // Badge text is padded with a space on each side, e.g. " 3 ", and the update flag is
            // set so a later visit may store the date; a zero count only hides the badge and
            // leaves the flag as it was.
            if (new_hw_count != 0) {
                homework_badge.setVisibility(View.VISIBLE);
                homework_badge.setText(" " + new_hw_count + " ");
                update_last_homework = true;
            } else {
                homework_badge.setVisibility(View.INVISIBLE);
            }


            if (statsData.getLast_notice_date().equalsIgnoreCase("")) {
                new_notice_count = notice_array.length();

            } else {
                for (int i = 0; i < notice_array.length(); i++) {
                    if (DateUtility.shouldIncrement(statsData.getLast_notice_date(),
                            notice_array.getJSONObject(i).getString("NoticeCreate").
                                    toString()))
                        new_notice_count++;
                }
            }

            if (notice_array.length() == 0)
                last_notice_date = "";
            else
                last_notice_date = notice_array.getJSONObject(
                        notice_array.length() - 1).optString("NoticeCreate").toString();


            // Notices have no bottom badge; the count is appended to the drawer item title
            // instead.
            if (new_notice_count != 0) {

                drawer_notice.setTitle("Notices / Circulars");
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

                // Title, five spaces, count and a space. The span starts at title length + 4, so
                // it covers the last space, the count and the trailing space: for the 19-character
                // "Notices / Circulars" and a count of 3 the text is 26 characters long and the
                // span covers characters 23 to 26, " 3 ".
                stringBuilder.append(drawer_notice.getTitle() + "     " +
                        new_notice_count + " ");
                stringBuilder.setSpan(new BadgeBackgroundSpan(this),
                        drawer_notice.getTitle().toString().length() + 4, stringBuilder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                drawer_notice.setTitle(stringBuilder);
                update_last_notice = true;

            }

            if (statsData.getLast_event_date().equalsIgnoreCase("")) {
                new_event_count = events_array.length();

            } else {
                for (int i = 0; i < events_array.length(); i++) {
                    if (DateUtility.shouldIncrement(statsData.getLast_event_date(),
                            events_array.getJSONObject(i).optString("EventCreate").
                                    toString()))
                        new_event_count++;
                }
            }

            if (events_array.length() == 0)
                last_event_date = "";
            else
                last_event_date = events_array.getJSONObject(events_array.
                        length() - 1).optString("EventCreate").toString();

            // The event count drives ptc_badge (bound to R.id.event_badge) and sets
            // update_last_event.
            if (new_event_count != 0) {
                ptc_badge.setVisibility(View.VISIBLE);
                ptc_badge.setText(" " + new_event_count + " ");
                update_last_event = true;

            } else {
                ptc_badge.setVisibility(View.INVISIBLE);
            }

            // The PT Connect count is computed with the same rule as the others.
            if (statsData.getLast_ptc_date().equalsIgnoreCase("")) {
                new_ptc_count = ptc_array.length();

            } else {
                for (int i = 0; i < ptc_array.length(); i++) {

                    if (DateUtility.shouldIncrement(statsData.getLast_ptc_date(),
                            ptc_array.getJSONObject(i).optString("PTCreate").
                                    toString()))
                        new_ptc_count++;
                }
            }

            // If the user is already on a section with new items, its newest date is saved at once
            // instead of waiting for a later visit.
            updateStatsOnChildSwitch();
        } catch (JSONException ex) {

        } catch (Exception ex) {
        }
    }

    /**
     * Fetches the stats JSON off the UI thread and passes it to displayStats. It shows no dialog,
     * and any failure yields "".
     */
    private class StatsLoader extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            StringBuffer sb = new StringBuffer("");

            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet();

                // UserName is URL-encoded as UTF-8 because it is free text; the division id and
                // roll id are appended as stored. The roll id is read from ParentDetails when the
                // task runs.
                urls[0] += "?UserName=" + URLEncoder.encode(urls[1], "UTF-8") + "&stadDivId=" + urls[2]
                        + "&stadDivRollNoId=" + ParentDetails.getChildDatas().get(
                        ParentDetails.getSelected_child_index()).getStd_div_roll_id();

                SchoolStuff.log("stats", urls[0] + "");

                request.setURI(new URI(urls[0]));

                HttpResponse response = client.execute(request);
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent()));

                String line = "";

                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }

                System.out.println(sb.toString());

                in.close();
            } catch (Exception e) {
                System.out.println(e.getCause());
            } finally {
                // Returning from finally hands back the partial or empty body and drops any
                // exception; displayStats then fails to parse "" and leaves the badges unchanged.
                return sb.toString();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            displayStats(s);
        }
    }

    /**
     * Loads rotate_effect once and starts the same Animation instance on all five icons, so they
     * turn together.
     */
    private void startAnimation() {
        Animation rotate_animation = AnimationUtils.loadAnimation(
                getApplicationContext(),
                R.anim.rotate_effect);

        profile_icon.startAnimation(rotate_animation);
        events_icon.startAnimation(rotate_animation);
        home_icon.startAnimation(rotate_animation);
        remarks_icon.startAnimation(rotate_animation);
        homework_icon.startAnimation(rotate_animation);
    }

    /**
     * Copies server paths from the database and school details from preferences into SchoolHelper
     * statics that other code reads. Missing preference keys become "".
     */
    private void initializeSchoolPaths() {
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
     * Shows a three-item photo dialog with a custom coloured title. Request code 0 (camera) and 1
     * (gallery) select the branch in onActivityResult.
     */
    private void selectImage() {


        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};

        String title = "Update Profile Photo !";

        TextView tv = new TextView(this);
        tv.setText(title);
        tv.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        tv.setPadding(10, 20, 20, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(20);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setCustomTitle(tv);
        builder.setCancelable(true);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    // Runtime permissions exist from API 23 (M). Without the needed grants the
                    // permission is requested, and onRequestPermissionsResult launches the same
                    // intent if it is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CAMERA) ==
                                PackageManager.PERMISSION_GRANTED
                                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(takePicture, 0);
                        } else {
                            ActivityCompat.requestPermissions(MainActivityParent.this,
                                    new String[]{Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_PERMISSION);
                        }
                    } else {
                        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(takePicture, 0);
                    }
                } else if (items[item].equals("Choose from Library")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                                PackageManager.PERMISSION_GRANTED) {

                            Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(pickPhoto, 1);
                        } else {
                            ActivityCompat.requestPermissions(MainActivityParent.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    ATTACH_FILE_PERMISSION);
                        }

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

        AlertDialog alert = builder.show();
    }

    /**
     * Second half of the photo flow: a camera or gallery result goes to a square crop, and a
     * successful crop result is shown at once and uploaded.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    final Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case 0:
                try {
                    if (resultCode == RESULT_OK) {
                        Uri selectedImage = imageReturnedIntent.getData();
                        // The camera returns only a small bitmap in the "data" extra because no
                        // output file was given. It is written as a JPEG at quality 100 to
                        // external storage, named with the current milliseconds, and that file is
                        // handed to the cropper.
                        Bitmap thumbnail = (Bitmap) imageReturnedIntent.getExtras().get("data");
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                        File destination = new File(Environment.getExternalStorageDirectory(),
                                System.currentTimeMillis() + ".jpg");
                        String file_path = destination.getPath();
                        FileOutputStream fo;
                        try {
                            destination.createNewFile();
                            fo = new FileOutputStream(destination);
                            fo.write(bytes.toByteArray());
                            fo.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        CropImage.activity(Uri.fromFile(new File(file_path))).setFixAspectRatio(true)
                                .setAspectRatio(1, 1)
                                .setActivityTitle(new File(file_path).getName())
                                .setGuidelines(CropImageView.Guidelines.OFF)
                                .start(this);

                    }
                } catch (Exception ex) {
                    Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                try {
                    if (resultCode == RESULT_OK) {
                        Uri uri = imageReturnedIntent.getData();
                        // The gallery Uri goes straight to the cropper; FileManager.getPath turns
                        // it into a file path only to name the crop screen.
                        CropImage.activity(uri).setFixAspectRatio(true)
                                .setAspectRatio(1, 1)
                                .setActivityTitle(new File(FileManager.getPath(getApplicationContext(), uri)).getName())
                                .setGuidelines(CropImageView.Guidelines.OFF)
                                .start(this);
                    }

                } catch (Exception ex) {
                    Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;

            // The cropper returns under its own request code. On success the picture is shown
            // immediately and the cropped file is uploaded, but only when online; offline, the
            // message is shown and nothing is uploaded.
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                try {
                    // handle result of the crop activity
                    CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
                    if (resultCode == RESULT_OK) {
                        // Assigned here because ProfilePicUploader reads this field on its
                        // background thread.
                        fileUploader = new FileUploader(this);
                        Uri resultUri = result.getUri();
                        if (NetworkDetails.isNetworkAvailable(getApplicationContext())) {
                            imageView_round.setImageURI(resultUri);

                            String file_path = FileManager.getPath(this, resultUri);
                            new ProfilePicUploader().execute(file_path);
                        } else
                            throw new Exception(getResources().getString(R.string.no_working_internet_msg));

                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        Exception error = result.getError();
                        Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Resumes the photo flow once permission has been granted. The camera case requires both
     * camera and storage grants, in the order they were requested in selectImage.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED && grantResults[1] ==
                        PackageManager.PERMISSION_GRANTED) {
                    Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePicture, 0);
                } else {
                    Toast.makeText(MainActivityParent.this, "Permission Denied",
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // For the gallery a denial does nothing, with no toast, unlike the camera case.
            case ATTACH_FILE_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, 1);

                }
                return;
            }
            // Request code 101 opens the Fees Report page whatever the grant results are.
            case 101: {
                Helper.setPri_title("Fees Report");
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new Fragment_Parent_Final_Payment(), "Fees Report");
                viewPager.setAdapter(adapter);
                tabLayout.setVisibility(View.GONE);
                return;
            }
            default: {

                Toast.makeText(MainActivityParent.this, "Permission Denied",
                        Toast.LENGTH_SHORT).show();
                return;
            }

        }
    }

    /**
     * Uploads the chosen picture in two steps: the file itself through FileUploader, then a JSON
     * POST that links the file name to the student. A non-cancelable SchoolStuffDialog covers both
     * steps.
     */
    private class ProfilePicUploader extends AsyncTask<String, Void, String> {
        private Dialog dialog = new SchoolStuffDialog(MainActivityParent.this);

        @Override
        protected void onPreExecute() {
            dialog.show();
            // Not cancelable, so Back cannot dismiss the dialog and cancel the upload. Only the
            // dismiss() in onPostExecute closes it.
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ProfilePicUploader.this.cancel(true);
                }
            });
        }

        @Override
        protected String doInBackground(String... paths) {
            String msg = "";
            try {
                File profile = new File(paths[0]);
                fileUploader.uploadProfilePic(profile);

                // The POST is sent only when FileUploader reports success through its flag;
                // otherwise the thrown message becomes the result.
                if (fileUploader.flag) {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(SchoolHelper.parent_api_path +
                            getResources().getString(R.string.api_account_url)
                            + getResources().getString(R.string.
                            account_change_profile_pic));

                    // The body holds StudentRegId and Path, where Path is the file name only, not
                    // the full local path.
                    JSONObject data = new JSONObject();
                    data.put("StudentRegId",
                            ParentDetails.getChildDatas().get(ParentDetails.getSelected_child_index()).
                                    getStudent_id());
                    data.put("Path", profile.getName());

                    httppost.setEntity(new StringEntity(data.toString()));

                    httppost.addHeader("content-type", "application/json");
                    httppost.setHeader("accept", "application/json");

                    HttpResponse response = httpclient.execute(httppost);
                    BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                    msg = in.readLine();
                    // Only the first response line is read, and its first and last characters are
                    // cut off, so a quoted body "Success" becomes Success; a line shorter than two
                    // characters throws and its message becomes the result.
                    msg = msg.substring(1, msg.length() - 1);
                    if (msg.equals("Success")) {
                        String previous_profile = ParentDetails.getChildDatas().get(ParentDetails.
                                getSelected_child_index()).getProfile_pic();

                        // The old server copy is deleted only when its name differs from the new
                        // one and is not the literal "null"; deleting a same-named file would
                        // remove the picture just uploaded.
                        if (!previous_profile.equalsIgnoreCase(profile.getName()) &&
                                !previous_profile.equalsIgnoreCase("null"))
                            fileUploader.deleteProfilePic(previous_profile);

                        // Updates the in-memory child and the database, then broadcasts
                        // "reload_profile" so listeners can redraw the picture.
                        ParentDetails.getChildDatas().get(ParentDetails.getSelected_child_index()).
                                setProfile_pic(profile.getName());

                        dbHandler.updateProfilePic(ParentDetails.getChildDatas().
                                get(ParentDetails.
                                        getSelected_child_index()).getStudent_id(), profile.getName());
                        Intent intent = new Intent("reload_profile");
                        getApplicationContext().sendBroadcast(intent);
                    }

                } else {
                    throw new Exception("Error in uploading profile picture");
                }
            } catch (Exception ex) {
                msg = ex.getMessage();
            } finally {
                return msg;
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            // Only an exact "Success" result shows the success message; every other result,
            // including upload and parse errors, shows the generic no-internet message.
            Toast.makeText(MainActivityParent.this, "Success".equals(s) ? "Profile picture updated successfully"
                    : getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the per-child flags and remembered dates. It runs during a child switch, before the
     * stats of the new child are loaded.
     */
    private void resetStats() {
        try {
            update_last_event = false;
            update_last_notice = false;
            update_last_homework = false;
            update_last_remark = false;
            update_last_ptc = false;

            last_event_date = "";
            last_hw_date = "";
            last_notice_date = "";
            last_remark_date = "";
            last_ptc_date = "";
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves the newest date for the section whose name the toolbar title currently shows, under
     * the same online-and-flag rule the Noti methods use, and clears that section's badge or
     * drawer count. It is called at the end of every displayStats that parses fully.
     */
    private void updateStatsOnChildSwitch() {
        try {
            String current_page = toolbar_title.getText().toString();
            if (current_page.equalsIgnoreCase("Notices / Circulars")) {
                if (NetworkDetails.isNetworkAvailable(
                        getApplicationContext()) && update_last_notice) {
                    dbHandler = new DbHandler(getApplicationContext());
                    StatsData statsData = dbHandler.getStatsForStudent(ParentDetails.getChildDatas().
                            get(ParentDetails.getSelected_child_index()).getStd_div_roll_id());
                    statsData.setLast_notice_date(last_notice_date);
                    dbHandler.updateStatsForStudent(statsData);
                    drawer_notice.setTitle("Notices / Circulars");
                }
            } else if (current_page.equalsIgnoreCase(
                    getResources().getString(R.string.toolbar_title_events))) {
                if (NetworkDetails.isNetworkAvailable(
                        getApplicationContext()) && update_last_event) {
                    dbHandler = new DbHandler(getApplicationContext());
                    StatsData statsData = dbHandler.getStatsForStudent(ParentDetails.getChildDatas().
                            get(ParentDetails.getSelected_child_index()).getStd_div_roll_id());
                    statsData.setLast_event_date(last_event_date);
                    dbHandler.updateStatsForStudent(statsData);
                    drawer_events.setTitle("Events");
                    ptc_badge.setVisibility(View.INVISIBLE);
                }
            } else if (current_page.equalsIgnoreCase(getResources().
                    getString(R.string.toolbar_title_my_homework))) {
                if (NetworkDetails.isNetworkAvailable(
                        getApplicationContext()) && update_last_homework) {
                    dbHandler = new DbHandler(getApplicationContext());
                    StatsData statsData = dbHandler.getStatsForStudent(ParentDetails.getChildDatas().
                            get(ParentDetails.getSelected_child_index()).getStd_div_roll_id());
                    statsData.setLast_homework_date(last_hw_date);
                    dbHandler.updateStatsForStudent(statsData);
                    homework_badge.setVisibility(View.INVISIBLE);
                }
            } else if (current_page.equalsIgnoreCase(getResources().
                    getString(R.string.toolbar_title_my_remarks))) {
                if (NetworkDetails.isNetworkAvailable(
                        getApplicationContext()) && update_last_remark) {
                    dbHandler = new DbHandler(getApplicationContext());
                    StatsData statsData = dbHandler.getStatsForStudent(ParentDetails.getChildDatas().
                            get(ParentDetails.getSelected_child_index()).getStd_div_roll_id());
                    statsData.setLast_remark_date(last_remark_date);
                    dbHandler.updateStatsForStudent(statsData);
                    remark_badge.setVisibility(View.INVISIBLE);
                }
            } else if (current_page.equalsIgnoreCase("PT Connect")) {
                if (NetworkDetails.isNetworkAvailable(
                        getApplicationContext()) && update_last_ptc) {
                    dbHandler = new DbHandler(getApplicationContext());
                    StatsData statsData = dbHandler.getStatsForStudent(ParentDetails.getChildDatas().
                            get(ParentDetails.getSelected_child_index()).getStd_div_roll_id());
                    statsData.setLast_ptc_date(last_ptc_date);
                    dbHandler.updateStatsForStudent(statsData);
                    ptc_badge.setVisibility(View.INVISIBLE);
                }
            }

        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Rebuilds the current page so it shows data of the newly selected child, choosing it by the
     * toolbar title text. The Home test is a separate if, so Home is rebuilt even though the
     * else-if chain below runs as well; an unmatched title leaves the page as it is.
     */
    private void reloadFragmentsOnChildSwitch() {
        try {
            String current_page = toolbar_title.getText().toString();

            if (current_page.equalsIgnoreCase("Home")) {
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new Fragment_ParentDashboard(), "Home");
                viewPager.setAdapter(adapter);
                tabLayout.setVisibility(View.GONE);
            }
            // A toolbar title equal to the timetable string starts a new download instead of a
            // rebuild, because the timetables of the previous child were deleted when the dialog
            // was dismissed.
            if (current_page.equalsIgnoreCase(
                    getString(R.string.toolbar_title_timetable))) {
                initializeTimeTable();
            } else if (current_page.equalsIgnoreCase("My Profile") || current_page.equalsIgnoreCase("Profile")) {
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new Fragment_Student_Profile(), "My Profile");
                viewPager.setAdapter(adapter);
                tabLayout.setVisibility(View.GONE);
            } else if (current_page.equalsIgnoreCase("My Attendance")) {
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new Fragment_My_Attendance(), "My Attendance");
                viewPager.setAdapter(adapter);
                tabLayout.setVisibility(View.GONE);
            } else if (current_page.equalsIgnoreCase("My Subjects")) {
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new Fragment_My_Subjects(), "My Subjects");
                viewPager.setAdapter(adapter);
                tabLayout.setVisibility(View.GONE);
            } else if (current_page.equalsIgnoreCase("Exams and Results")) {
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new Fragment_Exam_Results(), "Exams and Results");
                viewPager.setAdapter(adapter);
                tabLayout.setVisibility(View.GONE);
            } else if (current_page.equalsIgnoreCase("Calendar")) {
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new Fragment_Calendar(), "Calendar");
                viewPager.setAdapter(adapter);
                tabLayout.setVisibility(View.GONE);
            } else if (current_page.equalsIgnoreCase("Notices / Circulars")) {
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new Fragment_Notice(), "Notices / Circulars");
                viewPager.setAdapter(adapter);
                tabLayout.setVisibility(View.GONE);
            } else if (current_page.equalsIgnoreCase("My Report")) {
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new Fragment_MyReport(), "My Report");
                viewPager.setAdapter(adapter);
                tabLayout.setVisibility(View.GONE);
            } else if (current_page.equalsIgnoreCase(getResources().getString(R.string.toolbar_title_events))) {
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new Fragment_Events(), "Events");
                viewPager.setAdapter(adapter);
                tabLayout.setVisibility(View.GONE);
            } else if (current_page.equalsIgnoreCase(getResources().getString(R.string.toolbar_title_my_homework))) {
                Helper.setPri_title(getResources().getString(R.string.toolbar_title_my_homework));
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new Fragment_MyHomework(), "Homework");
                viewPager.setAdapter(adapter);
                tabLayout.setVisibility(View.GONE);
            } else if (current_page.equalsIgnoreCase("PT Connect")) {
                Helper.setPri_title("PT Connect");
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new Fragment_PTC_ReceivedMsg(), "PT Connect");
                viewPager.setAdapter(adapter);
                tabLayout.setVisibility(View.GONE);
            } else if (current_page.equalsIgnoreCase("Gallery")) {
                Helper.setPri_title("Gallery");
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new Fragment_Gallery(), "Gallery");
                viewPager.setAdapter(adapter);
                tabLayout.setVisibility(View.GONE);
            } else if (current_page.equalsIgnoreCase("Holidays")) {
                Helper.setPri_title("Holidays");
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new Fragment_Holidays(), "Holidays");
                viewPager.setAdapter(adapter);
                tabLayout.setVisibility(View.GONE);
            } else if (current_page.equalsIgnoreCase("My Remarks")) {
                Helper.setPri_title("My Remarks");
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new Fragment_MyRemarks(), "My Remarks");
                viewPager.setAdapter(adapter);
                tabLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
}
