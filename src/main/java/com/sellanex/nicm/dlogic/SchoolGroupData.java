/*
 * Holds a group id, a name and a selected flag. All three have setters only, so nothing in this
 * class reads them back.
 */
package com.sellanex.nicm.dlogic;

public class SchoolGroupData {
    private int groupId;
    private String groupName;
    private boolean selected;

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
