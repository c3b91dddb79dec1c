/*
 * Shows a teacher's past messages in one RecyclerView with two tabs: received messages under
 * students_btn and sent messages under teachers_btn. onCreate loads sent messages from the
 * assessment endpoint. Each tab click sets tab_flag, recolors the tabs through toggleTabs,
 * rebuilds url and starts a loader. Each loader adds the teacher id to the url, reads the response
 * body off the main thread behind a progress dialog and hands the text to loadPastMessages or
 * loadSentMessages. Those parse a JSON array into data objects and set a fresh adapter on
 * messages_rcv.
 */
package com.sellanex.nicm.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.adapter.PTCReceivedMsgAdapter;
import com.sellanex.nicm.adapter.TeacherAssessmentSentAdapter;
import com.sellanex.nicm.controls.SchoolStuffDialog;
import com.sellanex.nicm.dlogic.AttachmentData;
import com.sellanex.nicm.dlogic.ClassTeacherClassData;
import com.sellanex.nicm.dlogic.PTCReceivedMsgData;
import com.sellanex.nicm.dlogic.PrincipalMessageData;
import com.sellanex.nicm.dlogic.StudentAttendanceData;
import com.sellanex.nicm.dlogic.Teacher;
import com.sellanex.nicm.ga.GoogleAnalytics;
import com.sellanex.nicm.network.NetworkDetails;
import com.sellanex.nicm.support.Helper;
import com.sellanex.nicm.support.SchoolHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Assessment_TeacherPastMsg extends Activity {
    private Button back_btn;
    private View student_bar, teachers_bar;
    private Button students_btn, teachers_btn;
    /**
     * True means the received-messages tab (students_btn) is active and false the sent tab
     * (teachers_btn); toggleTabs reads it to pick colors, and because it is static it keeps its
     * value across instances of this activity.
     */
    public static boolean tab_flag=true;
    private RecyclerView messages_rcv;
    /**
     * Replaced on every successful load by a PTCReceivedMsgAdapter or a
     * TeacherAssessmentSentAdapter, depending on which loader finished last.
     */
    private RecyclerView.Adapter adapter;

    /**
     * Rebuilt from scratch on each received-messages load, so rows never pile up across tab
     * switches.
     */
    private ArrayList<PTCReceivedMsgData> ptcReceivedMsgDatas;
    /**
     * Rebuilt from scratch on each sent-messages load, in the same way as the received list.
     */
    private ArrayList<PrincipalMessageData> principalMessageDatas;

    /**
     * Holds the endpoint of the latest load; onCreate and each tab click overwrite it before
     * starting a loader, and the loader then appends the teacher id to its own copy.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_past_msg);

        try {

            GoogleAnalytics.sendScreenView(getResources().getString(R.string.sc_pt_connect_received_msg));

            // Must run before any tab click or loader result, because toggleTabs and both load
            // methods use messages_rcv and the tab views looked up there.
            findComponents();

            ptcReceivedMsgDatas = new ArrayList<>();
            principalMessageDatas = new ArrayList<>();

            // Write-storage permission is a runtime permission only from Android 6.0 (API 23) on;
            // the request is not awaited, so the first load starts whatever the user answers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                }
            }

            // With no network the thrown exception carries the no-internet text, which the catch
            // below shows as a toast, and no loader starts.
            if (NetworkDetails.isNetworkAvailable(getApplicationContext())) {
                url = SchoolHelper.principal_api_path + getResources().getString(R.string.api_principal_assessment_url)
                        + getResources().getString(R.string.principal_msg_get_teachers_assessment_url);
            } else {
                throw new Exception(getResources().getString(R.string.no_working_internet_msg));
            }


            // The first screen uses the assessment endpoint with the sent-messages parser and does
            // not call toggleTabs, so the tab colors stay as the layout defines them.
            new SentMessagesLoader().execute(url);

        }catch(Exception e){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    private void findComponents(){
        try{

            back_btn = (Button)findViewById(R.id.back_btn);
            // The icon font from assets renders the back button's label as a glyph.
            Typeface font = Typeface.createFromAsset( getAssets(), "fontawesome-webfont.ttf" );
            back_btn.setTypeface(font);
            back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            TextView toolbar_title = (TextView)findViewById(R.id.toolbar_title);
            toolbar_title.setText(Helper.getPri_title());

            students_btn = (Button)findViewById(R.id.students_btn);
            student_bar = findViewById(R.id.student_bar);

            teachers_btn = (Button)findViewById(R.id.teachers_btn);
            teachers_bar = findViewById(R.id.teachers_bar);

            students_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        tab_flag=true;
                        toggleTabs();

                        url = SchoolHelper.teacher_api_path +
                                getResources().getString(R.string.api_my_class_url) +
                                getResources().getString(R.string.myclass_get_class_teacher_student_url);
                        // Received messages come from the principal-message endpoint; any
                        // exception here, including the no-network one, ends in the same fixed
                        // no-internet toast rather than the exception's own message.
                        if (NetworkDetails.isNetworkAvailable(getApplicationContext())) {
                            url = SchoolHelper.principal_api_path + getResources().getString(R.string.api_principal_msg_url)
                                    + getResources().getString(R.string.principal_msg_get_teachers_msg_url);
                        } else {
                            throw new Exception(getResources().getString(R.string.no_working_internet_msg));
                        }
                        new ReceivedMessagesLoader().execute(url);

                    } catch (Exception xe) {
                        Toast.makeText(Assessment_TeacherPastMsg.this,
                                getString(R.string.no_working_internet_msg),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Sent messages come from the principal-message endpoint, not the assessment one used
            // in onCreate, but they go through the same loadSentMessages parser.
            teachers_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        tab_flag=false;
                        toggleTabs();


                        if (NetworkDetails.isNetworkAvailable(getApplicationContext())) {
                            url = SchoolHelper.principal_api_path + getResources().getString(R.string.api_principal_msg_url)
                                    + getResources().getString(R.string.principal_msg_get_teacher_send_msg_url);
                        } else {
                            throw new Exception(getResources().getString(R.string.no_working_internet_msg));
                        }

                        new SentMessagesLoader().execute(url);

                    } catch (Exception xe) {
                        Toast.makeText(Assessment_TeacherPastMsg.this,
                                getString(R.string.no_working_internet_msg),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            messages_rcv = (RecyclerView)findViewById(R.id.messages_rcv);
            // setHasFixedSize lets RecyclerView skip re-measuring itself when the adapter contents
            // change; the vertical, non-reversed layout manager lists messages top to bottom.
            messages_rcv.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            messages_rcv.setLayoutManager(layoutManager);

        }catch(Exception e){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gives the active tab's button, background and underline bar the enabled colors and the other
     * tab the disabled ones, after first emptying the list.
     */
    public void toggleTabs(){

        // Clearing the adapter first makes the previous tab's rows disappear while the new request
        // runs; if that request fails, the list stays empty.
        messages_rcv.setAdapter(null);

        if(tab_flag==true){
            students_btn.setTextColor(getResources().getColor(R.color.enabled_tab_text_color));
            students_btn.setBackgroundColor(getResources().getColor(R.color.enabled_tab_color));
            student_bar.setBackgroundColor(getResources().getColor(R.color.enabled_tab_text_color));

            teachers_btn.setTextColor(getResources().getColor(R.color.disabled_tab_text_color));
            teachers_btn.setBackgroundColor(getResources().getColor(R.color.disabled_tab_color));
            teachers_bar.setBackgroundColor(getResources().getColor(R.color.disabled_tab_text_color));
        }else{
            teachers_btn.setTextColor(getResources().getColor(R.color.enabled_tab_text_color));
            teachers_btn.setBackgroundColor(getResources().getColor(R.color.enabled_tab_color));
            teachers_bar.setBackgroundColor(getResources().getColor(R.color.enabled_tab_text_color));

            students_btn.setTextColor(getResources().getColor(R.color.disabled_tab_text_color));
            students_btn.setBackgroundColor(getResources().getColor(R.color.disabled_tab_color));
            student_bar.setBackgroundColor(getResources().getColor(R.color.disabled_tab_text_color));
        }
    }

    /**
     * Fetches the response body off the main thread while a SchoolStuffDialog is shown, then
     * passes the raw text to loadSentMessages on the main thread. The dialog is created with each
     * task instance, and an AsyncTask can be executed only once, so every load makes a new loader.
     */
    private class SentMessagesLoader extends AsyncTask<String, Void, String> {
        private Dialog dialog= new SchoolStuffDialog(Assessment_TeacherPastMsg.this);
        @Override
        protected void onPreExecute() {
            dialog.show();
            // If the dialog is dismissed before the request finishes, for example with the back
            // key, the task is cancelled; onCancelled then runs instead of onPostExecute and the
            // list is not filled.
            dialog.setOnDismissListener(new Dialog.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected String doInBackground(String... urls) {

            // Stays empty when the request fails, so the caller receives "", its JSON parse
            // throws, and the no-internet toast appears.
            StringBuffer sb = new StringBuffer("");
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet();

                // The teacher id becomes the only query parameter, so the base url must not
                // already contain "?"; a base B with id 15 becomes B?teacherId=15.
                urls[0] = urls[0] + "?teacherId="+ Teacher.getTeacher_id();

                // Logs the full request url at error level under the tag "assessments" so it shows
                // up in logcat.
                Log.e("assessments", "" + urls[0]);

                request.setURI(new URI(urls[0]));
                HttpResponse response = client.execute(request);
                BufferedReader in = new BufferedReader
                        (new InputStreamReader(response.getEntity().getContent()));

                String line = "";
                // readLine drops line endings, so a multi-line body is joined into one string;
                // JSON parsing is unaffected because newlines between tokens are only whitespace.
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
            } catch (Exception xe) {
                // Only the exception's cause is printed, and that is null for many exceptions;
                // nothing is rethrown, so the finally block returns whatever text was read.
                System.out.println(xe.getCause());
            } finally {
                // Returning from finally makes this the result on every path, including after an
                // exception.
                return sb.toString();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is closed before parsing, so it is already gone when parsing shows its
            // result or an error toast.
            dialog.dismiss();
            loadSentMessages(result);
        }
    }

    /**
     * Follows the same request flow as SentMessagesLoader, without logging the url, and passes the
     * body to loadPastMessages.
     */
    private class ReceivedMessagesLoader extends AsyncTask<String, Void, String> {
        private Dialog dialog= new SchoolStuffDialog( Assessment_TeacherPastMsg.this);
        @Override
        protected void onPreExecute() {
            dialog.show();
            dialog.setOnDismissListener(new Dialog.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected String doInBackground(String... urls) {
            StringBuffer sb = new StringBuffer("");
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet();

                urls[0] = urls[0] + "?teacherId="+ Teacher.getTeacher_id();
                request.setURI(new URI(urls[0]));
                HttpResponse response = client.execute(request);
                BufferedReader in = new BufferedReader
                        (new InputStreamReader(response.getEntity().getContent()));

                String line = "";
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
            } catch (Exception xe) {
                System.out.println(xe.getCause());
            } finally {
                return sb.toString();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            loadPastMessages(result);
        }
    }

    /**
     * Parses the body as a JSON array, turns each element into a row with receivedMsg and shows
     * the rows through PTCReceivedMsgAdapter. An empty array shows "There is no message." and
     * leaves the list empty. A body that is not a JSON array, or any one element that fails to
     * parse, aborts the whole loop and shows the no-internet toast.
     */
    private void loadPastMessages(String result){
        try{

            JSONArray jsonArray = new JSONArray(result);
            ptcReceivedMsgDatas = new ArrayList<>();

            if(jsonArray.length()>0) {
                for(int i =0;i<jsonArray.length();i++){
                    ptcReceivedMsgDatas.add(receivedMsg(jsonArray.getJSONObject(i)));
                }
                adapter = new PTCReceivedMsgAdapter(this,ptcReceivedMsgDatas);
                messages_rcv.setAdapter(adapter);

            }else{
                Toast.makeText(getApplicationContext(),"There is no message.",Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_working_internet_msg),Toast.LENGTH_SHORT).show();
        }
    }

    /** One received message; Fragment_PTC_ReceivedMsg reads its list the same way. */
    public static PTCReceivedMsgData receivedMsg(JSONObject jsonObjectMsg) throws JSONException {
        // Every read here uses getString or getJSONArray, which throw JSONException when a key is
        // missing, so one message without SenderName, User_RoleName, Dates, Message, Subjects,
        // Days or Attachments fails the caller's whole load.
        PTCReceivedMsgData ptcReceivedMsgData = new PTCReceivedMsgData();
        ptcReceivedMsgData.setSender_name(jsonObjectMsg.getString("SenderName"));
        // Sender type is 2 when the role is "Teacher" in any letter case and 1 for any other role;
        // for example "teacher" gives 2 and "Principal" gives 1.
        if(jsonObjectMsg.getString("User_RoleName").equalsIgnoreCase("Teacher")){
            ptcReceivedMsgData.setSender_type(2);
        }else{
            ptcReceivedMsgData.setSender_type(1);
        }


        PrincipalMessageData principalMessageData = new PrincipalMessageData();
        principalMessageData.setDate(jsonObjectMsg.getString("Dates"));
        principalMessageData.setMessage(jsonObjectMsg.getString("Message"));
        principalMessageData.setSubject(jsonObjectMsg.getString("Subjects"));
        principalMessageData.setWeekdayName(jsonObjectMsg.getString("Days"));

        // Only FileName is kept from each attachment object; an empty Attachments array gives an
        // empty list, not null.
        JSONArray jsonArrayAttachment = jsonObjectMsg.getJSONArray("Attachments");
        ArrayList<AttachmentData> attachmentDatas = new ArrayList<>();
        for(int ix=0;ix<jsonArrayAttachment.length();ix++){
            AttachmentData attachmentData = new AttachmentData();
            attachmentData.setAttachment_path(jsonArrayAttachment.getJSONObject(ix).getString("FileName"));
            attachmentDatas.add(attachmentData);
        }

        principalMessageData.setAttachmentDatas(attachmentDatas);

        ptcReceivedMsgData.setPrincipalMessageData(principalMessageData);
        return ptcReceivedMsgData;
    }

    /**
     * Builds one PrincipalMessageData per element, holding its classes, students and attachments,
     * and shows the list with TeacherAssessmentSentAdapter; empty and failing input behave as in
     * loadPastMessages.
     */
    private void loadSentMessages(String result){
        try{
            JSONArray jsonArray = new JSONArray(result);
            principalMessageDatas = new ArrayList<>();

            if(jsonArray.length()>0) {
                for(int i =0;i<jsonArray.length();i++){
                    JSONObject jsonObjectMsg = jsonArray.getJSONObject(i);



                    PrincipalMessageData principalMessageData = new PrincipalMessageData();
                    principalMessageData.setDate(jsonObjectMsg.getString("Dates"));
                    principalMessageData.setMessage(jsonObjectMsg.getString("Message"));
                    principalMessageData.setSubject(jsonObjectMsg.getString("Subjects"));
                    principalMessageData.setWeekdayName(jsonObjectMsg.getString("Days"));

                    ArrayList<ClassTeacherClassData> classTeacherClassDatas = new ArrayList<>();
                    JSONArray jsonArrayClass = jsonObjectMsg.getJSONArray("StandardDivision");
                    for(int ix=0;ix<jsonArrayClass.length();ix++){
                        ClassTeacherClassData classTeacherClassData = new ClassTeacherClassData();
                        JSONObject jsonObjectClass = jsonArrayClass.getJSONObject(ix);
                        // The combined StandardDivision text is stored in std_name and div_name is
                        // set empty, so the whole class label comes from that one field.
                        classTeacherClassData.setStd_name(jsonObjectClass.getString("StandardDivision"));
                        classTeacherClassData.setStd_div_id(jsonObjectClass.getString("Standard_Mapping_DivisionId"));
                        classTeacherClassData.setDiv_name("");

                        classTeacherClassDatas.add(classTeacherClassData);
                    }
                    principalMessageData.setClassTeacherClassDatas(classTeacherClassDatas);


                    JSONArray jsonArrayStudents = jsonObjectMsg.getJSONArray("Students");
                    ArrayList<StudentAttendanceData> studentAttendanceDatas = new ArrayList<>();
                    for(int ix=0;ix<jsonArrayStudents.length();ix++){
                        StudentAttendanceData studentAttendanceData = new StudentAttendanceData();
                        JSONObject jsonObjectStudent = jsonArrayStudents.getJSONObject(ix);
                        // The roll number is kept as the string the server sent and is not parsed
                        // into a number.
                        studentAttendanceData.setStd_div_roll_id(jsonObjectStudent.getString("Student_Mapping_StandardDivisionRollNoId"));
                        studentAttendanceData.setStud_name(jsonObjectStudent.getString("StudentName"));
                        studentAttendanceData.setRoll_no(jsonObjectStudent.getString("RollNo"));
                        studentAttendanceDatas.add(studentAttendanceData);
                    }
                    principalMessageData.setStudentAttendanceDatas(studentAttendanceDatas);


                    // Sent messages use the key "Attachment" while received ones use
                    // "Attachments"; each parser expects its own spelling, and getJSONArray throws
                    // if it is missing.
                    JSONArray jsonArrayAttachment = jsonObjectMsg.getJSONArray("Attachment");
                    ArrayList<AttachmentData> attachmentDatas = new ArrayList<>();
                    for(int ix=0;ix<jsonArrayAttachment.length();ix++){
                        AttachmentData attachmentData = new AttachmentData();
                        attachmentData.setAttachment_path(jsonArrayAttachment.getJSONObject(ix).getString("FileName"));
                        attachmentDatas.add(attachmentData);
                    }
                    principalMessageData.setAttachmentDatas(attachmentDatas);

                    principalMessageDatas.add(principalMessageData);
                }
                adapter = new TeacherAssessmentSentAdapter(this,principalMessageDatas);
                messages_rcv.setAdapter(adapter);

            }else{
                Toast.makeText(getApplicationContext(),"There is no message.",Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_working_internet_msg),Toast.LENGTH_SHORT).show();
        }
    }
}
