package com.sellanex.nicm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.sellanex.nicm.dlogic.PTCReceivedMsgData;

import java.util.ArrayList;

/**
 * Received messages: sender (with Teacher or Principal), day and date, subject, message and the
 * attached files, each opening from the school backend.
 */
public class PTCReceivedMsgAdapter extends RecyclerView.Adapter<MessageHolder> {
    private final ArrayList<PTCReceivedMsgData> messages;

    public PTCReceivedMsgAdapter(Context context, ArrayList<PTCReceivedMsgData> messages) {
        this.messages = messages;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(parent);
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        PTCReceivedMsgData data = messages.get(position);
        holder.bind(data.getSender_name() + (data.getSender_type() == 2 ? " (Teacher)" : " (Principal)"), "",
                data.getPrincipalMessageData());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
