package videoapp.com.parse;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;

import videoapp.com.R;

/**
 * The application: hands Parse its context and keys, and holds the one Google Analytics tracker
 * that every screen sends its hits through. The keys and the tracking id are settings in
 * res/values/strings.xml.
 */
public class ApplicationContext extends Application {

    private static ApplicationContext instance;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Parse.initialize(this, getString(R.string.parse_app_id), getString(R.string.parse_client_key));
    }

    public static ApplicationContext getInstance() {
        return instance;
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        }
        return mTracker;
    }
}
