/*
 * Shows the school's sections, each with its standards and their divisions, as a vertical list for
 * the logged-in principal. onCreateView prepares the RecyclerView and, when online, starts
 * SchoolSectionLoader with the standards URL; the loader fetches the reply on a background thread
 * behind a progress dialog and passes the text to loadSchoolData. That method walks the nested
 * JSON into SchoolSectionsData, SchoolStandardData and SchoolDivisonData objects and sets a
 * MySchoolAdapter over the sections; it also builds a group list with the first group selected.
 */
package com.sellanex.nicm.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.sellanex.nicm.adapter.MySchoolAdapter;
import com.sellanex.nicm.controls.SchoolStuffDialog;
import com.sellanex.nicm.dlogic.PrincipalData;
import com.sellanex.nicm.dlogic.SchoolDivisonData;
import com.sellanex.nicm.dlogic.SchoolGroupData;
import com.sellanex.nicm.dlogic.SchoolSectionsData;
import com.sellanex.nicm.dlogic.SchoolStandardData;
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

public class Fragment_My_School extends Fragment {

    //views listing
    private RecyclerView class_rcv;


    //variable
    private ArrayList<SchoolSectionsData> schoolSectionsDatas;
    private ArrayList<SchoolGroupData> schoolGroupDatas;
    private RecyclerView.Adapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_my_school, container, false);
        try{
            // finComponents has to run first because loadSchoolData later sets its adapter on
            // class_rcv.
            finComponents(v);

            schoolSectionsDatas = new ArrayList<>();
            schoolGroupDatas = new ArrayList<>();
            // When offline, the thrown exception's no-internet text is shown by the catch below
            // and no request is made.
            if (NetworkDetails.isNetworkAvailable(getContext())){
                String url = SchoolHelper.principal_api_path + getResources().getString(R.string.api_my_school_url) +
                        getResources().getString(R.string.my_school_get_standard);
                new SchoolSectionLoader().execute(url);
            }else{
                throw new Exception(getContext().getResources().getString(R.string.no_working_internet_msg));
            }

        }catch (Exception e){
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    private void finComponents(View v){
        TextView toolbar_title = (TextView) getActivity().findViewById(R.id.toolbar_title);
        toolbar_title.setText(Helper.getPri_title());
        class_rcv = (RecyclerView) v.findViewById(R.id.class_rcv);
        // Item changes don't resize the RecyclerView itself, so layout can skip re-measuring it.
        class_rcv.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        class_rcv.setLayoutManager(linearLayoutManager);
    }

    //load school data from json string
    private void loadSchoolData(String str){
        try{
            JSONArray jsonArray = new JSONArray(str);
            JSONObject jsonObjectSchoolData = jsonArray.getJSONObject(0);
            JSONArray jsonArraySections = jsonObjectSchoolData.getJSONArray("Sections");
            JSONArray jsonArrayGroups = jsonObjectSchoolData.getJSONArray("Groups");
            //getting sections

            for(int i =0; i < jsonArraySections.length(); i++){
                JSONObject jsonObject = jsonArraySections.getJSONObject(i);

                SchoolSectionsData schoolSectionsData = new SchoolSectionsData();

                schoolSectionsData.setSectionId(jsonObject.optString("Sectionid"));
                schoolSectionsData.setSectionName(jsonObject.optString("SectionName"));
                // Every section starts marked selected, while among the groups only the first one
                // is.
                schoolSectionsData.setSelected(true);

                //getting standards
                JSONArray jsonArrayStandard = jsonObject.optJSONArray("StandardNames");
                ArrayList<SchoolStandardData> schoolStandardDatas = new ArrayList<>();

                for(int j = 0; j < jsonArrayStandard.length(); j++){
                    SchoolStandardData schoolStandardData = new SchoolStandardData();
                    JSONObject jsonObjectStandard = jsonArrayStandard.getJSONObject(j);
                    schoolStandardData.setStandardId(jsonObjectStandard.optString("Standardid"));
                    schoolStandardData.setStandardName(jsonObjectStandard.optString("StandardName"));


                    JSONArray jsonArrayDivisonData = jsonObjectStandard.getJSONArray("DivisionNames");
                    ArrayList<SchoolDivisonData> schoolDivisonDatas = new ArrayList<>();
                    for(int k = 0; k < jsonArrayDivisonData.length(); k++){
                        // optJSONObject gives null for an entry that isn't an object, and the
                        // setter calls on it then throw into the catch.
                        JSONObject jsonObjectDivison = jsonArrayDivisonData.optJSONObject(k);
                        SchoolDivisonData schoolDivisonData = new SchoolDivisonData();
                        schoolDivisonData.setStdDivId(jsonObjectDivison.optString("Standard_Mapping_DivisionId"));
                        schoolDivisonData.setDivisonName(jsonObjectDivison.optString("DivisionName"));
                        schoolDivisonDatas.add(schoolDivisonData);

                    }

                    schoolStandardData.setSchoolDivisonDatas(schoolDivisonDatas);
                    schoolStandardDatas.add(schoolStandardData);
                }
                schoolSectionsData.setSchoolStandardDatas(schoolStandardDatas);
                // Sections are appended to the list created in onCreateView, which is not cleared
                // here.
                schoolSectionsDatas.add(schoolSectionsData);

            }
            schoolGroupDatas = new ArrayList<>();
            //getting group
            for(int i =0; i < jsonArrayGroups.length(); i++){
                JSONObject jsonObject = jsonArrayGroups.getJSONObject(i);
                SchoolGroupData schoolGroupData = new SchoolGroupData();
                // getInt and getString throw when a group lacks its id or name, unlike the opt
                // calls above, which fall back to empty values.
                schoolGroupData.setGroupId(jsonObject.getInt("SchoolGroupId"));
                schoolGroupData.setGroupName(jsonObject.getString("SchoolGroupName"));
                if(i == 0) schoolGroupData.setSelected(true);
                else schoolGroupData.setSelected(false);

                schoolGroupDatas.add(schoolGroupData);
            }

            // Only the sections reach the adapter; schoolGroupDatas stays in its field.
            adapter = new MySchoolAdapter(getContext(), schoolSectionsDatas);
            class_rcv.setAdapter(adapter);
        }catch(Exception e){
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }

    //Async for school task
    private class SchoolSectionLoader extends AsyncTask<String, Void, String>{
        private Dialog dialog;
        public SchoolSectionLoader(){
            this.dialog = new SchoolStuffDialog(getActivity());
        }
        @Override
        protected void onPreExecute() {
            this.dialog.show();
            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SchoolSectionLoader.this.cancel(true);
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            StringBuffer str = new StringBuffer("");
            try{
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet();
                // The principal id from PrincipalData is sent as staffId, and the full URL is
                // logged at error level under the tag "standard".
                params[0] = params[0] + "?staffId=" + PrincipalData.getPrincipal_id();
                Log.e("standard",""+params[0]);
                request.setURI(new URI(params[0]));
                HttpResponse response = client.execute(request);
                BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String l_response = "";
                while ((l_response = in.readLine()) != null){
                    str.append(l_response);

                }
                in.close();
            }catch(Exception e){
                System.out.println(e.getCause());
            }finally{
                return str.toString();
            }
        }

        @Override
        protected void onPostExecute(final String data) {
            // An activity left before the reply came has taken the fragment's context with it.
            if (!isAdded()) return;

            // Dismissing fires the cancel listener too, but the data is already in hand and
            // loadSchoolData runs regardless.
            this.dialog.dismiss();
            loadSchoolData(data);
        }
    }

}
