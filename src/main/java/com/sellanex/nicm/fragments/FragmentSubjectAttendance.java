/*
 * Lists the teacher's classes with their subjects on the attendance screen. onCreateView inflates
 * the layout, prepares the RecyclerView in setComponents, starts the load in setData and sets the
 * toolbar title. ClassSubjectAsync fetches the teacher's class-subject JSON array on a background
 * thread behind a loading dialog. displayClassSubject turns each element into a ClassSubjectData
 * and binds the list through ClassSubjectAdapter. setComponents runs before setData because the
 * task's result is bound to the classSubject field.
 */
package com.sellanex.nicm.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.adapter.ClassSubjectAdapter;
import com.sellanex.nicm.controls.SchoolStuffDialog;
import com.sellanex.nicm.dlogic.ClassSubjectData;
import com.sellanex.nicm.dlogic.Teacher;
import com.sellanex.nicm.network.NetworkDetails;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentSubjectAttendance#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentSubjectAttendance extends Fragment {

    private View view;
    /**
     * Set in setComponents, and given an adapter only when the fetched reply parses.
     */
    private RecyclerView classSubject;
    private ArrayList<ClassSubjectData> subjectDataArrayList;
    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private String Title;

    public FragmentSubjectAttendance() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment FragmentSubjectAttendance.
     */
    public static FragmentSubjectAttendance newInstance(String param1) {
        FragmentSubjectAttendance fragment = new FragmentSubjectAttendance();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Title = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_subject_attendance, container, false);

        setComponents();

        // The task runs asynchronously, so the toolbar title below is set before any result is
        // shown.
        setData();

        // The title view belongs to the host activity's layout, so the activity's layout must
        // contain toolbar_title.
        TextView textView = (TextView)getActivity().findViewById(R.id.toolbar_title);
        textView.setText("Attendance");

        return view;
    }

    private void setComponents(){
        classSubject = (RecyclerView)view.findViewById(R.id.class_subject_rcv);
        classSubject.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * A request starts only when a network is available. Otherwise the exception's message is
     * shown and the list stays empty.
     */
    private void setData(){
        try{
            if (NetworkDetails.isNetworkAvailable(getContext())) {
                // The teacher API base is followed by the class-subject path and the
                // class-subject-attendance path. doInBackground adds the teacher ID.
                String url = SchoolHelper.teacher_api_path
                        + getResources().getString(R.string.api_class_subject_url)
                        + getResources().getString(R.string.attendance_get_class_subject_attendance_url);

                new ClassSubjectAsync().execute(url);
            } else {
                throw new Exception(getContext().getResources().getString(R.string.no_working_internet_msg));
            }
        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void displayClassSubject(String result){
        try{
            // A fresh list on every parse, so reloading replaces the earlier rows.
            subjectDataArrayList = new ArrayList<>();
            // A failed request hands over "", which throws here. The no-internet message shows and
            // no adapter is set.
            JSONArray jsonArray = new JSONArray(result);

            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                ClassSubjectData classSubjectData = new ClassSubjectData();
                // Keys must match the server's spelling exactly, such as 'subjectId' and
                // 'StadDivId'. A missing key in any element throws, and the whole list is dropped.
                classSubjectData.setSubjectId(jsonObject.getInt("subjectId"));
                classSubjectData.setSubjectName(jsonObject.getString("SubjectName"));
                classSubjectData.setStandardDivId(jsonObject.getInt("StadDivId"));
                classSubjectData.setStandardName(jsonObject.getString("StandardName"));
                classSubjectData.setDivisionName(jsonObject.getString("DivisionName"));

                subjectDataArrayList.add(classSubjectData);
            }

            ClassSubjectAdapter classSubjectAdapter = new ClassSubjectAdapter(getActivity(), subjectDataArrayList);
            classSubject.setAdapter(classSubjectAdapter);
        }
        catch (JSONException ex){
            ex.printStackTrace();
            // Every parse failure, including a malformed reply, is reported with the no-internet
            // message.
            Toast.makeText(getContext(), getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }

    public class ClassSubjectAsync extends AsyncTask<String, Void, String> {

        /**
         * Built from the fragment's context when the task object is created, so the task must be
         * created while the fragment is attached.
         */
        private Dialog dialog = new SchoolStuffDialog(getContext());

        @Override
        protected void onPreExecute() {
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissing the dialog cancels the task. AsyncTask then calls onCancelled
                    // instead of onPostExecute, so the list stays unfilled.
                    cancel(true);
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            String urlString = params[0]; // URL to call

            StringBuffer sb = new StringBuffer("");

            // HTTP Get
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet request = new HttpGet();

                // The teacher ID is read from Teacher's static getter when the request is made.
                // For example, ID 7 gives '?teacherId=7'.
                urlString += "?teacherId=" + Teacher.getTeacher_id();

                request.setURI(new URI(urlString));
                HttpResponse response = httpclient.execute(request);
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                String line;

                // Lines are joined with no separator before parsing.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                System.out.println(sb.toString());
                reader.close();

            } catch (Exception e) {
                System.out.println(e.getCause());
            } finally {
                // Returning from finally yields the text read so far and discards any exception.
                // The result is empty when the request failed before any line was read.
                return sb.toString();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An activity left before the reply came has taken the fragment's context with it.
            if (!isAdded()) return;
            dialog.dismiss();
            displayClassSubject(result);
        }
    }
}
