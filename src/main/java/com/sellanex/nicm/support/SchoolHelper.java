/*
 * Holds the school's paths and contact details as process-wide statics, and turns a password into
 * the Base64 PBKDF2 form kept in preferences.
 */
package com.sellanex.nicm.support;

import android.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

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

    /** The form in which the password is kept (pref "password"): PBKDF2, salted with the user name. */
    public static String passwordHash(String user_name, String password) {
        try {
            // 10000 iterations and a 256-bit key, Base64 with NO_WRAP so the result has no line
            // breaks; the same user name and password always give the same string.
            return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
                    new PBEKeySpec(password.toCharArray(), user_name.getBytes("UTF-8"), 10000, 256)).getEncoded(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Checked errors (algorithm or encoding missing) are rethrown unchecked, so callers
            // need no try block.
            throw new IllegalStateException(e);
        }
    }
}
