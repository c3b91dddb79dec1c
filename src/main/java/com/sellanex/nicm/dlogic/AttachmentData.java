/*
 * Holds one attachment's path as a string, with only a getter and a setter.
 */
package com.sellanex.nicm.dlogic;

public class AttachmentData {
    private String attachment_path;

    public String getAttachment_path() {
        return attachment_path;
    }

    public void setAttachment_path(String attachment_path) {
        this.attachment_path = attachment_path;
    }
}
