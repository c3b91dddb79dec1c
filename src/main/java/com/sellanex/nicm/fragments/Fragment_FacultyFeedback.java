/*
 * Lets a parent pick a faculty member for the selected child, read that faculty's feedback, and
 * post new feedback. On creation FacultyDetails fetches the faculty list, and setFacultyData fills
 * the spinner behind a placeholder at index 0. Choosing any later row shows the add button and
 * runs FeedbackDetails, whose reply setFeedbackDetails shows in the RecyclerView. The add button
 * opens a dialog whose submit runs PostFeedback; that task builds its body with
 * getFacultyFeedbackData and reloads the list on success. The spinner, the dialog and all three
 * tasks share facultyPosition and facultyDetailsArray, so the faculty list must load before any
 * selection or post.
 */
package com.sellanex.nicm.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.SchoolStuff;
import com.sellanex.nicm.adapter.FacultyFeedbackAdapter;
import com.sellanex.nicm.adapter.FacultyNameSpinnerAdapter;
import com.sellanex.nicm.controls.SchoolStuffDialog;
import com.sellanex.nicm.dlogic.FacultyDetailsData;
import com.sellanex.nicm.dlogic.FacultyFeedback;
import com.sellanex.nicm.dlogic.ParentDetails;
import com.sellanex.nicm.network.NetworkDetails;
import com.sellanex.nicm.support.SchoolHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_FacultyFeedback extends Fragment {

    private View rootView;
    private Spinner facultyNameSpinner;
    private RecyclerView feedbackRcv;
    /**
     * Spinner rows map one to one onto this list, so index 0 is always the placeholder and real
     * faculties start at 1.
     */
    private ArrayList<FacultyDetailsData> facultyDetailsArray;
    private ArrayList<FacultyFeedback> facultyFeedbacks;
    private TextView addFeedback;
    /**
     * Static, so every instance of this fragment shares it and it survives the fragment being
     * recreated; it indexes facultyDetailsArray and starts at 0, the placeholder.
     */
    private static int facultyPosition=0;
    private String FacultyURL;
    /**
     * Reassigned each time the dialog opens; read by the submit check on the UI thread and by
     * getFacultyFeedbackData on PostFeedback's background thread.
     */
    private TextView feedbackDialogtv;

    public Fragment_FacultyFeedback() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_faculty_feedback,
                container, false);

        facultyNameSpinner=(Spinner)rootView.findViewById(R.id.faculty_spinner);
        feedbackRcv=(RecyclerView)rootView.findViewById(R.id.feedback_rcv);
        addFeedback=(TextView)rootView.findViewById(R.id.addFeedback);
        // Hidden until a real faculty is chosen, so the dialog can never open for the placeholder
        // row.
        addFeedback.setVisibility(View.GONE);
        // The button's text is drawn with the icon font loaded from the app's assets.
        addFeedback.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf"));
        feedbackRcv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        FacultyURL=SchoolHelper.parent_api_path+getResources().getString(R.string.api_faculty_feedback_url)+getResources().getString(R.string.get_faculty_details_url);
        facultyNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the branch so the dialog title and the posted id use the same row;
                // position 0 is the placeholder with id 0, so no fetch is made for it.
                facultyPosition=position;
                if(position>0)
                {
                    addFeedback.setVisibility(View.VISIBLE);
                    String url=SchoolHelper.parent_api_path+getResources().getString(R.string.api_faculty_feedback_url)+getResources().getString(R.string.get_faculty_feedback_url);

                    // Example: choosing row 2 sends the id of facultyDetailsArray.get(2) as
                    // params[1], alongside the base URL in params[0].
                    new FeedbackDetails().execute(
                            url,String.valueOf(facultyDetailsArray.get(position).getFacultyId()));

                }
                else {
                    addFeedback.setVisibility(View.GONE);
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });



        addFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openFacultFeedbackDialog();

            }
        });
        // The spinner has no adapter until this task returns, so no selection event can arrive
        // before facultyDetailsArray exists.
        new FacultyDetails().execute(FacultyURL);
        return rootView;
    }

    /**
     * Kept as a field so PostFeedback can close it after a successful post.
     */
    private Dialog postFeedbackDialog;

    /**
     * A new dialog is built on every open, so it never keeps text typed earlier.
     */
    private void openFacultFeedbackDialog() {

        postFeedbackDialog = new Dialog(getActivity());
        postFeedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        postFeedbackDialog.setContentView(R.layout.dialog_faculty_feedback);

        final TextView facultyName = (TextView) postFeedbackDialog.findViewById(R.id.faculty_name);

        feedbackDialogtv = (TextView) postFeedbackDialog.findViewById(R.id.desc_tv);

        final ImageView close_icon = (ImageView) postFeedbackDialog.findViewById(R.id.close_icon);
        final Button submit = (Button) postFeedbackDialog.findViewById(R.id.assign_btn);

        // facultyPosition is above 0 here, because the add button is only visible while a real
        // faculty is selected.
        String faculty=facultyDetailsArray.get(facultyPosition).getName();
        facultyName.setText(faculty);

        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postFeedbackDialog.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With no network, the exception goes straight to the catch below, which shows
                    // its message.
                    if (!NetworkDetails.isNetworkAvailable(getContext()))
                        throw new Exception(getResources().getString(R.string.no_working_internet_msg));
                    else {

                        // Whitespace-only input counts as empty, so it is never posted.
                        if (feedbackDialogtv.getText().toString().trim().isEmpty())
                        {
                            Toast.makeText(getActivity(),"Please enter your feedback",Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            String url=SchoolHelper.parent_api_path+getResources().getString(R.string.api_faculty_feedback_url)+getResources().getString(R.string.post_faculty_feedback_url);

                            // Only the URL is passed; the JSON body is built on the background
                            // thread from the fields.
                            new PostFeedback().execute(
                                    url);

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Shows both the no-network message thrown above and the message of any other
                    // failure.
                    Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });



        postFeedbackDialog.show();

    }

    /**
     * Rebuilds the spinner data from the faculty JSON array; if parsing fails the spinner gets no
     * adapter and only a toast with the error appears.
     */
    private void setFacultyData(String result)
    {

        facultyDetailsArray=new ArrayList<>();

        // The placeholder has id 0 and a blank count, so row 0 carries no real faculty.
        FacultyDetailsData placeholder=new FacultyDetailsData();
        placeholder.setFacultyId(0);
        placeholder.setName("Select Faculty");
        placeholder.setFeedback_count(" ");
        facultyDetailsArray.add(placeholder);


        try {
            JSONArray jsonArray=new JSONArray(result);
            for(int i=0;i<jsonArray.length();i++)
            {
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                FacultyDetailsData facultyDetailsData=new FacultyDetailsData();
                facultyDetailsData.setFacultyId(jsonObject.getInt("Teacher_RegistrationId"));
                facultyDetailsData.setName(jsonObject.getString("Teacher_Name"));
                // The server sends the count as a number; it is kept as text for display.
                facultyDetailsData.setFeedback_count(String.valueOf(jsonObject.getInt("Feedbacks")));
                facultyDetailsArray.add(facultyDetailsData);
            }

            facultyNameSpinner.setAdapter(new FacultyNameSpinnerAdapter(getActivity(),facultyDetailsArray));

        }catch (JSONException e)
        {
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the feedback list from the reply; the reply is never Java null, because the fetch
     * always returns a string, possibly empty.
     */
    private void setFeedbackDetails(String result)
    {
        try {

            // The previous faculty's list is dropped first, so a faculty without feedback shows none.
            feedbackRcv.setAdapter(null);
            // A literal "null" reply means this faculty has no feedback yet.
            if(result.equals("null"))
                Toast.makeText(getActivity(),"No Feedbacks",Toast.LENGTH_SHORT).show();
            else
            {
                facultyFeedbacks=new ArrayList<>();
                JSONArray jsonArray=new JSONArray(result);
                for(int i=0;i<jsonArray.length();i++)
                {
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    FacultyFeedback facultyFeedback=new FacultyFeedback();
                    facultyFeedback.setFeedback(jsonObject.getString("Feedback"));
                    facultyFeedback.setDate(jsonObject.getString("FeedbackDate"));
                    facultyFeedbacks.add(facultyFeedback);
                }
                feedbackRcv.setAdapter(new FacultyFeedbackAdapter(getActivity(),facultyFeedbacks));
            }

        }catch (JSONException e)
        {
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Fetches the faculty list for the selected child while a progress dialog is shown; dismissing
     * that dialog cancels the task.
     */
    private class FacultyDetails extends AsyncTask<String, Void, String> {

        private Dialog dialog;

        @Override
        protected void onPreExecute() {

            dialog = new SchoolStuffDialog(getActivity());
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A cancelled AsyncTask skips onPostExecute, so a dismissed dialog leaves the
                    // spinner unfilled.
                    cancel(true);
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            StringBuffer sb = new StringBuffer("");
            String line = "";
            try {

                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet();
                // params[0] is rewritten into the full URL, for example base +
                // "?Student_Mapping_StandardDivisionRollNoId=" + the child's division id.
                params[0] = params[0] + "?Student_Mapping_StandardDivisionRollNoId=" + ParentDetails.getChildDatas().get(ParentDetails.getSelected_child_index()).getStd_div_id();
                request.setURI(new URI(params[0]));
                SchoolStuff.log("faculty_details",params[0]+"");
                HttpResponse response = client.execute(request);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent()));
                // readLine drops line breaks, so the body is joined into one line; JSON still
                // parses.
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
            } catch (Exception e) {
                System.out.println(e.getCause());
            }
            finally {
                // Returning from finally hands back whatever was read, even "" after a failure,
                // which then fails to parse and shows a toast.
                return sb.toString();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            // getResources and getActivity need an attached fragment, so all UI work is skipped
            // once it is detached.
            if (!isAdded()) return;
            dialog.dismiss();
            setFacultyData(result);


        }
    }

    /**
     * Fetches the feedback list for one faculty. params[0] is the base URL and params[1] is the
     * faculty id.
     */
    private class FeedbackDetails extends AsyncTask<String, Void, String> {

        private Dialog dialog;

        @Override
        protected void onPreExecute() {

            dialog = new SchoolStuffDialog(getActivity());
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            StringBuffer sb = new StringBuffer("");
            String line = "";
            try {

                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet();
                 // Example: base +
                 // "?Teacher_RegistrationId=5&Student_Mapping_StandardDivisionRollNoId=" + the
                 // selected child's division id.
                 params[0] = params[0] + "?Teacher_RegistrationId=" +params[1] + "&Student_Mapping_StandardDivisionRollNoId=" + ParentDetails.getChildDatas().get(ParentDetails.getSelected_child_index()).getStd_div_id();
                request.setURI(new URI(params[0]));
                SchoolStuff.log("faculty_details",params[0]+"");
                HttpResponse response = client.execute(request);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent()));
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
            } catch (Exception e) {
                System.out.println(e.getCause());
            }
            finally {
                return sb.toString();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            if (!isAdded()) return;
            dialog.dismiss();
            setFeedbackDetails(result);


        }
    }


    /**
     * Builds the POST body from the faculty at facultyPosition, the selected child's division id
     * and the dialog text; on any error the partly filled object is still returned.
     */
    private JSONObject getFacultyFeedbackData() {

        JSONObject feedback_details = new JSONObject();
        try {
            feedback_details.put("Teacher_RegistrationID",facultyDetailsArray.get(facultyPosition).getFacultyId());
            feedback_details.put("Student_Mapping_StandardDivisionRollNoId",ParentDetails.getChildDatas().get(ParentDetails.getSelected_child_index()).getStd_div_id());
            feedback_details.put("Feedback",feedbackDialogtv.getText());

        } catch (Exception e) {
            Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
            Log.e("err",String.valueOf(e));
        }
        return feedback_details;
    }

    /**
     * The progress dialog is created in the constructor, which runs in the submit click handler on
     * the UI thread.
     */
    private class PostFeedback extends AsyncTask<String, Void, String> {
        private Dialog dialog = new SchoolStuffDialog(getContext());

        @Override
        protected void onPreExecute() {
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PostFeedback.this.cancel(true);
                }
            });

        }

        @Override
        protected String doInBackground(String... params) {
            String result_success = "";

            try {
                HttpClient httpclient = new DefaultHttpClient();

           HttpPost httppost = new HttpPost(params[0]);
                JSONObject json = getFacultyFeedbackData();
                StringEntity se = new StringEntity(json.toString());
                httppost.setEntity(se);

                // Both headers mark the exchange as JSON in each direction.
                httppost.addHeader("content-type", "application/json");
                httppost.setHeader("accept", "application/json");

                HttpResponse response = httpclient.execute(httppost);

                BufferedReader pagedata = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent()));
                // Only the first line of the reply is read.
                result_success = pagedata.readLine();
                pagedata.close();
                // the reply is a quoted JSON string; strip the quotes
                result_success = result_success.substring(1, result_success.length() - 1);


            } catch (Exception e) {
                // Any failure, such as a null first line or a reply shorter than two characters in
                // the substring step, becomes "Failed".
                result_success="Failed";

            }
            return result_success;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isAdded()) return;


            dialog.dismiss();
            // Only an exact "Success" counts; for example the raw reply "\"Success\"" becomes
            // Success after the quotes are stripped.
            if(result.equals("Success")){

                // The dialog closes only on success, so the typed text is kept for another try
                // after an error.
                postFeedbackDialog.dismiss();
                Toast.makeText(getActivity(),"Thank you for the feedback",Toast.LENGTH_SHORT).show();
                String url=SchoolHelper.parent_api_path+getResources().getString(R.string.api_faculty_feedback_url)+getResources().getString(R.string.get_faculty_feedback_url);

                // Reloads the same faculty's list so the new feedback appears at once.
                new FeedbackDetails().execute(
                        url,String.valueOf(facultyDetailsArray.get(facultyPosition).getFacultyId()));
            }
            else{
                Toast.makeText(getActivity(),"Error Occured",Toast.LENGTH_SHORT).show();

            }
        }
    }

}
