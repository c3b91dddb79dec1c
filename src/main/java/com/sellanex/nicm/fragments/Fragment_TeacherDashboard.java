/*
 * Builds the teacher's home screen from two sources: today's timetable comes from the local
 * database, and a server response supplies the daily and monthly attendance for a class the
 * teacher heads, homework, remark and message counts, and a gallery slideshow. onCreateView wires
 * the views, clears the panels, fills the timetable, then starts DashBoardLoader, which fetches
 * the dashboard for a date and teacher id. loadDashboardData parses the reply into a fresh
 * TeacherDashboardData and groups the daily rows by class id. initDashboard then renders it with
 * counters that step upward every 15 ms. The class, subject and date pickers change the shared
 * fields and then either re-render or re-fetch.
 */
package com.sellanex.nicm.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sellanex.nicm.R;
import com.sellanex.nicm.SchoolStuff;
import com.sellanex.nicm.activity.ActivitySubjectAttendance;
import com.sellanex.nicm.activity.MainActivityTeacher;
import com.sellanex.nicm.adapter.ViewPagerAdapter;
import com.sellanex.nicm.controls.SchoolStuffDialog;
import com.sellanex.nicm.databaseHandlers.DbHandler;
import com.sellanex.nicm.dlogic.ClassTeacherClassData;
import com.sellanex.nicm.dlogic.GalleryData;
import com.sellanex.nicm.dlogic.ReportAttendanceBarData;
import com.sellanex.nicm.dlogic.Teacher;
import com.sellanex.nicm.dlogic.TeacherDashboardData;
import com.sellanex.nicm.dlogic.TimeTableData;
import com.sellanex.nicm.ga.GoogleAnalytics;
import com.sellanex.nicm.network.NetworkDetails;
import com.sellanex.nicm.support.DateUtility;
import com.sellanex.nicm.support.Helper;
import com.sellanex.nicm.support.SchoolHelper;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on static state in Teacher, SchoolHelper, Helper and MainActivityTeacher. It also relies
 * on views owned by the host activity (toolbar title, date, refresh and the pager), so it only
 * works inside an activity that provides those ids.
 */
public class Fragment_TeacherDashboard extends Fragment {
    /**
     * The host activity's pager. Tile taps give it a new adapter holding a single fragment, which
     * replaces what the pager shows.
     */
    private android.support.v4.view.ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private TextView toolbar_date;
    private TextView toolbar_refresh;
    /**
     * Loaded before findComponents so the count views can be given this typeface as they are
     * looked up.
     */
    private Typeface font;
    private LinearLayout timetable_ll, next_lecture_ll, attendance_ll, month_attendance_ll, date_attendance_ll, select_class_ll,
            hw_stats_ll, message_stats_ll, remarks_stats_ll, gallery_ll;
    /**
     * Cycles through the first gallery entry's images. Its child views are cleared and rebuilt on
     * each initDashboard.
     */
    private ViewFlipper viewFlipper;
    private TextView weekday_tv,
            student_count, total_present, total_absent, total_late, total_halfday,
            current_lecture_time,current_lecture_subject, current_lecture_class,
            next_lecutre_time, next_lecture_subject,next_lecture_class, class_name_tv,
            month_name, present_per, absent_per, late_per, halfday_per, date_tv, school_name_tv,
            hw_count_tv, remark_count_tv, message_count_tv, gallery_name,
                            Subject_name_tv,Subject_drop_down;
    private ImageView previous_lec_img, next_lecture_img;
    /**
     * Replaced by a new instance on each parse. The current and next lecture set by
     * refreshTimeTable are stored on the same object as the fetched counts.
     */
    private TeacherDashboardData teacherDashboardData;
    private ArrayList<TimeTableData> timeTableClasses;
    private DatePickerDialog datePickerDialog;
    /**
     * Day the dashboard shows. It starts as now and only changes when a picked date that is not in
     * the future is accepted while online.
     */
    private Date date;
    /**
     * url is the dashboard endpoint without a query; DashBoardLoader appends the date and teacher
     * id. std_div_id stays null for a teacher who heads no class, which makes initDashboard skip
     * attendance and the gallery.
     */
    private String url, std_div_id;
    /**
     * Each *_count is an animation target and the matching *_counter is the value currently shown;
     * the runnables raise a counter by one per tick until it passes its target. The p/a/l/hd pairs
     * are monthly percentages and the total_* pairs are the selected subject's daily figures.
     * first_lecture_index is the timetable row shown as current, with -1 meaning no lecture is
     * running.
     */
    private int hw_count, remark_count, message_count,
            p_count, a_count, l_count, hd_count,
            hw_counter, remark_counter, message_counter,
            p_counter, a_counter, l_counter, hd_counter,
            total_student_counter, total_p_counter, total_a_counter, total_l_counter, total_hd_counter,
            total_student_count, total_p_count, total_a_count, total_l_count, total_hd_count, first_lecture_index = -1;

