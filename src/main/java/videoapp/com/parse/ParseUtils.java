package videoapp.com.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import videoapp.com.R;

public class ParseUtils {

    private static final String TAG = ParseUtils.class.getSimpleName();

    /**
     * Tells the user, with a toast and the log, when the Parse application id or client key in
     * res/values/strings.xml is empty.
     */
    public static void verifyParseConfiguration(Context context) {
        if (TextUtils.isEmpty(context.getString(R.string.parse_app_id)) || TextUtils.isEmpty(context.getString(R.string.parse_client_key))) {
            String message = "Please configure your Parse Application ID and Client Key in res/values/strings.xml";
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            Log.e(TAG, message);
        }
    }
}
