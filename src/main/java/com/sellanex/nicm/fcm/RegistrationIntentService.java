/*
 * Fetches the current Firebase token, stores it in the app's private preferences and registers it
 * with the school server under the stored user name. onHandleIntent runs on the IntentService
 * worker thread and calls sendRegistrationToServer, which posts the name and token as JSON and
 * reads a one-line reply. Only a 'Success' reply sets 'sentTokenToServer' to true and triggers
 * subscribeChannels. Any other reply, or an exception, sets it to false.
 * MyInstanceIDListenerService starts this service on each token refresh.
 */
package com.sellanex.nicm.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sellanex.nicm.R;
import com.sellanex.nicm.SchoolStuff;
import com.sellanex.nicm.databaseHandlers.DbHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    String token;
    SharedPreferences sharedPreferences;
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sharedPreferences = getSharedPreferences(getResources().getString(R.string.spref_name), MODE_PRIVATE);

        // Get updated InstanceID token.
        try {
            token = FirebaseInstanceId.getInstance().getToken();

            // The token is saved before the server call, so DeRegistrationIntentService can later
            // send the same value even if registration fails.
            getSharedPreferences(getResources().getString(R.string.spref_name), MODE_PRIVATE).edit()
                    .putString(getResources().getString(R.string.gcm_token), token)
                    .apply();

            String username = getSharedPreferences(getResources().getString(R.string.spref_name), MODE_PRIVATE)
                    .getString("user_name", "");

            SchoolStuff.log("username", "" + username);

            // A stored name of '0' skips registration. A missing name reads as an empty string and
            // is still sent to the server.
            if(!username.equalsIgnoreCase("0") && !username.equalsIgnoreCase(null)) {
                sendRegistrationToServer(username, token);
                SchoolStuff.log("token", "" + token);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
    }

    private void sendRegistrationToServer(String username, String gcmid){
        try
        {
            DbHandler db = new DbHandler(getApplicationContext());
            //Path for perticular school
            String dbPath = db.getTeacherApiPath();

            // The base path from the local database is followed by the account path and the
            // register path, joined with no separator.
            String registrationURL = dbPath + getResources().getString(R.string.api_account_url)
                    + getResources().getString(R.string.gcm_register_token_url);
            JSONObject cred = new JSONObject();

            cred.put("UserName", username);
            cred.put("GCM_Token", gcmid);
            // Sent as the string '1', not as a JSON number.
            cred.put("AndroidUser", "1");

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(registrationURL);

            httppost.setEntity(new StringEntity(cred.toString()));
            httppost.addHeader("content-type", "application/json");
            httppost.setHeader("accept", "application/json");

            HttpResponse response = httpclient.execute(httppost);

            BufferedReader reader = new BufferedReader
                    (new InputStreamReader(response.getEntity().getContent()));

            String jsonResult = "";
            jsonResult = reader.readLine();
            reader.close();

            // Strips the surrounding quotes from the first response line: quoted "Success" becomes
            // Success. A shorter or missing line throws, and the catch below clears the flag.
            jsonResult = jsonResult.substring(1, jsonResult.length() - 1);

            if (jsonResult.equalsIgnoreCase("Success")) {
                sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
                // Topics are subscribed only after the server accepts the token, so a rejected
                // token never subscribes here.
                subscribeChannels();
            } else {
                sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
            }
        }
        catch (Exception ex){
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
    }

    /**
     * Subscribes to the school stuff channel and the school's own channel.
     */
    private void subscribeChannels() throws IOException {
        //subscribe school channel
        try{
            String school_stuff_channel_name = getResources().getString(R.string.school_stuff_channel_name);
            // The shared channel is subscribed first. Any exception here is swallowed and never
            // reaches the caller, so 'sentTokenToServer' stays true even if subscribing throws.
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/" + school_stuff_channel_name);

            String school_channel_name = getSharedPreferences(getResources().getString(R.string.spref_name), MODE_PRIVATE)
                    .getString("channel_name", "");
            // An empty 'channel_name' yields the bare prefix '/topics/'.
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/" + school_channel_name);
        }
        catch (Exception ex){
        }
    }
}
