package com.sellanex.nicm.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.sellanex.nicm.adapter.ListItemAdapter;
import com.sellanex.nicm.controls.SchoolStuffDialog;
import com.sellanex.nicm.dlogic.ChildData;
import com.sellanex.nicm.dlogic.ParentDetails;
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

/**
 * The selected child's homework; a row with attachments opens them from the backend's attachment folder.
 */
public class Fragment_MyHomework extends Fragment {
    private RecyclerView list_rcv;
    private ArrayList<String[]> attachments = new ArrayList<>();

    public Fragment_MyHomework() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_homework, container, false);
        try {
            TextView toolbar_title = (TextView) getActivity().findViewById(R.id.toolbar_title);
            toolbar_title.setText(Helper.getPri_title());
            list_rcv = (RecyclerView) v.findViewById(R.id.list_rcv);
            list_rcv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            list_rcv.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View row) {
                            showAttachments(attachments.get(list_rcv.getChildAdapterPosition(row)));
                        }
                    });
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            });
            if (NetworkDetails.isNetworkAvailable(getContext())) {
                ChildData child = ParentDetails.getChildDatas().get(ParentDetails.getSelected_child_index());
                String url = SchoolHelper.parent_api_path
                        + getResources().getString(R.string.api_homework_url)
                        + getResources().getString(R.string.homework_get_url)
                        + "?StdDivId=" + child.getStd_div_id() + "&StdDivRollId=" + child.getStd_div_roll_id();
                new HomeworkLoader().execute(url);
            } else {
                throw new Exception(getResources().getString(R.string.no_working_internet_msg));
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    private class HomeworkLoader extends AsyncTask<String, Void, String> {
        private Dialog dialog = new SchoolStuffDialog(getActivity());

        @Override
        protected void onPreExecute() {
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    HomeworkLoader.this.cancel(true);
                }
            });
        }

        @Override
        protected String doInBackground(String... urls) {
            StringBuffer sb = new StringBuffer("");
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet();
                httpGet.setURI(new URI(urls[0]));
                HttpResponse httpResponse = httpClient.execute(httpGet);
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                String inputLine;
                while ((inputLine = reader.readLine()) != null) {
                    sb.append(inputLine);
                }
                reader.close();
            } catch (Exception e) {
                System.out.println(e.getCause());
            } finally {
                return sb.toString();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            dialog.dismiss();
            loadHomework(s);
        }
    }

    private void loadHomework(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            ArrayList<String[]> rows = new ArrayList<>();
            attachments.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONArray files = jsonObject.getJSONArray("Attachments");
                String[] names = new String[files.length()];
                String text = jsonObject.getString("Text");
                for (int j = 0; j < files.length(); j++) {
                    names[j] = files.getString(j);
                    text += (j == 0 ? "\nAttachments: " : ", ") + names[j];
                }
                attachments.add(names);
                rows.add(new String[]{jsonObject.getString("Subject"), jsonObject.getString("Date"), text});
            }
            if (rows.size() > 0) {
                list_rcv.setAdapter(new ListItemAdapter(getContext(), rows));
            } else {
                Toast.makeText(getContext(), "No homework found.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), getResources().getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }

    private void showAttachments(final String[] names) {
        if (names.length == 0)
            return;
        new AlertDialog.Builder(getContext()).setTitle("Attachments").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String url = SchoolHelper.backend_path + getResources().getString(R.string.attachment_path) + names[which];
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace(" ", "%20"))));
            }
        }).show();
    }
}
