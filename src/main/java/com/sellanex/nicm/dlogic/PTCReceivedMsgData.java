/*
 * Describes one received message: its id, the sender's name, an int sender type and a nested
 * PrincipalMessageData. The nested object is kept as passed and is null until set. sender_type
 * starts at 0 because it is a primitive int.
 */
package com.sellanex.nicm.dlogic;

public class PTCReceivedMsgData {
    private String message_id;
    private String sender_name;
    private int sender_type;
    private PrincipalMessageData principalMessageData;

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public int getSender_type() {
        return sender_type;
    }

    public void setSender_type(int sender_type) {
        this.sender_type = sender_type;
    }

    public PrincipalMessageData getPrincipalMessageData() {
        return principalMessageData;
    }

    public void setPrincipalMessageData(PrincipalMessageData principalMessageData) {
        this.principalMessageData = principalMessageData;
    }
}
