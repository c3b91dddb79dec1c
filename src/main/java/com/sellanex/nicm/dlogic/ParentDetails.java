/*
 * Holds, in static fields shared by all code in the process, a list of ChildData and the index of
 * the chosen entry; nothing here checks that the index stays inside the list.
 */
package com.sellanex.nicm.dlogic;

import java.util.ArrayList;

public class ParentDetails {
    private static ArrayList<ChildData> childDatas;
    private static int selected_child_index;

    public static ArrayList<ChildData> getChildDatas() {
        return childDatas;
    }

    public static void setChildDatas(ArrayList<ChildData> childDatas) {
        ParentDetails.childDatas = childDatas;
    }

    public static int getSelected_child_index() {
        return selected_child_index;
    }

    public static void setSelected_child_index(int selected_child_index) {
        ParentDetails.selected_child_index = selected_child_index;
    }
}
