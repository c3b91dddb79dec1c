/*
 * Holds the signed-in teacher's profile and class list in static fields, so there is one teacher
 * per process and all readers share it. Fragment_Class_Report reads class_teacher_count first and
 * only then indexes the class list, so the two must be set to agree.
 */
package com.sellanex.nicm.dlogic;

import java.util.ArrayList;

public class Teacher {
    private static String teacher_id;
    private static String teacher_name;
    private static String username;
    private static String email_id;
    private static String image_path;
    /**
     * Kept apart from the list size. Fragment_Class_Report treats 0 as "no class" and only indexes
     * classTeacherClassDatas when this is non-zero.
     */
    private static int class_teacher_count;
    /**
     * Stored by reference and shared process-wide; Fragment_Class_Report picks an entry from it by
     * its static selected_std_div_index.
     */
    private static ArrayList<ClassTeacherClassData> classTeacherClassDatas;

    public static String getTeacher_id() {
        return teacher_id;
    }

    public static void setTeacher_id(String teacher_id) {
        Teacher.teacher_id = teacher_id;
    }

    public static String getTeacher_name() {
        return teacher_name;
    }

    public static void setTeacher_name(String teacher_name) {
        Teacher.teacher_name = teacher_name;
    }

    public static String getUsername() {
        return username;
    }

    public static void setUsername(String username) {
        Teacher.username = username;
    }

    public static String getEmail_id() {
        return email_id;
    }

    public static void setEmail_id(String email_id) {
        Teacher.email_id = email_id;
    }

    public static String getImage_path() {
        return image_path;
    }

    public static void setImage_path(String image_path) {
        Teacher.image_path = image_path;
    }

    public static int getClass_teacher_count() {
        return class_teacher_count;
    }

    public static void setClass_teacher_count(int class_teacher_count) {
        Teacher.class_teacher_count = class_teacher_count;
    }

    public static ArrayList<ClassTeacherClassData> getClassTeacherClassDatas() {
        return classTeacherClassDatas;
    }

    public static void setClassTeacherClassDatas(ArrayList<ClassTeacherClassData> classTeacherClassDatas) {
        Teacher.classTeacherClassDatas = classTeacherClassDatas;
    }
}
