/*
 * Shows a detail screen for one video and lets the user play, favorite or share it; the video's
 * URL, title, description and object id are read from the app's shared preferences. onCreateView
 * calls setLVForVThumbnail once, which binds the views, derives an eleven-character video id from
 * the URL, downloads the thumbnail on a background thread and installs the touch listeners.
 * Favorite and share actions post JSON to endpoints supplied by Constants through AsyncTask
 * subclasses. These tasks report their outcome as a status string and show or hide one shared
 * waiting dialog around the request. The favorite state is also kept in shared preferences under a
 * key built from the object id, and Google Analytics hits are sent on resume and for the play,
 * favorite and share touches.
 */
package videoapp.com.simpleplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseInstallation;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import videoapp.com.R;
import videoapp.com.parse.ApplicationContext;
import videoapp.com.share.FacebookShare;
import videoapp.com.videoapp.Constants;
import videoapp.com.videoapp.MessageDialog;

public class VideoDetailPage extends Fragment {

    /**
     * getName gives the fully qualified class name, so both log lines and the analytics screen
     * name carry the package prefix.
     */
    private static final String TAG = VideoDetailPage.class.getName();
    ImageView vi_iv_video_thumbnail,vi_iv_sharing_video,vi_iv_watch_later_video,vi_iv_fev_video,vi_iv_video_play;
    TextView vi_tv_video_title, vi_tv_video_text;
    SharedPreferences sharedPreferences;
    AlertDialog.Builder builderGlobal;
    /**
     * Filled from shared preferences in setLVForVThumbnail; each is "" when its key is absent,
     * never null. video_thumbnail_url is built there too and is read later by showFacebookDialog.
     */
    String videoTitle ,videoUrl,videoDescription,objectId, video_thumbnail_url;
    /**
     * Created lazily by customWaitingBar and then reused, so all the async tasks in this class
     * show and dismiss this same dialog instance.
     */
    Dialog dialogForProgressBar;
    ProgressBar loadingProgress;
    /**
     * Created in onCreateView, which runs on the main thread, so runnables posted to it from the
     * thumbnail download thread run on the main thread where views may be touched.
     */
    private Handler handler;
    Tracker mTracker;
    TextView video_item_description;


