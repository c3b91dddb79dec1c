/*
 * Fetches the messages for the currently selected child from the principal API and lists them with
 * Assessment_ReceivedAdapter. onCreateView builds the request URL and takes the child's
 * std_div_roll_id from ParentDetails; if the network is up, it starts ReceivedMessagesLoader. The
 * loader shows a progress dialog and reads the reply on a background thread. It then hands the
 * body to loadPastMessages, which parses a JSON array into PTCReceivedMsgData objects, each
 * holding a PrincipalMessageData with its attachments. The url and std_div_roll_id fields must be
 * set before the task starts, because doInBackground reads them.
 */
package com.sellanex.nicm.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.adapter.Assessment_ReceivedAdapter;
import com.sellanex.nicm.controls.SchoolStuffDialog;
import com.sellanex.nicm.dlogic.AttachmentData;
import com.sellanex.nicm.dlogic.PTCReceivedMsgData;
import com.sellanex.nicm.dlogic.ParentDetails;
import com.sellanex.nicm.dlogic.PrincipalMessageData;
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
import org.json.JSONObject;

public class Fragment_Assessment_receivedmsgs extends Fragment {
    private RecyclerView messages_rcv;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private TextView att_month_title;
    private SharedPreferences sPref;
    /**
     * Created fresh in each onCreateView, so building the view again does not append the same
     * messages twice.
     */
    private ArrayList<PTCReceivedMsgData> ptcReceivedMsgDatas;
    String url;
    String std_div_roll_id;
    public Fragment_Assessment_receivedmsgs() {
        super();
    }

    /**
     * Override Method to Create view
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ptc_received_msg, container, false);
        try {
            //sending screen view to ga
            GoogleAnalytics.sendScreenView(getResources().getString(R.string.sc_pt_connect_received_msg));

            findComponents(v);
            setText();
            ptcReceivedMsgDatas = new ArrayList<>();
            sPref = getContext().getSharedPreferences(getResources().getString(R.string.spref_name), getContext().MODE_PRIVATE);
            // The base path is principal_api_path followed by two resource strings; the query
            // parameter is added later in doInBackground.
            url=SchoolHelper.principal_api_path+getResources().getString(R.string.api_principal_assessment_url)
                    +getResources().getString(R.string.principal_assessment_get_parent_url);
            // The selected child index must fall inside the child list. Otherwise this throws, the
            // catch below shows a toast, and nothing is loaded.
            std_div_roll_id= ParentDetails.getChildDatas().get(ParentDetails.getSelected_child_index()).getStd_div_roll_id();
            if(NetworkDetails.isNetworkAvailable(getContext()))
            {
                // The storage permission is requested only on API 23 or higher and only when not
                // yet granted. The request returns at once, so loading starts without waiting for
                // the user's answer.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (getContext().checkSelfPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                            },0);
                }
                new ReceivedMessagesLoader().execute(url);

            }else {

                // Thrown so the shared catch shows the no-internet message as a toast, with no
                // request made.
                throw new Exception(getContext().getResources().getString(R.string.no_working_internet_msg));
            }

        }catch (Exception e) {
            Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    private void findComponents(View v) {
        try {
            TextView toolbar_title = (TextView)getActivity().findViewById(R.id.toolbar_title);
            toolbar_title.setText(Helper.getPri_title());
            messages_rcv = (RecyclerView) v.findViewById(R.id.messages_rcv);
            att_month_title = (TextView) v.findViewById(R.id.att_month_title);
            //For now month should not display
            att_month_title.setVisibility(View.GONE);


            messages_rcv.setHasFixedSize(true);

            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            messages_rcv.setLayoutManager(layoutManager);

        }catch (Exception e) {
            Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    private void setText() {
    }
    private class ReceivedMessagesLoader extends AsyncTask<String, Void, String> {
        /**
         * The dialog is built when the task object is created, using the activity of that moment.
         */
        private Dialog dialog = new SchoolStuffDialog(getActivity());


