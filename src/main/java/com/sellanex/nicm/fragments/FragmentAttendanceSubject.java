/*
 * Shows the selected child's attendance per subject for the current month in a vertical list.
 * onCreateView inflates the layout, sets the toolbar title and works out the month. When a network
 * is available, it starts SubjectListAsync with the endpoint URL and the month. The task shows a
 * loading dialog and fetches a JSON array on a background thread. Back on the main thread it
 * passes the array to displaySubjectAttendance, which turns each element into a
 * SubjectAttendanceData and binds the list through SubjectAttendanceAdapter. The recyclerView
 * field is set up in onCreateView before the task starts, because the result is bound to it.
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
import com.sellanex.nicm.adapter.SubjectAttendanceAdapter;
import com.sellanex.nicm.controls.SchoolStuffDialog;
import com.sellanex.nicm.dlogic.ParentDetails;
import com.sellanex.nicm.dlogic.SubjectAttendanceData;
import com.sellanex.nicm.network.NetworkDetails;
import com.sellanex.nicm.support.Helper;
import com.sellanex.nicm.support.SchoolHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentAttendanceSubject#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentAttendanceSubject extends Fragment {

    private View view;
    /**
     * Bundle key for the single argument, which newInstance stores and onCreate reads into Title.
     */
    private static final String ARG_PARAM1 = "param1";

    private RecyclerView recyclerView;

    /**
     * Rebuilt on each parse, so a second load replaces the rows instead of appending to them.
     */
    private ArrayList<SubjectAttendanceData> data;
    private String Title;

    /**
     * Month number as text, from 1 to 12, sent as the 'month' query parameter.
     */
    private String month;

    public FragmentAttendanceSubject() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment FragmentAttendanceSubject.
     */
    public static FragmentAttendanceSubject newInstance(String param1) {
        FragmentAttendanceSubject fragment = new FragmentAttendanceSubject();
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
        view = inflater.inflate(R.layout.fragment_attendance_subject, container, false);

        // The toolbar belongs to the host activity, so the fragment needs an activity whose layout
        // contains toolbar_title.
        TextView title = (TextView)getActivity().findViewById(R.id.toolbar_title);
        title.setText(Helper.getPri_title());

        recyclerView = (RecyclerView)view.findViewById(R.id.attendance_rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));


        try {
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH counts from 0, so the +1 below gives the usual number: March is 2
            // here, and '3' is sent.
            int currentMonth = calendar.get(Calendar.MONTH);

            month = String.valueOf(currentMonth+1);

            if (NetworkDetails.isNetworkAvailable(getContext())) {
                // The parent API base is followed by the attendance path and the month-subject
                // path. The query string is added in doInBackground.
                String url = SchoolHelper.parent_api_path
                        + getResources().getString(R.string.api_attendance_url)
                        + getResources().getString(R.string.attendance_get_month_subject_attendance_url);

                new SubjectListAsync().execute(url, month);
            } else {
                // Offline, the exception only reaches the catch below, which shows its message. No
                // request starts and the list stays empty.
                throw new Exception(getContext().getResources().getString(R.string.no_working_internet_msg));
            }
        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    private void displaySubjectAttendance(String result){
        try{
            data = new ArrayList<>();

            // An empty result from a failed request fails here, so the JSONException's message is
            // shown and no adapter is set.
            JSONArray jsonArray = new JSONArray(result);

            for(int i =0 ; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                SubjectAttendanceData subjectAttendanceData = new SubjectAttendanceData();
                // SubjectID is read as an int and stored as text, and every other field is read as
                // a string. A missing key in any element aborts the whole parse, and nothing is
                // shown.
                subjectAttendanceData.setSubjectId(String.valueOf(jsonObject.getInt("SubjectID")));
                subjectAttendanceData.setSubjectName(jsonObject.getString("SubjectName"));
                subjectAttendanceData.setPresent(jsonObject.getString("Present"));
                subjectAttendanceData.setAbsent(jsonObject.getString("Absent"));
                subjectAttendanceData.setTotalLect(jsonObject.getString("TotalLectures"));
                subjectAttendanceData.setAbsentPercentage(jsonObject.getString("AbsentPercentage"));
                subjectAttendanceData.setPresentPercentage(jsonObject.getString("PresentPercentage"));

                data.add(subjectAttendanceData);
            }

            SubjectAttendanceAdapter subjectAttendanceAdapter = new SubjectAttendanceAdapter(getActivity(), data);
            recyclerView.setAdapter(subjectAttendanceAdapter);
        }
        catch (JSONException ex){
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public class SubjectListAsync extends AsyncTask<String, Void, String> {

        /**
         * The dialog is built from the fragment's context when the task object is created, so the
         * task must be created while the fragment is attached.
         */
        private Dialog dialog = new SchoolStuffDialog(getContext());

        @Override
        protected void onPreExecute() {
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissing the loading dialog cancels the task. AsyncTask then calls
                    // onCancelled instead of onPostExecute, so the list is not filled.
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

                // The query carries the student ID of the child selected in ParentDetails and the
                // month passed as the second parameter, for example '?sid=42&month=3'.
                urlString += "?sid=" + ParentDetails.getChildDatas().get(ParentDetails.getSelected_child_index()).getStudent_id()
                        + "&month=" + params[1];

                request.setURI(new URI(urlString));
                HttpResponse response = httpclient.execute(request);
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                String line;

                // Lines are joined with no separator, which still leaves valid JSON text.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                System.out.println(sb.toString());
                reader.close();

            } catch (Exception e) {
                System.out.println(e.getCause());
            } finally {
                // Returning from finally hands back whatever text was read. When the request
                // failed before any line arrived, that is an empty string.
                return sb.toString();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An activity left before the reply came has taken the fragment's context with it.
            if (!isAdded()) return;
            dialog.dismiss();
            displaySubjectAttendance(result);
        }
    }
}
