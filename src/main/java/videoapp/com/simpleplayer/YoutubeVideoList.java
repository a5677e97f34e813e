/*
 * Shows one category's videos in a scrolling list and keeps each row's like, watch-later and
 * rating state in step with the server. The constructor starts a form-encoded POST for the first
 * page. When the list is scrolled to its very bottom, a JSON POST asks for five more. Each reply
 * is parsed into VideoDetail objects and appended to fetchVideoDetail, the list the adapter shows.
 * Rows are bound by setLVForVThumbnail: it loads the thumbnail through a memory-bounded LRU cache
 * and wires touch handlers that start the player, toggle favourite or watch-later state, rate, or
 * open a share dialog. Network work runs in AsyncTask subclasses whose doInBackground returns a
 * coded result string to onPostExecute on the UI thread, and all but the scroll loader show the
 * shared waiting dialog while running.
 */
package videoapp.com.simpleplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import videoapp.com.R;
import videoapp.com.drawer.NavigationDrawerActivity;
import videoapp.com.share.FacebookShare;
import videoapp.com.slidingtabsbasic.SlidingTabsBasicFragment;
import videoapp.com.videoapp.Constants;
import videoapp.com.videoapp.MessageDialog;

/**
 * fetchVideoDetail is the one list every part shares: the adapter shows it, the fetch tasks append
 * to it, and ListView positions index straight into it. Because the only footer comes after all
 * videos, row position n is fetchVideoDetail.get(n).
 */
public class YoutubeVideoList {

    private static final String TAG = YoutubeVideoList.class.getName();
    /**
     * Made visible only when the first-page fetch ends in an IOException; no other outcome touches
     * it.
     */
    TextView noVideosMessage;
    private ListView videosFound;
    private Handler handler;
    private EditText searchInput;
    private List<VideoDetail> fetchVideoDetail;
    /**
     * These five lists are scratch space for the play handler. They are cleared and refilled from
     * fetchVideoDetail on each play touch and copied into Intent extras; no other method reads
     * them.
     */
    private ArrayList<String> videoIDList = new ArrayList<>();
    private ArrayList<String> videoNameList = new ArrayList<>();
    private ArrayList<String> videoObjectId = new ArrayList<>();
    private ArrayList<String> videoLinkList = new ArrayList<>();
    private ArrayList<String> videoUrlList = new ArrayList<>();
    /**
     * The first-page task, kept so cleanData can cancel it. Scroll-load tasks are started without
     * being stored anywhere.
     */
    private fetchCategoriesMeta downloadTask;
    /**
     * Null until the first fetch reports success; updateVideosFound uses the null test to choose
     * between creating the adapter and notifying it.
     */
    ArrayAdapter<VideoDetail> adapter = null;
    /**
     * A single waiting dialog, created lazily and reused by customWaitingBar for every task that
     * shows one.
     */
    Dialog dialogForProgressBar;
    View _view = null;
    int selectedPosition = -1;
    Activity _activity;
    /**
     * Category name and category id joined by "::". It is passed unchanged to both fetch tasks,
     * which split it again.
     */
    String _content;
    SlidingTabsBasicFragment _slidingTabsBasicFragment;
    /**
     * Footer spinner shown by the scroll loader while a page is loading.
     */
    ProgressBar loadingProgress;
    SharedPreferences sharedPreferences;
    AlertDialog.Builder builderGlobal;
    /**
     * Analytics tracker obtained from the host activity; events are sent on scroll-to-bottom,
     * play, like, watch later and share.
     */
    Tracker mTracker;

    /**
     * Must run on the UI thread, because it creates the Handler that background threads post view
     * updates through and it starts AsyncTasks. With a null view it only logs: no list, fetch or
     * listener is set up, and videosFound stays null.
     */
    public YoutubeVideoList(Activity _activity, View view, String content, SlidingTabsBasicFragment slidingTabsBasicFragment) {
        Log.d(TAG, "YoutubeVideoList");
        this._activity = _activity;
        this._view = view;
        this._content = content;
        this._slidingTabsBasicFragment = slidingTabsBasicFragment;
        builderGlobal = new AlertDialog.Builder(_activity);
        // The cast throws ClassCastException unless the activity is a NavigationDrawerActivity.
        mTracker = ((NavigationDrawerActivity) _activity).getAnalyticsTracker();

        // LRU cache: use an eighth of the available memory (in KB)
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Example: a 256 MB heap gives maxMemory 262144 KB and a cache of 32768 KB. sizeOf below
        // also counts in KB, so the units match. A 480 by 360 thumbnail at 4 bytes per pixel
        // weighs 675 KB, so about 48 fit before the least recently used is evicted.
        final int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Integer division rounds down, so a bitmap smaller than 1024 bytes counts as 0 KB
                // against the budget.
                return bitmap.getByteCount() / 1024;
            }
        };
        // Created before any task starts, since both fetch tasks and the adapter read this same
        // list object.
        fetchVideoDetail = new ArrayList<VideoDetail>();
        Log.d(TAG, "Content: " + _content);
        if (_view==null){
            Log.d("hello","Youtubevideolist view parameter is null");
        }
        else {
            videosFound = ((ListView) _view.findViewById(R.id.videos_found));
            noVideosMessage = (TextView) _view.findViewById(R.id.noVideosMessage);
            loadingProgress = new ProgressBar(_activity);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(20, 20);
            // The footer is added before any adapter is set, and it starts hidden. As a footer it
            // counts in totalItemCount, which the scroll listener's index arithmetic allows for.
            videosFound.addFooterView(loadingProgress);
            loadingProgress.setVisibility(View.GONE);
            // Handler() binds to the looper of the thread running this constructor. Thumbnail
            // threads and the first-page task post view changes through it, so that thread must be
            // the UI thread.
            handler = new Handler();
            // Each branch ends by starting a fresh fetchCategoriesMeta for _content; only a task
            // that is pending or running is cancelled first.
            if (downloadTask == null) {
                Log.d(TAG, "downloadTask is null");
                downloadTask = new fetchCategoriesMeta();
                downloadTask.execute(new String[]{_content});

            } else if (downloadTask.getStatus() == AsyncTask.Status.RUNNING || downloadTask.getStatus() == AsyncTask.Status.PENDING) {
                Log.d(TAG, "downloadTask in running or pending status");
                downloadTask.cancel(true);
                downloadTask = new fetchCategoriesMeta();
                downloadTask.execute(new String[]{_content});
            } else {
                Log.d(TAG, "downloadTask in finish status");
                downloadTask = new fetchCategoriesMeta();
                downloadTask.execute(new String[]{_content});
            }
            // The item and scroll listeners are attached only on this path, after the first-page
            // request has been started.
            addClickListener();
        }
    }

    /**
     * Stops only the first-page task, and only while it is pending or running; cancel(true) also
     * interrupts its worker thread. Scroll loads already started run to completion. A finished or
     * never-created task needs no action.
     */
    public void cleanData() {
        if (downloadTask == null) {
            Log.d(TAG, "cleanData downloadTask is null");

        } else if (downloadTask.getStatus() == AsyncTask.Status.RUNNING || downloadTask.getStatus() == AsyncTask.Status.PENDING) {
            Log.d(TAG, "cleanData downloadTask in running or pending status");
            downloadTask.cancel(true);
        } else {
            Log.d(TAG, "cleanData downloadTask in finish status");
        }
    }

    //---------------------------------------------------------------------------
