package com.sellanex.nicm.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.controls.SchoolStuffDialog;
import com.sellanex.nicm.ga.GoogleAnalytics;
import com.sellanex.nicm.support.Helper;
import com.sellanex.nicm.support.SchoolHelper;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Shows school details. When logged in they come from SchoolHelper; otherwise they are fetched
 * from the server by school code.
 */
public class Fragment_About_School extends Fragment implements View.OnClickListener{


    private ImageView school_logo,map,mail,call,web;
    private TextView address,email_id,contact,web_address,school_name,principal_name,slogan;
    private SharedPreferences sPref;
    Dialog dialog;
    public Fragment_About_School() {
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
        View v = inflater.inflate(R.layout.fragment_about_school, container, false);
        try {
            //sending screen view to ga
            GoogleAnalytics.sendScreenView(getResources().getString(R.string.sc_about_school));

            sPref = getActivity().getSharedPreferences(getResources().getString(R.string.spref_name), getActivity().MODE_PRIVATE);
            findComponents(v);
            // Login state is stored as a string and compared to the bool_true resource. A missing
            // key counts as not logged in.
            String chkLogin = sPref.getString("isLogin", getResources().getString(R.string.bool_false));
            if (chkLogin.equals(getResources().getString(R.string.bool_true))) {
                setText();
            } else {
                String schoolcode_url = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_school_url) + getResources().getString(R.string.school_code_url);
                // Passes the base URL and the school code separately. doInBackground joins them as
                // base + "?SC=1003".
                new SchoolCodeValidator().execute(schoolcode_url, "1003");
            }
        }catch (Exception e) {
            Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        return  v;
    }

    /**
     * To find the reference of Xml components using FindViewById method
     * @param v view of the whole layout
     */
    private void findComponents(View v) {
        // The dialog is created here because SchoolCodeValidator.onPreExecute uses it. This method
        // must therefore run before the task executes.
        dialog=new SchoolStuffDialog(getActivity());
        TextView toolbar_title=(TextView)getActivity().findViewById(R.id.toolbar_title);
        toolbar_title.setText(Helper.getPri_title());
        school_name=(TextView)v.findViewById(R.id.school_name);
        principal_name=(TextView)v.findViewById(R.id.principal_name);
        address=(TextView)v.findViewById(R.id.address);
        email_id=(TextView)v.findViewById(R.id.email_id);
        contact=(TextView)v.findViewById(R.id.contact);
        school_logo=(ImageView)v.findViewById(R.id.school_logo);
        web_address=(TextView)v.findViewById(R.id.web_address);
        map=(ImageView)v.findViewById(R.id.map);
        map.setOnClickListener(this);
        call=(ImageView)v.findViewById(R.id.call);
        call.setOnClickListener(this);
        mail=(ImageView)v.findViewById(R.id.mail);
        mail.setOnClickListener(this);
        web=(ImageView)v.findViewById(R.id.web);
        web.setOnClickListener(this);
    }

