/*
 * Robolectric tests that drive the home screen's drawer, the profile page, back handling, a
 * push-opened video detail, and the settings page. Each test runs under a rule that starts the
 * backend and installs the app before the test, and drains background tasks after it. Most tests
 * first reach the home screen with one signed-in category through HomeFeedTest.home. The tests
 * then check the started intents, fragments by tag, toasts, dialogs, preferences and the backend's
 * own lists.
 */
package videoapp.com.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import videoapp.com.AppHost;
import videoapp.com.R;
import videoapp.com.share.FacebookShare;
import videoapp.com.simpleplayer.PlayerActivity;
import videoapp.com.videoapp.Constants;
import videoapp.com.videoapp.LoginActivity;
import videoapp.com.videoapp.SelectCategoryActivity;
import videoapp.com.videoapp.Settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static videoapp.com.slidingtabsbasic.HomeFeedTest.home;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Before each test the backend is up and the app is freshly installed; after it, queued
     * background tasks end while the test's activities still exist.
     */
    @Rule
    public final AppHost.Running app = new AppHost.Running();

    /**
     * The position doubles as the item id. Pending fragment transactions are run at once, so the
     * replaced fragment can be looked up right after the click.
     */
    private static void choose(FragmentActivity home, int position) {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer, position, position);
        home.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Each call takes the next started intent off the activity's queue, so a later call sees the
     * intent started after it.
     */
    private static Intent started(Activity activity, Class<?> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The current categories come back checked on the selection screen. */
    private static void opensSelectionWithCurrentCategories(Activity from) throws Exception {
        // Opening the selection screen first stores the current categories under reset_categories,
        // in the same "name::objectId" form given to home().
        assertEquals("Comedy Clips::c1", AppHost.preferences().getString("reset_categories", null));
        Activity selection = AppHost.start(started(from, SelectCategoryActivity.class));
        ListView list = (ListView) selection.findViewById(R.id.ac_category_listView);
        // The rows arrive from the backend in the background, so the looper runs until all three
        // category rows are shown.
        AppHost.waitUntil(() -> list.getChildCount() == 3);
        ImageView circle = (ImageView) list.getChildAt(0).findViewById(R.id.ale_iv_selection);
        // The first row, the signed-in category, comes back marked with the selected circle.
        assertTrue(SelectCategoryActivity.checkImageResource(selection, circle, R.drawable.selected_circle));
    }

    @Test
    public void drawerOpensHomeChangeCategoriesProfileAndRateUs() throws Exception {
        FragmentActivity home = home("Comedy Clips::c1");
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // The drawer has four entries: 0 opens Home, 1 opens category selection, 2 opens Profile
        // and 3 is Rate Us.
        assertEquals(4, drawer.getAdapter().getCount());
        assertEquals("Rate Us", drawer.getAdapter().getItem(3));
        choose(home, 1);
        opensSelectionWithCurrentCategories(home);
        choose(home, 2);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("Profile"));
        choose(home, 0);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("Home"));

        // From here on, starting an activity that nothing resolves fails. The first Rate Us tap
        // therefore reaches the toast; once the web intent resolves, it opens; once the market
        // intent also resolves, the market one is chosen.
        shadowOf(home.getApplication()).checkActivities(true);
        choose(home, 3);
        assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=videoapp.com.videoapp"));
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        choose(home, 3);
        assertEquals(web.getData(), shadowOf(home).getNextStartedActivity().getData());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=videoapp.com.videoapp"));
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        choose(home, 3);
        assertEquals(market.getData(), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void profileShowsNameContactAndTheCachedFacebookPicture() throws Exception {
        FragmentActivity home = home("Comedy Clips::c1");
        choose(home, 2);
        assertEquals(List.of("Name Not Available", "ann@example.com"), AppHost.texts(home.findViewById(R.id.content_frame)));

        // A 7 by 5 bitmap is written where the profile page looks for a cached picture, so the
        // width of 7 later proves that this file is the one shown.
        File cached = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + AppHost.PACKAGE + "/Files/profilePic.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        // Going to Home and back to Profile rebuilds the page, so the stored name and phone
        // replace the defaults shown at first.
        AppHost.preferences().edit().putString(Constants.USER_NAME, "Ann Lee").putString(Constants.USER_PHONE, "5550100")
                .putString(Constants.USER_ID, "100000000000001").commit();
        choose(home, 0);
        choose(home, 2);
        assertEquals(List.of("Ann Lee", "5550100"), AppHost.texts(home.findViewById(R.id.content_frame)));
        ImageView picture = (ImageView) home.findViewById(R.id.profile_layout_circularImgView_profile_pic);
        assertEquals(7, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        // Offline, the download fails and the cached picture stays.
        AppHost.settle();
        // The picture is still set after the background download has had about a second to run.
        assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
    }

    @Test
    public void backAsksBeforeQuittingHomeAndReturnsHomeFromProfile() throws Exception {
        FragmentActivity home = home("Comedy Clips::c1");
        choose(home, 2);
        // Back from Profile returns to the Home fragment rather than asking to quit.
        home.onBackPressed();
        home.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("Home"));

        // Back on Home asks before quitting. The negative button only closes the dialog and the
        // activity stays; the positive button finishes it. Both results are reached by running the
        // looper, so the test waits for them.
        home.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to quit application?", shadowOf(quit).getMessage());
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.waitUntil(() -> !quit.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(home::isFinishing);
    }

    @Test
    public void aPushOpensTheVideoDetailToPlayLikeAndShare() throws Exception {
        // The push payload is JSON in the "com.parse.Data" extra. After Splash it routes straight
        // to the Video Detail fragment.
        AppHost.signedIn("Comedy Clips::c1");
        Intent push = new Intent().putExtra("com.parse.Data",
                "{\"url\":\"https://www.youtube.com/watch?v=songClip003\",\"title\":\"Harbour choir\",\"description\":\"Forty voices by the sea.\",\"objectId\":\"v203\"}");
        FragmentActivity home = (FragmentActivity) AppHost.passSplash(AppHost.launch(push));
        FragmentManager manager = home.getSupportFragmentManager();
        manager.executePendingTransactions();
        assertNotNull(manager.findFragmentByTag("Video Detail"));
        // The description text appears twice on the detail page.
        assertEquals(List.of("Harbour choir", "Forty voices by the sea.", "Forty voices by the sea."), AppHost.texts(home.findViewById(R.id.content_frame)));

        AppHost.touch(home.findViewById(R.id.vi_iv_video_play));
        Intent play = started(home, PlayerActivity.class);
        // VIDEO_ID is the id taken from the link, and the playlist holds only that id. No
        // VIDEO_OBJECT_ID is passed, so the player hides its like icon.
        assertEquals("songClip003", play.getStringExtra("VIDEO_ID"));
        assertArrayEquals(new String[]{"songClip003"}, play.getStringArrayExtra("VIDEOID_LIST"));
        Activity player = AppHost.start(play);
        assertFalse(player.findViewById(R.id.player_iv_like).isShown());

        AppHost.touch(home.findViewById(R.id.vi_iv_fev_video));
        assertEquals("Added to Favorites List", ShadowToast.getTextOfLatestToast());
        // The favourite tap is posted in the background, so the test polls the backend's favourite
        // list for this installation until it holds v203.
        AppHost.waitUntil(() -> AppHost.marked("favorite").equals("v203"));

        AppHost.touch(home.findViewById(R.id.vi_iv_sharing_video));
        // The share dialog's Facebook button starts FacebookShare with the video's object id and
        // title.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_imagebutton_facebook).performClick();
        Intent share = started(home, FacebookShare.class);
        assertEquals("v203", share.getStringExtra("VIDEO_OBJECT_ID"));
        assertEquals("Harbour choir", share.getStringExtra("VIDEO_NAME"));

        // Back from Video Detail returns to the Home fragment.
        home.onBackPressed();
        manager.executePendingTransactions();
        assertNotNull(manager.findFragmentByTag("Home"));

        // The same push again: the page shows the like; a link without "v=" still opens and plays.
        FragmentActivity again = (FragmentActivity) AppHost.passSplash(AppHost.launch(push));
        again.getSupportFragmentManager().executePendingTransactions();
        assertEquals("liked", again.findViewById(R.id.vi_iv_fev_video).getTag());
        // This payload has only a title, so the first text shown is the title.
        push.putExtra("com.parse.Data", "{\"url\":\"https://youtu.be/songClip003\",\"title\":\"Harbour choir\",\"objectId\":\"v203\"}");
        FragmentActivity shortLink = (FragmentActivity) AppHost.passSplash(AppHost.launch(push));
        shortLink.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Harbour choir", AppHost.texts(shortLink.findViewById(R.id.content_frame)).get(0));
        AppHost.touch(shortLink.findViewById(R.id.vi_iv_video_play));
        started(shortLink, PlayerActivity.class);
    }

    @Test
    public void settingsChangesCategoriesOrTheNumber() throws Exception {
        FragmentActivity home = home("Comedy Clips::c1");
        // The Settings fragment is placed directly and committed now, without going through the
        // drawer.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new Settings()).commitNow();
        home.findViewById(R.id.sl_tv_change_categories).performClick();
        opensSelectionWithCurrentCategories(home);

        AppHost.preferences().edit().putString(Constants.USER_PHONE, "5550100").commit();
        // Changing the number clears the stored phone and categories to "" and starts
        // LoginActivity. It is the only activity started, since the next lookup finds none.
        home.findViewById(R.id.sl_tv_change_number).performClick();
        assertEquals("", AppHost.preferences().getString(Constants.USER_PHONE, null));
        assertEquals("", AppHost.preferences().getString("categories", null));
        started(home, LoginActivity.class);
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
