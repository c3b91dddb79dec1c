package com.sellanex.nicm.support;

public class SchoolHelper {
    public static String backend_path;
    public static String teacher_api_path;
    public static String parent_api_path;
    public static String principal_api_path;
    public static String ftp_prefix;
    public static String school_logo;
    public static String school_name;
    public static String principal_name;
    public static String email_id;
    public static String phone_no;
    public static String address;
    public static String website;
}
