/*
 * Stand-in for the Facebook SDK, whose sign-in and sharing need Facebook's servers. The signed-in
 * account is a setting: the system properties facebook.id, facebook.name, facebook.email and
 * facebook.gender.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /** The stand-in needs no set-up. */
    public static void sdkInitialize(Context context) {
    }

    public static String account(String field) {
        switch (field) {
            case "id":
                return System.getProperty("facebook.id", "100000000000001");
            case "name":
                return System.getProperty("facebook.name", "Stand-in User");
            case "email":
                return System.getProperty("facebook.email", "standin.user@example.com");
            case "gender":
                return System.getProperty("facebook.gender", "female");
            default:
                return null;
        }
    }
}
