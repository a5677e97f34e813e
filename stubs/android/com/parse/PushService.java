/*
 * Stand-in for the Parse SDK's push service (its service is gone): no push arrives through it. A
 * push reaches the app as Parse delivered one: the callback activity started with the extra
 * "com.parse.Data" holding the JSON payload.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class PushService {

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        Log.i("PushService", "pushes open " + cls.getName());
    }
}
