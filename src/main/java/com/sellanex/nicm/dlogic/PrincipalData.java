/*
 * Keeps one principal id in a static field, so every caller in the process sees the same value.
 */
package com.sellanex.nicm.dlogic;

public class PrincipalData {
    private static String principal_id;

    public static String getPrincipal_id() {
        return principal_id;
    }

    public static void setPrincipal_id(String principal_id) {
        PrincipalData.principal_id = principal_id;
    }
}