    /**
     * Inflates with attachToRoot false because the fragment's container attaches the returned view
     * itself. The handler must be assigned before setLVForVThumbnail runs, because the download
     * thread started there posts to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View parentLayout = inflater.inflate(R.layout.activity_video_detail, container, false);
        ApplicationContext application = ApplicationContext.getInstance();
        mTracker = application.getDefaultTracker();
        this.handler = new Handler();
        setLVForVThumbnail(parentLayout);


        return parentLayout;
    }

    // setting screen name on resume of fragment for google analytics
    @Override
    public void onResume() {
        // Sends a screen-view hit on every resume, not only on first creation, so returning to
        // this page from the player counts as another view.
        super.onResume();
        Log.i(TAG, "Setting screen name: " + TAG);
        mTracker.setScreenName("Image~" + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Order matters here. The preference values must be read before the video id and thumbnail URL
     * are derived, and the listeners close over video_id and the fields. The stored favorite state
     * is applied last, so the favorite icon's tag matches what the touch listener expects. Returns
     * the same view it was given.
     */
    public View setLVForVThumbnail(View parentLayout) {

        vi_iv_video_thumbnail = (ImageView) parentLayout.findViewById(R.id.vi_iv_video_thumbnail);
        vi_iv_fev_video = (ImageView) parentLayout.findViewById(R.id.vi_iv_fev_video);
        vi_iv_video_play = (ImageView) parentLayout.findViewById(R.id.vi_iv_video_play);
        vi_iv_sharing_video = (ImageView) parentLayout.findViewById(R.id.vi_iv_sharing_video);
        vi_iv_watch_later_video = (ImageView) parentLayout.findViewById(R.id.vi_iv_watch_later_video);
        vi_tv_video_title = (TextView) parentLayout.findViewById(R.id.vi_tv_video_title);
        vi_tv_video_text = (TextView) parentLayout.findViewById(R.id.vi_tv_video_text);
        video_item_description = (TextView) parentLayout.findViewById(R.id.video_item_description);


        // All four values come from the same preferences file named by Constants. Each defaults to
        // "", so a missing entry shows empty text instead of failing.
        videoUrl = getActivity().getSharedPreferences(Constants.getInstance().getPreference(), getActivity().MODE_PRIVATE).getString("push_video_url", "");
        videoTitle = getActivity().getSharedPreferences(Constants.getInstance().getPreference(), getActivity().MODE_PRIVATE).getString("push_video_title", "");
        videoDescription = getActivity().getSharedPreferences(Constants.getInstance().getPreference(), getActivity().MODE_PRIVATE).getString("push_video_description", "");
        objectId = getActivity().getSharedPreferences(Constants.getInstance().getPreference(), getActivity().MODE_PRIVATE).getString("push_video_objectid", "");


        vi_tv_video_title.setText(videoTitle);
        vi_tv_video_text.setText(videoDescription);
        video_item_description.setText(videoDescription);
        // The watch-later button is hidden on this page, so WatchLaterAsyncTask is never started
        // from here.
        vi_iv_watch_later_video.setVisibility(View.GONE);

        // A link without "v=" (e.g. a youtu.be link) has no id here; the page still opens.
        final String video_id = videoUrl.contains("v=") ? videoUrl.split("v=")[1].substring(0, 11) : "";
        // Worked example: a URL ending in "watch?v=abcdefghijkXYZ&t=5" splits into a head and
        // "abcdefghijkXYZ&t=5", and the first eleven characters give "abcdefghijk". The split
        // happens at every "v=", and the id is taken only from the piece after the first one. When
        // "v=" is present, at least eleven characters must follow it or substring throws.
        video_thumbnail_url = "http://img.youtube.com/vi/" + video_id + "/0.jpg";



        // Starts PlayerActivity with a one-item playlist built from this video, then records a
        // play event. Returning false leaves the touch event unconsumed.
        vi_iv_video_play.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String[] arr = {video_id};
                String[] arr_name = {videoTitle};
                String[] arr_link = {videoUrl};
                // The player gets a list with a single empty thumbnail entry, even though a
                // thumbnail URL was derived above.
                String[] arr_thumbnailUrl = {""};

                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("VIDEO_ID", video_id);
                intent.putExtra("VIDEOID_LIST", arr);
                intent.putExtra("VIDEONAME_LIST", arr_name);
                intent.putExtra("VIDEOTHUMBNAIL_LIST", arr_thumbnailUrl);
                intent.putExtra("VIDEOLINK_LIST", arr_link);
                // Passed as the string "false" on every launch, whatever favorite state is stored
                // for this video.
                intent.putExtra("ISLIKED", "false");
                Log.d(TAG, "fetchVideoDetail.get(position).getURL() video id : " + video_id);
                getActivity().startActivity(intent);

                // event tracking
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Video Detail Page")
                        .setAction("Video Play Pressed")
                        .setLabel(video_id + ": " + videoTitle)
                        .build());
                return false;
            }
        });


        // Toggles the favorite state using the view's tag as the current state. A null tag or any
        // tag other than "liked" becomes "liked", and "liked" becomes "disliked". The icon, tag
        // and stored preference change right away on the UI thread; the server call runs
        // afterwards, and its result does not change them back.
        vi_iv_fev_video.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The cast is needed because onTouch receives a plain View. The try guards the
                // String cast in case some other tag type was set.
                ImageView tempImageView = (ImageView) v;
                String str = null;
                try {
                    str = (String) tempImageView.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SharedPreferences.Editor edit = getActivity().getSharedPreferences(Constants.getInstance().getPreference(), getActivity().MODE_PRIVATE).edit();

                // The tag is null when no favorite state was stored for this object id, because
                // the startup code sets a tag only for "liked" or "disliked". That case is treated
                // as not yet liked.
                if (str != null) {
                    if (str.equals("liked")) {
                        LikeAsyncTask likeAsyncTask = new LikeAsyncTask();
                        // Sends "disliked", which LikeAsyncTask maps to the unlike endpoint. Any
                        // value other than "liked" would do the same.
                        likeAsyncTask.execute(objectId, "disliked");
                        tempImageView.setImageResource(R.drawable.fev_unsel);
                        tempImageView.setTag("disliked");

                        // Stored as the string the player stores under "isLikedFromPlayer" +
                        // objectId; commit() writes synchronously on the UI thread.
                        edit.putString("isLikedFromPlayer" + objectId, "disliked");
                        edit.commit();
                        Toast.makeText(getActivity(), "Removed From Favorites List", Toast.LENGTH_SHORT).show();
                    } else {
                        LikeAsyncTask likeAsyncTask = new LikeAsyncTask();
                        likeAsyncTask.execute(objectId, "liked");
                        tempImageView.setImageResource(R.drawable.fev_sel);
                        tempImageView.setTag("liked");

                        edit.putString("isLikedFromPlayer" + objectId, "liked");
                        edit.commit();
                        Toast.makeText(getActivity(), "Added to Favorites List", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    LikeAsyncTask likeAsyncTask = new LikeAsyncTask();
                    likeAsyncTask.execute(objectId, "liked");
                    tempImageView.setImageResource(R.drawable.fev_sel);
                    tempImageView.setTag("liked");

                    edit.putString("isLikedFromPlayer" + objectId, "liked");
                    edit.commit();
                    Toast.makeText(getActivity(), "Added to Favorites List", Toast.LENGTH_SHORT).show();
                }

                // event tracking
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Video Detail Page")
                        .setAction("Video Like Pressed")
                        .setLabel(objectId + ": " + videoTitle)
                        .build());

                return false;
            }
        });

        // Opens the share chooser dialog for the raw video URL. The server-side share count is
        // recorded later, only from that dialog's second button.
        vi_iv_sharing_video.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                final String link = videoUrl;

                Log.d(TAG, "Sharing link : " + link);

                showShareDialogBox(link, objectId);

                // event tracking
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Video Detail Page")
                        .setAction("Video Share Pressed")
                        .setLabel(objectId + ": " + videoTitle)
                        .build());

                return false;
            }
        });


        int WIDTH = getScreenWidth();
        int HEIGHT = getScreenHeight();

        // Half the screen height, e.g. 1920 px gives 960. The layout params built from it are not
        // applied to any view in this method.
        int ROOT_HEIGTH = HEIGHT * 50 / 100;
        RelativeLayout.LayoutParams mRootLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ROOT_HEIGTH);


        // The thumbnail is fetched on a plain thread because network I/O is not allowed on the
        // main thread. The decoded bitmap is handed back through handler, so the ImageView is only
        // touched on the main thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "vi_iv_video_thumbnail image set from thread 2");
                    // When video_id is empty this URL has an empty id segment. The download then
                    // either fails into the IOException branch or decodes whatever the server
                    // returns.
                    URL newurl = new URL(video_thumbnail_url);
                    Log.d(TAG, "vi_iv_video_thumbnail image set from thread 3 " + newurl);
                    InputStream in = newurl.openConnection().getInputStream();
                    // BitmapFactory.decodeStream returns null when the bytes are not a decodable
                    // image, and that null is passed on to the BitmapDrawable below.
                    final Bitmap thumbnail = BitmapFactory.decodeStream(in);
                    in.close();
                    Log.d(TAG, "vi_iv_video_thumbnail image set from thread 4 bitmap set");

                    // The bitmap is set as the background, not the image source; the FIT_XY scale
                    // type set after start() applies to the image source.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            vi_iv_video_thumbnail.setBackground(new BitmapDrawable(vi_iv_video_thumbnail.getResources(), thumbnail));
                            Log.d(TAG, "vi_iv_video_thumbnail image set from thread 4 imageview set");
                        }
                    });


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    Log.d(TAG, "vi_iv_video_thumbnail image set from thread MalformedURLException");
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "vi_iv_video_thumbnail image set from thread IOEXception");
                }
            }
        };

        //image setting
        thread.start();
        // These run on the main thread while the download may still be in progress, so the play
        // icon appears before the thumbnail arrives.
        vi_iv_video_thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        vi_iv_video_play.setImageResource(R.drawable.play);


        String strLikeStatus = "";
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(Constants.getInstance().getPreference(), getActivity().MODE_PRIVATE);
        // getString throws ClassCastException if a non-string value was stored under this key. The
        // catch keeps the default "" so neither branch below fires and the tag stays null.
        try {
            strLikeStatus = sharedpreferences.getString("isLikedFromPlayer" + objectId, "");
        } catch (ClassCastException e1) {
            e1.printStackTrace();
        }
        // Only the exact strings "liked" and "disliked" set a tag; any other stored value leaves
        // the icon from the layout and a null tag, which the favorite listener treats as not
        // liked.
        if (strLikeStatus.equals("liked")) {
            vi_iv_fev_video.setImageResource(R.drawable.fev_sel);
            vi_iv_fev_video.setTag("liked");
        }

        if (strLikeStatus.equals("disliked")) {
            vi_iv_fev_video.setImageResource(R.drawable.fev_unsel);
            vi_iv_fev_video.setTag("disliked");
        }


        return parentLayout;
    }

    /**
     * Builds a dialog sized from the screen and offers two share routes. Both routes dismiss the
     * dialog before acting, and only the second route posts a share count to the server through
     * ShareAsyncTask.
     */
    private void showShareDialogBox(final String link, final String objectId) {

        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog_box);
        dialog.setContentView(R.layout.share_dialog_box);
        dialog.setCanceledOnTouchOutside(true);
        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.sdb_ll_root);

        ImageButton imageButtonFacebook = (ImageButton) dialog.findViewById(R.id.share_dialog_imagebutton_facebook);
        ImageButton imageButtonWhatsApp = (ImageButton) dialog.findViewById(R.id.share_dialog_imagebutton_whatsapp);

        // Worked example: on a 1080x1920 screen the dialog window is 810 px wide (1080 * 0.75) and
        // 768 px tall (1920 / 2.5, truncated to int).
        dialog.getWindow().setLayout((int) (getScreenWidth() * 0.75F), (int) (getScreenHeight() / 2.5));

        // Integer division gives the top margins, e.g. 1920 / 14 = 137 px and 1920 / 21 = 91 px.
        // setMargins does nothing unless the button's layout params support margins.
        setMargins(imageButtonFacebook, 0, getScreenHeight() / 14, 0, 0);

        setMargins(imageButtonWhatsApp, 0, getScreenHeight() / 21, 0, 0);

        imageButtonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                showFacebookDialog(link, objectId);

            }
        });


        // ShareAsyncTask runs after shareThroughWhatsApp returns. That method catches the
        // missing-package case itself, so the share count is posted whether or not the chooser was
        // shown.
        imageButtonWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                shareThroughWhatsApp(link);
                ShareAsyncTask shareAsyncTask = new ShareAsyncTask();
                shareAsyncTask.execute(objectId);
            }
        });

        dialog.show();

    }


    /**
     * Restricts a plain-text send intent to one package, after first checking that the package is
     * installed. getPackageInfo throws NameNotFoundException for a missing package, which skips
     * the launch and shows a toast instead.
     */
    private void shareThroughWhatsApp(String link) {

        PackageManager pm = getActivity().getPackageManager();
        try {

            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");

            //Check if package exists or not. If not then code
            //in catch block will be called
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            waIntent.setPackage("com.whatsapp");

            waIntent.putExtra(Intent.EXTRA_TEXT, "Hey, check this cool video " + link + "\n" + "via Clip TV - http://www.cliptv.example/download");
            // Started through the activity with request code 2, so any result goes to the
            // activity's onActivityResult, not to this fragment.
            getActivity().startActivityForResult(Intent.createChooser(waIntent, "Share with"), 2);

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Hands the link, object id, title and the thumbnail URL derived in setLVForVThumbnail to the
     * FacebookShare activity as extras.
     */
    private void showFacebookDialog(String link, String objectId) {
        Intent intent = new Intent(getActivity(), FacebookShare.class);
        intent.putExtra("VIDEO_LINK", link);
        intent.putExtra("VIDEO_OBJECT_ID", objectId);
        intent.putExtra("VIDEO_NAME", videoTitle);
        intent.putExtra("THUMBNAIL_URL", video_thumbnail_url);
        getActivity().startActivity(intent);
    }

    /**
     * Shows a star-rating dialog and, on submit, uploads the rating for the current objectId. The
     * position argument is not read.
     */
    private void showRatingDialog(int position) {
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog_box);
        dialog.setContentView(R.layout.activity_rating);
        dialog.setCanceledOnTouchOutside(true);
        // The window size is set twice; the later call near the end, 95% of width by height / 3.5,
        // is the size the window ends with.
        dialog.getWindow().setLayout((int) (getScreenWidth() * 0.75F), (int) (getScreenHeight() / 2.5));

        RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar);
        Button btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(),
                        String.valueOf(ratingBar.getRating()),
                        Toast.LENGTH_SHORT).show();
                UploadRating uploadRating = new UploadRating();
                // The rating is cast to int before upload, so 3.5 stars is sent as "3", while the
                // toast shows the unrounded float "3.5".
                uploadRating.execute(objectId, String.valueOf((int) ratingBar.getRating()));
                dialog.dismiss();
            }
        });
        dialog.getWindow().setLayout((int) (getScreenWidth() * 0.95), (int) (getScreenHeight() / 3.5));

        setMargins(ratingBar, getScreenWidth() / 30, getScreenHeight() / 20, getScreenWidth() / 30, 0);
        setMargins(btnSubmit, getScreenWidth() / 5, getScreenHeight() / 23, getScreenWidth() / 5, 0);
        dialog.show();
    }


    /**
     * Changes margins only when the view's layout params are MarginLayoutParams and does nothing
     * otherwise. requestLayout is needed so the new margins take effect on the next layout pass.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Scales by the horizontal physical dpi divided by the default density of 160; e.g. xdpi 320
     * turns 10 dp into 20 px, rounded to the nearest int.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Measures the tight pixel bounds of the string when drawn with this TextView's paint, which
     * carries the view's font and text size.
     */
    public int getTVWidth(TextView tv, String string) {
        Rect bounds = new Rect();
        Paint textPaint = tv.getPaint();
        textPaint.getTextBounds(string, 0, string.length(), bounds);
        int width = bounds.width();
        return width;
    }

    /**
     * Shortens text1 until its measured width fits tvWidth, cutting the length in proportion to
     * the overflow each round. Example: tvWidth 200, width 400, 40 characters gives ratio 0.5, so
     * 20 characters are kept and re-measured. If they now measure under 200, "..." is appended and
     * the loop ends, because the loop tests the width measured before the ellipsis was added. A
     * width exactly equal to tvWidth ends the loop without an ellipsis.
     */
    public String adjustTextINTextView(TextView tv, int tvWidth, String text1, int text1Width) {
        String adjustedString = text1;
        while (text1Width > tvWidth) {
            Log.d(TAG, "adjust text 1 : " + tvWidth + " : " + text1Width);
            float proportionalWidht = ((float) tvWidth / (float) text1Width);
            Log.d(TAG, "adjust text 2 : " + proportionalWidht);
            int textLength = adjustedString.length();
            Log.d(TAG, "adjust text 3 : " + textLength);
            // Truncation toward zero can shorten by one more character than the ratio strictly
            // needs. A tvWidth of 0 yields length 0, so the text becomes empty and the loop stops.
            float adustedSize = (textLength * proportionalWidht);
            int requiredLength = (int) adustedSize;
            Log.d(TAG, "adjust text 4 : " + requiredLength);
            adjustedString = adjustedString.substring(0, requiredLength);
            Log.d(TAG, "adjust text 5 : " + adjustedString);
            text1Width = getTVWidth(tv, adjustedString);
            Log.d(TAG, "adjust text 6 : " + text1Width);
            if (text1Width < tvWidth) {
                adjustedString += "...";
            }
        }
        return adjustedString;
    }

    /**
     * Returns a new bitmap with bmp1's size and config: bmp1 is drawn first and bmp2 on top from
     * the top-left corner. Any part of bmp2 beyond bmp1's bounds is clipped, and neither input is
     * modified.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, 0, 0, null);
        return bmOverlay;
    }

    /**
     * Both screen-size helpers call getActivity(), so they need the fragment to be attached. They
     * return pixels reported by Display.getSize for the default display.
     */
    public int getScreenWidth() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return width;
    }

    public int getScreenHeight() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        return height;
    }

    /**
     * true shows the shared translucent dialog, creating it on first use; false dismisses it if it
     * exists. Because all tasks share this one dialog, the first task to finish hides it even
     * while another task is still running.
     */
    private void customWaitingBar(boolean reqFlag) {
        if (reqFlag) {
            if (dialogForProgressBar == null)
                dialogForProgressBar = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
            dialogForProgressBar.setContentView(R.layout.progress_bar_dialog);
            // Cancelable, so the user can close the waiting dialog with back or an outside touch;
            // the running task continues regardless.
            dialogForProgressBar.setCancelable(true);
            dialogForProgressBar.setCanceledOnTouchOutside(true);
            dialogForProgressBar.show();
        } else {
            if (dialogForProgressBar != null)
                dialogForProgressBar.dismiss();
        }
    }

    // uploading rating to server

    public class UploadRating extends AsyncTask<String, Void, String> {

        /**
         * UploadRating posts {videoId, rating} to the rate endpoint and reports the outcome as a
         * status string: "success,<result>", "server_fail", "unknown_error" or one of the two JSON
         * error strings. This field is built from getActivity() when the task object is created,
         * so the task must be created while the fragment is attached.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customWaitingBar(true);
        }

        /**
         * params[1] must parse as an int, since Integer.parseInt runs before the request and its
         * NumberFormatException is not caught here.
         */
        @Override
        protected String doInBackground(String... params) {

            // params[0] is the video id and params[1] the rating. videoId is used only in logging.
            String videoId = params[0];
            String status = "";
            try {

                DefaultHttpClient httpClient = new DefaultHttpClient();
                // The endpoint is the base URL from Constants concatenated with the rate path,
                // both read from the Constants singleton.
                HttpPost httpPost = new HttpPost(Constants.getInstance().getUrl() + Constants.getInstance().getRate());

                // passing parameters
                JSONObject json = new JSONObject();
                json.put("videoId", params[0]);
                json.put("rating", Integer.parseInt(params[1]));

                // The outer IOException catch covers both this StringEntity constructor's encoding
                // error and network failures from execute.
                StringEntity se = new StringEntity(json.toString());
                se.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPost.setEntity(se);

                //starting requesting server and getting response

                HttpResponse httpResponse = httpClient.execute(httpPost);

                int statusCode = httpResponse.getStatusLine().getStatusCode();


                // Only HTTP 200 reads the body. Any other status, e.g. 404 or 500, becomes
                // "server_fail" and the body is never read.
                if (statusCode == 200) {
                    Log.d(TAG, "response is 200 in UploadRating");
                    String resonseString = EntityUtils.toString(httpResponse.getEntity());

                    JSONObject jsonObject;
                    try {
                        // A body that is not JSON, or a missing "code" or "result" key, makes the
                        // JSON parser or getString throw JSONException. That is caught just below
                        // and returned as the JSON error string instead of "unknown_error".
                        jsonObject = new JSONObject(resonseString);

                        if (jsonObject != null) {
                            Log.d(TAG, "UploadRating : " + jsonObject.getString("code"));
                            if (jsonObject.getString("code") == null) {
                                status = "unknown_error";
                            } else if (jsonObject.getString("code").equals("200")) {
                                Log.d(TAG, "1 ::: car : UploadRating result length " + videoId + " : " + jsonObject.getString("result"));
                                String resultRate = jsonObject.getString("result");
                                status = "success" + "," + resultRate;
                            } else {
                                status = "unknown_error";
                            }
                        } else {
                            status = "unknown_error";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        status = "JSON_unknown_error" + " with json" + " " + "response";
                        Log.d(TAG, "UploadRating Exception" + " " + "unknown_error");
                        return status;

                    } catch (Exception e) {
                        status = "unknown_error";
                        e.printStackTrace();
                        Log.d(TAG, "UploadRating Exception" + " " + "unknown_error");
                    }

                } else {
                    status = "server_fail";
                    Log.d(TAG, "server_fail" + " with " + statusCode);
                }
                return status;


            } catch (IOException e) {
                status = "unknown_error";
                e.printStackTrace();
                Log.d(TAG, "UploadRating IOException" + " " + "unknown_error");
                return status;

            } catch (JSONException e) {
                // Reached only from building the request body with json.put, not from parsing the
                // reply, which has its own catch above.
                status = "JSON_error" + " " + "with external response";
                e.printStackTrace();
                Log.d(TAG, "UploadRating JSONException" + " " + "unknown_error");
                return status;
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            customWaitingBar(false);

            // Only "server_fail" and "unknown_error" get an error dialog. A success, or either
            // JSON error string, closes the waiting bar without further feedback.
            if (result != null && !result.equals("")) {
                if (result.startsWith("success")) {
                    String[] split = result.split(",");

                } else if (result.equals("server_fail")) {

                    MessageDialog.getInstance().generateDialog(getActivity(), "Error::::" + result);

                } else if (result.equals("unknown_error")) {

                    MessageDialog.getInstance().generateDialog(getActivity(), "Error::::" + result);

                }
            } else {
                MessageDialog.getInstance().generateDialog(getActivity(), "Error::::No Response");

            }

        }
    }

// like video info

    public class LikeAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * LikeAsyncTask posts the video id together with this device's Parse installation id to
         * the like or unlike endpoint. It uses the same status-string protocol as UploadRating,
         * and its result only closes the waiting bar.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customWaitingBar(true);
        }

        @Override
        protected String doInBackground(String... params) {
            String videoId = params[0];
            String status = "";
            try {

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost;

                // Only the exact value "liked" selects the like endpoint; null, "disliked" or any
                // other text selects the unlike endpoint.
                if (params[1] != null && params[1].equals("liked")) {
                    Log.d(TAG, Constants.getInstance().getLikeUrl().toString());
                    httpPost = new HttpPost(Constants.getInstance().getLikeUrl());

                } else {
                    Log.d(TAG, Constants.getInstance().getUnLikeUrl().toString());
                    httpPost = new HttpPost(Constants.getInstance().getUnLikeUrl());

                }

                // passing parameters
                JSONObject json = new JSONObject();
                json.put("videoId", params[0]);
                // Identifies this installation in the request body alongside the video id, so
                // repeated toggles from one device refer to the same installation id.
                json.put("installationId", ParseInstallation.getCurrentInstallation().getInstallationId());

                Log.d(TAG, json.toString());
                StringEntity se = new StringEntity(json.toString());
                se.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPost.setEntity(se);

                //starting requesting server and getting response
                HttpResponse httpResponse = httpClient.execute(httpPost);
                int statusCode = httpResponse.getStatusLine().getStatusCode();

                // Outcome handling matches UploadRating: non-200 gives "server_fail", and a
                // missing "code" or "result" field gives the JSON error string through the inner
                // catch.
                if (statusCode == 200) {
                    Log.d(TAG, "response is 200 in UploadLiking");
                    String resonseString = EntityUtils.toString(httpResponse.getEntity());

                    JSONObject jsonObject;
                    try {
                        Log.d(TAG, resonseString);
                        jsonObject = new JSONObject(resonseString);

                        if (jsonObject != null) {
                            Log.d(TAG, "LikeAsyncTask : " + jsonObject.getString("code"));
                            if (jsonObject.getString("code") == null) {
                                status = "unknown_error";
                            } else if (jsonObject.getString("code").equals("200")) {
                                Log.d(TAG, "1 ::: car : LikeAsyncTask result length " + videoId + " : " + jsonObject.getString("result"));
                                String resultRate = jsonObject.getString("result");
                                status = "success" + "," + resultRate;
                            } else {
                                status = "unknown_error";
                            }
                        } else {
                            status = "unknown_error";

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        status = "JSON_unknown_error" + " with json" + " " + "response";
                        Log.d(TAG, "LikeAsyncTask Exception" + " " + "unknown_error");
                        return status;
                    } catch (Exception e) {
                        status = "unknown_error";
                        e.printStackTrace();
                        Log.d(TAG, "LikeAsyncTask Exception" + " " + "unknown_error");
                    }
                } else {
                    status = "server_fail";
                    Log.d(TAG, "server_fail" + " with " + statusCode);

                }
                return status;
            } catch (IOException e) {
                status = "unknown_error";
                e.printStackTrace();
                Log.d(TAG, "LikeAsyncTask IOException" + " " + "unknown_error");
                return status;

            } catch (JSONException e) {
                status = "JSON_error" + " " + "with external response";
                e.printStackTrace();
                Log.d(TAG, "LikeAsyncTask JSONException" + " " + "unknown_error");
                return status;

            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            customWaitingBar(false);

            // Unlike UploadRating, no error dialog is shown on any status, so a failed like leaves
            // the optimistic icon and preference change in place silently.
            if (result != null && !result.equals("")) {
                if (result.startsWith("success")) {
                    String[] split = result.split(",");
                }
            }


        }
    }

    // Adding to watch later list

    public class WatchLaterAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * WatchLaterAsyncTask posts the video id and installation id to the watch-later set or
         * unset endpoint, with the same status strings as LikeAsyncTask. Its result only closes
         * the waiting bar.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customWaitingBar(true);
        }

        @Override
        protected String doInBackground(String... params) {
            String videoId = params[0];
            String status = "";
            try {

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost;

                // Only the exact value "watch_later_unset" selects the unset endpoint; any other
                // value, including null, adds the video to the list.
                if (params[1] != null && params[1].equals("watch_later_unset")) {
                    Log.d(TAG, Constants.getInstance().getWatchlaterunsetUrl().toString());
                    httpPost = new HttpPost(Constants.getInstance().getWatchlaterunsetUrl());

                } else {
                    Log.d(TAG, Constants.getInstance().getWatchlatersetUrl().toString());
                    httpPost = new HttpPost(Constants.getInstance().getWatchlatersetUrl());

                }

                // passing parameters
                JSONObject json = new JSONObject();
                json.put("videoId", params[0]);
                json.put("installationId", ParseInstallation.getCurrentInstallation().getInstallationId());

                Log.d(TAG, json.toString());
                StringEntity se = new StringEntity(json.toString());
                se.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPost.setEntity(se);

                //starting requesting server and getting response

                HttpResponse httpResponse = httpClient.execute(httpPost);
                int statusCode = httpResponse.getStatusLine().getStatusCode();


                // The log text here reuses the liking label, but the request went to a watch-later
                // endpoint.
                if (statusCode == 200) {
                    Log.d(TAG, "response is 200 in UploadLiking");
                    String resonseString = EntityUtils.toString(httpResponse.getEntity());

                    JSONObject jsonObject;
                    try {
                        Log.d(TAG, resonseString);
                        jsonObject = new JSONObject(resonseString);

                        if (jsonObject != null) {
                            Log.d(TAG, "WatchLaterAsyncTask : " + jsonObject.getString("code"));
                            if (jsonObject.getString("code") == null) {
                                status = "unknown_error";
                            } else if (jsonObject.getString("code").equals("200")) {
                                Log.d(TAG, "1 ::: car : WatchLaterAsyncTask result length " + videoId + " : " + jsonObject.getString("result"));
                                String resultRate = jsonObject.getString("result");
                                status = "success" + "," + resultRate;
                            } else {
                                status = "unknown_error";
                            }
                        } else {
                            status = "unknown_error";

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        status = "JSON_unknown_error" + " with json" + " " + "response";
                        Log.d(TAG, "WatchLaterAsyncTask Exception" + " " + "unknown_error");
                        return status;
                    } catch (Exception e) {
                        status = "unknown_error";
                        e.printStackTrace();
                        Log.d(TAG, "WatchLaterAsyncTask Exception" + " " + "unknown_error");
                    }
                } else {
                    status = "server_fail";
                    Log.d(TAG, "server_fail" + " with " + statusCode);
                }
                return status;
            } catch (IOException e) {
                status = "unknown_error";
                e.printStackTrace();
                Log.d(TAG, "WatchLaterAsyncTask IOException" + " " + "unknown_error");
                return status;

            } catch (JSONException e) {
                status = "JSON_error" + " " + "with external response";
                e.printStackTrace();
                Log.d(TAG, "WatchLaterAsyncTask JSONException" + " " + "unknown_error");
                return status;
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            customWaitingBar(false);

            if (result != null && !result.equals("")) {
                if (result.startsWith("success")) {
                    String[] split = result.split(",");
                }
            }


        }
    }

    // share  video data to server
    public class ShareAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * ShareAsyncTask posts only the video id to the share endpoint, with no installation id.
         * Unlike the other tasks it has no ProgressDialog field and relies solely on
         * customWaitingBar.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customWaitingBar(true);
        }

        @Override
        protected String doInBackground(String... params) {
            String videoId = params[0];
            String status = "";
            try {

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost;

                Log.d(TAG, Constants.getInstance().getShareUrl().toString());
                httpPost = new HttpPost(Constants.getInstance().getShareUrl());


                // passing parameters
                JSONObject json = new JSONObject();
                json.put("videoId", params[0]);

                Log.d(TAG, json.toString());
                StringEntity se = new StringEntity(json.toString());
                se.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPost.setEntity(se);

                //starting requesting server and getting response

                HttpResponse httpResponse = httpClient.execute(httpPost);
                int statusCode = httpResponse.getStatusLine().getStatusCode();


                // Parsing and status strings follow the same rules as UploadRating, including the
                // JSON error string when "code" or "result" is missing from the reply.
                if (statusCode == 200) {
                    Log.d(TAG, "response is 200 in UploadShare");
                    String resonseString = EntityUtils.toString(httpResponse.getEntity());

                    JSONObject jsonObject;
                    try {
                        Log.d(TAG, resonseString);
                        jsonObject = new JSONObject(resonseString);

                        if (jsonObject != null) {
                            Log.d(TAG, "UploadShare : " + jsonObject.getString("code"));
                            if (jsonObject.getString("code") == null) {
                                status = "unknown_error";
                            } else if (jsonObject.getString("code").equals("200")) {
                                Log.d(TAG, "1 ::: car : UploadShare result length " + videoId + " : " + jsonObject.getString("result"));
                                String resultRate = jsonObject.getString("result");
                                status = "success" + "," + resultRate;
                            } else {
                                status = "unknown_error";
                            }
                        } else {
                            status = "unknown_error";

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        status = "JSON_unknown_error" + " " + "with json response";

                        Log.d(TAG, "UploadShare Exception" + " " + "unknown_error");
                        return status;
                    } catch (Exception e) {
                        status = "unknown_error";
                        e.printStackTrace();
                        Log.d(TAG, "UploadShare Exception" + " " + "unknown_error");
                    }
                } else {
                    status = "server_fail";
                    Log.d(TAG, "server_fail" + " with " + statusCode);


                }
                return status;
            } catch (IOException e) {
                status = "unknown_error";
                e.printStackTrace();
                Log.d(TAG, "UploadShare IOException" + " " + "unknown_error");
                return status;

            } catch (JSONException e) {
                status = "JSON_error" + " " + "with external response";
                e.printStackTrace();
                Log.d(TAG, "UploadShare JSONException" + " " + "unknown_error");
                return status;

            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            customWaitingBar(false);

            // Error feedback mirrors UploadRating: dialogs appear for "server_fail",
            // "unknown_error" and an empty result, while the JSON error strings and success show
            // nothing.
            if (result != null && !result.equals("")) {
                if (result.startsWith("success")) {
                    String[] split = result.split(",");


                } else if (result.equals("server_fail")) {

                    MessageDialog.getInstance().generateDialog(getActivity(), "Error::::" + result);

                } else if (result.equals("unknown_error")) {

                    MessageDialog.getInstance().generateDialog(getActivity(), "Error::::" + result);

                }
            } else {
                MessageDialog.getInstance().generateDialog(getActivity(), "Error::::No Response");

            }

        }
    }

}
