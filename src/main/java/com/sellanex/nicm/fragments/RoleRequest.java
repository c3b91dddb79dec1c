/*
 * Runs one HTTP request off the main thread and passes the body to onReply on the main thread. The
 * static helpers build role-based URLs and turn N1-N3 list JSON into rows. Callers create an
 * anonymous subclass with onReply and call send once; as an AsyncTask, an instance cannot execute
 * twice. onPreExecute shows the dialog, and dismissing that dialog cancels the task.
 */
package com.sellanex.nicm.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.controls.SchoolStuffDialog;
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

/**
 * One request to the API of the logged-in role (pref role_name) behind a SchoolStuffDialog. With one
 * parameter it GETs the URL and hands on the whole body; with two it POSTs the JSON text of the second
 * and hands on the unquoted first line of the reply. Failures hand on "".
 */
public abstract class RoleRequest extends AsyncTask<String, Void, String> {

    private final Context context;
    private final Dialog dialog;

    public RoleRequest(Context context) {
        this.context = context;
        this.dialog = new SchoolStuffDialog(context);
    }

    /**
     * Exact, case-sensitive match: "Teacher" picks the teacher path, "Parents" the parent path,
     * and any other value, including the "" default, the principal path.
     */
    static String url(Context context, int apiPart, int actionPart) {
        String role = context.getSharedPreferences(context.getString(R.string.spref_name), Context.MODE_PRIVATE).getString("role_name", "");
        String base = role.equals("Teacher") ? SchoolHelper.teacher_api_path
                : role.equals("Parents") ? SchoolHelper.parent_api_path : SchoolHelper.principal_api_path;
        // The three parts are joined with nothing between them, so the resources must carry their
        // own slashes.
        return base + context.getString(apiPart) + context.getString(actionPart);
    }

    /** URL of a list of the user: ...?UserName=user_name */
    static String listUrl(Context context, int apiPart, int actionPart) {
        return url(context, apiPart, actionPart) + "?UserName=" + userName(context);
    }

    static String userName(Context context) {
        // Returns "" when no user name is stored, which still yields "?UserName=".
        return context.getSharedPreferences(context.getString(R.string.spref_name), Context.MODE_PRIVATE).getString("user_name", "");
    }

    /** Rows {Title, Date, Description} of an N1-N3 list. */
    static ArrayList<String[]> rows(String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        ArrayList<String[]> rows = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
            rows.add(row(jsonArray.getJSONObject(i)));
        return rows;
    }

    /** Row {Title, Date, Description} of an N1-N3 item. */
    static String[] row(JSONObject item) {
        // optString gives "" for missing keys, so an item never fails here.
        return new String[]{item.optString("Title"), item.optString("Date"), item.optString("Description")};
    }

    public void send(String... params) {
        // When offline, only a toast appears and onReply is never called; the caller does not get
        // "".
        if (NetworkDetails.isNetworkAvailable(context))
            execute(params);
        else
            Toast.makeText(context, context.getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // cancel(true) interrupts the background work. A cancelled AsyncTask calls
                // onCancelled and not onPostExecute, so onReply is skipped.
                RoleRequest.this.cancel(true);
            }
        });
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuffer sb = new StringBuffer("");
        try {
            HttpClient client = new DefaultHttpClient();
            HttpResponse response;
            // The number of params picks the method: one means GET with params[0]; two or more
            // mean POST to params[0] with params[1] as the body.
            if (params.length == 1) {
                HttpGet request = new HttpGet();
                request.setURI(new URI(params[0]));
                response = client.execute(request);
            } else {
                HttpPost request = new HttpPost(params[0]);
                request.setEntity(new StringEntity(params[1]));
                request.addHeader("content-type", "application/json");
                request.setHeader("accept", "application/json");
                response = client.execute(request);
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line;
            if (params.length == 1) {
                while ((line = in.readLine()) != null)
                    sb.append(line);
            } else {
                line = in.readLine();
                // Only the first line is read, and its first and last characters are dropped. A
                // first line of "ok" in quotes (4 characters) yields ok.
                sb.append(line.substring(1, line.length() - 1));
            }
            in.close();
        } catch (Exception e) {
            System.out.println(e.getCause());
        } finally {
            // Returning from finally gives back whatever was collected, so any exception results
            // in the text read so far, usually "".
            return sb.toString();
        }
    }

    @Override
    protected void onPostExecute(String reply) {
        // The dialog is closed before onReply, so the callback runs with the dialog gone.
        dialog.dismiss();
        onReply(reply);
    }

    protected abstract void onReply(String reply);
}
