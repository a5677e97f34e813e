/*
 * Stand-in for the Parse SDK's analytics (its service is gone): app opens are only logged.
 */
package com.parse;

import android.content.Intent;
import android.util.Log;

public class ParseAnalytics {

    public static void trackAppOpened(Intent intent) {
        Log.i("ParseAnalytics", "app opened by " + intent);
    }
}
