package com.sellanex.nicm.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.adapter.ListItemAdapter;
import com.sellanex.nicm.controls.SchoolStuffDialog;
import com.sellanex.nicm.dlogic.ChildData;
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The selected child's fee heads for the month in the "month_name" extra.
 */
public class FeeDetail extends Activity {
    private RecyclerView list_rcv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_detail);
        try {
            TextView backBtn = (TextView) findViewById(R.id.back_btn);
            backBtn.setTypeface(Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf"));
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            String month_name = getIntent().getStringExtra("month_name");
            ((TextView) findViewById(R.id.toolbar_title)).setText(month_name + " Fees");
            list_rcv = (RecyclerView) findViewById(R.id.list_rcv);
            list_rcv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            if (NetworkDetails.isNetworkAvailable(this)) {
                ChildData child = ParentDetails.getChildDatas().get(ParentDetails.getSelected_child_index());
                String url = SchoolHelper.parent_api_path
                        + getResources().getString(R.string.api_fee_url)
                        + getResources().getString(R.string.fee_get_detail_url)
                        + "?StdDivRollId=" + child.getStd_div_roll_id() + "&month=" + month_name;
                new FeeDetailLoader().execute(url);
            } else {
                throw new Exception(getResources().getString(R.string.no_working_internet_msg));
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private class FeeDetailLoader extends AsyncTask<String, Void, String> {
        private Dialog dialog = new SchoolStuffDialog(FeeDetail.this);

        @Override
        protected void onPreExecute() {
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    FeeDetailLoader.this.cancel(true);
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
            loadFeeDetail(s);
        }
    }

    private void loadFeeDetail(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            ArrayList<String[]> rows = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                rows.add(new String[]{jsonObject.getString("FeeHead"), "Due: " + jsonObject.getString("DueDate"),
                        "Amount: " + jsonObject.getString("Amount") + "\n" + (jsonObject.getBoolean("Paid") ? "Paid" : "Not paid")});
            }
            if (rows.size() > 0) {
                list_rcv.setAdapter(new ListItemAdapter(this, rows));
            } else {
                Toast.makeText(this, "No fee details found.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }
}
