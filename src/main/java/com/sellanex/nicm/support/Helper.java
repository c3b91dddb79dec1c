/*
 * Keeps state that screens share through static fields living as long as the process; until set
 * they hold false, 0 and null.
 */
package com.sellanex.nicm.support;

public class Helper {
    public static boolean need_to_refresh;
    public static int previous_tab_no;
    private static String pri_title;
    private static String my_Class;

    public static String getPri_title() {
        return pri_title;
    }

    public static void setPri_title(String pri_title) {
        Helper.pri_title = pri_title;
    }

    public static String getMy_Class() {
        return my_Class;
    }

    public static void setMy_Class(String my_Class) {
        Helper.my_Class = my_Class;
    }
}
