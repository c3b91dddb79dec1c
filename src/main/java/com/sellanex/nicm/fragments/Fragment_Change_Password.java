/*
 * Checks the old password locally by hashing it with the user name and comparing against the
 * "password" preference, then checks the new entry against its confirmation. Only when both pass
 * does it post a JSON body through RoleRequest. A "Success" reply replaces the stored hash with
 * the new password's hash and clears the fields; any other reply is shown as a toast.
 */
package com.sellanex.nicm.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.ga.GoogleAnalytics;
import com.sellanex.nicm.support.Helper;
import com.sellanex.nicm.support.SchoolHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the user's password on the role's server after checking the old one against the stored
 * password hash; the new password's hash is stored on success.
 */
public class Fragment_Change_Password extends Fragment {

    private EditText old_password, new_password, confirm_password;
    /**
     * Holds the hash of the last known password under the key "password". A default of "" is used
     * when none is stored.
     */
    private SharedPreferences sPref;

    public Fragment_Change_Password() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_change_password, container, false);
        GoogleAnalytics.sendScreenView(getResources().getString(R.string.sc_change_password));
        TextView toolbar_title = (TextView) getActivity().findViewById(R.id.toolbar_title);
        toolbar_title.setText(Helper.getPri_title());

        sPref = getActivity().getSharedPreferences(getResources().getString(R.string.spref_name), Context.MODE_PRIVATE);
        old_password = (EditText) v.findViewById(R.id.old_password);
        new_password = (EditText) v.findViewById(R.id.new_password);
        confirm_password = (EditText) v.findViewById(R.id.confirm_password);
        v.findViewById(R.id.change_pwd_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword();
            }
        });
        return v;
    }

    private void changePassword() {
        // Captured before the request, so the hash stored on success is for the password actually
        // sent, even if the field is edited meanwhile.
        final String password = new_password.getText().toString();
        // With no stored hash the comparison is against "", so the check passes only if
        // passwordHash itself returns "".
        if (!SchoolHelper.passwordHash(RoleRequest.userName(getContext()), old_password.getText().toString())
                .equals(sPref.getString("password", ""))) {
            Toast.makeText(getContext(), "Old password is incorrect.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Exact, case-sensitive comparison of the raw field text, including spaces.
        if (!password.equals(confirm_password.getText().toString())) {
            Toast.makeText(getContext(), "New password and confirm password do not match.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The JSON keys UserName, OldPassword and NewPassword are the field names sent in the
        // request body.
        JSONObject json = new JSONObject();
        try {
            json.put("UserName", RoleRequest.userName(getContext()));
            json.put("OldPassword", old_password.getText().toString());
            json.put("NewPassword", password);
        } catch (JSONException e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Sent only after both local checks pass, so a wrong old password or a mismatch never
        // reaches the server.
        new RoleRequest(getActivity()) {
            @Override
            protected void onReply(String reply) {
                // Only the exact reply "Success" counts. Any other text, including different case
                // or extra whitespace, goes to the else branch.
                if (reply.equals("Success")) {
                    // commit writes synchronously, so the new hash is stored before the fields
                    // clear. The next change must then use the new password as the old one.
                    sPref.edit().putString("password", SchoolHelper.passwordHash(RoleRequest.userName(getContext()), password)).commit();
                    old_password.setText("");
                    new_password.setText("");
                    confirm_password.setText("");
                    Toast.makeText(getContext(), "Password changed successfully.", Toast.LENGTH_SHORT).show();
                } else {
                    // An empty reply is shown as the no-connection message; any other reply text
                    // is shown as it is.
                    Toast.makeText(getContext(), reply.equals("") ? getResources().getString(R.string.no_working_internet_msg) : reply, Toast.LENGTH_SHORT).show();
                }
            }
        }.send(RoleRequest.url(getContext(), R.string.api_account_url, R.string.account_change_password_url), json.toString());
    }
}
