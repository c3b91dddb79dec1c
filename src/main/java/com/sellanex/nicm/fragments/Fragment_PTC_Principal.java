/*
 * Sends a PT Connect message from the principal to every class in the sections the user checks.
 * setUp makes the inherited recipient list multi-choice and GETs the principal's school structure.
 * showSections lists the section names and fills sectionStdDivIds in the same order, so a list
 * position is also an index into that list. address joins the id strings of the checked positions
 * into StdDivIds on the outgoing JSON. Attachments come from the static attachments list.
 */
package com.sellanex.nicm.fragments;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.dlogic.AttachmentData;
import com.sellanex.nicm.dlogic.PrincipalData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PT Connect for the principal: a message with attachments to every class of the sections picked
 * from the school's structure (the My School data).
 */
public class Fragment_PTC_Principal extends Fragment_PTC_ClassTeacher {
    /**
     * Static, so the list outlives any one fragment instance; attachments() hands this same list
     * to the inherited flow.
     */
    public static ArrayList<AttachmentData> attachments = new ArrayList<>();
    /** Per listed section, its classes' StdDivIds joined with commas. */
    private final ArrayList<String> sectionStdDivIds = new ArrayList<>();

    @Override
    protected void setUp(View v) {
        // Must be multi-choice: address reads getCheckedItemPositions, which tracks several
        // checked rows only in this mode.
        to_lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        new RoleRequest(getActivity()) {
            @Override
            protected void onReply(String reply) {
                showSections(reply);
            }
        }.send(RoleRequest.url(getContext(), R.string.api_my_school_url, R.string.my_school_get_standard)
                + "?staffId=" + PrincipalData.getPrincipal_id());
    }

    private void showSections(String reply) {
        try {
            // Expects an array whose first object holds "Sections". An empty or failed reply (""
            // from RoleRequest) throws here and ends in the toast below.
            JSONArray sections = new JSONArray(reply).getJSONObject(0).getJSONArray("Sections");
            ArrayList<String> names = new ArrayList<>();
            // Cleared so that a second reply cannot leave old id strings out of step with the new
            // names.
            sectionStdDivIds.clear();
            for (int i = 0; i < sections.length(); i++) {
                names.add(sections.getJSONObject(i).optString("SectionName"));
                JSONArray standards = sections.getJSONObject(i).getJSONArray("StandardNames");
                StringBuilder ids = new StringBuilder();
                for (int j = 0; j < standards.length(); j++) {
                    JSONArray divisions = standards.getJSONObject(j).getJSONArray("DivisionNames");
                    // A comma goes only between ids. Divisions 11 and 12 under one standard and 13
                    // under another give "11,12,13".
                    for (int k = 0; k < divisions.length(); k++)
                        ids.append(ids.length() == 0 ? "" : ",").append(divisions.getJSONObject(k).optString("Standard_Mapping_DivisionId"));
                }
                // Added even when empty, which keeps indexes aligned with names; address skips
                // such sections.
                sectionStdDivIds.add(ids.toString());
            }
            to_lv.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_multiple_choice, names));
        } catch (JSONException e) {
            Toast.makeText(getContext(), getResources().getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected String address(JSONObject json) throws JSONException {
        SparseBooleanArray checked = to_lv.getCheckedItemPositions();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < sectionStdDivIds.size(); i++) {
            // get(i) is false for rows never touched, so only checked sections with at least one
            // division count.
            if (checked.get(i) && !sectionStdDivIds.get(i).equals(""))
                ids.append(ids.length() == 0 ? "" : ",").append(sectionStdDivIds.get(i));
        }
        // Nothing usable picked (no check, or only empty sections): returns null after a prompt,
        // and no URL is given.
        if (ids.length() == 0) {
            Toast.makeText(getContext(), "Please select a section", Toast.LENGTH_SHORT).show();
            return null;
        }
        json.put("PrincipalId", PrincipalData.getPrincipal_id());
        json.put("StdDivIds", ids.toString());
        return RoleRequest.url(getContext(), R.string.api_ptc_url, R.string.ptc_post_principal_msg_url);
    }

    @Override
    protected ArrayList<AttachmentData> attachments() {
        return attachments;
    }

    @Override
    protected String operation() {
        return "ptconnect_principal";
    }
}