    /**
     * To set the Text to the variables
     */
    private void setText() {
        try {
            String url = getResources().getString(R.string.school_logo_path) + SchoolHelper.school_logo;
            // Spaces are encoded so the image URL loads, e.g. "my logo.png" becomes
            // "my%20logo.png".
            url = url.replace(" ", "%20");
            Log.e("testschool", "" + url);
            if (!url.equalsIgnoreCase("")) {
                Picasso.with(getContext()).load(url).placeholder(R.drawable.school).into(school_logo);
            }
            school_name.setText(SchoolHelper.school_name);
            principal_name.setText(SchoolHelper.principal_name);
            address.setText(SchoolHelper.address);
            contact.setText(SchoolHelper.phone_no);
            email_id.setText(SchoolHelper.email_id);
            web_address.setText(SchoolHelper.website);
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * To set the actions to the buttons in about school
     * @param v view of the whole layout
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
            case R.id.map:
                // The shown address text is appended, encoded, as the map query.
                String url = "http://maps.google.com/?q=" + Uri.encode(address.getText().toString());
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                getContext().startActivity(i);
                break;
            case R.id.mail:
                /* Create the Intent */
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:" + email_id.getText().toString()));

                /* Fill it with Data */
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                /* Send it off to the Activity-Chooser */
                getContext().startActivity(Intent.createChooser(emailIntent, "Send Email"));
                break;
            case R.id.call:
                Intent call = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in. It places no call
                // and needs no call permission.
                call.setData(Uri.parse("tel:" + contact.getText().toString()));
                getContext().startActivity(call);
                break;
            case R.id.web:
                Intent web = new Intent(Intent.ACTION_VIEW);
                web.setData(Uri.parse(getURL(web_address.getText().toString())));
                getContext().startActivity(web);
                break;

                }
            }catch(Exception e){
                Toast.makeText(getContext(),e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    /**
     *
     * @param url url of school from webservice
     * @return returns the url in the format of http..
     */
    private String getURL(String url){
        if(!url.contains("http")){
            return "http://" + url;
        }else{
            return url;
        }
    }

    /**
     * To display the data from the api
     * @param s string called after the completion of async task
     */
    private void displayData(String s) {
        try {
            // Key names must match the server response exactly as spelled. A missing key or an
            // empty response throws, and that closes the progress dialog and shows as a toast.
            JSONObject obj = new JSONObject(s);
            String url = getResources().getString(R.string.school_logo_path) + obj.getString("Logo");
            url = url.replace(" ", "%20");
            Log.e("testschool", "" + url);
            if (!url.equalsIgnoreCase("")) {
                Picasso.with(getContext()).load(url).placeholder(R.drawable.school).into(school_logo);
            }
            school_name.setText(obj.getString("SchoolName"));
            principal_name.setText(obj.getString("Principle"));
            address.setText(obj.getString("Addrress"));
            contact.setText(obj.getString("PhoneNo"));
            email_id.setText(obj.getString("EmailID"));
            web_address.setText(obj.getString("WebSite"));
            // By this point the task has finished, so the dismiss listener's cancel call has no
            // effect.
            dialog.dismiss();
        }catch(Exception e){
            dialog.dismiss();
            Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * onPreExecute called before triggering the webservice
     * doInBackground in this method the webservice is getting called and storing the response in the String Buffer
     *                parameters are passed to this method from onCreateView
     * onPostExecute called after the completion of the async task with the help of the response string form the webservice is passed to 'displayData' method, or a failed request's error is shown
     */
    private class SchoolCodeValidator extends AsyncTask<String, Void, String> {

        private String error;

        @Override
        protected void onPreExecute() {
            // Dismissing the progress dialog, for example with back, cancels the task. A cancelled
            // AsyncTask skips onPostExecute, so displayData does not run.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SchoolCodeValidator.this.cancel(true);
                }
            });
            dialog.show();
        }
        @Override
        protected String doInBackground(String... urls) {

            // Lines are joined without separators, so the response arrives as one line.
            StringBuffer sb=new StringBuffer("");
            try {
                HttpClient httpClient = new DefaultHttpClient();

                HttpGet httpGet = new HttpGet();

                // For example, base + "?SC=1003". The URL is built here, off the main thread.
                urls[0] = urls[0]+"?SC="+urls[1];
                httpGet.setURI(new URI(urls[0]));

                HttpResponse httpResponse = httpClient.execute(httpGet);

                BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                String inputLine;
                while ((inputLine = reader.readLine()) != null){
                    sb.append(inputLine);
                }
                reader.close();
            }
            catch(Exception e) {
                error = e.getMessage();
            } finally {
                // Returning from finally always yields what was read so far. That is an empty
                // string when the request failed early; onPostExecute then shows the error instead.
                return sb.toString();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!isAdded()) return;
            if (error != null) {
                dialog.dismiss();
                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            } else
                displayData(s);
        }
    }
}
