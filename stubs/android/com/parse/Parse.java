/*
 * Stand-in for the Parse SDK (its service is gone): keeps the application context that
 * ApplicationContext hands over with its keys. No call leaves the device.
 */
package com.parse;

import android.content.Context;

public class Parse {

    static Context applicationContext;

    public static void initialize(Context context, String applicationId, String clientKey) {
        applicationContext = context.getApplicationContext();
    }
}
