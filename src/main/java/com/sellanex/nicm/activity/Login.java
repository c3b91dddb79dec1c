/*
 * Runs the sign-in screen. Tapping login first sends the school code to a validation endpoint; the
 * reply stores per-school API bases, file-host details and school profile in preferences and the
 * local database, then picks a teacher, parent or principal login endpoint from the username
 * prefix. A successful login reply clears every local table, saves the new user's data and opens
 * that role's home screen. For a teacher this happens only after a second request for the subject
 * list has finished. The forgot-password button uses the same school-code request and then asks
 * the server to send the password. One progress dialog and one preferences editor are shared
 * across this chain of background tasks.
 */
package com.sellanex.nicm.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.SchoolStuff;
import com.sellanex.nicm.controls.SchoolStuffDialog;
import com.sellanex.nicm.databaseHandlers.DbHandler;
import com.sellanex.nicm.dlogic.ChildData;
import com.sellanex.nicm.dlogic.ClassTeacherClassData;
import com.sellanex.nicm.dlogic.TimeTableData;
import com.sellanex.nicm.fcm.RegistrationIntentService;
import com.sellanex.nicm.ga.GoogleAnalytics;
import com.sellanex.nicm.network.FileUploader;
import com.sellanex.nicm.network.NetworkDetails;
import com.sellanex.nicm.support.SchoolHelper;
import com.sellanex.nicm.widgets.WidgetManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {

    /**
     * Counts taps on the logo; the count is kept across taps and reset only when the hidden screen
     * is opened.
     */
    private int counter = 0;
    private static Boolean menuOpen = false;

    /**
     * Looked up in setComponents but never read by the code here.
     */
    private LinearLayout menu;
    private Button btnLogin, forgotBtn;
    private FloatingActionButton myFab;
    /**
     * Every preference key written in this activity goes through this file and the single editor
     * below, so each commit also saves any puts left pending by earlier steps.
     */
    private SharedPreferences sPref;
    private SharedPreferences.Editor editor;

    /**
     * One progress dialog shared by all background tasks. It is shown when the school code request
     * starts and dismissed when a task finishes, so it stays up through the chain of requests.
     */
    Dialog dialog;
    private TextView txtUsername, txtPassword, school_code;
    private DbHandler dbHandler;

    /* Icons */
    private ImageView logo,ibition_logo;

    /**
     * Icon font loaded from assets; the menu TextViews show glyphs from it, so their text depends
     * on this font.
     */
    private Typeface fontawesome;
    private TextView admissionIcon, eventsIcon, noticeIcon,
            holidayIcon, aboutIcon, facebookIcon, instaIcon, placementIcon;

    /**
     * Built from the role's API base once the school code has been validated; LoginService adds
     * the query string to it.
     */
    private String login_url;
    private String changepwd_url;
    private String schoolcode_url;
    /**
     * Set from the username prefix in validateSchoolCode. processAuthenticationResult reads it
     * later to decide how to parse the login reply.
     */
    private String rolename;
    String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the theme before setContentView so the layout is inflated with it.
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_login);

        /* Using GA */
        GoogleAnalytics.initGoogleAnalytics(Login.this);
        // Reports this screen once on each creation of the activity.
        GoogleAnalytics.sendScreenView(getResources().getString(R.string.sc_login));

        sPref = getSharedPreferences(getResources().getString(R.string.spref_name), MODE_PRIVATE);
        editor = sPref.edit();

        dialog = new SchoolStuffDialog(this);

        // Must run before the menu listeners below are attached, because it is where the icon
        // views are looked up.
        setComponents();
        school_code = (TextView) findViewById(R.id.school_code);
        btnLogin = (Button) findViewById(R.id.login_btn);
        forgotBtn = (Button) findViewById(R.id.forgot_btn);
        txtUsername = (TextView) findViewById(R.id.username);
        txtPassword = (TextView) findViewById(R.id.password);
        logo = (ImageView) findViewById(R.id.logo);

        /* Opens the push notification sender after repeated taps on the logo */
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks before incrementing. Taps 1 to 15 raise the count from 0 to 15, and tap
                // 16 resets it and opens the sender screen.
                if (counter == 15) {
                    counter = 0;
                    Intent i = new Intent(Login.this, PushNotificationSender.class);
                    startActivity(i);
                } else {
                    counter++;
                }
            }
        });

        /* Services Clicks */
        admissionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu icon opens the same screen and picks its content by the "Title" extra.
                Intent i = new Intent(Login.this, SkippedLogin.class);
                i.putExtra("Title", "Admission");
                startActivity(i);
            }
        });

        placementIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Login.this, SkippedLogin.class);
                i.putExtra("Title", "Placement");
                startActivity(i);
            }
        });

        eventsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Login.this, SkippedLogin.class);
                i.putExtra("Title", "Events");
                startActivity(i);
            }
        });

        noticeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Login.this, SkippedLogin.class);
                i.putExtra("Title", "Notice");
                startActivity(i);
            }
        });

        holidayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Login.this, SkippedLogin.class);
                i.putExtra("Title", "Holiday");
                startActivity(i);
            }
        });

        aboutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Login.this, SkippedLogin.class);
                i.putExtra("Title", "About");
                startActivity(i);
            }
        });

        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the external page with any app that can view the link. If none can,
                // ActivityNotFoundException makes it fall back to the in-app screen titled
                // "Facebook".
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://facebook.com/ExampleCollege/?fref=nf")));
                } catch (ActivityNotFoundException anfe) {
                    Intent i = new Intent(Login.this, SkippedLogin.class);
                    i.putExtra("Title", "Facebook");
                    startActivity(i);
                }
            }
        });

        instaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fallback as the Facebook icon, using the title "Instagram".
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/explore/tags/examplecollege/")));
                } catch (ActivityNotFoundException anfe) {
                    Intent i = new Intent(Login.this, SkippedLogin.class);
                    i.putExtra("Title", "Instagram");
                    startActivity(i);
                }
            }
        });

        // Fills in the username saved at the last login, or leaves the field empty the first time.
        txtUsername.setText(sPref.getString("user_name", ""));

        dbHandler = new DbHandler(getApplicationContext());

        // Checks run in order, and the first failure is thrown as an Exception whose message is
        // shown as a toast. Only when all pass does it start SchoolCodeValidator in login mode.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!NetworkDetails.isNetworkAvailable(getApplicationContext()))
                        throw new Exception(getResources().getString(R.string.no_working_internet_msg));

                    // Empty checks compare the exact text, so a field holding only spaces passes.
                    if (school_code.getText().toString().equals(""))
                        throw new Exception("Please provide the school code");
                    else if (txtUsername.getText().toString().equals(""))
                        throw new Exception("Please provide the username.");
                    else if (txtPassword.getText().toString().equals(""))
                        throw new Exception("Please provide the password.");
                    else if (!NetworkDetails.isNetworkAvailable(getApplicationContext()))
                        throw new Exception(getResources().getString(R.string.no_working_internet_msg));
                    else {
                        /* Validate school code */
                        schoolcode_url = getResources().getString(R.string.api_main_url) +
                                getResources().getString(R.string.api_school_url) +
                                getResources().getString(R.string.school_code_url);
                        // Passes true so the validator's reply goes to validateSchoolCode. The
                        // school code travels as the second execute argument.
                        new SchoolCodeValidator(true).execute(schoolcode_url, school_code.getText().toString());
                    }
                } catch (Exception ex) {
                    Toast.makeText(Login.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Checks network and username only, then runs the same school-code request with false so
        // the reply goes to changePwd.
        forgotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!NetworkDetails.isNetworkAvailable(getApplicationContext()))
                        throw new Exception(getResources().getString(R.string.no_working_internet_msg));

                    if (txtUsername.getText().toString().equals(""))
                        throw new Exception("Please provide the username.");
                    else {
                        /* Validate school code */
                        schoolcode_url = getResources().getString(R.string.api_main_url) +
                                getResources().getString(R.string.api_school_url) +
                                getResources().getString(R.string.school_code_url);
                        // Passing false sends the validator's result to changePwd instead of
                        // validateSchoolCode.
                        new SchoolCodeValidator(false).execute(schoolcode_url, school_code.getText().toString());
                    }
                } catch (Exception ex) {
                    Toast.makeText(Login.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * Binds each menu icon and gives it the icon font. This must happen before onCreate attaches
     * the click listeners.
     */
    private void setComponents() {

        fontawesome = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

        /* Login screen menu icons */
        admissionIcon = (TextView) findViewById(R.id.admission_icon);
        // The icon's text is a glyph from this font, so it only looks right once the typeface is
        // set.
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
    }

    /**
     * Handles the school-code reply in the login flow. It saves the school's settings, picks the
     * role from the username, and starts LoginService. Every failure dismisses the dialog, clears
     * the password and shows a toast.
     */
    private void validateSchoolCode(String json_obj) {
        try {
            // A reply that isn't JSON, including the empty string returned after a network error,
            // throws JSONException. That is reported as the no-internet message.
            JSONObject jsonObject = new JSONObject(json_obj);
            String msg = jsonObject.optString("Message");
            // optString returns "" when "Message" is absent, so any non-empty Message is treated
            // as a rejected code.
            if (!msg.equalsIgnoreCase(""))
                throw new Exception("Invalid School Code");
            else {
                DbHandler dbHandler = new DbHandler(getApplicationContext());
                // Saves the four API bases. The teacher subject-list request later reads the
                // teacher base back through getTeacherApiPath.
                dbHandler.insertSchoolDetails(jsonObject.optString("Backend"),
                        jsonObject.optString("TeacherApi"),
                        jsonObject.optString("ParentsApi"),
                        jsonObject.optString("PrincipalApi"));

                JSONArray host_details = jsonObject.optJSONArray("HostDetails");
                // Only the first host entry is used; its three fields are stored for file
                // transfers.
                JSONObject ftp_details = host_details.getJSONObject(0);
                editor.putString("ftp_host_name", ftp_details.optString("HostName"));
                editor.putString("ftp_username", ftp_details.optString("UserName"));
                editor.putString("ftp_password", ftp_details.optString("Password"));
                editor.putString("school_code", school_code.getText().toString());
                editor.putString("channel_name", jsonObject.optString("GCM_ChannelName"));

                editor.putString("school_name", jsonObject.optString("SchoolName"));
                editor.putString("school_logo", jsonObject.optString("Logo"));
                editor.putString("principal_name", jsonObject.optString("Principle"));
                editor.putString("address", jsonObject.optString("Addrress"));
                editor.putString("emailid", jsonObject.optString("EmailID"));
                editor.putString("phone_no", jsonObject.optString("PhoneNo"));
                editor.putString("website", jsonObject.optString("WebSite"));
                // Commits the school settings before the login request, so they are kept even if
                // login fails later.
                editor.commit();

                // The school-code reply already arrived, but connectivity is checked again before
                // the login request.
                if (!NetworkDetails.isNetworkAvailable(Login.this))
                    throw new Exception(getResources().getString(R.string.no_working_internet_msg));
                else {
                    // Ensures the three-character substring below cannot go past the end. For
                    // example, "ab" is rejected here with this message.
                    if (txtUsername.getText().length() < 3)
                        throw new Exception("Please enter valid username");

                    CharSequence tch = txtUsername.getText();
                    String tch_trim = tch.toString();
                    // Takes the first three characters for the teacher prefix and the first two
                    // for the parent and principal prefixes. Example: "TCH045" gives "TCH" and
                    // matches Teacher ignoring case.
                    String tch_login = tch_trim.substring(0, 3);

                    CharSequence pt = txtUsername.getText();
                    String pt_trim = pt.toString();
                    String pt_login = pt_trim.substring(0, 2);

                    CharSequence pr = txtUsername.getText();
                    String pr_trim = pr.toString();
                    String pr_login = pr_trim.substring(0, 2);

                    // Checked in order: "tch" first, then "pt", then "pr". Example: "pt12" fails
                    // the first test and becomes Parents, and "pr7x" becomes Principal. Each
                    // branch joins that role's API base with the shared account login path.
                    if(tch_login.equalsIgnoreCase("tch")) {
                        rolename = "Teacher";
                        login_url = jsonObject.optString("TeacherApi") +
                                getResources().getString(R.string.api_account_url) +
                                getResources().getString(R.string.account_get_new_login_url);

                        new LoginService().execute(login_url, txtUsername.getText().toString(),
                                txtPassword.getText().toString());
                    }
                    else if(pt_login.equalsIgnoreCase("pt")) {
                        rolename = "Parents";
                        login_url = jsonObject.optString("ParentsApi") +
                                getResources().getString(R.string.api_account_url) +
                                getResources().getString(R.string.account_get_new_login_url);

                        new LoginService().execute(login_url, txtUsername.getText().toString(),
                                txtPassword.getText().toString());
                    }
                    else if(pr_login.equalsIgnoreCase("pr")) {
                        rolename = "Principal";
                        login_url = jsonObject.optString("PrincipalApi") +
                                getResources().getString(R.string.api_account_url) +
                                getResources().getString(R.string.account_get_new_login_url);

                        new LoginService().execute(login_url, txtUsername.getText().toString(),
                                txtPassword.getText().toString());
                    }
                    else {
                        // No prefix matched, so no login request is started and the dialog is
                        // closed here.
                        dialog.dismiss();
                        Toast.makeText(Login.this, "Please enter valid username", Toast.LENGTH_SHORT).show();
                    }

                    // Runs after every branch, including the no-match one, saving the role and the
                    // typed username.
                    editor.putString("role_name", rolename);
                    editor.commit();
                    username = String.valueOf(txtUsername.getText());
                    editor.putString("user_name", username);
                    editor.commit();
                }
            }
        } catch (JSONException e) {
            dialog.dismiss();
            txtPassword.setText("");
            Toast.makeText(Login.this, getResources().getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            dialog.dismiss();
            txtPassword.setText("");
            Toast.makeText(Login.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the school-code reply in the forgot-password flow. It builds the forgot-password URL
     * from the "TeacherApi" base for every username and saves the school code.
     */
    private void changePwd(String json_obj) {
        try {
            JSONObject jsonObject = new JSONObject(json_obj);
            changepwd_url = jsonObject.optString("TeacherApi") +
                    getResources().getString(R.string.api_account_url) +
                    getResources().getString(R.string.account_forgot_password_url);

            editor.putString("school_code", school_code.getText().toString());
            editor.commit();

            if (!NetworkDetails.isNetworkAvailable(Login.this))
                throw new Exception(getResources().getString(R.string.no_working_internet_msg));
            else
                new ForgotPassword().execute(changepwd_url, txtUsername.getText().toString());
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(Login.this, getResources().getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            dialog.dismiss();
            Toast.makeText(Login.this, "Invalid school code", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the login reply. It stores login state and the hashed credential, wipes all local
     * data, then parses the reply in the shape that depends on rolename. Parents and principals
     * are sent to their home screens here; teachers go on to the subject-list request.
     */
    protected void processAuthenticationResult(String json_obj) {
        try {
            // The server's literal "Invalid user" text or "null" body both count as a failed
            // login, as does any later parsing error.
            if (json_obj.equalsIgnoreCase("Invalid user") || json_obj.equalsIgnoreCase("null"))
                throw new Exception("Invalid username or password");
            else {
                try {
                    // Push-token registration is wrapped in its own try with an empty catch, so a
                    // missing network or a failure there never stops the login.
                    sPref = getSharedPreferences(getResources().getString(R.string.spref_name), MODE_PRIVATE);
                    if (!NetworkDetails.isNetworkAvailable(getApplicationContext()))
                        throw new Exception(getResources().getString(R.string.no_working_internet_msg));

                    sPref.getBoolean("sentTokenToServer", false);
                    editor.putString("user_name", txtUsername.getText().toString()).commit();
                    // Starts the service that registers this device for push messages, after the
                    // username it will use has been committed.
                    Intent intent = new Intent(getApplicationContext(), RegistrationIntentService.class);
                    startService(intent);
                } catch (Exception ex) {
                }

                // Marks the user as logged in before any role parsing. The catch blocks below set
                // it back to false if parsing fails.
                editor.putString("isLogin", getResources().getString(R.string.bool_true));
                // Stores the value from SchoolHelper.passwordHash over the username and password,
                // not the typed password.
                editor.putString("password", SchoolHelper.passwordHash(txtUsername.getText().toString(),
                        txtPassword.getText().toString()));
                editor.commit();

                // Clears every local table so no data from a previous account stays on the device.
                dbHandler.removeAllUsers();
                dbHandler.deleteTimeTables();
                dbHandler.deleteChildrens();
                dbHandler.clearMarks();
                dbHandler.clearAttendance();
                dbHandler.clearAllClass();
                dbHandler.clearAllNotes();
                dbHandler.clearAllRemarks();
                dbHandler.clearAllHomeworks();
                dbHandler.clearAllStats();

                if (rolename.equalsIgnoreCase("Teacher")) {

                    // A teacher reply is an object holding "Loginvm" (profile) and "Timetable"
                    // (lectures keyed by weekday name).
                    JSONObject jObj = new JSONObject(json_obj);
                    JSONObject loginObj = jObj.getJSONObject("Loginvm");
                    editor.putString("user_name", txtUsername.getText().toString());
                    editor.putString("teacher_name", loginObj.optString("TeacherName"));
                    editor.putString("teacher_id", loginObj.optString("TeacherId"));
                    editor.putString("image_path", loginObj.optString("ProfilePic"));
                    editor.commit();

                    dbHandler.addUser(txtUsername.getText().toString(), loginObj.optString("TeacherName"), rolename);

                    /* get subject list */
                    String url = dbHandler.getTeacherApiPath() +
                            getResources().getString(R.string.api_mysubject_url) +
                            getResources().getString(R.string.my_subject_get_std_div_subject) +
                            "?teacherId=" + loginObj.optString("TeacherId");

                    // The teacher's home screen is opened by addSubjectTeacherData once this
                    // request returns, not by this method. The timetable below is stored while the
                    // request runs.
                    new SubjectTeacherList().execute(url);

                    JSONObject timetable_obj = jObj.getJSONObject("Timetable");

                    // Weekday names come from the tab titles, and each name is also a key in the
                    // Timetable object. The loop stops one short, so the last tab title is never
                    // looked up. With 7 titles, only the first 6 are read.
                    String[] weekdays = getResources().getStringArray(R.array.tab_bar);
                    JSONArray timetableArr;

                    for (int j = 0; j < weekdays.length - 1; j++) {
                        timetableArr = timetable_obj.getJSONArray(weekdays[j]);

                        for (int i = 0; i < timetableArr.length(); i++) {
                            TimeTableData timeTable = new TimeTableData();
                            JSONObject lectObj = timetableArr.getJSONObject(i);

                            timeTable.setWeekdayName(weekdays[j]);
                            timeTable.setLecture_no(lectObj.optString("LectureNoId"));
                            timeTable.setTeacherId(lectObj.optString("TeacherId"));
                            timeTable.setStandardName(lectObj.optString("StandardName"));
                            timeTable.setStandardDiv(lectObj.optString("DivisionName"));
                            timeTable.setSubjectName(lectObj.optString("SubjectName"));
                            timeTable.setStartTime(lectObj.optString("StartTime"));
                            timeTable.setEndTime(lectObj.optString("EndTime"));
                            timeTable.setStdDivId(lectObj.optString("StadDivId"));
                            timeTable.setSubjectId(lectObj.optString("SubjectId"));

                            // A lecture with a JSON null SubjectId comes back from optString as
                            // the text "null". Such an entry is still stored, but with its
                            // teacher, class and subject fields blanked.
                            String subject_id = lectObj.optString("SubjectId");
                            if (subject_id.equalsIgnoreCase("null")) {
                                timeTable.setTeacherId("");
                                timeTable.setStandardName("");
                                timeTable.setStandardDiv("");
                                timeTable.setStdDivId("");
                                timeTable.setSubjectId("");
                            }
                            dbHandler.addTimeTable(timeTable);
                        }
                    }
                } else if (rolename.equalsIgnoreCase("Parents")) {

                    // A parent reply is an object whose "ChildVm" array holds one entry per child.
                    // The user row is stored with the fixed name "parent".
                    editor.putString("user_name", txtUsername.getText().toString());
                    editor.commit();
                    JSONObject jObj = new JSONObject(json_obj);
                    JSONArray ChildVm = jObj.getJSONArray("ChildVm");

                    dbHandler.addUser(txtUsername.getText().toString(), "parent", rolename);

                    for (int i = 0; i < ChildVm.length(); i++) {
                        JSONObject childObject = ChildVm.getJSONObject(i);
                        ChildData childData = new ChildData();

                        childData.setStd_div_roll_id(childObject.optString("StandardDivisionRollNoId"));
                        childData.setStd_div_id(childObject.optString("StandardDivId"));
                        childData.setStd_id(childObject.optString("StandardId"));
                        childData.setStd_div_name(childObject.optString("StandardName")
                                + " " + childObject.optString("DivisionName"));
                        childData.setRoll_no(childObject.optString("RollNo"));
                        childData.setStudent_name(childObject.optString("Name"));
                        childData.setProfile_pic_path(childObject.optString("ProfilePicPath"));
                        childData.setProfile_pic(childObject.optString("ProfilePic"));
                        childData.setStudent_id(childObject.optString("StudentId"));

                        childData.setFather_name(childObject.optString("FatherName"));
                        childData.setMother_name(childObject.optString("MotherName"));

                        childData.setGender(childObject.optString("Gender"));
                        childData.setDob(childObject.optString("DOB"));
                        childData.setMobile_no(childObject.optString("MobileNo"));

                        // Written inside the loop, so with several children the last child's
                        // mobile number and standard id are the ones left in preferences.
                        editor.putString("parent_cell", childObject.optString("MobileNo"));
                        editor.putString("standardid", childData.getStd_id());
                        editor.commit();

                        childData.setBlood_group(childObject.optString("BloodGroup"));

                        // Only the first entry of each child's "Add" array is read for the
                        // address.
                        JSONArray add = childObject.getJSONArray("Add");
                        JSONObject addressObj = add.getJSONObject(0);
                        childData.setResidential_address(addressObj.optString("ResidentialAddress"));
                        childData.setCity_name(addressObj.optString("CityName"));
                        childData.setState_name(addressObj.optString("StateName"));
                        childData.setCountry_name(addressObj.optString("CountryName"));
                        childData.setNationality(addressObj.optString("Nationality"));

                        dbHandler.addChild(childData);
                    }

                    // Finishes this screen before starting the parent home, so back navigation
                    // will not return to login.
                    finish();
                    Intent i = new Intent(getApplicationContext(), MainActivityParent.class);
                    i.putExtra("reminder_flag", getResources().getString(R.string.bool_false));
                    startActivity(i);

                    /* Using GA */
                    GoogleAnalytics.sendEvent(getResources().getString(R.string.cat_login),
                            getResources().getString(R.string.eve_parent_login));
                } else if (rolename.equalsIgnoreCase("Principal")) {

                    editor.putString("user_name", txtUsername.getText().toString());
                    editor.commit();

                    // A principal reply is a JSON array, not an object; its first element holds
                    // the profile stored under the teacher keys.
                    JSONArray jArr = new JSONArray(json_obj);
                    JSONObject p_obj = jArr.getJSONObject(0);
                    editor.putString("teacher_name", p_obj.optString("PrincipleName"));
                    editor.putString("teacher_id", p_obj.optString("PrincipleId"));
                    editor.putString("image_path", p_obj.optString("ProfilePic"));
                    editor.commit();

                    // The remote folder is created only while "folder_created" still reads as
                    // false. Its name is the saved username.
                    String chkLogin = sPref.getString("folder_created", getResources().getString(R.string.bool_false));
                    if (chkLogin.equals(getResources().getString(R.string.bool_false)))
                        new FileUploader(this).createDirectory(sPref.getString("user_name", ""));

                    finish();
                    Intent i = new Intent(getApplicationContext(), MainActivityPrincipal.class);
                    startActivity(i);

                    /* Using GA */
                    GoogleAnalytics.sendEvent(getResources().getString(R.string.cat_login),
                            getResources().getString(R.string.eve_principal_login));
                }
            }
        } catch (JSONException e) {
            // A JSON error here means the reply was not in the expected shape for the role, so it
            // is reported as bad credentials. The login flag is set back to false.
            Toast.makeText(getApplicationContext(), "Invalid username or password", Toast.LENGTH_SHORT).show();
            txtPassword.setText("");
            editor.putString("isLogin", getResources().getString(R.string.bool_false));
            editor.commit();

            /* Using GA */
            GoogleAnalytics.sendEvent(getResources().getString(R.string.cat_login),
                    getResources().getString(R.string.eve_login_failed));
        } catch (Exception ex) {
            // Any other failure, including the rejected-reply exception thrown above, also resets
            // the login flag and is reported as a failed login.
            Toast.makeText(getApplicationContext(), "Invalid username or password", Toast.LENGTH_SHORT).show();
            txtPassword.setText("");
            editor.putString("isLogin", getResources().getString(R.string.bool_false));
            editor.commit();

            /* Using GA */
            GoogleAnalytics.sendEvent(getResources().getString(R.string.cat_login),
                    getResources().getString(R.string.eve_login_failed));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the password each time the screen comes back to the front.
        txtPassword.setText("");
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, it also finishes and ends the whole process, not just
        // this screen.
        super.onBackPressed();

        finish();
        System.exit(0);
    }

    /**
     * Background GET to the role's login endpoint. Its body is passed to
     * processAuthenticationResult unless the request threw.
     */
    private class LoginService extends AsyncTask<String, Void, String> {

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the main
         * thread after the background work ends.
         */
        private String error;

        @Override
        protected String doInBackground(String... urls) {
            String jsonResult = "";
            // Lines of the body are joined without separators. If the request fails, the task
            // returns "" with error set.
            StringBuffer sb = new StringBuffer("");
            try {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet();

                    // Adds username and password, URL-encoded as UTF-8, plus the device's local IP
                    // address as the udid parameter.
                    String ip_address = NetworkDetails.getLocalIpAddress();
                    urls[0] += "?username=" + URLEncoder.encode(urls[1], "UTF-8")
                            + "&password=" + URLEncoder.encode(urls[2], "UTF-8")
                            + "&udid=" + ip_address;

                    /* The password is left out of the log */
                    SchoolStuff.log("testlogin", urls[0].substring(0, urls[0].indexOf("&password=")) + "");
                    // Modifies urls[0] in place, so the query is added to the array element passed
                    // to execute.
                    httpGet.setURI(new URI(urls[0]));
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
                    String line = "";
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }

                    rd.close();
                } catch (Exception e) {
                    error = e.getMessage();
                }
            } catch (Throwable t) {
            }
            jsonResult = sb.toString();
            return jsonResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Closes the shared progress dialog before the result is handled, whether it succeeded
            // or not.
            dialog.dismiss();
            if (error != null)
                Toast.makeText(Login.this, error, Toast.LENGTH_SHORT).show();
            else
                processAuthenticationResult(result);
        }
    }

    /**
     * Saves the classes from the teacher's subject-list reply and then opens the teacher home
     * screen. This is the last step of a teacher login.
     */
    private void addSubjectTeacherData(String result) {
        try {

            // The reply must be a JSON array. Otherwise the JSONException path shows the
            // no-internet toast and the user stays on this screen.
            JSONArray jsonArray = new JSONArray(result);
            JSONObject class_object;
            ClassTeacherClassData classData;
            int count = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                class_object = jsonArray.getJSONObject(i);
                classData = new ClassTeacherClassData();
                classData.setStd_id(class_object.optString("standardId"));
                classData.setStd_name(class_object.optString("StandardName"));
                classData.setDiv_id(class_object.optString("DivisionId"));
                classData.setDiv_name(class_object.optString("DivisionName"));
                classData.setStd_div_id(class_object.optString("StadDivId"));

                // A return of 0 means this class id is not stored yet, so only new ids are added
                // and counted. Duplicates in the reply are skipped.
                int std_id = dbHandler.getStandardId(classData.getStd_div_id());
                if (std_id == 0) {
                    dbHandler.addClass(classData);
                    count++;
                    // Overwritten for each new class, so these keys end up naming the last class
                    // added. With three entries of which two are new, the count is "2" and the
                    // keys hold the second new one.
                    editor.putString("ClsTchrStadDivId", class_object.optString("StadDivId"));
                    editor.putString("ClsTchrStandard", class_object.optString("StandardName"));
                    editor.putString("ClsTchrDivision", class_object.optString("DivisionName"));
                    editor.commit();
                }
            }

            editor.putString("class_teacher_count", String.valueOf(count));
            editor.commit();

            /* Update small widget from here */
            WidgetManager.updateWidget(getApplicationContext());

            // Creates the remote folder only if "folder_created" still reads as false, the same
            // check as the principal path.
            String chkLogin = sPref.getString("folder_created", getResources().getString(R.string.bool_false));
            if (chkLogin.equals(getResources().getString(R.string.bool_false)))
                new FileUploader(this).createDirectory(sPref.getString("user_name", ""));

            // Releases this activity's database handler just before the screen finishes and the
            // teacher home opens.
            dbHandler = null;
            finish();
            Intent i = new Intent(getApplicationContext(), MainActivityTeacher.class);
            i.putExtra("reminder_flag", getResources().getString(R.string.bool_false));
            startActivity(i);

            /* Using GA */
            GoogleAnalytics.sendEvent(getResources().getString(R.string.cat_login),
                    getResources().getString(R.string.eve_teacher_login));

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(Login.this, getResources().getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Background GET of the teacher's class list. The URL already carries teacherId, and the body
     * goes to addSubjectTeacherData unless the request threw.
     */
    private class SubjectTeacherList extends AsyncTask<String, Void, String> {

        private String error;

        @Override
        protected String doInBackground(String... urls) {
            String jsonResult = "";
            BufferedReader rd = null;
            StringBuffer sb = new StringBuffer("");
            String line = "";
            try {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet();

                    httpGet.setURI(new URI(urls[0]));
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    rd = new BufferedReader(new InputStreamReader(httpEntity.getContent()));

                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }

                    rd.close();
                } catch (Exception e) {
                    error = e.getMessage();
                }
            } catch (Throwable t) {
            }
            // Returns the concatenated body, or "" when the request failed.
            jsonResult = sb.toString();
            return jsonResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            /* hide progress dialog */
            dialog.dismiss();
            // Shows the exception message instead of going on. In that case the teacher stays
            // logged in locally, but the home screen is not opened.
            if (error != null)
                Toast.makeText(Login.this, error, Toast.LENGTH_SHORT).show();
            else
                addSubjectTeacherData(result);
        }
    }

    /**
     * Background GET to the forgot-password endpoint. It returns the first line of the reply with
     * its first and last characters removed.
     */
    private class ForgotPassword extends AsyncTask<String, Void, String> {

        private String error;

        @Override
        protected String doInBackground(String... urls) {
            BufferedReader bufferedReader;
            String msg = "";
            try {
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet();

                    // The parameter here is "UserName", unlike the login request's "username".
                    urls[0] += "?UserName=" + URLEncoder.encode(urls[1], "UTF-8");
                    get.setURI(new URI(urls[0]));
                    HttpResponse res = client.execute(get);
                    HttpEntity entity = res.getEntity();
                    bufferedReader = new BufferedReader(new InputStreamReader(entity.getContent()));
                    // Only the first line of the body is read. If the body is empty, readLine
                    // returns null, the substring call throws, and the error path is taken.
                    msg = bufferedReader.readLine();
                    bufferedReader.close();
                    // Drops the outer two characters. A 9-character line "\"Success\"" becomes
                    // "Success".
                    msg = msg.substring(1, msg.length() - 1);
                } catch (Exception e) {
                    error = e.getMessage();
                }
            } catch (Throwable t) {
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // The error toast wins. Otherwise only a case-insensitive "Success" counts as sent,
            // and any other text is shown as an invalid username.
            if (error != null)
                Toast.makeText(Login.this, error, Toast.LENGTH_SHORT).show();
            else if (result != null && result.equalsIgnoreCase("Success")) {
                Toast.makeText(Login.this,
                        "Your password has been sent to your registered mobile number and email id",
                        Toast.LENGTH_SHORT).show();

                /* Using GA */
                GoogleAnalytics.sendEvent(getResources().getString(R.string.cat_login),
                        getResources().getString(R.string.eve_pwd_forgot));
            } else
                Toast.makeText(Login.this, "Invalid username", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Background GET of the school code, shared by the login and forgot-password flows. The login
     * flag decides which method receives the reply.
     */
    private class SchoolCodeValidator extends AsyncTask<String, Void, String> {

        boolean login;

        /**
         * Installs a dismiss listener that cancels this task. Only one listener is held by the
         * dialog at a time, so each new validator replaces the one set by the last.
         */
        public SchoolCodeValidator(boolean isLogin) {
            this.login = isLogin;

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SchoolCodeValidator.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            // Shows the shared progress dialog on the main thread before the request starts. Later
            // stages of the chain dismiss it.
            dialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            String jsonResult = "";
            BufferedReader rd = null;
            StringBuffer sb = new StringBuffer("");
            String line = "";
            try {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet();

                    // Sends the school code as the "SC" query parameter and changes urls[0] in
                    // place.
                    urls[0] += "?SC=" + urls[1];
                    httpGet.setURI(new URI(urls[0]));
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    rd = new BufferedReader(new InputStreamReader(httpEntity.getContent()));

                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                    rd.close();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } catch (Throwable t) {
            }
            // Returns "" when nothing was read, which the JSON parse in the next step then
            // rejects.
            jsonResult = sb.toString();
            return jsonResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs only if the task was not cancelled by dismissing the dialog, since AsyncTask
            // calls onCancelled instead of onPostExecute after a cancel.
            if (login)
                validateSchoolCode(result);
            else
                changePwd(result);
        }
    }

    /**
     * Builds a child record with fixed demo values and copies the mobile number and address fields
     * from the given child, then stores it through dbHandler.
     */
    private void addDemoChild(ChildData childDataOld) {
        ChildData childData = new ChildData();
        childData.setStd_div_roll_id("51");
        childData.setStd_div_id("4");
        childData.setStd_id("4");
        childData.setStd_div_name("2 B");
        childData.setRoll_no("1");
        childData.setStudent_name("Demo Student");
        childData.setProfile_pic_path("");
        childData.setProfile_pic("null");
        childData.setStudent_id("51");
        childData.setGender("Male");
        // Contact and address come from the passed child, so the demo record shares that child's
        // address and mobile number.
        childData.setMobile_no(childDataOld.getMobile_no());
        childData.setBlood_group("A+");
        childData.setResidential_address(childDataOld.getResidential_address());
        childData.setCity_name(childDataOld.getCity_name());
        childData.setState_name(childDataOld.getState_name());
        childData.setCountry_name(childDataOld.getCountry_name());
        childData.setNationality(childDataOld.getNationality());
        // Stored through the activity's handler, so it must run before addSubjectTeacherData sets
        // dbHandler to null.
        dbHandler.addChild(childData);
    }
}
