/*
 * Binds a message row: sender, weekday and date, subject, message and recipients, then rebuilds
 * the tappable attachment links. Callers pass an empty sender or recipient string to hide that
 * line; PTCReceivedMsgAdapter fills the sender and TeacherAssessmentSentAdapter the recipients.
 * Each link builds its URL only when tapped, from the backend path, the attachment_path string
 * resource and the file name, and opens it with an ACTION_VIEW intent.
 */
package com.sellanex.nicm.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.dlogic.AttachmentData;
import com.sellanex.nicm.dlogic.PrincipalMessageData;
import com.sellanex.nicm.support.SchoolHelper;

import java.util.ArrayList;

/**
 * Row of item_message.xml, shared by the received and sent message adapters. Each attachment is
 * a link that opens Backend + attachment_path + file name.
 */
class MessageHolder extends RecyclerView.ViewHolder {
    private final TextView sender, date, subject, message, to;
    private final LinearLayout attachments;

    MessageHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false));
        sender = (TextView) itemView.findViewById(R.id.msg_sender);
        date = (TextView) itemView.findViewById(R.id.msg_date);
        subject = (TextView) itemView.findViewById(R.id.msg_subject);
        message = (TextView) itemView.findViewById(R.id.msg_message);
        to = (TextView) itemView.findViewById(R.id.msg_to);
        attachments = (LinearLayout) itemView.findViewById(R.id.msg_attachments);
    }

    void bind(String senderText, String toText, PrincipalMessageData data) {
        sender.setText(senderText);
        // senderText must be non-null; an empty string hides the line instead of leaving a blank
        // gap.
        sender.setVisibility(senderText.isEmpty() ? View.GONE : View.VISIBLE);
        date.setText(data.getWeekdayName() + ", " + data.getDate());
        subject.setText(data.getSubject());
        message.setText(data.getMessage());
        to.setText(toText);
        to.setVisibility(toText.isEmpty() ? View.GONE : View.VISIBLE);

        // The holder is recycled, so the previous message's links are removed before this
        // message's are added.
        attachments.removeAllViews();
        ArrayList<AttachmentData> files = data.getAttachmentDatas();
        // The null check sits in the loop condition, so a null list adds no links.
        for (int i = 0; files != null && i < files.size(); i++) {
            // Final so the click listener can capture it; the value is both the link text and the
            // last part of the URL.
            final String name = files.get(i).getAttachment_path();
            TextView link = new TextView(itemView.getContext());
            link.setText(name);
            link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            link.setTextColor(0xFF1565C0);
            // Padding is in raw pixels, not dp, so the spacing changes with screen density.
            link.setPadding(0, 12, 0, 12);
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    String url = SchoolHelper.backend_path + context.getString(R.string.attachment_path) + name;
                    try {
                        // Spaces become %20, so a file name such as "term plan.pdf" yields a
                        // usable URI; other characters pass through unchanged.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace(" ", "%20"))));
                    } catch (ActivityNotFoundException e) {
                        // startActivity throws when no app handles the URI; the toast is shown in
                        // place of a crash.
                        Toast.makeText(context, "No application can open " + name, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            attachments.addView(link);
        }
    }
}
