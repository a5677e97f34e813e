/*
 * Launch screen that prepares shared app state and then routes the user after a fixed delay. In
 * onCreate it sets the preferences file name in Constants and saves the fields of an incoming
 * Parse push payload into that file, or blanks them when there is none. It then registers itself
 * as the push callback, saves the installation and fills Constants with the base URL and endpoint
 * paths. Finally it reads the stored login state once and posts a delayed task that picks the next
 * screen and finishes this one; onResume reports a screen view through the tracker obtained in
 * onCreate.
 */
package videoapp.com.videoapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.parse.PushService;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import videoapp.com.drawer.NavigationDrawerActivity;
import videoapp.com.parse.ApplicationContext;
import videoapp.com.parse.ParseUtils;

public class Splash extends Activity {
    /**
     * Simple class name, used both as the log tag and inside the tracked screen name.
     */
    private final String TAG = getClass().getSimpleName();
    private long date;
    private String curdate;
    private Intent intent;
    private boolean firstrun;
    Tracker mTracker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        AssetManager am = getApplicationContext().getAssets();
        Typeface typeface = Typeface.createFromAsset(am,String.format(Locale.US, "fonts/%s", "OpenSans-Regular.ttf"));
        TextView textView = (TextView)findViewById(R.id.textView);
        textView.setTypeface(typeface);
        TextView textView1 = (TextView)findViewById(R.id.textView2);
        textView1.setTypeface(typeface);

        // Verify the parse configuration.
        ParseUtils.verifyParseConfiguration(this);

        ApplicationContext application = ApplicationContext.getInstance();
        mTracker = application.getDefaultTracker();
        // Must run before any getPreference() call below, since every preferences read and write
        // in this class uses the name set here.
        Constants.getInstance().setPreference("USERDETAIL.xml");
        // Splash is registered below as the push callback target, so extras under "com.parse.Data"
        // are read as a push payload; other extras count as none.
        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("com.parse.Data")) {
            // A payload that is not JSON leaves this empty, so each key below is skipped.
            JSONObject json = new JSONObject();
            try {
                json = new JSONObject(b.getString("com.parse.Data"));
            } catch (JSONException e) {
                Log.e(TAG, "parsenotification Push message json exception: " + e.getMessage());
            }

            Log.e(TAG, "parsenotification Push received: " + json);
            SharedPreferences s = getSharedPreferences(Constants.getInstance().getPreference(), 0);
            SharedPreferences.Editor editor = s.edit();
            // Each key has its own try, so a missing key skips only that field. Example: a payload
            // with url and title but no description or objectId stores the first two and leaves
            // the other two keys at whatever an earlier launch saved, since they are neither
            // written nor blanked.
            try {
                editor.putString("push_video_url", json.getString("url"));
            } catch (JSONException e) {
                Log.e(TAG, "parsenotification Push message json exception: " + e.getMessage());
            }
            try {
                editor.putString("push_video_description", json.getString("description"));
            } catch (JSONException e) {
                Log.e(TAG, "parsenotification Push message json exception: " + e.getMessage());
            }
            try {
                editor.putString("push_video_title", json.getString("title"));
            } catch (JSONException e) {
                Log.e(TAG, "parsenotification Push message json exception: " + e.getMessage());
            }
            try {
                editor.putString("push_video_objectid", json.getString("objectId"));
            } catch (JSONException e) {
                Log.e(TAG, "parsenotification Push message json exception: " + e.getMessage());
            }
            // commit() writes synchronously, so the push fields are saved before the delayed
            // routing task runs.
            editor.commit();


        } else {
            // Without a push payload, all push fields are blanked so values from an earlier push
            // don't carry over.
            SharedPreferences s = getSharedPreferences(Constants.getInstance().getPreference(), 0);
            SharedPreferences.Editor editor = s.edit();
            editor.putString("push_video_url", "");
            editor.putString("push_video_description", "");
            editor.putString("push_video_title", "");
            editor.putString("push_video_objectid", "");
            editor.commit();

        }

        // The launch intent is passed so Parse can tell whether this open came from a push
        // notification.
        ParseAnalytics.trackAppOpened(getIntent());

        PushService.setDefaultPushCallback(this, Splash.class);
        // Saved in the background so the network call does not hold up the splash delay; its
        // result is not checked before routing.
        ParseInstallation.getCurrentInstallation().saveInBackground();
        // The base URL can be overridden with the videoapp.url system property; the paths set
        // after it are stored separately in Constants.
        Constants.getInstance().setUrl(System.getProperty("videoapp.url", "https://api.example/"));
        Constants.getInstance().setYoutube("v1/videos");
        Constants.getInstance().setCategories("categories");
        Constants.getInstance().setParse("installation");
        Constants.getInstance().setRate("rate");
        Constants.getInstance().setLikeUrl("like");
        Constants.getInstance().setUnLikeUrl("unlike");
        Constants.getInstance().setWatchlatersetUrl("v1/add-watch-later");
        Constants.getInstance().setWatchlaterunsetUrl("v1/remove-watch-later");
        Constants.getInstance().setShareUrl("share");

        // These three values are read once here and captured by the runnable, so changes to the
        // file during the delay do not change where it routes.
        final String email = getSharedPreferences(Constants.getInstance().getPreference(), 0).getString("fbUserEmail", "");
        final String categories = getSharedPreferences(Constants.getInstance().getPreference(), 0).getString("categories", "");
        final boolean hasLogginedThroughFB = getSharedPreferences(Constants.getInstance().getPreference(), 0).getBoolean("hasFbLogginned", false);
        // Routing order: the hasFbLogginned flag is checked first and then only categories decide,
        // otherwise a saved email with categories opens the main drawer, an email alone opens
        // category selection, and anything else goes to login. Example: flag false, email set and
        // categories empty leads to SelectCategoryActivity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasLogginedThroughFB) {
                    if (!categories.equals("")) {
                        intent = new Intent(Splash.this, NavigationDrawerActivity.class);
                        // These flags clear the existing task before the next screen starts, so
                        // Back does not return to the splash; finish() also ends this activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                    else {
                        intent = new Intent(Splash.this, SelectCategoryActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }
                else if (!email.equals("") && !categories.equals("")) {
                    intent = new Intent(Splash.this, NavigationDrawerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
                else if (!email.equals("")) {
                    intent = new Intent(Splash.this, SelectCategoryActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
                else {
                    intent = new Intent(Splash.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
           }, Constants.SPLASH_TIME_OUT);
    }

    /**
     * Runs after onCreate, so mTracker is already set when the screen view is sent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "Setting screen name: " + TAG);
        mTracker.setScreenName("Image~" + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