    /**
     * Subject whose daily attendance is shown. subjectList feeds the subject picker and is rebuilt
     * only when the class has more than one daily row.
     */
    private String subject;
    private ArrayList<String> subjectList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_teacher_dashboard,
                container, false);

        // Order matters here. font and date must exist before findComponents styles and formats
        // views, and findComponents must run before resetDashboard and initTimeTable, which use
        // the fields it assigns.
        try {
            GoogleAnalytics.sendScreenView(getResources().getString(R.string.sc_teacher_dashboard));
            teacherDashboardData = new TeacherDashboardData();
            font = Typeface.createFromAsset(getContext().getAssets(), "AlexandriaFLF.ttf");
            date = new Date();
            findComponents(v);
            resetDashboard();
            initTimeTable();

            // With several classes the first is selected by default and the class label becomes a
            // picker. With exactly one, the picker icon is removed. With none, std_div_id stays
            // null.
            if (Teacher.getClass_teacher_count() > 1) {
                // show select class field
                std_div_id = Teacher.getClassTeacherClassDatas().get(0).getStd_div_id();
                class_name_tv.setText("Class " + Teacher.getClassTeacherClassDatas().get(0).getStd_name() + " " + Teacher.getClassTeacherClassDatas().get(0).getDiv_name() + " Attendance");
                // Static index shared with Fragment_Class_Report, so the report screen can open on
                // the class chosen here.
                Fragment_Class_Report.selected_std_div_index = 0;
                class_name_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Reuses the month picker layout as a generic list dialog;
                            // ArrayAdapter shows each class through its toString.
                            final Dialog d = new Dialog(getContext());
                            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            d.setContentView(R.layout.dialog_month_picker);
                            ((TextView) d.findViewById(R.id.title_tv)).setText("Select Class");
                            final ListView classes_lv = (ListView) d.findViewById(R.id.month_lv);
                            classes_lv.setAdapter(new ArrayAdapter<ClassTeacherClassData>(getContext(), R.layout.dialog_month_picker_text, Teacher.getClassTeacherClassDatas()));
                            d.show();
                            // The chosen list position indexes the same class list the adapter was
                            // built from, so label, id and shared index all refer to one class.
                            classes_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                                    try {
                                        class_name_tv.setText("Class " + Teacher.getClassTeacherClassDatas().get(index).getStd_name() + " " + Teacher.getClassTeacherClassDatas().get(index).getDiv_name() + " Attendance");
                                        std_div_id = Teacher.getClassTeacherClassDatas().get(index).getStd_div_id();
                                        d.dismiss();
                                        Fragment_Class_Report.selected_std_div_index = index;
                                        // Re-renders from the data already fetched; switching
                                        // class sends no new request.
                                        initDashboard();
                                    }catch (Exception e){
                                        Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            d.setCancelable(true);
                        }catch (Exception e){
                            Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }else if (Teacher.getClass_teacher_count() == 1) {
                // teacher does not show select class dialog
                std_div_id = Teacher.getClassTeacherClassDatas().get(0).getStd_div_id();
                class_name_tv.setCompoundDrawables(null,null,null,null);
            }
            // The subject picker only re-runs the daily counters for the current class. The
            // monthly bars and the other panels are left as they are.
            Subject_drop_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        final Dialog d = new Dialog(getContext());
                        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        d.setContentView(R.layout.dialog_month_picker);
                        ((TextView)d.findViewById(R.id.title_tv)).setText("Select Subject");
                        final ListView subjects_lv = (ListView)d.findViewById(R.id.month_lv);
                        // subjectList is filled in initDashboard's multi-subject branch, which is
                        // also the only branch that makes this drop-down visible.
                        subjects_lv.setAdapter(new ArrayAdapter<String>(getContext(),R.layout.dialog_month_picker_text,subjectList));
                        d.show();
                        subjects_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                                try {

                                    Subject_drop_down.setText(subjectList.get(index));
                                    subject = subjectList.get(index);
                                    d.dismiss();
                                    // Passes the class id held at tap time, so a later class
                                    // change followed by a subject pick uses the new class.
                                    setDateAttendance(std_div_id, subject);
                                }catch (Exception e){
                                    Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        d.setCancelable(true);
                    }catch (Exception e){
                        Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The school name comes from static SchoolHelper state and is shown in upper case in
            // the default locale.
            school_name_tv.setText(SchoolHelper.school_name.toUpperCase());
            // Built from the deprecated Date getters: getYear counts from 1900 and getMonth from
            // zero. Month and day are not zero-padded here, unlike the yyyy-MM-dd text sent after
            // a date is picked.
            String d = date.getYear() + 1900 + "-" + (date.getMonth() + 1) + "-" + date.getDate();
            // The endpoint is the school's teacher API base plus two string resources; the query
            // string is added later by DashBoardLoader.
            url = SchoolHelper.teacher_api_path + getResources().getString(R.string.api_account_url) + getResources().getString(R.string.account_get_dashboard);
            if (NetworkDetails.isNetworkAvailable(getContext())) {
                new DashBoardLoader().execute(url, d);
            } else {
                // Thrown so the outer catch shows the no-internet message as a toast. The view is
                // still returned, showing the reset dashboard and the local timetable.
                throw new Exception(getResources().getString(R.string.no_working_internet_msg));
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    /**
     * Looks up views in the fragment layout and in the host activity, formats the date labels, and
     * attaches every click listener. It needs date and font to be set beforehand.
     */
    private void findComponents(View v) {
        ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText("Home");
        // Toolbar items and the pager come from the activity rather than this layout, so they
        // outlive this fragment's view.
        toolbar_refresh = (TextView) getActivity().findViewById(R.id.toolbar_refresh);
        viewPager = (android.support.v4.view.ViewPager) getActivity().findViewById(R.id.pager);
        adapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager());
        toolbar_date = (TextView) getActivity().findViewById(R.id.toolbar_date);
        // dd LLL yyyy gives a two-digit day, the short stand-alone month name in the default
        // locale, and a four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd LLL yyyy");
        toolbar_date.setText(sdf.format(date));
        toolbar_date.setVisibility(View.VISIBLE);
        Subject_name_tv = (TextView)v.findViewById(R.id.subject_name_tv);
        Subject_drop_down = (TextView)v.findViewById(R.id.subject_drop_tv);
        toolbar_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The picker opens on the real current day, not on the date already displayed.
                    Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            try {
                                // The deprecated constructor takes the year minus 1900 and a
                                // zero-based month. The result is midnight of the picked day, so
                                // picking today passes the not-after-now test.
                                Date d = new Date(year - 1900, month, day);
                                if (!d.after(new Date())) {
                                    // Checked before date is assigned, so an offline attempt
                                    // leaves the shown date and labels unchanged and shows the
                                    // no-internet toast.
                                    if (NetworkDetails.isNetworkAvailable(getContext())) {
                                        date = d;
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd LLL yyyy");
                                        SimpleDateFormat request_format = new SimpleDateFormat("yyyy-MM-dd");
                                        toolbar_date.setText(sdf.format(date));
                                        // The doubled quote is a literal apostrophe, giving the
                                        // short month name, an apostrophe and a two-digit year.
                                        SimpleDateFormat trend_format = new SimpleDateFormat("LLL ''yy");
                                        month_name.setText(trend_format.format(date) + " Trend");
                                        SimpleDateFormat day_format = new SimpleDateFormat("dd LLL");
                                        date_tv.setText(day_format.format(date));
                                        // Refetches for the picked day, sending the date
                                        // zero-padded as yyyy-MM-dd.
                                        new DashBoardLoader().execute(url, request_format.format(date));
                                    } else {
                                        throw new Exception(getResources().getString(R.string.no_working_internet_msg));
                                    }
                                } else {
                                    Toast.makeText(getContext(), "Can't select the future dates", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, year, month, day);
                    datePickerDialog.show();
                    datePickerDialog.setCancelable(true);
                } catch (Exception e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The timetable card is hidden by initTimeTable when today has no lectures.
        timetable_ll = (LinearLayout) v.findViewById(R.id.timetable_ll);
        timetable_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Sets the title and icon number, hides the toolbar items and sends the reload
                    // broadcast. Unlike the other tiles, it does not replace the pager adapter
                    // here.
                    Helper.setPri_title("Timetable");
                    MainActivityTeacher.icon_no = 0;
                    disableActivityMenus();
                } catch (Exception e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        next_lecture_ll = (LinearLayout) v.findViewById(R.id.next_lecture_ll);


        gallery_ll = (LinearLayout) v.findViewById(R.id.gallery_ll);
        attendance_ll = (LinearLayout) v.findViewById(R.id.attendance_ll);
        month_attendance_ll = (LinearLayout) v.findViewById(R.id.month_attendance_ll);
        month_attendance_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Helper.setPri_title("Reports");
                    MainActivityTeacher.icon_no = 0;
                    disableActivityMenus();
                    // A new adapter holding one fragment replaces the pager's content; each stat
                    // tile navigates this way.
                    adapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager());
                    adapter.addFragment(new Fragment_Class_Report(), "Report");
                    viewPager.setAdapter(adapter);
                } catch (Exception e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        date_attendance_ll = (LinearLayout) v.findViewById(R.id.date_attendance_ll);
        date_attendance_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Passes the selected class id to the attendance activity and stores the
                    // matching class name through Helper. If std_div_id is null, getClassName
                    // returns an empty string.
                    Intent i = new Intent(getContext(),ActivitySubjectAttendance.class);
                    i.putExtra("std_div_id",std_div_id);
                    Helper.setMy_Class(getClassName(std_div_id));
                    getContext().startActivity(i);
                }catch (Exception e){
                    Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });

        hw_stats_ll = (LinearLayout) v.findViewById(R.id.hw_stats_ll);
        hw_stats_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The homework and remark tiles both open Fragment_MyClass. They differ only
                    // in the title and icon number they set first.
                    Helper.setPri_title(getResources().getString(R.string.toolbar_title_hw));
                    MainActivityTeacher.icon_no = 5;
                    disableActivityMenus();
                    adapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager());
                    adapter.addFragment(new Fragment_MyClass(), "My Class");
                    viewPager.setAdapter(adapter);
                } catch (Exception e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        message_stats_ll = (LinearLayout) v.findViewById(R.id.message_stats_ll);
        message_stats_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Helper.setPri_title("PT Connect");
                    MainActivityTeacher.icon_no = 2;
                    disableActivityMenus();
                    adapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager());
                    // Teachers who head no class get the received-messages screen; class teachers
                    // get the class-teacher variant.
                    if (Teacher.getClass_teacher_count() == 0) {
                        adapter.addFragment(new Fragment_PTC_ReceivedMsg(), "PT Connect");
                    } else {
                        adapter.addFragment(new Fragment_PTC_ClassTeacher(), "PT Connect");
                    }
                    viewPager.setAdapter(adapter);
                } catch (Exception e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        remarks_stats_ll = (LinearLayout) v.findViewById(R.id.remarks_stats_ll);
        remarks_stats_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Helper.setPri_title(getResources().getString(R.string.toolbar_title_remarks));
                    MainActivityTeacher.icon_no = 4;
                    disableActivityMenus();
                    adapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager());
                    adapter.addFragment(new Fragment_MyClass(), "My Class");
                    viewPager.setAdapter(adapter);
                } catch (Exception e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });


        select_class_ll = (LinearLayout) v.findViewById(R.id.select_class_ll);
        viewFlipper = (ViewFlipper) v.findViewById(R.id.viewFlipper);
        // Tapping the slideshow opens the full gallery screen.
        viewFlipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Helper.setPri_title("Gallery");
                    MainActivityTeacher.icon_no = 0;
                    disableActivityMenus();
                    adapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager());
                    adapter.addFragment(new Fragment_Gallery(), "Gallery");
                    viewPager.setAdapter(adapter);
                } catch (Exception e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        weekday_tv = (TextView) v.findViewById(R.id.weekday_tv);
        current_lecture_time = (TextView) v.findViewById(R.id.current_lecture_time);
        current_lecture_subject = (TextView) v.findViewById(R.id.current_lecture_subject);
        current_lecture_class = (TextView) v.findViewById(R.id.current_lecture_class);
        next_lecutre_time = (TextView) v.findViewById(R.id.next_lecutre_time);
        next_lecture_subject = (TextView) v.findViewById(R.id.next_lecture_subject);
        next_lecture_class = (TextView) v.findViewById(R.id.next_lecture_class);
        month_name = (TextView) v.findViewById(R.id.month_name);
        present_per = (TextView) v.findViewById(R.id.present_per);
        absent_per = (TextView) v.findViewById(R.id.absent_per);
        late_per = (TextView) v.findViewById(R.id.late_per);
        halfday_per = (TextView) v.findViewById(R.id.halfday_per);
        school_name_tv = (TextView) v.findViewById(R.id.school_name);

        date_tv = (TextView) v.findViewById(R.id.date_tv);
        SimpleDateFormat day_format = new SimpleDateFormat("dd LLL");
        date_tv.setText(day_format.format(date));

        hw_count_tv = (TextView) v.findViewById(R.id.hw_count);
        hw_count_tv.setTypeface(font);
        remark_count_tv = (TextView) v.findViewById(R.id.remark_count);
        remark_count_tv.setTypeface(font);
        message_count_tv = (TextView) v.findViewById(R.id.message_count);
        message_count_tv.setTypeface(font);

        gallery_name = (TextView) v.findViewById(R.id.gallery_name);
        previous_lec_img = (ImageView) v.findViewById(R.id.previous_lec_img);
        // Moves back one lecture but never below zero. When the index is -1 it stays -1, so
        // refreshTimeTable keeps the end-of-day view.
        previous_lec_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (timeTableClasses != null) {
                        if (first_lecture_index != -1 && first_lecture_index > 0) {
                            first_lecture_index -= 1;
                        }
                        refreshTimeTable();
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        next_lecture_img = (ImageView) v.findViewById(R.id.next_lecture_img);
        next_lecture_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (timeTableClasses != null) {
                        // Moves forward only while a following row exists, which keeps the index
                        // between 0 and size - 1.
                        if (first_lecture_index != -1 && first_lecture_index + 1 < timeTableClasses.size()) {
                            first_lecture_index += 1;
                        }
                        refreshTimeTable();
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        student_count = (TextView) v.findViewById(R.id.student_count);
        student_count.setTypeface(font);
        total_present = (TextView) v.findViewById(R.id.total_present);
        total_present.setTypeface(font);
        total_absent = (TextView) v.findViewById(R.id.total_absent);
        total_absent.setTypeface(font);
        total_late = (TextView) v.findViewById(R.id.total_late);
        total_late.setTypeface(font);
        total_halfday = (TextView) v.findViewById(R.id.total_halfday);
        total_halfday.setTypeface(font);

        // Its compound drawable is the picker icon that onCreateView removes when the teacher
        // heads exactly one class.
        class_name_tv = (TextView) v.findViewById(R.id.class_name_tv);
    }

    /**
     * Missing count fields become empty strings through optString. A missing MonthlyAttendance,
     * Attendance or Gallery array, a missing galleryImage, or a non-numeric class id throws
     * instead, which leads to resetDashboard and the no-internet toast. An empty response, as
     * DashBoardLoader returns after a failed request, fails in the JSONObject constructor and ends
     * the same way.
     */
    private void loadDashboardData(String response) {
        try {
            JSONObject responseObj = new JSONObject(response);
            teacherDashboardData = new TeacherDashboardData();
            teacherDashboardData.setHwCount(responseObj.optString("HomeworkCount"));
            teacherDashboardData.setRemarksCount(responseObj.optString("RemarkCount"));
            teacherDashboardData.setMessageCount(responseObj.optString("PrincipalMessage"));

            ArrayList<ReportAttendanceBarData> classMonthAttendanceDatas = new ArrayList<>();
            // Monthly rows carry percentages for each class. getMonthAttendanceData later finds
            // them by class id.
            JSONArray jsonArrayClassMonthAttendance = responseObj.getJSONArray("MonthlyAttendance");
            for (int i = 0; i < jsonArrayClassMonthAttendance.length(); i++) {
                ReportAttendanceBarData classMonthAttendanceData = new ReportAttendanceBarData();
                JSONObject classMonthAttObj = jsonArrayClassMonthAttendance.getJSONObject(i);
                classMonthAttendanceData.setStd_div_id(classMonthAttObj.optString("Standard_Mapping_DivisionId"));
                classMonthAttendanceData.setTotal_days(classMonthAttObj.optString("Total_Lectures"));
                classMonthAttendanceData.setPresent(classMonthAttObj.optString("P_Percent"));
                classMonthAttendanceData.setAbsent(classMonthAttObj.optString("A_Percent"));
                classMonthAttendanceData.setLate(classMonthAttObj.optString("L_Percent"));
                classMonthAttendanceData.setHalfday(classMonthAttObj.optString("HD_Percent"));
                classMonthAttendanceData.setTotal_students(classMonthAttObj.optString("NoOfStudent"));
                classMonthAttendanceDatas.add(classMonthAttendanceData);
            }
            teacherDashboardData.setMonthAttendanceData(classMonthAttendanceDatas);
            ArrayList<ReportAttendanceBarData> classDateAttendanceDatas = new ArrayList<>();
            // Each daily row holds one class and one subject, so a class appears once per subject.
            JSONArray jsonArrayDateAttendance = responseObj.getJSONArray("Attendance");
            for (int i = 0; i < jsonArrayDateAttendance.length(); i++) {
                ReportAttendanceBarData classDateAttendanceData = new ReportAttendanceBarData();
                JSONObject classDateAttObj = jsonArrayDateAttendance.getJSONObject(i);
                classDateAttendanceData.setStd_div_id(classDateAttObj.optString("Standard_Mapping_DivisionId"));
                classDateAttendanceData.setSubject(classDateAttObj.optString("SubjectName"));
                classDateAttendanceData.setPresent(classDateAttObj.optString("P"));
                classDateAttendanceData.setAbsent(classDateAttObj.optString("A"));
                classDateAttendanceData.setLate(classDateAttObj.optString("L"));
                classDateAttendanceData.setHalfday(classDateAttObj.optString("HD"));
                classDateAttendanceData.setTotal_students(classDateAttObj.optString("NoOfStudent"));
                classDateAttendanceDatas.add(classDateAttendanceData);
            }
            teacherDashboardData.setDateAttendanceData(classDateAttendanceDatas);
            //saving data in dictionary form
            HashMap<Integer,ArrayList<ReportAttendanceBarData>> arrangedData = new HashMap<>();
            for (int i = 0; i < teacherDashboardData.getDateAttendanceData().size(); i++) {
                // setting the first class
                if (i == 0){
                    ArrayList<ReportAttendanceBarData> data = new ArrayList<>();
                    data.add(teacherDashboardData.getDateAttendanceData().get(0));
                    arrangedData.put(Integer.valueOf(teacherDashboardData.getDateAttendanceData().get(0).getStd_div_id()),data);
                }
                else {
                    if (arrangedData.containsKey(Integer.valueOf(teacherDashboardData.getDateAttendanceData().get(i).getStd_div_id()))) {
                        arrangedData.get(Integer.valueOf(teacherDashboardData.getDateAttendanceData().get(i).getStd_div_id())).add(teacherDashboardData.getDateAttendanceData().get(i));
                    } else {
                        ArrayList<ReportAttendanceBarData> data = new ArrayList<>();
                        data.add(teacherDashboardData.getDateAttendanceData().get(i));
                        arrangedData.put(Integer.valueOf(teacherDashboardData.getDateAttendanceData().get(i).getStd_div_id()), data);
                    }
                }
            }
            teacherDashboardData.setDateAttendanceHash(arrangedData);
            JSONArray jsonArray = responseObj.getJSONArray("Gallery");
            ArrayList<GalleryData> galleryDatas = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                GalleryData galleryData = new GalleryData();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                galleryData.setTitle(jsonObject.optString("Title"));
                galleryData.setDate(jsonObject.optString("Date"));
                // galleryImage is read as text, split on commas, and each piece has quotes and
                // square brackets removed. A JSON-style list of two quoted file names therefore
                // yields the two bare names, and a single plain name yields itself.
                String gallery_image = jsonObject.getString("galleryImage");
                ArrayList aList = new ArrayList(Arrays.asList(gallery_image.split(",")));
                ArrayList<String> imagelist = new ArrayList<>();
                // An entry is kept only if the split produced at least one piece.
                if(aList.size()>0)
                {
                    for(int n=0;n<aList.size();n++)
                    {
                        String image_path = String.valueOf(aList.get(n));
                        image_path = image_path.replace("\"","");
                        image_path=image_path.replace("[","");
                        image_path=image_path.replace("]","");
                        imagelist.add(image_path);
                    }
                    galleryData.setImage_list(imagelist);
                    galleryDatas.add(galleryData);
                }
            }
            teacherDashboardData.setGalleryDatas(galleryDatas);
            // Rendering happens only after every array parsed. A failure part way through leaves
            // the previous screen content in place before the reset.
            initDashboard();
        } catch (JSONException e) {
            resetDashboard();
            Toast.makeText(getContext(), getResources().getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
        }catch (Exception e) {
            resetDashboard();
            Toast.makeText(getContext(), getResources().getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads fields rather than parameters, so std_div_id and teacherDashboardData must be current
     * before it runs. It is called after each parse and after a class is picked.
     */
    private void initDashboard() {
        try {
            // set option of dashboard
            int class_teacher_count = Teacher.getClass_teacher_count();
            // No class: hide the attendance panel and the class chooser. Several classes: show
            // both. Exactly one: show attendance only.
            if (class_teacher_count == 0) {
                // no class teacher
                attendance_ll.setVisibility(View.GONE);
                select_class_ll.setVisibility(View.GONE);
            } else if (Teacher.getClass_teacher_count() > 1){
                attendance_ll.setVisibility(View.VISIBLE);
                select_class_ll.setVisibility(View.VISIBLE);
            }else {
                attendance_ll.setVisibility(View.VISIBLE);
                select_class_ll.setVisibility(View.GONE);
            }
            hw_count_tv.setText(teacherDashboardData.getHwCount());
            remark_count_tv.setText(teacherDashboardData.getRemarksCount());
            message_count_tv.setText(teacherDashboardData.getMessageCount());
            // Without a selected class nothing below runs, so teachers who head no class see
            // neither the attendance animation nor the gallery.
            if (std_div_id != null) {
                // Integer.valueOf throws for a non-numeric id, which lands in the catch and shows
                // the exception message.
                if (teacherDashboardData.getDateAttendanceHash().containsKey(Integer.valueOf(std_div_id))) {

                    // With more than one subject, the drop-down is shown preset to the first
                    // subject and subjectList is rebuilt in row order. Map lists always hold at
                    // least one row, so the else-if covers the only other case.
                    if(getSubjectDateAttendance(std_div_id).size() > 1 ){
                        Subject_name_tv.setVisibility(View.GONE);
                        Subject_drop_down.setVisibility(View.VISIBLE);
                        Subject_drop_down.setText(getSubjectDateAttendance(std_div_id).get(0).getSubject());
                        subject = getSubjectDateAttendance(std_div_id).get(0).getSubject();
                        setDateAttendance(std_div_id,subject);
                        ArrayList<ReportAttendanceBarData> data = getSubjectDateAttendance(std_div_id);
                        subjectList = new ArrayList<>();
                        for (int i=0;i<data.size();i++){
                            subjectList.add(i,data.get(i).getSubject());
                        }

                    }else if (getSubjectDateAttendance(std_div_id).size() == 1){
                        Subject_drop_down.setVisibility(View.GONE);
                        Subject_name_tv.setVisibility(View.VISIBLE);
                        Subject_name_tv.setText(getSubjectDateAttendance(std_div_id).get(0).getSubject());
                        subject = getSubjectDateAttendance(std_div_id).get(0).getSubject();
                        setDateAttendance(std_div_id,subject);
                    }

                } else {
                    // No daily rows for this class hides both subject views. setDateAttendance
                    // then runs with the previous subject, and because the class key is absent it
                    // gets back a new, empty ReportAttendanceBarData.
                    Subject_name_tv.setVisibility(View.GONE);
                    Subject_drop_down.setVisibility(View.GONE);
                    setDateAttendance(std_div_id,subject);
                }

                hw_counter = 0;
                remark_counter = 0;
                message_counter = 0;
                if (class_teacher_count != 0) {

                    // Each bar label starts 100 dp from the top of its bar. Density converts dp to
                    // pixels, so a density of 2 gives 200 px.
                    final float scale = getResources().getDisplayMetrics().density;
                    int dpWidthInPx = (int) (100 * scale);
                    LinearLayout.LayoutParams present_params = (LinearLayout.LayoutParams) present_per.getLayoutParams();
                    present_params.setMargins(0, dpWidthInPx, 0, 0);
                    present_per.setLayoutParams(present_params);
                    LinearLayout.LayoutParams absent_params = (LinearLayout.LayoutParams) absent_per.getLayoutParams();
                    absent_params.setMargins(0, dpWidthInPx, 0, 0);
                    absent_per.setLayoutParams(absent_params);
                    LinearLayout.LayoutParams late_params = (LinearLayout.LayoutParams) late_per.getLayoutParams();
                    late_params.setMargins(0, dpWidthInPx, 0, 0);
                    late_per.setLayoutParams(late_params);
                    LinearLayout.LayoutParams halfday_params = (LinearLayout.LayoutParams) halfday_per.getLayoutParams();
                    halfday_params.setMargins(0, dpWidthInPx, 0, 0);
                    halfday_per.setLayoutParams(halfday_params);
                    // month wise attendance
                    p_counter = 0;
                    a_counter = 0;
                    l_counter = 0;
                    hd_counter = 0;
                    // These daily counters were already reset and animated by the
                    // setDateAttendance call above; resetting them here restarts them from zero,
                    // and this runnable steps them too.
                    total_student_counter = 0;
                    total_p_counter = 0;
                    total_a_counter = 0;
                    total_l_counter = 0;
                    total_hd_counter = 0;
                    ReportAttendanceBarData monthAttendanceData = getMonthAttendanceData(std_div_id);
                    // A month row whose total days is null, including the new object returned when
                    // the class has no monthly row, is shown as all zeros. Percentages are rounded
                    // to whole numbers, so 87.5 becomes 88.
                    if (monthAttendanceData.getTotal_days() != null) {
                        p_count = (int) Math.round(Double.parseDouble(monthAttendanceData.getPresent()));
                        a_count = (int) Math.round(Double.parseDouble(monthAttendanceData.getAbsent()));
                        l_count = (int) Math.round(Double.parseDouble(monthAttendanceData.getLate()));
                        hd_count = (int) Math.round(Double.parseDouble(monthAttendanceData.getHalfday()));
                    }
                    else {
                        p_count = 0;
                        a_count = 0;
                        l_count = 0;
                        hd_count = 0;
                    }
                    SimpleDateFormat trend_format = new SimpleDateFormat("LLL ''yy");
                    month_name.setText(trend_format.format(date) + " Trend");
                    // Created on the main thread, so the posted steps also run there and may
                    // update views.
                    final Handler handler = new Handler();
                    // animates the bars and counters one step every 15 ms
                    Runnable runnable = new Runnable() {
                        public void run() {
                            // Each step raises the shown percentage by one and cuts the top margin
                            // by one dp, so the label climbs as the value grows. With density 2
                            // and a counter of 40, the margin is (100 - 40) * 2 = 120 px; at 100
                            // percent it reaches 0.
                            if (p_counter <= p_count){
                                present_per.setText(p_counter + "%");
                                int dpWidthInPx = (int) ((100-p_counter) * scale);
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) present_per.getLayoutParams();
                                params.setMargins(0, dpWidthInPx, 0, 0);
                                present_per.setLayoutParams(params);
                                p_counter++;
                            }
                            if (a_counter <= a_count){
                                absent_per.setText(a_counter + "%");
                                int dpWidthInPx = (int) ((100-a_counter) * scale);
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) absent_per.getLayoutParams();
                                params.setMargins(0, dpWidthInPx, 0, 0);
                                absent_per.setLayoutParams(params);
                                a_counter++;
                            }
                            if (l_counter <= l_count){
                                late_per.setText(l_counter + "%");
                                int dpWidthInPx = (int) ((100-l_counter) * scale);
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) late_per.getLayoutParams();
                                params.setMargins(0, dpWidthInPx, 0, 0);
                                late_per.setLayoutParams(params);
                                l_counter++;
                            }
                            if (hd_counter <= hd_count){
                                halfday_per.setText(hd_counter + "%");
                                int dpWidthInPx = (int) ((100-hd_counter) * scale);
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) halfday_per.getLayoutParams();
                                params.setMargins(0, dpWidthInPx, 0, 0);
                                halfday_per.setLayoutParams(params);
                                hd_counter++;
                            }
                            if (total_student_counter <= total_student_count){
                                student_count.setText(""+ total_student_counter++);
                            }
                            if (total_p_counter <= total_p_count){
                                total_present.setText( total_p_counter++ + "%");
                            }
                            if (total_a_counter <= total_a_count){
                                total_absent.setText(total_a_counter++ + "%");
                            }
                            if (total_l_counter <= total_l_count){
                                total_late.setText(""+total_l_counter++);
                            }
                            if (total_hd_counter <= total_hd_count){
                                total_halfday.setText(""+total_hd_counter++);
                            }
                            // Stops only once every counter, monthly and daily, has passed its
                            // target; otherwise the next step is posted 15 ms later. A target of
                            // 88 takes 89 steps, about 1.3 seconds.
                            if (p_counter > p_count && a_counter > a_count && l_counter > l_count && hd_counter > hd_count && total_student_counter > total_student_count && total_p_counter > total_p_count && total_a_counter > total_a_count && total_l_counter > total_l_count && total_hd_counter > total_hd_count) {
                                handler.removeCallbacks(this);
                            } else {
                                handler.postDelayed(this,15);
                            }
                        }
                    };
                    // The first step runs right away on the calling thread; later steps are posted
                    // through the handler.
                    runnable.run();
                }
                // Only the first gallery entry is shown: its title and each of its images.
                // UrlImageViewHelper shows a placeholder drawable while each image loads.
                if (teacherDashboardData.getGalleryDatas().size() > 0) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(),android.R.anim.fade_in);
                    animation.setDuration(2500);
                    viewFlipper.setInAnimation(animation);
                    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
                    viewFlipper.setAutoStart(true);
                    // A new image fades in over 2.5 seconds, and the flipper advances every 10
                    // seconds.
                    viewFlipper.setFlipInterval(10000);
                    gallery_ll.setVisibility(View.VISIBLE);
                    gallery_name.setText(teacherDashboardData.getGalleryDatas().get(0).getTitle());
                    // Clearing first keeps repeated renders from stacking duplicate images.
                    viewFlipper.removeAllViews();
                    for (int i=0;i< teacherDashboardData.getGalleryDatas().get(0).getImage_list().size();i++) {
                        ImageView imageView = new ImageView(getContext());
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        String image_url = new DbHandler(getContext()).getSchoolBackendPath() + getResources().getString(R.string.gallery_path) + teacherDashboardData.getGalleryDatas().get(0).getImage_list().get(i);
                        // Spaces in file names are encoded as %20. Other characters are left as
                        // they are.
                        image_url = image_url.replace(" ", "%20");
                        UrlImageViewHelper.setUrlDrawable(imageView, image_url, R.drawable.loading_image);
                        viewFlipper.addView(imageView);
                    }
                    viewFlipper.startFlipping();
                } else {
                    gallery_ll.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Sets the daily targets from the row for this class and subject, then animates the daily
     * counters from zero. The student total must parse as an integer; the four status values are
     * parsed as decimals and rounded. Present and absent are shown with a percent sign, late and
     * half day as plain numbers.
     */
    private void setDateAttendance(String std_div_id, String SubjectName) {
        ReportAttendanceBarData dateAttendanceData = getSubjectDateAttendanceData(std_div_id,SubjectName);
        // A row with no student total is shown as all zeros.
        if (dateAttendanceData.getTotal_students() != null) {
            total_student_count = Integer.parseInt(dateAttendanceData.getTotal_students());
            total_p_count = (int)Math.round(Double.parseDouble(dateAttendanceData.getPresent()));
            total_a_count = (int)Math.round(Double.parseDouble(dateAttendanceData.getAbsent()));
            total_l_count = (int)Math.round(Double.parseDouble(dateAttendanceData.getLate()));
            total_hd_count = (int)Math.round(Double.parseDouble(dateAttendanceData.getHalfday()));
        }
        else {
            total_student_count = 0;
            total_p_count = 0;
            total_a_count = 0;
            total_l_count = 0;
            total_hd_count = 0;
        }
        total_student_counter = 0;
        total_p_counter = 0;
        total_a_counter = 0;
        total_l_counter = 0;
        total_hd_counter = 0;
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                if (total_student_counter <= total_student_count){
                    student_count.setText( ""+ total_student_counter++);
                }
                if (total_p_counter <= total_p_count){
                    total_present.setText( total_p_counter++ + "%");
                }
                if (total_a_counter <= total_a_count){
                    total_absent.setText(total_a_counter++ + "%");
                }
                if (total_l_counter <= total_l_count){
                    total_late.setText(""+total_l_counter++);
                }
                if (total_hd_counter <= total_hd_count){
                    total_halfday.setText(""+total_hd_counter++);
                }
                // The stop test also covers the monthly counters, so this loop keeps posting until
                // those counters have passed their targets as well.
                if (p_counter > p_count && a_counter > a_count && l_counter > l_count && hd_counter > hd_count && total_student_counter > total_student_count && total_p_counter > total_p_count && total_a_counter > total_a_count && total_l_counter > total_l_count && total_hd_counter > total_hd_count) {
                    handler.removeCallbacks(this);
                } else {
                    handler.postDelayed(this,15);
                }
            }
        };
        runnable.run();
    }

    /**
     * Returns the server-driven panels to an empty state: attendance, class chooser and gallery
     * hidden, and the three counts shown as 0. It runs before the first load and after any parse
     * failure, and leaves the timetable untouched.
     */
    private void resetDashboard() {
        try {
            attendance_ll.setVisibility(View.GONE);
            select_class_ll.setVisibility(View.GONE);
            hw_count_tv.setText("0");
            remark_count_tv.setText("0");
            message_count_tv.setText("0");
            gallery_ll.setVisibility(View.GONE);
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads today's rows from the local database by weekday name and picks the one to show as
     * current. Before the first start time the index is 0, and inside a lecture it is that
     * lecture's index. Otherwise the loop reaches the last row and sets -1. For example, with
     * three lectures and the time inside the second, the index is 1; with the time in a gap
     * between lectures or after the last, it is -1.
     */
    private void initTimeTable() {
        try {
            first_lecture_index = -1;
            // EEEE gives the full weekday name in the default locale, which is also the key passed
            // to getTimeTableOfDay.
            SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
            String weekday_name = formatter.format(new Date());
            weekday_tv.setText(weekday_name);
            timeTableClasses = new DbHandler(getContext()).getTimeTableOfDay(weekday_name);
            if (timeTableClasses.size() > 0) {
                first_lecture_index = 0;
                Date date_time = new Date();
                for (int i = 0; i < timeTableClasses.size(); i++) {
                    // DateUtility combines this weekday's date with each row's start or end time
                    // text into full Date values that can be compared with now.
                    Date start_time = DateUtility.getDateFromString(DateUtility.getDateStringMMDDYYYY(DateUtility.getDateFromWeekdayName(weekday_name)), "/", timeTableClasses.get(i).getStartTime());
                    Date end_time = DateUtility.getDateFromString(DateUtility.getDateStringMMDDYYYY(DateUtility.getDateFromWeekdayName(weekday_name)), "/", timeTableClasses.get(i).getEndTime());
                    // The before-start case only applies to the first row; a time before a later
                    // row's start matches nothing for that row.
                    if (date_time.getTime() < start_time.getTime() && i == 0) {
                        // before school day starts
                        first_lecture_index = 0;
                        break;
                    } else if (date_time.getTime() >= start_time.getTime() && date_time.getTime() < end_time.getTime()) {
                        // school day running
                        first_lecture_index = i;
                        break;
                    } else if (i == timeTableClasses.size() - 1) {
                        // after school day ends
                        first_lecture_index = -1;
                    }

                }
                refreshTimeTable();
            } else {
                // no class found hide time_table
                timetable_ll.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the row at first_lecture_index as the current lecture and the following row, if any,
     * as the next one, then sets the arrows. For index -1 the stored lectures are not updated, and
     * the card switches to an end-of-day view with both arrows hidden.
     */
    private void refreshTimeTable() {
        if (first_lecture_index != -1) {
            timetable_ll.setVisibility(View.VISIBLE);
            teacherDashboardData.setCurrentLecture(timeTableClasses.get(first_lecture_index));
            if (first_lecture_index + 1 < timeTableClasses.size()) {
                teacherDashboardData.setNextLecture(timeTableClasses.get(first_lecture_index + 1));
            } else {
                teacherDashboardData.setNextLecture(null);
            }
        }
        // An absent lecture blanks its labels so no stale text is left behind.
        if (teacherDashboardData.getCurrentLecture() != null) {
            current_lecture_time.setText(teacherDashboardData.getCurrentLecture().getStartTime() + "\n" + teacherDashboardData.getCurrentLecture().getEndTime());
            current_lecture_subject.setText(teacherDashboardData.getCurrentLecture().getSubjectName());
            current_lecture_class.setText(teacherDashboardData.getCurrentLecture().getStandardName() + " " + teacherDashboardData.getCurrentLecture().getStandardDiv());
        } else {
            current_lecture_time.setText("");
            current_lecture_subject.setText("");
            current_lecture_class.setText("");
        }
        if (teacherDashboardData.getNextLecture() != null) {
            next_lecutre_time.setText(teacherDashboardData.getNextLecture().getStartTime() + "\n" + teacherDashboardData.getNextLecture().getEndTime());
            next_lecture_subject.setText(teacherDashboardData.getNextLecture().getSubjectName());
            next_lecture_class.setText(teacherDashboardData.getNextLecture().getStandardName() + " " + teacherDashboardData.getNextLecture().getStandardDiv());
        } else {
            next_lecutre_time.setText("");
            next_lecture_subject.setText("");
            next_lecture_class.setText("");
        }
        toggleNextPrevButtons();
        // Runs after toggleNextPrevButtons, so the arrows it hides override what that method set.
        if (first_lecture_index == -1) {
            // school day ends!
            if (timeTableClasses.size() > 0) {
                // The current-lecture text is only replaced when there is a timetable. The next
                // panel gets the smile background either way, and nothing in the index path
                // restores these changes.
                current_lecture_class.setText("\nSchool Day\nEnds");
                current_lecture_class.setTextSize(17);
                current_lecture_subject.setVisibility(View.GONE);
                current_lecture_time.setVisibility(View.GONE);
            }
            next_lecture_ll.setBackground(getResources().getDrawable(R.drawable.smile_icon));
            next_lecutre_time.setText("");
            next_lecture_class.setText("");
            next_lecture_subject.setText("");
            next_lecture_img.setVisibility(View.INVISIBLE);
            previous_lec_img.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The back arrow is shown when a previous row exists and the forward arrow when a later row
     * exists. At index -1 the back arrow is hidden, and the forward arrow shows if there is any
     * row.
     */
    private void toggleNextPrevButtons() {
        try {
            if (first_lecture_index > 0) {
                previous_lec_img.setVisibility(View.VISIBLE);
            } else {
                previous_lec_img.setVisibility(View.INVISIBLE);
            }
            if (first_lecture_index + 1 < timeTableClasses.size()) {
                next_lecture_img.setVisibility(View.VISIBLE);
            } else {
                next_lecture_img.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the first monthly row whose class id matches, ignoring case. When nothing matches or
     * no data is loaded it returns a new empty object.
     */
    private ReportAttendanceBarData getMonthAttendanceData(String std_div_id) {
        ReportAttendanceBarData monthAttendanceData = new ReportAttendanceBarData();
        try {
            if (teacherDashboardData != null && teacherDashboardData.getMonthAttendanceData() != null) {
                for (int i = 0; i < teacherDashboardData.getMonthAttendanceData().size(); i++) {
                    if (teacherDashboardData.getMonthAttendanceData().get(i).getStd_div_id().equalsIgnoreCase(std_div_id)) {
                        monthAttendanceData = teacherDashboardData.getMonthAttendanceData().get(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return monthAttendanceData;
    }

    /**
     * Returns the first daily row for the class regardless of subject. A missing daily list gives
     * an object with every count set to "0", while a list with no match gives a bare new object.
     */
    private ReportAttendanceBarData getDateAttendanceData(String std_div_id) {
        ReportAttendanceBarData dateAttendanceData = new ReportAttendanceBarData();
        try {
            if (teacherDashboardData != null) {
                if (teacherDashboardData.getDateAttendanceData() != null) {
                    for (int i = 0; i < teacherDashboardData.getDateAttendanceData().size(); i++) {
                        if (teacherDashboardData.getDateAttendanceData().get(i).getStd_div_id().equalsIgnoreCase(std_div_id)) {
                            dateAttendanceData = teacherDashboardData.getDateAttendanceData().get(i);
                            break;
                        }
                    }
                } else {
                    dateAttendanceData.setAbsent("0");
                    dateAttendanceData.setPresent("0");
                    dateAttendanceData.setHalfday("0");
                    dateAttendanceData.setLate("0");
                    dateAttendanceData.setTotal_students("0");
                }
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return dateAttendanceData;
    }

    /**
     * Looks up the class in the grouped map and returns the row whose subject equals the name
     * exactly, case included. Only a missing map gives the zero-filled object. A missing class, an
     * unmatched subject or a null name gives a bare new object.
     */
    private ReportAttendanceBarData getSubjectDateAttendanceData(String std_div_id,String SubjectName) {
        ReportAttendanceBarData dateAttendanceData = new ReportAttendanceBarData();
        try {
            if (teacherDashboardData.getDateAttendanceHash() != null) {
                if (teacherDashboardData.getDateAttendanceHash().containsKey(Integer.valueOf(std_div_id))) {
                    for (int i = 0; i < teacherDashboardData.getDateAttendanceHash().get(Integer.valueOf(std_div_id)).size(); i++){
                        if (teacherDashboardData.getDateAttendanceHash().get(Integer.valueOf(std_div_id)).get(i).getSubject().equals(SubjectName)) {
                            dateAttendanceData = teacherDashboardData.getDateAttendanceHash().get(Integer.valueOf(std_div_id)).get(i);
                            break;
                        }
                    }
                }
            }else {
                dateAttendanceData.setAbsent("0");
                dateAttendanceData.setPresent("0");
                dateAttendanceData.setHalfday("0");
                dateAttendanceData.setLate("0");
                dateAttendanceData.setTotal_students("0");
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return dateAttendanceData;
    }


    /**
     * Returns the list stored in the map for this class, or a new empty list if the class is
     * absent or the id does not parse.
     */
    private ArrayList<ReportAttendanceBarData> getSubjectDateAttendance(String std_div_id){
        ArrayList<ReportAttendanceBarData> data = new ArrayList<>();
        try{

            if (teacherDashboardData.getDateAttendanceHash() != null) {
                if (teacherDashboardData.getDateAttendanceHash().containsKey(Integer.valueOf(std_div_id))) {
                    data = teacherDashboardData.getDateAttendanceHash().get(Integer.valueOf(std_div_id));
                }
            }
        }catch (Exception e){

            Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        return data;
    }


    /**
     * Hides the toolbar date and refresh items, which only apply to this screen, and sends a
     * broadcast with the action "reload" before another screen is shown.
     */
    private void disableActivityMenus(){
        try{
            toolbar_date.setVisibility(View.INVISIBLE);
            toolbar_refresh.setVisibility(View.INVISIBLE);
            Intent intent = new Intent("reload");
            getContext().sendBroadcast(intent);
        }catch (Exception e){
            Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches one date's dashboard with a blocking HTTP GET in the background while a progress
     * dialog is shown. The arguments are the endpoint URL and the date text. Closing the dialog
     * cancels the task, and AsyncTask then skips onPostExecute.
     */
    private class DashBoardLoader extends AsyncTask<String, Void, String> {
        /**
         * Created with the fragment's context when the loader is constructed, so the loader must
         * be created while the fragment is attached.
         */
        private SchoolStuffDialog dialog = new SchoolStuffDialog(getContext());

        public DashBoardLoader() {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            StringBuffer sb = new StringBuffer("");
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet();
                // The query becomes ?date=<date>&tchrid=<teacher id>, with the date inserted
                // exactly as the caller formatted it.
                urls[0] = urls[0] + "?date=" + urls[1] + "&tchrid=" + Teacher.getTeacher_id();
                SchoolStuff.log("dashboard", "" + urls[0]);
                request.setURI(new URI(urls[0]));
                HttpResponse response = client.execute(request);
                BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String l = "";
                // Lines are joined without separators; the JSON parser does not need the line
                // breaks.
                while ((l = in.readLine()) != null) {
                    sb.append(l);
                }
                in.close();
            } catch (Exception e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            } finally {
                // Returning from finally yields whatever was read, so a failed request produces an
                // empty or partial string and loadDashboardData reports the error.
                return sb.toString();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // If the fragment was detached meanwhile, nothing is touched, because the context and
            // resources it needs are no longer available.
            if (!isAdded()) return;
            // Dismissing here also fires the cancel listener, but the task has already finished,
            // so the cancel has no effect.
            dialog.dismiss();
            loadDashboardData(s);
        }
    }

    /**
     * Builds the "standard division" text for the class with a matching id, compared ignoring
     * case. It returns an empty string when nothing matches or the class list is null.
     */
    private String getClassName(String std_div_id) {
        String className = "";
        try {
            if (Teacher.getClassTeacherClassDatas() != null) {
                for (int i = 0; i < Teacher.getClassTeacherClassDatas().size(); i++) {
                    if (Teacher.getClassTeacherClassDatas().get(i).getStd_div_id().equalsIgnoreCase(std_div_id)) {
                        className = Teacher.getClassTeacherClassDatas().get(i).getStd_name() + " " + Teacher.getClassTeacherClassDatas().get(i).getDiv_name();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return className;
    }
}
