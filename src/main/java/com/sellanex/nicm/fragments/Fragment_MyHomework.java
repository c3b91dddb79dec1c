/*
 * Lists the selected child's homework through RowsFragment and keeps, next to the rows, the
 * attachment file names of each one. row() appends one name array per item, in the order the rows
 * are built. The click listener set on each attached row view uses the row's adapter position to
 * pick that array. Choosing a name in the dialog opens its URL with whichever app handles it.
 */
package com.sellanex.nicm.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellanex.nicm.R;
import com.sellanex.nicm.support.SchoolHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selected child's homework; a row with attachments opens them from the backend's attachment folder.
 */
public class Fragment_MyHomework extends RowsFragment {
    /**
     * One entry per row, at the same index as the row's adapter position.
     */
    private ArrayList<String[]> attachments = new ArrayList<>();

    public Fragment_MyHomework() {
        super(R.string.api_homework_url, R.string.homework_get_url, "No homework found.");
    }

    @Override
    String query() {
        return "?StdDivId=" + child().getStd_div_id() + "&StdDivRollId=" + child().getStd_div_roll_id();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // row() only appends, so the list is emptied whenever the view is rebuilt; otherwise old
        // entries would shift every index.
        attachments.clear();
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Every row view gets its click listener as it attaches, which covers rows that are
        // recycled and reattached.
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
        return v;
    }

    @Override
    String[] row(JSONObject item) throws JSONException {
        JSONArray files = item.getJSONArray("Attachments");
        String[] names = new String[files.length()];
        String text = item.getString("Text");
        for (int j = 0; j < files.length(); j++) {
            names[j] = files.getString(j);
            // For example, ["a.pdf","b.png"] adds "\nAttachments: a.pdf, b.png" to the text; with
            // no files the text is unchanged.
            text += (j == 0 ? "\nAttachments: " : ", ") + names[j];
        }
        attachments.add(names);
        return new String[]{item.getString("Subject"), item.getString("Date"), text};
    }

    private void showAttachments(final String[] names) {
        // A row without files ignores the tap.
        if (names.length == 0)
            return;
        new AlertDialog.Builder(getContext()).setTitle("Attachments").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The URL is the backend path, the attachment folder and the file name, with
                // spaces turned into %20 below.
                String url = SchoolHelper.backend_path + getResources().getString(R.string.attachment_path) + names[which];
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace(" ", "%20"))));
            }
        }).show();
    }
}
