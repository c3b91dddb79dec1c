/*
 * Unregisters the device from the school server's push list and, once the server confirms, drops
 * its Firebase topic subscriptions. onHandleIntent runs on the IntentService worker thread. It
 * reads the stored token, channel name and user name from the app's private preferences, then
 * calls deRegister, which posts them as JSON and reads a one-line reply. A confirmed removal sets
 * 'sentTokenToServer' to false, and any other parsed reply sets it to true.
 */
package com.sellanex.nicm.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.sellanex.nicm.R;
import com.sellanex.nicm.databaseHandlers.DbHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class DeRegistrationIntentService extends IntentService {

    String token;
    SharedPreferences sPref;
    /**
     * Topic name saved under 'channel_name'. It is read in onHandleIntent before deRegister runs,
     * because the unsubscribe step uses it.
     */
    String school_channel;
    public DeRegistrationIntentService() {
        super("DeRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try{
            sPref = getSharedPreferences(getApplicationContext().getString(R.string.spref_name), MODE_PRIVATE);
            // Get token
            token = sPref.
                    getString(getResources().getString(R.string.gcm_token), "");
            school_channel= getSharedPreferences(getResources().getString(R.string.spref_name), MODE_PRIVATE)
                    .getString("channel_name","");
            String username = sPref.getString("user_name", "");

            deRegister(username, token);
        }
        catch (Exception ex){
            Toast.makeText(DeRegistrationIntentService.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void deRegister(String username, String gcmid){
        try
        {
            DbHandler db = new DbHandler(getApplicationContext());
            //get path for particular school
            String dbPath = db.getTeacherApiPath();

            // The school's teacher API base from the local database is followed by the account
            // path and the deregister path, joined with no separator, so the stored pieces must
            // carry their own slashes.
            String deRegisterURL = dbPath + getResources().getString(R.string.api_account_url)
                    + getResources().getString(R.string.gcm_deregister_token_url);
            JSONObject cred = new JSONObject();

            cred.put("UserName", username);
            cred.put("GCM_Token", gcmid);

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(deRegisterURL);

            httppost.setEntity(new StringEntity(cred.toString()));
            httppost.addHeader("content-type", "application/json");
            httppost.setHeader("accept", "application/json");

            HttpResponse response = httpclient.execute(httppost);

            BufferedReader reader = new BufferedReader
                    (new InputStreamReader(response.getEntity().getContent()));

            String jsonResult = "";
            jsonResult = reader.readLine();
            reader.close();

            // The first reply line is expected to be a quoted word, and dropping its first and
            // last characters turns a quoted Success into Success. A null or empty line throws,
            // and the empty catch leaves the flag as it was.
            jsonResult = jsonResult.substring(1, jsonResult.length()-1);

            if(jsonResult.equalsIgnoreCase("Success")){
                sPref.edit().putBoolean("sentTokenToServer", false).apply();

                // Topics are dropped only after the server confirms, so a failed request keeps the
                // device on both the school channel and the shared channel.
                FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/" +  school_channel);

                String school_stuff_channel_name = getResources().getString(R.string.school_stuff_channel_name);
                FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/" +  school_stuff_channel_name);
            }
            else{
                sPref.edit().putBoolean("sentTokenToServer", true).apply();
            }
        }
        catch (Exception ex){
        }
    }

}
