package com.sellanex.nicm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sellanex.nicm.R;
import com.sellanex.nicm.dlogic.AttachmentData;

import java.io.File;
import java.util.ArrayList;

/**
 * Files picked for sending: the file name and a Remove link. Remove takes the file out of the
 * list the adapter was given (the composing screen's static list) and notifies the observers.
 */
public class AttachmentAdapter extends ArrayAdapter<AttachmentData> {
    private final int resource;

    public AttachmentAdapter(Context context, int resource, ArrayList<AttachmentData> attachments) {
        super(context, resource, attachments);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        final AttachmentData attachment = getItem(position);
        ((TextView) view.findViewById(R.id.attachment_name)).setText(new File(attachment.getAttachment_path()).getName());
        view.findViewById(R.id.attachment_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(attachment);
            }
        });
        return view;
    }
}
