/*
 * Shows Facebook's share dialog for the link, title and optional image passed in the intent
 * extras, and finishes in every one of the dialog's three outcomes. The dialog's result comes back
 * through onActivityResult into the callback manager, which calls the callback registered here. On
 * success, a background task posts VIDEO_OBJECT_ID to the backend's share path and an analytics
 * event labelled with that id goes through the app-wide tracker. On cancel or error, only a short
 * toast is shown.
 */
package videoapp.com.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import videoapp.com.parse.ApplicationContext;
import videoapp.com.videoapp.Constants;

/**
 * Shares VIDEO_LINK with VIDEO_NAME and THUMBNAIL_URL through Facebook's share dialog, reports a
 * completed share of VIDEO_OBJECT_ID to the backend, and finishes.
 */
public class FacebookShare extends Activity {

    private static final String TAG = FacebookShare.class.getName();
    private CallbackManager callbackManager;
    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized first because the callback manager and the dialog below are built
        // from it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The dialog's outcome reaches the callback only through this manager, and only when
        // onActivityResult forwards results to it.
        callbackManager = CallbackManager.Factory.create();
        mTracker = ApplicationContext.getInstance().getDefaultTracker();
        // Final so that the anonymous callback can read it after onCreate returns; the same id is
        // both the request body and the analytics label.
        final String objectId = getIntent().getStringExtra("VIDEO_OBJECT_ID");

        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // The task is a static nested class, so it holds no reference to this activity;
                // the finish() just below does not stop the request.
                new ShareAsyncTask().execute(objectId);
                mTracker.send(new HitBuilders.EventBuilder().setCategory("FacebookShare").setAction("Shared").setLabel(objectId).build());
                finish();
            }

            @Override
            public void onCancel() {
                Toast.makeText(FacebookShare.this, "Share Canceled", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(FacebookShare.this, "FacebookException : " + error.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        String thumbnailUrl = getIntent().getStringExtra("THUMBNAIL_URL");
        // Only the thumbnail is checked for null, so a share without THUMBNAIL_URL goes out with
        // no image and does not fail in Uri.parse.
        shareDialog.show(new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(getIntent().getStringExtra("VIDEO_LINK")))
                .setContentTitle(getIntent().getStringExtra("VIDEO_NAME"))
                .setImageUrl(thumbnailUrl == null ? null : Uri.parse(thumbnailUrl))
                .build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, none of onSuccess, onCancel or onError would run, and the
        // activity would stay open after the dialog closed.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Reports the share of a video to the backend's share path. */
    private static class ShareAsyncTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Posts a JSON body holding only the video id, for example {"videoId":"v203"} for
                // params[0] "v203", and returns the HTTP status code. A network or JSON failure is
                // logged and returns -1 instead.
                HttpPost httpPost = new HttpPost(Constants.getInstance().getShareUrl());
                JSONObject json = new JSONObject();
                json.put("videoId", params[0]);
                StringEntity se = new StringEntity(json.toString());
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPost.setEntity(se);
                return new DefaultHttpClient().execute(httpPost).getStatusLine().getStatusCode();
            } catch (IOException | JSONException e) {
                Log.e(TAG, "ShareAsyncTask " + e);
                return -1;
            }
        }
    }
}
