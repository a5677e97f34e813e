/*
 * Plays a YouTube video in a WebView by loading the embed URL for VIDEO_ID, with the other ids of
 * VIDEOID_LIST joined into its playlist parameter. When the intent carries a VIDEO_OBJECT_ID, a
 * like toggle starts from ISLIKED. Each tap flips the state, updates the icon, stores the new
 * state in the app's preferences, posts it to the like or unlike URL on a background task, and
 * sends an analytics event. Every resume sends a screen-view hit through the shared tracker.
 */
package videoapp.com.simpleplayer;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseInstallation;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import videoapp.com.R;
import videoapp.com.parse.ApplicationContext;
import videoapp.com.videoapp.Constants;

/**
 * Plays VIDEO_ID through YouTube's embed page in a WebView, the other ids of VIDEOID_LIST
 * following as its playlist. With a VIDEO_OBJECT_ID it offers a like, starting from ISLIKED.
 */
public class PlayerActivity extends Activity {

    private static final String TAG = PlayerActivity.class.getName();
    /**
     * Set in onCreate and read by the like listener; it stays null when the intent has no
     * VIDEO_OBJECT_ID.
     */
    private String objectId;
    /**
     * The current like state, which the click listener flips on each tap.
     */
    private boolean isLiked;
    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        mTracker = ApplicationContext.getInstance().getDefaultTracker();

        final String videoId = getIntent().getStringExtra("VIDEO_ID");
        StringBuilder playlist = new StringBuilder();
        // VIDEOID_LIST must be present. Every id except VIDEO_ID is appended in order, with a
        // comma before all but the first. For example, VIDEO_ID "b" with the list {"a","b","c"}
        // gives "a,c". A list holding only VIDEO_ID leaves the playlist parameter empty.
        for (String id : getIntent().getStringArrayExtra("VIDEOID_LIST")) {
            if (!id.equals(videoId)) {
                playlist.append(playlist.length() == 0 ? "" : ",").append(id);
            }
        }
        WebView webView = (WebView) findViewById(R.id.player_webview);
        // The embed page needs JavaScript to run its player.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a client set, pages the embed page navigates to load inside this WebView and are
        // not handed to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://www.youtube.com/embed/" + videoId + "?autoplay=1&playlist=" + playlist);

        final ImageView likeView = (ImageView) findViewById(R.id.player_iv_like);
        objectId = getIntent().getStringExtra("VIDEO_OBJECT_ID");
        // Without an object id there is nothing to like, so the icon is hidden and no listener is
        // attached.
        if (objectId == null) {
            likeView.setVisibility(View.GONE);
            return;
        }
        // Only the exact string "true" starts the video as liked; a missing extra or any other
        // value starts it unliked.
        isLiked = "true".equals(getIntent().getStringExtra("ISLIKED"));
        likeView.setImageResource(isLiked ? R.drawable.fev_sel : R.drawable.fev_unsel);
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped first, so the icon, the stored string and the request all
                // carry the new state. For example, a liked video tapped once stores "disliked"
                // and goes to the unlike URL.
                isLiked = !isLiked;
                String likeStatus = isLiked ? "liked" : "disliked";
                likeView.setImageResource(isLiked ? R.drawable.fev_sel : R.drawable.fev_unsel);
                // The list row and the detail page read this string back for the video.
                getSharedPreferences(Constants.getInstance().getPreference(), Context.MODE_PRIVATE).edit()
                        .putString(Constants.IS_LIKED_FROM_PLAYER + objectId, likeStatus).commit();
                // The parameter order is the object id, then the status; LikeAsyncTask reads them
                // back as params[0] and params[1].
                new LikeAsyncTask().execute(objectId, likeStatus);
                mTracker.send(new HitBuilders.EventBuilder().setCategory("PlayerActivity").setAction("Video Like Pressed").setLabel(objectId + ": " + likeStatus).build());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tracker is shared across the app, so the screen name is set again on every resume
        // before the hit is sent.
        mTracker.setScreenName("Image~" + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sends the like ("liked") or unlike (anything else) of a video for this installation, as
     * the list row does.
     */
    private static class LikeAsyncTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Only the exact string "liked" goes to the like URL; every other status goes to
                // the unlike URL.
                HttpPost httpPost = new HttpPost("liked".equals(params[1]) ? Constants.getInstance().getLikeUrl() : Constants.getInstance().getUnLikeUrl());
                JSONObject json = new JSONObject();
                json.put("videoId", params[0]);
                // The Parse installation id ties the like to this installation of the app,
                // alongside the video id.
                json.put("installationId", ParseInstallation.getCurrentInstallation().getInstallationId());
                StringEntity se = new StringEntity(json.toString());
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPost.setEntity(se);
                // Returns the HTTP status code; an IO or JSON failure is logged and returns -1.
                return new DefaultHttpClient().execute(httpPost).getStatusLine().getStatusCode();
            } catch (IOException | JSONException e) {
                Log.e(TAG, "LikeAsyncTask " + e);
                return -1;
            }
        }
    }
}