        @Override
        protected void onPreExecute() {
            dialog.show();
            // Dismissing the dialog, for example by backing out, cancels the task. On a cancelled
            // AsyncTask, onPostExecute is not called.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ReceivedMessagesLoader.this.cancel(true);
                }
            });
        }


        @Override
        protected String doInBackground(String... urls) {

            StringBuffer sb=new StringBuffer("");
            try {

                HttpClient httpClient = new DefaultHttpClient();

                HttpGet httpGet = new HttpGet();
                // The id is appended as it stands, giving base path + "?stadDivRollNoId=" + id.
                urls[0]=urls[0]+"?stadDivRollNoId="+std_div_roll_id;
                httpGet.setURI(new URI(urls[0]));
                Log.e("stud",""+urls[0]);

                HttpResponse httpResponse = httpClient.execute(httpGet);

                BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                String inputLine;
                while ((inputLine = reader.readLine()) != null){
                    sb.append(inputLine);
                }
                reader.close();
            }
            catch(Exception e) {
                // The failure is only printed, so the caller receives whatever was read before it.
                System.out.println(e.getCause());
            } finally {
                // Returning inside finally always yields the text read so far. After an early
                // failure that is an empty string, which fails JSON parsing and ends in the
                // no-internet toast.
                return sb.toString();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // An activity left before the reply came has taken the fragment's context with it.
            if (!isAdded()) return;
            // The dialog closes before parsing, so the spinner is gone even if parsing fails.
            dialog.dismiss();
            loadPastMessages(s);

        }
    }
    private void loadPastMessages(String response) {
        try{
            // A reply that is the literal text null means the server has no entries for this
            // child.
            if(response.equals("null"))
            {
                Toast.makeText(getActivity(),"No Assignments",Toast.LENGTH_SHORT).show();
            }else{
                // Any reply that is not a JSON array, including an empty body, throws and reaches
                // the catch at the end.
                JSONArray jsonArray = new JSONArray(response);
                if(jsonArray.length()>0)
                {
                    for(int i = 0;i<jsonArray.length();i++)
                    {
                        JSONObject jsonObjectMsg = jsonArray.getJSONObject(i);

                        PTCReceivedMsgData ptcReceivedMsgData = new PTCReceivedMsgData();

                        // optString yields an empty string when MessageId is missing. Every other
                        // key uses getString, which throws and abandons the whole list.
                        ptcReceivedMsgData.setMessage_id(jsonObjectMsg.optString("MessageId"));


                        ptcReceivedMsgData.setSender_name(jsonObjectMsg.getString("SenderName"));
                        // A role of Teacher in any letter case gives sender type 2; every other
                        // role gives 1.
                        if(jsonObjectMsg.getString("User_RoleName").equalsIgnoreCase("Teacher"))
                            ptcReceivedMsgData.setSender_type(2);//Teacher
                        else
                            ptcReceivedMsgData.setSender_type(1);// Principal


                        PrincipalMessageData principalMessageData = new PrincipalMessageData();

                        principalMessageData.setDate(jsonObjectMsg.getString("Dates"));

                        principalMessageData.setMessage(jsonObjectMsg.getString("Message"));

                        principalMessageData.setSubject(jsonObjectMsg.getString("Subjects"));

                        principalMessageData.setWeekdayName(jsonObjectMsg.getString("Days"));

                        // The Attachments key must be present but may be an empty array. Each
                        // entry contributes only its FileName as the attachment path.
                        JSONArray jsonArrayAttachment = jsonObjectMsg.getJSONArray("Attachments");
                        ArrayList<AttachmentData> attachmentDatas = new ArrayList<>();
                        for(int j =0;j<jsonArrayAttachment.length();j++)
                        {
                            AttachmentData attachmentData=new AttachmentData();


                            JSONObject jsonObjectAttach = jsonArrayAttachment.getJSONObject(j);

                            attachmentData.setAttachment_path(jsonObjectAttach.getString("FileName"));

                            attachmentDatas.add(attachmentData);

                        }


                        principalMessageData.setAttachmentDatas(attachmentDatas);
                        ptcReceivedMsgData.setPrincipalMessageData(principalMessageData);

                        ptcReceivedMsgDatas.add(ptcReceivedMsgData);

                    }

                    // The adapter is set only after every entry has parsed, so one malformed entry
                    // leaves the list empty.
                    adapter = new Assessment_ReceivedAdapter(getContext(),ptcReceivedMsgDatas);
                    messages_rcv.setAdapter(adapter);

                }else{
                    // An empty array is a valid reply and only shows a toast.
                    Toast.makeText(getContext(),"There is no message.",Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception e){
            // Every failure here shows the same no-internet text, whatever its real cause was.
            Toast.makeText(getContext(),getContext().getResources().getString(R.string.no_working_internet_msg),Toast.LENGTH_SHORT).show();
        }

    }


}