// Lru Cache Start


    private LruCache<String, Bitmap> mMemoryCache;


    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // The first bitmap stored under a key is kept; later ones for the same key are dropped, and
        // so is a response that did not decode.
        if (bitmap != null && getBitmapFromMemCache(key) == null) {
            // Called from the thumbnail download threads as well as the UI thread; LruCache
            // synchronizes its own get and put.
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Returns null on a miss, which setLVForVThumbnail takes as the cue to start a download.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

//Lru Cache END
//-------------------------------------------------------------------------------


    private void addClickListener() {

        // Set once from the constructor, unlike the row buttons, which get fresh touch listeners
        // on every bind. A row tap only records its position.
        videosFound.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                               @Override
                                               public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                                                   selectedPosition = pos;
                                               }
                                           }


        );


        videosFound.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Last value of firstVisibleItem + visibleItemCount that was seen. A page load starts
            // only when the end position differs from this, so one arrival at the bottom sends one
            // request rather than one per scroll callback.
            private int preLast;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Example: 5 videos plus the footer make totalItemCount 6. With firstVisibleItem 2
                // and 4 rows visible, lastItemMain is 6, so the end of the adapter is on screen.
                final int lastItemMain = firstVisibleItem + visibleItemCount;
                if (lastItemMain == totalItemCount) {
                    if (preLast != lastItemMain) { //Check if service already called or not.
                        Log.d("Last", "Last");
                        // Having the last adapter item on screen is not enough. The last child's
                        // bottom edge must equal the list's height, meaning the footer is fully
                        // shown.
                        View v = view.getChildAt(view.getChildCount() - 1);
                        if (v == null) {
                            Log.d(TAG, "Bottom view is null");
                        } else {
                            if (view.getHeight() == v.getBottom()) {
                                // Recorded only when a load starts, so later callbacks at the same
                                // end position do nothing. Scrolling up runs the else branch,
                                // which makes preLast differ again, so each new arrival at the
                                // bottom loads once.
                                preLast = lastItemMain;
                                Log.d(TAG, "MyScrollView: Bottom finally reached at screen bottom.");
                                new fetchCategoriesScrollableMeta().execute(new String[]{_content});
                                // lastItemMain - 1 is the footer's index, so lastItemMain - 2 is
                                // the last video: with 6 items, index 4. The label is the objectId
                                // of the last video shown before the new page arrives.
                                mTracker.send(new HitBuilders.EventBuilder().setCategory("YoutubeVideoList").setAction("Scrolled to Bottom").setLabel(fetchVideoDetail.get(lastItemMain - 2).getObjectId()).build());
                            }
                        }
                    }
                } else {
                    preLast = lastItemMain;
                }

            }

        });

    }

    /**
     * Builds the adapter on first use over fetchVideoDetail itself, so later appends to that list
     * need only notifyDataSetChanged. Must run on the UI thread; both fetch tasks call it from
     * onPostExecute.
     */
    private void updateVideosFound() {


        if (adapter == null) {
            adapter = new ArrayAdapter<VideoDetail>(_activity, R.layout.video_item, fetchVideoDetail) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // Reuses the recycled row when the list offers one; setLVForVThumbnail then
                    // rebinds it for position and replaces its button listeners.
                    View v = (convertView == null) ? _activity.getLayoutInflater().inflate(R.layout.video_item, parent, false) : convertView;

                    return setLVForVThumbnail(v, position);

                }
            };
            videosFound.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Binds one row to fetchVideoDetail.get(position) and replaces the touch listeners on its
     * buttons. The thumbnail comes from the memory cache or a background download. The favourite
     * and watch-later icons take both their image and their tag from the model. The handlers later
     * read the model, not the icon, to decide which way to toggle. The buttons must be
     * grandchildren of the row root, because the handlers climb getParent twice to find the row.
     */
    public View setLVForVThumbnail(View convertView, final int position) {
        RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.vi_rl_root); //ListView root layout
        final ImageView vi_iv_video_thumbnail = (ImageView) convertView.findViewById(R.id.vi_iv_video_thumbnail); //ListView Background Video Thumbnail
        ImageView vi_iv_fev_video = (ImageView) convertView.findViewById(R.id.vi_iv_fev_video); //ListView Favourite Image
        ImageView vi_iv_video_play = (ImageView) convertView.findViewById(R.id.vi_iv_video_play); //ListView Play Button
        ImageView vi_iv_sharing_video = (ImageView) convertView.findViewById(R.id.vi_iv_sharing_video); //ListView Share button
        ImageView vi_iv_watch_later_video = (ImageView) convertView.findViewById(R.id.vi_iv_watch_later_video); //ListView Watch Later button
        TextView vi_tv_video_title = (TextView) convertView.findViewById(R.id.vi_tv_video_title); //ListView video title
        TextView vi_tv_video_text = (TextView) convertView.findViewById(R.id.vi_tv_video_text); //ListView video description
        ImageView vi_iv_video_rate1 = (ImageView) convertView.findViewById(R.id.vi_iv_video_rating).findViewById(R.id.vi_iv_video_rate1); //ListView video Rating Star Button 1
        ImageView vi_iv_video_rate2 = (ImageView) convertView.findViewById(R.id.vi_iv_video_rating).findViewById(R.id.vi_iv_video_rate2); //ListView video Rating Star Button 2
        ImageView vi_iv_video_rate3 = (ImageView) convertView.findViewById(R.id.vi_iv_video_rating).findViewById(R.id.vi_iv_video_rate3); //ListView video Rating Star Button 3
        ImageView vi_iv_video_rate4 = (ImageView) convertView.findViewById(R.id.vi_iv_video_rating).findViewById(R.id.vi_iv_video_rate4); //ListView video Rating Star Button 4
        ImageView vi_iv_video_rate5 = (ImageView) convertView.findViewById(R.id.vi_iv_video_rating).findViewById(R.id.vi_iv_video_rate5); //ListView video Rating Star Button 5


        // Unlike the other handlers, this one uses the position captured at bind time instead of
        // asking the ListView. It opens a rating dialog for each touch event it receives, and
        // returning false passes the event on to the view's own handling.
        vi_iv_video_rate3.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {


                showRatingDialog(position);
                return false;
            }


        });


        vi_iv_video_play.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The button's grandparent is the row root, and the row's parent is the ListView.
                // getPositionForView returns -1 when the row is not currently part of the list,
                // and the check below skips that case.
                View parentRow = (View) v.getParent().getParent();
                ListView listView = (ListView) parentRow.getParent();
                final int position = listView.getPositionForView(parentRow);

                if (position >= 0) {

                    // All five lists are cleared and refilled in this loop, so index i of each
                    // extra array describes the same video, once.
                    videoLinkList.clear();
                    videoIDList.clear();
                    videoNameList.clear();
                    videoObjectId.clear();
                    videoUrlList.clear();
                    // Every loaded url must contain "v=" followed by at least 11 characters, or
                    // this loop throws before the player is started.
                    for (int i = 0; i < fetchVideoDetail.size(); i++) {

                        String youtubeLink = fetchVideoDetail.get(i).getUrl();

                        String video_id = youtubeLink.split("v=")[1].substring(0, 11);
                        videoLinkList.add(youtubeLink);
                        videoIDList.add(video_id);
                        videoNameList.add(fetchVideoDetail.get(i).getName());
                        videoObjectId.add(fetchVideoDetail.get(i).getObjectId());
                        videoUrlList.add(fetchVideoDetail.get(i).getThumbnailUrl());
                    }

                    // The touched video's id, cut the same way. The player receives it together
                    // with the full id list, whose order matches fetchVideoDetail, so the video's
                    // index in VIDEOID_LIST equals position.
                    String video_id = fetchVideoDetail.get(position).getUrl().split("v=")[1].substring(0, 11);
                    String videoObjectIdOne = fetchVideoDetail.get(position).getObjectId();
                    String[] arr = new String[videoIDList.size()];
                    arr = videoIDList.toArray(arr);
                    String[] vidObjectid = new String[videoObjectId.size()];
                    vidObjectid = videoObjectId.toArray(vidObjectid);


                    Log.d(TAG, "ArrayList: " + String.valueOf(videoIDList));
                    Log.d(TAG, "Array: " + arr);


                    String[] arr_name = new String[videoNameList.size()];
                    arr_name = videoNameList.toArray(arr_name);

                    String[] arr_link = new String[videoLinkList.size()];
                    arr_link = videoLinkList.toArray(arr_link);

                    // Sized from videoLinkList, which has the same length as videoUrlList because
                    // the loop above adds to both once per video.
                    String[] arr_thumbnailUrl = new String[videoLinkList.size()];
                    arr_thumbnailUrl = videoUrlList.toArray(arr_thumbnailUrl);
                    Intent intent = new Intent(_activity, PlayerActivity.class);
                    intent.putExtra("VIDEO_ID", video_id);
                    intent.putExtra("VIDEO_OBJECT_ID", videoObjectIdOne);
                    intent.putExtra("VIDEOID_LIST", arr);
                    intent.putExtra("VIDEONAME_LIST", arr_name);
                    intent.putExtra("VIDEOTHUMBNAIL_LIST", arr_thumbnailUrl);
                    intent.putExtra("VIDEO_OBJECT_ID_LIST", vidObjectid);
                    intent.putExtra("VIDEOLINK_LIST", arr_link);
                    // The string "true" or "false", already overridden at bind time by any stored
                    // "isLikedFromPlayer" preference for this objectId.
                    intent.putExtra("ISLIKED", fetchVideoDetail.get(position).getIsLiked());

                    Log.d(TAG, "fetchVideoDetail.get(position).getURL() video id : " + video_id);

                    _activity.startActivity(intent);
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("YoutubeVideoList").setAction("Video Play Pressed").setLabel(video_id + ": " + fetchVideoDetail.get(position).getName()).build());

                }
                return false;
            }


        });


        vi_iv_watch_later_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View parentRow = (View) v.getParent().getParent();
                ListView listView = (ListView) parentRow.getParent();
                final int position = listView.getPositionForView(parentRow);


                if (position >= 0) {

                    String objectId = fetchVideoDetail.get(position).getObjectId();
                    String isWatchLater = fetchVideoDetail.get(position).getIsMarkedForWatchLater();
                    String tag = null;
                    ImageView imageView = (ImageView) v;
                    try {
                        tag = (String) imageView.getTag();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SharedPreferences.Editor editor = _activity.getSharedPreferences(Constants.getInstance().getPreference(), Context.MODE_PRIVATE).edit();

                    // The tag is set on every bind, so the null branch covers only a view that was
                    // never bound. When a tag exists, the model's string decides the direction:
                    // "true" unsets, and anything else sets.
                    if (tag != null) {
                        if (isWatchLater.equals("true")) {
                            WatchLaterAsyncTask watchLaterAsyncTask = new WatchLaterAsyncTask();
                            // The server call runs in the background while the icon, tag and model
                            // change at once. The model change is what keeps the new state when
                            // the row is rebound later.
                            watchLaterAsyncTask.execute(new String[]{objectId, "watch_later_unset"});
                            imageView.setImageResource(R.drawable.watchlatericon);
                            imageView.setTag(("watch_later_unset"));
                            fetchVideoDetail.get(position).setIsMarkedForWatchLater("false");

                            Toast.makeText(_activity, "Removed from Watchlater List", Toast.LENGTH_SHORT).show();
                        } else {
                            WatchLaterAsyncTask watchLaterAsyncTask = new WatchLaterAsyncTask();
                            watchLaterAsyncTask.execute(new String[]{objectId, "watch_later_set"});
                            imageView.setImageResource(R.drawable.watchlatericon_sel);
                            imageView.setTag(("watch_later_set"));
                            fetchVideoDetail.get(position).setIsMarkedForWatchLater("true");

                            Toast.makeText(_activity, "Added to Watchlater List", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        WatchLaterAsyncTask watchLaterAsyncTask = new WatchLaterAsyncTask();
                        watchLaterAsyncTask.execute(new String[]{objectId, "watch_later_set"});
                        imageView.setImageResource(R.drawable.watchlatericon_sel);
                        imageView.setTag(("watch_later_set"));
                        fetchVideoDetail.get(position).setIsMarkedForWatchLater("true");

                        Toast.makeText(_activity, "Added to Watchlater List", Toast.LENGTH_SHORT).show();
                    }
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("YoutubeVideoList").setAction("Video Watch Later Pressed").setLabel(objectId + ": " + fetchVideoDetail.get(position).getName()).build());
                }
                return false;
            }
        });

        vi_iv_fev_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View parentRow = (View) v.getParent().getParent();
                ListView listView = (ListView) parentRow.getParent();
                final int position = listView.getPositionForView(parentRow);


                if (position >= 0) {

                    String objectId = fetchVideoDetail.get(position).getObjectId();
                    String isLiked = fetchVideoDetail.get(position).getIsLiked();
                    String tag = null;
                    ImageView imageView = (ImageView) v;
                    try {
                        tag = (String) imageView.getTag();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Opens the same private preferences file that the row binding reads back.
                    SharedPreferences.Editor editor = _activity.getSharedPreferences(Constants.getInstance().getPreference(), Context.MODE_PRIVATE).edit();

                    // Same direction rule as watch later: the model's isLiked decides, "true"
                    // leads to unlike and any other value to like. A null tag always likes.
                    if (tag != null) {
                        if (isLiked.equals("true")) {
                            LikeAsyncTask likeAsyncTask = new LikeAsyncTask();
                            // LikeAsyncTask sends any value other than "liked" to the unlike URL.
                            likeAsyncTask.execute(new String[]{objectId, "disliked"});
                            imageView.setImageResource(R.drawable.fev_unsel);
                            imageView.setTag(("disliked"));
                            fetchVideoDetail.get(position).setIsLiked("false");

                            Toast.makeText(_activity, "Removed from Favorites List", Toast.LENGTH_SHORT).show();

                            // Stored as the string the player stores, which the row binding and
                            // the detail page read back with getString.
                            editor.putString("isLikedFromPlayer" + fetchVideoDetail.get(position).getObjectId(), "disliked");
                            editor.commit();
                        } else {
                            LikeAsyncTask likeAsyncTask = new LikeAsyncTask();
                            likeAsyncTask.execute(new String[]{objectId, "liked"});
                            imageView.setImageResource(R.drawable.fev_sel);
                            imageView.setTag(("liked"));
                            fetchVideoDetail.get(position).setIsLiked("true");

                            Toast.makeText(_activity, "Added to Favorites List", Toast.LENGTH_SHORT).show();

                            editor.putString("isLikedFromPlayer" + fetchVideoDetail.get(position).getObjectId(), "liked");
                            editor.commit();
                        }
                    } else {
                        LikeAsyncTask likeAsyncTask = new LikeAsyncTask();
                        likeAsyncTask.execute(new String[]{objectId, "liked"});
                        imageView.setImageResource(R.drawable.fev_sel);
                        imageView.setTag(("liked"));
                        fetchVideoDetail.get(position).setIsLiked("true");

                        Toast.makeText(_activity, "Added to Favorites List", Toast.LENGTH_SHORT).show();

                        editor.putString("isLikedFromPlayer" + fetchVideoDetail.get(position).getObjectId(), "liked");
                        editor.commit();
                    }
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("YoutubeVideoList").setAction("Video Like Pressed").setLabel(objectId + ": " + fetchVideoDetail.get(position).getName()).build());
                }
                return false;
            }
        });


        vi_iv_sharing_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View parentRow = (View) v.getParent().getParent();
                ListView listView = (ListView) parentRow.getParent();
                final int position = listView.getPositionForView(parentRow);


                if (position >= 0) {

                    String link = fetchVideoDetail.get(position).getUrl();
                    Log.d(TAG, "Sharing link : " + link);
                    // The dialog receives the url and objectId. Its Facebook button passes them to
                    // FacebookShare, and its other button shares as text and then starts the
                    // share-count request.
                    showShareDialogBox(link, fetchVideoDetail.get(position).getObjectId());
                }
                mTracker.send(new HitBuilders.EventBuilder().setCategory("YoutubeVideoList").setAction("Video Share Pressed").setLabel(fetchVideoDetail.get(position).getObjectId() + ": " + fetchVideoDetail.get(position).getName()).build());
                return false;
            }
        });


        getScreenWidth();
        // Half the screen height in pixels; a 1920-pixel display gives 960.
        int ROOTHEIGTH = getScreenHeight() * 50 / 100;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ROOTHEIGTH);
        final VideoDetail fetchResult = fetchVideoDetail.get(position);

        Log.d(TAG, "vi_iv_video_thumbnail image set from thread 1");
        // The video number, as a string, keys both the cache and the view tag;
        // addBitmapToMemoryCache below stores under the same value.
        final String imageKey = String.valueOf(fetchResult.getVideoNumber());
        final Bitmap bitmap = getBitmapFromMemCache(imageKey);
        // A recycled row then tells a late download for its previous video by the key.
        vi_iv_video_thumbnail.setTag(imageKey);
        if (bitmap == null) {
            // Download the thumbnail off the UI thread and cache it
            new Thread() {
                @Override
                public void run() {
                    try {
                        Log.d(TAG, "vi_iv_video_thumbnail image set from thread 2");
                        // A plain thread starts for each bind that misses the cache. If a row is
                        // bound again before the first download ends, a second download starts,
                        // and the cache keeps only the first decoded bitmap.
                        URL newurl = new URL(fetchResult.getThumbnailUrl());
                        Log.d(TAG, "vi_iv_video_thumbnail image set from thread 3 " + newurl);
                        InputStream in = newurl.openConnection().getInputStream();
                        // decodeStream returns null for data it cannot decode, and the cache then
                        // stores nothing for this key.
                        final Bitmap thumbnail = BitmapFactory.decodeStream(in);
                        in.close();
                        addBitmapToMemoryCache(fetchResult.getVideoNumber(), thumbnail);
                        Log.d(TAG, "vi_iv_video_thumbnail image set from thread 4 bitmap set");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Back on the UI thread. If the view has since been rebound to
                                // another video, its tag no longer equals this key and the image
                                // is dropped.
                                if (!imageKey.equals(vi_iv_video_thumbnail.getTag())) {
                                    return;
                                }
                                vi_iv_video_thumbnail.setBackground(new BitmapDrawable(_activity.getResources(), thumbnail));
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
            }.start();
        } else {

            // A cache hit is also applied through a post, so it takes effect after the current
            // bind has returned; this path does not compare tags.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    vi_iv_video_thumbnail.setBackground(new BitmapDrawable(_activity.getResources(), bitmap));

                    Log.d(TAG, "vi_iv_video_thumbnail image set from Cache ");
                }
            });

        }

        vi_iv_video_thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        vi_iv_video_play.setImageResource(R.drawable.play);

        SharedPreferences sharedpreferences = _activity.getSharedPreferences(Constants.getInstance().getPreference(), Context.MODE_PRIVATE);
        String isLikedFromPlayer = "";
        try {
            // The favourite button and the player store "liked" or "disliked" under this key, which
            // overrides the server's isLiked below. A value of another type makes getString throw
            // ClassCastException, and isLikedFromPlayer stays "".
            isLikedFromPlayer = sharedpreferences.getString("isLikedFromPlayer" + fetchResult.getObjectId(), "");
        } catch (ClassCastException c) {
            c.printStackTrace();
        }

        vi_tv_video_title.setText(fetchResult.getName());
        Log.d(TAG, "Like status: " + fetchResult.getIsLiked() + "is Liked from player for " + "isLikedFromPlayer" + fetchResult.getObjectId() + " " + isLikedFromPlayer);

        // The stored choice is written into the model, so later reads of isLiked see it too, such
        // as ISLIKED for the player and the favourite toggle. A key that was never written leaves
        // the server's value.
        if (isLikedFromPlayer.equals("liked")) {
            fetchResult.setIsLiked("true");
        }
        if (isLikedFromPlayer.equals("disliked")) {
            fetchResult.setIsLiked("false");
        }

        // Icon and tag are always set together here. The favourite handler uses the tag only as a
        // marker that the row has been bound.
        if (fetchResult != null) {
            if (fetchResult.getIsLiked().equals("true")) {
                vi_iv_fev_video.setImageResource(R.drawable.fev_sel);
                vi_iv_fev_video.setTag("liked");
            } else {
                vi_iv_fev_video.setImageResource(R.drawable.fev_unsel);
                vi_iv_fev_video.setTag("disliked");
            }
        } else {
            vi_iv_fev_video.setImageResource(R.drawable.fev_unsel);
            vi_iv_fev_video.setTag("disliked");
        }

        if (fetchResult != null) {
            // Holds "true" or "false" as the fetch tasks parsed it, or whatever the watch-later
            // handler last wrote.
            if (fetchResult.getIsMarkedForWatchLater().equals("true")) {
                vi_iv_watch_later_video.setImageResource(R.drawable.watchlatericon_sel);
                vi_iv_watch_later_video.setTag("watch_later_set");
            } else {
                vi_iv_watch_later_video.setImageResource(R.drawable.watchlatericon);
                vi_iv_watch_later_video.setTag("watch_later_unset");
            }
        } else {
            vi_iv_watch_later_video.setImageResource(R.drawable.watchlatericon);
            vi_iv_watch_later_video.setTag("watch_later_unset");
        }


        vi_tv_video_text.setText(fetchResult.getDescription());

        // Example: rating "3.7" parses to 3.7 and the cast truncates it to 3, lighting three
        // stars. "abc" fails to parse and leaves 0, showing five empty stars. An empty string
        // skips star setup entirely, as does any value outside 0 to 5; either way the row keeps
        // whatever star images it already held.
        if (!fetchResult.getRating().equals("")) {
            int ratingInt = 0;
            try {
                ratingInt = (int) Double.parseDouble(fetchResult.getRating());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (ratingInt > -1 && ratingInt < 6) {


                switch (ratingInt) {
                    case 0:
                        vi_iv_video_rate1.setImageResource(R.drawable.unrating_sel);
                        vi_iv_video_rate2.setImageResource(R.drawable.unrating_sel);
                        vi_iv_video_rate3.setImageResource(R.drawable.unrating_sel);
                        vi_iv_video_rate4.setImageResource(R.drawable.unrating_sel);
                        vi_iv_video_rate5.setImageResource(R.drawable.unrating_sel);
                        break;
                    case 1:
                        vi_iv_video_rate1.setImageResource(R.drawable.rating_sel);
                        vi_iv_video_rate2.setImageResource(R.drawable.unrating_sel);
                        vi_iv_video_rate3.setImageResource(R.drawable.unrating_sel);
                        vi_iv_video_rate4.setImageResource(R.drawable.unrating_sel);
                        vi_iv_video_rate5.setImageResource(R.drawable.unrating_sel);
                        break;
                    case 2:
                        vi_iv_video_rate1.setImageResource(R.drawable.rating_sel);
                        vi_iv_video_rate2.setImageResource(R.drawable.rating_sel);
                        vi_iv_video_rate3.setImageResource(R.drawable.unrating_sel);
                        vi_iv_video_rate4.setImageResource(R.drawable.unrating_sel);
                        vi_iv_video_rate5.setImageResource(R.drawable.unrating_sel);
                        break;
                    case 3:
                        vi_iv_video_rate1.setImageResource(R.drawable.rating_sel);
                        vi_iv_video_rate2.setImageResource(R.drawable.rating_sel);
                        vi_iv_video_rate3.setImageResource(R.drawable.rating_sel);
                        vi_iv_video_rate4.setImageResource(R.drawable.unrating_sel);
                        vi_iv_video_rate5.setImageResource(R.drawable.unrating_sel);
                        break;
                    case 4:
                        vi_iv_video_rate1.setImageResource(R.drawable.rating_sel);
                        vi_iv_video_rate2.setImageResource(R.drawable.rating_sel);
                        vi_iv_video_rate3.setImageResource(R.drawable.rating_sel);
                        vi_iv_video_rate4.setImageResource(R.drawable.rating_sel);
                        vi_iv_video_rate5.setImageResource(R.drawable.unrating_sel);
                        break;
                    case 5:
                        vi_iv_video_rate1.setImageResource(R.drawable.rating_sel);
                        vi_iv_video_rate2.setImageResource(R.drawable.rating_sel);
                        vi_iv_video_rate3.setImageResource(R.drawable.rating_sel);
                        vi_iv_video_rate4.setImageResource(R.drawable.rating_sel);
                        vi_iv_video_rate5.setImageResource(R.drawable.rating_sel);
                        break;

                }
            }
        }
        // The same view object that came in, now bound, returned for the adapter to display.
        return convertView;

    }

    /**
     * Opens a themed share dialog; each of its buttons dismisses it before acting. Example on a
     * 1080 by 1920 display: the window is 810 by 768 pixels, and the two buttons get top margins
     * of 137 and 91 pixels.
     */
    private void showShareDialogBox(final String link, final String objectId) {
        final Dialog dialog = new Dialog(_activity, R.style.Theme_Dialog_box);
        dialog.setContentView(R.layout.share_dialog_box);
        dialog.setCanceledOnTouchOutside(true);
        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.sdb_ll_root);
        ImageButton imageButtonFacebook = (ImageButton) dialog.findViewById(R.id.share_dialog_imagebutton_facebook);
        ImageButton imageButtonWhatsApp = (ImageButton) dialog.findViewById(R.id.share_dialog_imagebutton_whatsapp);
        dialog.getWindow().setLayout((int) (0.75f * getScreenWidth()), (int) (getScreenHeight() / 2.5));

        setMargins(imageButtonFacebook, 0, getScreenHeight() / 14, 0, 0);
        setMargins(imageButtonWhatsApp, 0, getScreenHeight() / 21, 0, 0);

        //setting onClickListeners
        imageButtonFacebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showFacebookDialog(link, objectId);
            }
        });
        imageButtonWhatsApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareThroughWhatsApp(link);
                // The share count is posted with the dialog's objectId right after the chooser has
                // been requested.
                ShareAsyncTask shareAsyncTask = new ShareAsyncTask();
                shareAsyncTask.execute(new String[]{objectId});
            }
        });
        dialog.show();
    }

    /**
     * getPackageInfo throws NameNotFoundException when no package of that name is installed. That
     * jump skips the launch and shows the toast instead.
     */
    private void shareThroughWhatsApp(String link) {
        PackageManager pm = _activity.getPackageManager();
        try {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");


            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA); // Throws if WhatsApp is not installed

            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_TEXT, "Hey, check this cool video " + link + "\nvia Streamly - http://www.streamly.example/download");

            // Started through the fragment with request code 2, so any result is delivered to that
            // fragment's onActivityResult rather than the activity's.
            _slidingTabsBasicFragment.startActivityForResult(Intent.createChooser(waIntent, "Share with"), 2);

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(_activity, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the first video with a matching objectId and adds its name and thumbnail url to the
     * intent. With no match, the intent carries only the link and the objectId.
     */
    private void showFacebookDialog(final String link, final String objectId) {
        Intent intent = new Intent(_activity, FacebookShare.class);
        intent.putExtra("VIDEO_LINK", link);
        intent.putExtra("VIDEO_OBJECT_ID", objectId);
        for (int i = 0; i < fetchVideoDetail.size(); i++) {
            if (fetchVideoDetail.get(i).getObjectId().equals(objectId)) {
                intent.putExtra("VIDEO_NAME", fetchVideoDetail.get(i).getName());
                intent.putExtra("THUMBNAIL_URL", fetchVideoDetail.get(i).getThumbnailUrl());
                break;
            }
        }
        _activity.startActivity(intent);
    }

    /**
     * Shows a rating dialog for the video at the given position. Submit sends the bar's value,
     * truncated to an int (3.5 stars becomes 3), together with that video's objectId.
     */
    private void showRatingDialog(final int position) {
        final Dialog dialog = new Dialog(_activity, R.style.Theme_Dialog_box);
        dialog.setContentView(R.layout.activity_rating);
        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setLayout((int) (0.75f * getScreenWidth()), (int) (getScreenHeight() / 2.5));


        final RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar);


        Button btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the raw float, such as "3.5", although only its integer part is sent.
                Toast.makeText(_activity, String.valueOf(ratingBar.getRating()), Toast.LENGTH_SHORT).show();

                UploadRating uploadRating = new UploadRating();

                uploadRating.execute(new String[]{fetchVideoDetail.get(position).getObjectId(), "" + (int) (ratingBar.getRating())});


                dialog.dismiss();
            }
        });

        // This later size is the one in effect when the dialog is shown; on a 1080 by 1920 display
        // it is 1026 by 548 pixels.
        dialog.getWindow().setLayout((int) (getScreenWidth() * 0.95), (int) (getScreenHeight() / 3.5));

        // Example on 1080 by 1920: the rating bar gets 36-pixel side margins and 96 on top, and
        // Submit gets 216 on each side and 83 on top.
        setMargins(ratingBar, getScreenWidth() / 30, getScreenHeight() / 20, getScreenWidth() / 30, 0);
        setMargins(btnSubmit, getScreenWidth() / 5, getScreenHeight() / 23, getScreenWidth() / 5, 0);

        dialog.show();

    }

    /**
     * Does nothing when the view's layout params are not MarginLayoutParams. Otherwise it edits
     * them in place and requests a new layout so the margins take effect.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Scales by the screen's horizontal physical dpi over the 160 dpi baseline. With xdpi 320, 10
     * dp gives Math.round(10 * 2.0) = 20 pixels.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = _activity.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Measures the tight pixel bounds of the text with the view's own Paint, so the font size and
     * typeface match what the view draws.
     */
    public int getTVWidth(TextView tv, String text) {
        Rect bounds = new Rect();
        Paint textPaint = tv.getPaint();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int width = bounds.width();
        return width;
    }

    /**
     * Cuts text1 by the ratio of available to measured width until it measures no wider than
     * tvWidth; text1Width must be text1's measured width. Example: tvWidth 200, text1Width 400 and
     * 40 characters give a ratio of 0.5, which keeps 20 characters. If those measure 190, "..." is
     * appended and the loop ends; if they still measure over 200, the loop repeats on the shorter
     * string. The ellipsis is never measured, and an exact fit gets none.
     */
    public String adjustTextINTextView(TextView tv, int tvWidth, String text1, int text1Width) {
        String adjustedString = text1;
        while (text1Width > tvWidth) {
            Log.d(TAG, "adjust text 1 : " + tvWidth + " : " + text1Width);
            float percentage = (float) tvWidth / (float) text1Width;
            Log.d(TAG, "adjust text 2 : " + percentage);
            int textLength = adjustedString.length();
            Log.d(TAG, "adjust text 3 : " + textLength);
            int requiredLength = (int) (textLength * percentage);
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
     * Returns a new bitmap with bmp1's size and config: bmp1 is drawn first, then bmp2 on top from
     * the top-left corner. Any part of bmp2 beyond bmp1's bounds is cut off, and neither input
     * bitmap is modified.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, 0, 0, null);
        return bmOverlay;
    }

    /**
     * Pixel size of the default display as Display.getSize reports it. Both getters query it
     * afresh on each call, so a rotation is reflected in the next call.
     */
    public int getScreenWidth() {
        Display display = _activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return (width);
    }

    public int getScreenHeight() {
        Display display = _activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        return (height);
    }

    /**
     * true shows the shared dialog, creating it on first use; false dismisses it if it was ever
     * created. Because the dialog is cancelable, the user can also close it with back or a touch
     * outside.
     */
    private void customWaitingBar(boolean dialogBox) {

        if (dialogBox) {
            if (dialogForProgressBar == null) {
                dialogForProgressBar = new Dialog(_activity, android.R.style.Theme_Translucent_NoTitleBar);
            }
            dialogForProgressBar.setContentView(R.layout.progress_bar_dialog);
            dialogForProgressBar.setCancelable(true);
            dialogForProgressBar.setCanceledOnTouchOutside(true);
            dialogForProgressBar.show();
        } else {
            if (dialogForProgressBar != null) {
                dialogForProgressBar.dismiss();
            }
        }

    }

    /**
     * Posts the JSON body {videoId, rating} to the rate endpoint; params[0] is the objectId and
     * params[1] an integer string. doInBackground reports "success,<result>", "server_fail",
     * "unknown_error" or a JSON error text. onPostExecute hides the waiting dialog and shows an
     * error dialog only for server_fail, unknown_error, or a null or empty result.
     */
    public class UploadRating extends AsyncTask<String, Void, String> {


        private final ProgressDialog dialog = new ProgressDialog(_activity);

        // can use UI thread here
        protected void onPreExecute() {
            super.onPreExecute();
            customWaitingBar(true);

        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected String doInBackground(final String... params) {

            String videoId = params[0];
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(
                        Constants.getInstance().getUrl() + Constants.getInstance().getRate());

                JSONObject json = new JSONObject();
                json.put("videoId", params[0]);
                // parseInt throws NumberFormatException for text that is not an integer;
                // showRatingDialog always passes an int cast to a string.
                json.put("rating", Integer.parseInt(params[1]));
                StringEntity se = new StringEntity(json.toString());
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPost.setEntity(se);


                HttpResponse httpResponse = httpClient.execute(httpPost);
                int responseCode = httpResponse.getStatusLine().getStatusCode();
                // Any status other than 200 is reported as server_fail without the body being
                // read.
                if (responseCode == 200) {
                    Log.d(TAG, "response is 200 in UploadRating");
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    try {

                        JSONObject root = new JSONObject(result);
                        if (root != null) {
                            Log.d(TAG, "UploadRating : " + root.getString("code"));
                            // The body's own "code" field must also be "200". A missing field
                            // makes getString throw JSONException, which the inner catch turns
                            // into its JSON error text, while any other code falls through to
                            // unknown_error.
                            if (root.getString("code") != null && root.getString("code").equals("200")) {
                                Log.d(TAG, "1 ::: car : UploadRating result length " + videoId + " : " + root.getString("result"));
                                String rateResult = root.getString("result");

                                return ("success" + "," + rateResult);
                            }
                        }
                        return ("unknown_error");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d(TAG, "UploadRating Exception unknown_error");
                        return ("JSON_unknown_error with json response");

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "UploadRating Exception unknown_error");
                        return ("unknown_error");

                    }
                } else {
                    Log.d(TAG, "server_fail with " + responseCode);
                    return ("server_fail");

                }


            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "UploadRating IOException unknown_error");
                return ("unknown_error");

            } catch (JSONException e) {
                // Reached when building the request JSON fails, not when parsing the reply.
                e.printStackTrace();
                Log.d(TAG, "UploadRating JSONException unknown_error");
                return ("JSON_error with external response");

            }

        }

        // can use UI thread here
        protected void onPostExecute(final String param) {
            super.onPostExecute(param);

            customWaitingBar(false);
            // The JSON error texts neither start with "success" nor equal either code checked
            // below, so they end here with only the waiting dialog hidden.
            if (param != null && !param.equals("")) {
                if (param.startsWith("success")) {
                    String[] str = param.split(",");


                } else if (param.equals("server_fail")) {
                    MessageDialog.getInstance().generateDialog(_activity, "Error::::" + param);

                } else if (param.equals("unknown_error")) {
                    MessageDialog.getInstance().generateDialog(_activity, "Error::::" + param);
                }
            } else {
                MessageDialog.getInstance().generateDialog(_activity, "Error::::No Response");

            }
        }
    }

    /**
     * Posts {videoId, installationId} to the like URL when params[1] is "liked", and to the unlike
     * URL for any other value, null included. The installation id is read from the current Parse
     * installation. Results use the same coded strings as UploadRating, but onPostExecute only
     * hides the waiting dialog and shows nothing to the user.
     */
    public class LikeAsyncTask extends AsyncTask<String, Void, String> {


        private final ProgressDialog dialog = new ProgressDialog(_activity);

        // can use UI thread here
        protected void onPreExecute() {
            super.onPreExecute();
            customWaitingBar(true);

        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected String doInBackground(final String... params) {

            String videoId = params[0];
            String isLiked = params[1];
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost;
                if (isLiked != null && isLiked.equals("liked")) {
                    Log.d(TAG, Constants.getInstance().getLikeUrl().toString());
                    httpPost = new HttpPost(Constants.getInstance().getLikeUrl());
                } else {
                    Log.d(TAG, Constants.getInstance().getUnLikeUrl().toString());
                    httpPost = new HttpPost(Constants.getInstance().getUnLikeUrl());
                }

                JSONObject json = new JSONObject();
                json.put("videoId", params[0]);
                json.put("installationId", ParseInstallation.getCurrentInstallation().getInstallationId());
                Log.d(TAG, json.toString());
                StringEntity se = new StringEntity(json.toString());
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPost.setEntity(se);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                int responseCode = httpResponse.getStatusLine().getStatusCode();
                if (responseCode == 200) {
                    Log.d(TAG, "response is 200 in UploadLiking");
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    try {
                        Log.d(TAG, result);

                        JSONObject root = new JSONObject(result);
                        if (root != null) {
                            Log.d(TAG, "LikeAsyncTask : " + root.getString("code"));
                            if (root.getString("code") != null && root.getString("code").equals("200")) {
                                Log.d(TAG, "1 ::: car : LikeAsyncTask result length " + videoId + " : " + root.getString("result"));
                                String rateResult = root.getString("result");

                                return ("success" + "," + rateResult);
                            }
                        }
                        return ("unknown_error");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d(TAG, "LikeAsyncTask Exception unknown_error");
                        return ("JSON_unknown_error with json response");

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "LikeAsyncTask Exception unknown_error");
                        return ("unknown_error");

                    }
                } else {
                    Log.d(TAG, "server_fail with " + responseCode);
                    return ("server_fail");

                }


            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "LikeAsyncTask IOException unknown_error");
                return ("unknown_error");

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "LikeAsyncTask JSONException unknown_error");
                return ("JSON_error with external response");

            }

        }

        // can use UI thread here
        protected void onPostExecute(final String param) {
            super.onPostExecute(param);

            customWaitingBar(false);
            if (param != null && !param.equals("")) {
                if (param.startsWith("success")) {
                    String[] str = param.split(",");


                } else if (param.equals("server_fail")) {

                } else if (param.equals("unknown_error")) {
                }
            }
        }
    }

    /**
     * Same request shape as LikeAsyncTask: "watch_later_unset" selects the unset URL, and any
     * other value, null included, selects the set URL. Its onPostExecute likewise only hides the
     * waiting dialog.
     */
    public class WatchLaterAsyncTask extends AsyncTask<String, Void, String> {


        private final ProgressDialog dialog = new ProgressDialog(_activity);

        // can use UI thread here
        protected void onPreExecute() {
            super.onPreExecute();
            customWaitingBar(true);

        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected String doInBackground(final String... params) {

            String videoId = params[0];
            String isWatchLaterSetting = params[1];
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost;
                if (isWatchLaterSetting != null && isWatchLaterSetting.equals("watch_later_unset")) {
                    Log.d(TAG, Constants.getInstance().getWatchlaterunsetUrl().toString());
                    httpPost = new HttpPost(Constants.getInstance().getWatchlaterunsetUrl());
                } else {
                    Log.d(TAG, Constants.getInstance().getWatchlatersetUrl().toString());
                    httpPost = new HttpPost(Constants.getInstance().getWatchlatersetUrl());
                }

                JSONObject json = new JSONObject();
                json.put("videoId", params[0]);
                json.put("installationId", ParseInstallation.getCurrentInstallation().getInstallationId());
                Log.d(TAG, json.toString());
                StringEntity se = new StringEntity(json.toString());
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPost.setEntity(se);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                int responseCode = httpResponse.getStatusLine().getStatusCode();
                if (responseCode == 200) {
                    Log.d(TAG, "response is 200 in UploadLiking");
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    try {
                        Log.d(TAG, result);

                        JSONObject root = new JSONObject(result);
                        if (root != null) {
                            Log.d(TAG, "WatchLaterAsyncTask : " + root.getString("code"));
                            if (root.getString("code") != null && root.getString("code").equals("200")) {
                                Log.d(TAG, "1 ::: car : WatchLaterAsyncTask result length " + videoId + " : " + root.getString("result"));
                                String rateResult = root.getString("result");

                                return ("success" + "," + rateResult);
                            }
                        }
                        return ("unknown_error");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d(TAG, "WatchLaterAsyncTask Exception unknown_error");
                        return ("JSON_unknown_error with json response");

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "WatchLaterAsyncTask Exception unknown_error");
                        return ("unknown_error");

                    }
                } else {
                    Log.d(TAG, "server_fail with " + responseCode);
                    return ("server_fail");

                }


            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "WatchLaterAsyncTask IOException unknown_error");
                return ("unknown_error");

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "WatchLaterAsyncTask JSONException unknown_error");
                return ("JSON_error with external response");

            }

        }

        // can use UI thread here
        protected void onPostExecute(final String param) {
            super.onPostExecute(param);

            customWaitingBar(false);
            if (param != null && !param.equals("")) {
                if (param.startsWith("success")) {
                    String[] str = param.split(",");


                } else if (param.equals("server_fail")) {

                } else if (param.equals("unknown_error")) {
                }
            }
        }
    }

    /**
     * Posts {videoId} alone to the share URL, without the installation id that the like and
     * watch-later requests carry. Results are reported to the user the same way as in
     * UploadRating.
     */
    public class ShareAsyncTask extends AsyncTask<String, Void, String> {


        // can use UI thread here
        protected void onPreExecute() {
            super.onPreExecute();
            customWaitingBar(true);

        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected String doInBackground(final String... params) {

            String videoId = params[0];
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost;

                Log.d(TAG, Constants.getInstance().getShareUrl().toString());
                httpPost = new HttpPost(Constants.getInstance().getShareUrl());


                JSONObject json = new JSONObject();
                json.put("videoId", params[0]);
                Log.d(TAG, json.toString());
                StringEntity se = new StringEntity(json.toString());
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPost.setEntity(se);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                int responseCode = httpResponse.getStatusLine().getStatusCode();
                if (responseCode == 200) {
                    Log.d(TAG, "response is 200 in UploadShare");
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    try {
                        Log.d(TAG, result);

                        JSONObject root = new JSONObject(result);
                        if (root != null) {
                            Log.d(TAG, "UploadShare : " + root.getString("code"));
                            if (root.getString("code") != null && root.getString("code").equals("200")) {
                                Log.d(TAG, "1 ::: car : UploadShare result length " + videoId + " : " + root.getString("result"));
                                String rateResult = root.getString("result");

                                return ("success" + "," + rateResult);
                            }
                        }
                        return ("unknown_error");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d(TAG, "UploadShare Exception unknown_error");
                        return ("JSON_unknown_error with json response");

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "UploadShare Exception unknown_error");
                        return ("unknown_error");

                    }
                } else {
                    Log.d(TAG, "server_fail with " + responseCode);
                    return ("server_fail");

                }


            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "UploadShare IOException unknown_error");
                return ("unknown_error");

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "UploadShare JSONException unknown_error");
                return ("JSON_error with external response");

            }

        }

        // can use UI thread here
        protected void onPostExecute(final String param) {
            super.onPostExecute(param);

            customWaitingBar(false);
            if (param != null && !param.equals("")) {
                if (param.startsWith("success")) {
                    String[] str = param.split(",");


                } else if (param.equals("server_fail")) {
                    MessageDialog.getInstance().generateDialog(_activity, "Error::::" + param);

                } else if (param.equals("unknown_error")) {
                    MessageDialog.getInstance().generateDialog(_activity, "Error::::" + param);
                }
            } else {
                MessageDialog.getInstance().generateDialog(_activity, "Error::::No Response");

            }
        }
    }


    /**
     * Loads the next page for the current category once the user reaches the end of the list.
     * Unlike the first-page task, it sends a JSON body and shows the footer spinner instead of the
     * waiting dialog. It also gathers results into its own list, which onPostExecute appends.
     * fetchVideoDetail must already hold at least one video, because the request and its logging
     * read the last item.
     */
    public class fetchCategoriesScrollableMeta extends AsyncTask<String, Void, String> {

        private final ProgressDialog dialog = new ProgressDialog(_activity);
        // Read on the worker thread, added to the list's data on the UI thread: the ListView
        // rejects data that changes under it between two notifications.
        private final List<VideoDetail> fetched = new ArrayList<VideoDetail>();

        // can use UI thread here
        protected void onPreExecute() {
            super.onPreExecute();
            // Hidden again in onPostExecute whatever the outcome.
            loadingProgress.setVisibility(View.VISIBLE);
        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected String doInBackground(final String... params) {
            String content = params[0];
            try {
                Log.d(TAG, "car 1::: " + content);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Constants.getInstance().getUrl() + Constants.getInstance().getYoutube());
                HttpParams httpParameters = new BasicHttpParams();
                // Allows 5 seconds to connect and 10 seconds between received data; a timeout
                // surfaces as an IOException and ends the load as unknown_error.
                int timeoutConnection = 5000;// Set the timeout in milliseconds until a connection is established.
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 10000;// Set the default socket timeout (SO_TIMEOUT)
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);// in milliseconds which is the timeout for waiting for data.
                httpClient.setParams(httpParameters);

                JSONObject json = new JSONObject();
                // _content splits on "::" into name and id. Index 1 is read without a check, so
                // the content must contain the separator.
                json.put("categoryId", content.split("::")[1]);
                json.put("numRequested", "5");
                json.put("installationId", ParseInstallation.getCurrentInstallation().getInstallationId());

                // Favourites and watch-later pages are paged by count: with 5 videos loaded,
                // endIndex is 5. Regular pages send the last loaded video's videoNumber as an int
                // instead, so "42" gives 42. parseInt throws for a videoNumber that is empty or
                // not an integer.
                String categoryName = content.split("::")[0];
                if ("My Favourites".equals(categoryName)) {
                    json.put("endIndex", fetchVideoDetail.size());
                    json.put("requestType", "favorite");
                } else if ("Watch Later".equals(categoryName)) {
                    json.put("endIndex", fetchVideoDetail.size());
                    json.put("requestType", "watch_later");
                } else {
                    json.put("endIndex", Integer.parseInt(fetchVideoDetail.get(fetchVideoDetail.size() - 1).getVideoNumber()));
                    json.put("requestType", "regular");
                }

                Log.d(TAG, "Scroll Request Parameters:" + json.toString());

                StringEntity se = new StringEntity(json.toString());
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                Log.d(TAG, "Scrollable request details categoryId :" + content.split("::")[1]);
                Log.d(TAG, "Scrollable request details numRequested :5");
                Log.d(TAG, "Scrollable request details endIndex:" + fetchVideoDetail.get(fetchVideoDetail.size() - 1).getVideoNumber());
                Log.d(TAG, "Scrollable request details fetchVideoDetail length :" + fetchVideoDetail.size());

                httpPost.setEntity(se);
                Header[] headers = httpPost.getAllHeaders();
                Log.d(TAG, "Post Request Headers On Srolling Are:");
                for (int i = 0; i < headers.length; i++) {
                    Log.d(TAG, headers[i].toString());
                }
                // Blocks this worker thread until the reply arrives or a timeout set above fires.
                HttpResponse httpResponse = httpClient.execute(httpPost);
                int responseCode = httpResponse.getStatusLine().getStatusCode();
                if (responseCode == 200) {
                    Log.d(TAG, "response is 200");
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    try {
                        JSONObject root = new JSONObject(result);
                        if (root != null) {
                            Log.d(TAG, "response code in json : " + root.getString("code"));
                            if (root.getString("code") != null && root.getString("code").equals("200")) {

                                Log.d(TAG, "1 ::: car : result length " + content + " : " + root.getString("result"));
                                JSONArray rootArray = root.getJSONArray("result");
                                Log.d(TAG, "1 ::: " + rootArray.length());
                                // An empty page yields the three-part result string that
                                // onPostExecute reads as "no more videos".
                                if (rootArray.length() == 0) {
                                    //All Videos have been fetched for this category
                                    return ("success" + "," + "0" + "," + "no_more_videos_available");
                                } else {
                                    for (int i = 0; i < rootArray.length(); i++) {
                                        JSONObject videoJson = rootArray.getJSONObject(i);
                                        VideoDetail videoDetail = new VideoDetail();

                                        try {
                                            videoDetail.setDescription(videoJson.getString("description"));
                                        } catch (JSONException ej) {
                                            videoDetail.setDescription("");

                                        }

                                        try {

                                            videoDetail.setName(videoJson.getString("name"));
                                        } catch (JSONException ej) {

                                            videoDetail.setName("");
                                        }

                                        try {

                                            videoDetail.setUrl(videoJson.getString("url"));
                                        } catch (JSONException ej) {
                                            videoDetail.setUrl("");

                                        }

                                        try {

                                            videoDetail.setVideoNumber(videoJson.getString("videoNumber"));
                                        } catch (JSONException ej) {
                                            videoDetail.setVideoNumber("");

                                        }


                                        try {

                                            videoDetail.setVideoNumber(videoJson.getString("videoNumber"));
                                        } catch (JSONException ej) {
                                            videoDetail.setVideoNumber("");
                                        }

                                        try {

                                            videoDetail.setObjectId(videoJson.getString("objectId"));
                                        } catch (JSONException ej) {
                                            videoDetail.setObjectId("");
                                        }

                                        try {

                                            videoDetail.setCreatedAt(videoJson.getString("createdAt"));
                                        } catch (JSONException ej) {

                                            videoDetail.setCreatedAt("");

                                        }

                                        try {

                                            videoDetail.setUpdatedAt(videoJson.getString("updatedAt"));
                                        } catch (JSONException ej) {
                                            videoDetail.setUpdatedAt("");

                                        }

                                        try {
                                            // getString turns a numeric rating into text, so 3.5
                                            // becomes "3.5". A missing rating defaults to "0", not
                                            // to an empty string.
                                            videoDetail.setRating(videoJson.getString("rating"));
                                        } catch (JSONException ej) {

                                            videoDetail.setRating("0");
                                        }

                                        try {
                                            // isLiked and isWatchLater are stored as the strings
                                            // "true" or "false"; a missing or non-boolean value
                                            // becomes "false".
                                            videoDetail.setIsLiked(videoJson.getBoolean("isLiked") + "");
                                        } catch (JSONException ej) {

                                            videoDetail.setIsLiked(false + "");
                                        }

                                        try {
                                            videoDetail.setIsMarkedForWatchLater(videoJson.getBoolean("isWatchLater") + "");
                                        } catch (JSONException ej) {

                                            videoDetail.setIsMarkedForWatchLater(false + "");
                                        }

                                        // The video id is the first 11 characters after the first
                                        // "v=": "watch?v=abcdefghijk&t=5" gives "abcdefghijk". A
                                        // url with no "v=" (including the "" default above) or
                                        // with fewer than 11 characters after it throws. The catch
                                        // below then returns "unknown_error", and items read
                                        // earlier in this loop are still added to fetchVideoDetail.
                                        String video_id = videoDetail.getUrl().split("v=")[1].substring(0, 11);
                                        // The thumbnail url is built from the extracted video id
                                        // rather than read from the reply.
                                        videoDetail.setThumbnailUrl("http://img.youtube.com/vi/" + video_id + "/0.jpg");
                                        fetched.add(videoDetail);
                                    }
                                    //More videos have been fetched for this category
                                    return ("success" + "," + rootArray.length());

                                }
                            }
                        }


                        // Reached when the body's code is not "200". fetched is still empty here,
                        // and this text lacks "success", so onPostExecute leaves the list and
                        // adapter as they were.
                        return ("unknown_error response code : " + responseCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "Exception unknown_error");
                        return ("unknown_error");
                    }
                } else {
                    Log.d(TAG, "server_fail with " + httpResponse.getStatusLine().getStatusCode());
                    return ("server_fail");
                }


            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "IOException unknown_error");
                return ("unknown_error");
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "JSONException unknown_error");
                return ("JSON error");
            }
        }

        // can use UI thread here
        protected void onPostExecute(final String dpResponse) {
            super.onPostExecute(dpResponse);
            fetchVideoDetail.addAll(fetched);
            loadingProgress.setVisibility(View.GONE);
            Log.d(TAG, "Api sent result : " + dpResponse);
            Log.d(TAG, "Api sent result split length: " + dpResponse.split(",").length);
            // Example: "success,5" splits into 2 parts and refreshes the adapter, while
            // "success,0,no_more_videos_available" splits into 3 and only logs. The scroll guard
            // is per position, so reaching the end again later sends another request.
            if (dpResponse.contains("success")) {
                String[] strResult = dpResponse.split(",");
                if (strResult.length > 2) {
                    //No more videos available
                    Log.d(TAG, "No more video availbale");
                } else if (strResult.length == 2) {
                    Log.d(TAG, "video availbale and added");
                    Log.d(TAG, "Scrollable response pass now update founded videos: now fetchVideoDetail length :" + fetchVideoDetail.size());
                    updateVideosFound();
                }
            }

        }
    }

    /**
     * Loads the first page for the category as the object is built. It posts a form-encoded body,
     * not JSON. Regular categories send no endIndex, while favourites and watch later start at
     * "0". Parsed videos go straight into fetchVideoDetail from the worker thread, and
     * onPostExecute creates the adapter once the result contains "success".
     */
    public class fetchCategoriesMeta extends AsyncTask<String, Void, String> {

        private final ProgressDialog dialog = new ProgressDialog(_activity);

        // can use UI thread here
        protected void onPreExecute() {
            super.onPreExecute();
            customWaitingBar(true);
        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected String doInBackground(final String... params) {
            String content = params[0];
            try {
                Log.d(TAG, "car 1::: " + content);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Constants.getInstance().getUrl() + Constants.getInstance().getYoutube());
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 5000;// Set the timeout in milliseconds until a connection is established.
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 10000;// Set the default socket timeout (SO_TIMEOUT)
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);// in milliseconds which is the timeout for waiting for data.
                httpClient.setParams(httpParameters);
                // The 2 is only the initial capacity; up to five pairs are added, and the list
                // grows as needed.
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
                nameValuePair.add(new BasicNameValuePair("categoryId", content.split("::")[1]));
                nameValuePair.add(new BasicNameValuePair("numRequested", "5"));
                nameValuePair.add(new BasicNameValuePair("installationId", ParseInstallation.getCurrentInstallation().getInstallationId()));
                String categoryName = content.split("::")[0];
                if ("My Favourites".equals(categoryName)) {
                    nameValuePair.add(new BasicNameValuePair("requestType", "favorite"));
                    nameValuePair.add(new BasicNameValuePair("endIndex", "0"));
                } else if ("Watch Later".equals(categoryName)) {
                    nameValuePair.add(new BasicNameValuePair("requestType", "watch_later"));
                    nameValuePair.add(new BasicNameValuePair("endIndex", "0"));
                } else {
                    nameValuePair.add(new BasicNameValuePair("requestType", "regular"));
                }
                // UrlEncodedFormEntity encodes the pairs as key=value text and sets the
                // application/x-www-form-urlencoded content type.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));

                Header[] headers = httpPost.getAllHeaders();
                Log.d(TAG, "Post Request Headers Are:");
                for (int i = 0; i < headers.length; i++) {
                    Log.d(TAG, headers[i].toString());
                }
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    Log.d(TAG, "response is 200");
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    try {
                        JSONObject root = new JSONObject(result);
                        if (root != null) {
                            // A reply whose code is not "200" skips the loop and still reaches the
                            // "success" return below. A missing code throws JSONException, and the
                            // catch turns that into unknown_error.
                            if (root.getString("code") != null && root.getString("code").equals("200")) {
                                Log.d(TAG, "1 ::: car : result length " + content + " : " + root.getString("result"));
                                JSONArray rootArray = root.getJSONArray("result");
                                Log.d(TAG, "1 ::: " + rootArray.length());
                                // An empty page adds nothing but still returns "success", so the
                                // adapter is created over an empty list and noVideosMessage stays
                                // hidden.
                                if (rootArray.length() == 0) {

                                }
                                for (int i = 0; i < rootArray.length(); i++) {
                                    JSONObject videoJson = rootArray.getJSONObject(i);
                                    VideoDetail videoDetail = new VideoDetail();

                                    try {
                                        videoDetail.setDescription(videoJson.getString("description"));
                                    } catch (JSONException ej) {
                                        videoDetail.setDescription("");

                                    }

                                    try {

                                        videoDetail.setName(videoJson.getString("name"));
                                    } catch (JSONException ej) {

                                        videoDetail.setName("");
                                    }

                                    try {

                                        videoDetail.setUrl(videoJson.getString("url"));
                                    } catch (JSONException ej) {
                                        videoDetail.setUrl("");

                                    }

                                    try {

                                        videoDetail.setVideoNumber(videoJson.getString("videoNumber"));
                                    } catch (JSONException ej) {
                                        videoDetail.setVideoNumber("");

                                    }


                                    try {

                                        videoDetail.setVideoNumber(videoJson.getString("videoNumber"));
                                    } catch (JSONException ej) {
                                        videoDetail.setVideoNumber("");
                                    }

                                    try {

                                        videoDetail.setObjectId(videoJson.getString("objectId"));
                                    } catch (JSONException ej) {
                                        videoDetail.setObjectId("");
                                    }

                                    try {

                                        videoDetail.setCreatedAt(videoJson.getString("createdAt"));
                                    } catch (JSONException ej) {

                                        videoDetail.setCreatedAt("");

                                    }

                                    try {

                                        videoDetail.setUpdatedAt(videoJson.getString("updatedAt"));
                                    } catch (JSONException ej) {
                                        videoDetail.setUpdatedAt("");

                                    }

                                    try {
                                        videoDetail.setRating(videoJson.getString("rating"));
                                    } catch (JSONException ej) {

                                        videoDetail.setRating("0");
                                    }

                                    try {
                                        videoDetail.setIsLiked(videoJson.getBoolean("isLiked") + "");
                                    } catch (JSONException ej) {

                                        videoDetail.setIsLiked(false + "");
                                    }

                                    try {
                                        videoDetail.setIsMarkedForWatchLater(videoJson.getBoolean("isWatchLater") + "");
                                    } catch (JSONException ej) {

                                        videoDetail.setIsMarkedForWatchLater(false + "");
                                    }

                                    // Same id rule as the scroll loader. A throw here is caught
                                    // below as unknown_error, so the adapter is not created, while
                                    // videos added earlier in this loop stay in the list.
                                    String video_id = videoDetail.getUrl().split("v=")[1].substring(0, 11);
                                    videoDetail.setThumbnailUrl("http://img.youtube.com/vi/" + video_id + "/0.jpg");
                                    fetchVideoDetail.add(videoDetail);
                                }
                            }
                        }


                        return ("success");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "Exception unknown_error");
                        return ("unknown_error");
                    }
                } else {
                    Log.d(TAG, "server_fail with " + httpResponse.getStatusLine().getStatusCode());
                    return ("server_fail");
                }


            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "IOException unknown_error");
                // This runs on the worker thread, so the message view is changed through the
                // UI-thread handler. No other failure path shows it.
                handler.post(() -> noVideosMessage.setVisibility(View.VISIBLE));
                return ("unknown_error");
            }

        }

        // can use UI thread here
        protected void onPostExecute(final String dpResponse) {
            super.onPostExecute(dpResponse);
            Log.d(TAG, "Api sent result : " + dpResponse);
            // The dialog is hidden for every result. Any result without "success" leaves the list
            // with no adapter at all.
            customWaitingBar(false);
            if (dpResponse.contains("success")) {
                updateVideosFound();
            }

        }
    }

}
