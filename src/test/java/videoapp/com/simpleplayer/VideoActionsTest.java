/*
 * Robolectric tests that drive the per-video controls of a home feed row (favourite, watch later,
 * share, play) and the like button in the player, then check both the screen and what the backend
 * recorded. Each test builds a signed-in home with the HomeFeedTest helpers, finds a row and taps
 * its control through AppHost. Backend effects come asynchronously, so backend checks poll with
 * AppHost.waitUntil before tabShownAgain builds a new home to show the lists again. Share counts
 * are read through a post that itself adds a share, and awaitShares allows for that.
 */
package videoapp.com.simpleplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.facebook.share.widget.ShareDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import videoapp.com.AppHost;
import videoapp.com.R;
import videoapp.com.share.FacebookShare;
import videoapp.com.videoapp.Constants;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static videoapp.com.slidingtabsbasic.HomeFeedTest.home;
import static videoapp.com.slidingtabsbasic.HomeFeedTest.row;
import static videoapp.com.slidingtabsbasic.HomeFeedTest.shows;
import static videoapp.com.slidingtabsbasic.HomeFeedTest.shownList;

@RunWith(RobolectricTestRunner.class)
public class VideoActionsTest {

    /**
     * Video ids of the five Comedy Clips videos in list order, matched to object ids v101 to v105;
     * the play test splits it on commas to compare with the id list the player gets.
     */
    private static final String COMEDY_IDS = "cmdyClip001,cmdyClip002,cmdyClip003,cmdyClip004,cmdyClip005";

    @Rule
    public final AppHost.Running app = new AppHost.Running();

    /** Counts one more share of the video at the backend and gives the count. */
    private static int share(String videoId) throws Exception {
        // The post is itself one share, so the count it returns already includes this call.
        String answer = AppHost.post("share", "{\"videoId\":\"" + videoId + "\"}");
        // The whole match is replaced by its captured digits, so a reply such as {"count":12}
        // gives 12.
        return Integer.parseInt(answer.replaceAll("\\D*(\\d+)\\D*", "$1"));
    }

    /** Waits until the backend has counted the app's shares of the video, each ask here counting one too. */
    private static void awaitShares(String videoId, int before, int appShares) throws InterruptedException {
        // Each poll calls share and so adds one more share, and asks counts those polls so the
        // expected total grows with them. With before at 10 and two app shares, the first poll
        // matches on 13, a second poll on 14. The one-element array lets the lambda change the
        // counter.
        int[] asks = {0};
        AppHost.waitUntil(() -> {
            try {
                return share(videoId) == before + appShares + ++asks[0];
            } catch (Exception e) {
                // A failed post ends the wait as an assertion failure, since the lambda cannot
                // throw a checked exception.
                throw new AssertionError(e);
            }
        });
    }

    /** Shows the home again and gives the list of the tab at this position. */
    private static ListView tabShownAgain(int position) throws Exception {
        // A new home from the same categories, so the tabs are shown from the current backend
        // state rather than from rows changed in the earlier home.
        FragmentActivity home = home("Comedy Clips::c1");
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(position);
        return shownList(home);
    }

    private static Dialog shareDialog(ListView list, int position) throws InterruptedException {
        // The share icon opens a dialog, and the latest dialog Robolectric saw is taken as that
        // dialog, so callers must read its buttons before another dialog opens.
        AppHost.touch(row(list, position).findViewById(R.id.vi_iv_sharing_video));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void likedVideosAreListedInMyFavourites() throws Exception {
        ListView list = shownList(home("Comedy Clips::c1"));
        // Rows 0 and 1 are liked, then row 0 is unliked, so v102 is the only one of these left
        // marked and the last toast is the removal.
        AppHost.touch(row(list, 0).findViewById(R.id.vi_iv_fev_video));
        AppHost.touch(row(list, 1).findViewById(R.id.vi_iv_fev_video));
        assertEquals("Added to Favorites List", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(row(list, 1), R.id.vi_iv_fev_video, R.drawable.fev_sel));
        AppHost.touch(row(list, 0).findViewById(R.id.vi_iv_fev_video));
        assertEquals("Removed from Favorites List", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(row(list, 0), R.id.vi_iv_fev_video, R.drawable.fev_unsel));
        // Waiting for the backend before the home is rebuilt keeps the reloaded favourites tab
        // from showing a state from before these taps.
        AppHost.waitUntil(() -> AppHost.marked("favorite").equals("v102"));

        // Position 1 of the pager is read as the favourites tab, after the category tab at 0.
        ListView favourites = tabShownAgain(1);
        assertEquals(2, favourites.getAdapter().getCount());
        assertEquals("The late train", AppHost.texts(row(favourites, 0)).get(0));
    }

    @Test
    public void videosMarkedToWatchLaterAreListedInWatchLater() throws Exception {
        ListView list = shownList(home("Comedy Clips::c1"));
        AppHost.touch(row(list, 2).findViewById(R.id.vi_iv_watch_later_video));
        assertEquals("Added to Watchlater List", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(row(list, 2), R.id.vi_iv_watch_later_video, R.drawable.watchlatericon_sel));
        // Row 3 is tapped twice, adding and then removing it, so only row 2's video v103 stays in
        // watch later.
        AppHost.touch(row(list, 3).findViewById(R.id.vi_iv_watch_later_video));
        AppHost.touch(row(list, 3).findViewById(R.id.vi_iv_watch_later_video));
        assertEquals("Removed from Watchlater List", ShadowToast.getTextOfLatestToast());
        AppHost.waitUntil(() -> AppHost.marked("watch_later").equals("v103"));

        // Position 2 is read as the watch later tab, whose rows show the selected watch later
        // icon.
        ListView watchLater = tabShownAgain(2);
        assertEquals(2, watchLater.getAdapter().getCount());
        assertEquals("Office party", AppHost.texts(row(watchLater, 0)).get(0));
        assertTrue(shows(row(watchLater, 0), R.id.vi_iv_watch_later_video, R.drawable.watchlatericon_sel));
    }

    @Test
    public void whatsAppShareStartsTheChooserWhenInstalledElseToastsAndIsReported() throws Exception {
        FragmentActivity home = home("Comedy Clips::c1");
        ListView list = shownList(home);
        int before = share("v104");
        // Without a com.whatsapp package the click only toasts and starts nothing.
        shareDialog(list, 3).findViewById(R.id.share_dialog_imagebutton_whatsapp).performClick();
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing the package in the shadow package manager makes the next click start a
        // chooser around a send intent bound to WhatsApp, whose text holds row 3's video link.
        shadowOf(home.getPackageManager()).installPackage(whatsApp);
        shareDialog(list, 3).findViewById(R.id.share_dialog_imagebutton_whatsapp).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.youtube.com/watch?v=cmdyClip004"));
        // Both clicks are counted, the one without WhatsApp too, so two app shares are awaited.
        awaitShares("v104", before, 2);
    }

    @Test
    public void facebookShareSharesTheLinkWithNameAndThumbnailAndIsReported() throws Exception {
        FragmentActivity home = home("Comedy Clips::c1");
        int before = share("v105");
        shareDialog(shownList(home), 4).findViewById(R.id.share_dialog_imagebutton_facebook).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FacebookShare.class.getName(), intent.getComponent().getClassName());

        // Starting the share screen from the home's intent runs it at once; it logs what it shares
        // under the ShareDialog tag and finishes itself.
        FacebookShare share = (FacebookShare) AppHost.start(intent);
        assertTrue(share.isFinishing());
        assertEquals("FacebookShare shares link https://www.youtube.com/watch?v=cmdyClip005, title The new neighbour, image http://img.youtube.com/vi/cmdyClip005/0.jpg",
                ShadowLog.getLogsForTag("ShareDialog").get(0).msg);
        awaitShares("v105", before, 1);

        // A cancelled result from the Facebook share dialog still shows a toast, even with the
        // screen already finishing.
        shadowOf(share).callOnActivityResult(ShareDialog.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("Share Canceled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playOpensThePlayerWithTheVideoAndItsPlaylistOnce() throws Exception {
        FragmentActivity home = home("Comedy Clips::c1");
        ListView list = shownList(home);
        AppHost.touch(row(list, 1).findViewById(R.id.vi_iv_video_play));
        // The first tap's intent is taken off the queue and dropped, so the read below sees what
        // the second tap on the same row started.
        shadowOf(home).getNextStartedActivity();
        AppHost.touch(row(list, 1).findViewById(R.id.vi_iv_video_play));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("cmdyClip002", intent.getStringExtra("VIDEO_ID"));
        assertEquals("v102", intent.getStringExtra("VIDEO_OBJECT_ID"));
        // The intent carries the whole category's video ids and object ids in list order, not just
        // the one played.
        assertArrayEquals(COMEDY_IDS.split(","), intent.getStringArrayExtra("VIDEOID_LIST"));
        assertArrayEquals(new String[]{"v101", "v102", "v103", "v104", "v105"}, intent.getStringArrayExtra("VIDEO_OBJECT_ID_LIST"));

        Activity player = AppHost.start(intent);
        WebView webView = (WebView) player.findViewById(R.id.player_webview);
        // The player loads the played id first and lists the others in order without it: row 1
        // plays cmdyClip002, so the playlist holds 001, 003, 004 and 005.
        assertEquals("https://www.youtube.com/embed/cmdyClip002?autoplay=1&playlist=cmdyClip001,cmdyClip003,cmdyClip004,cmdyClip005",
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aLikeMadeInThePlayerShowsOnTheRow() throws Exception {
        FragmentActivity home = home("Comedy Clips::c1");
        AppHost.touch(row(shownList(home), 2).findViewById(R.id.vi_iv_video_play));
        // Row 2 holds v103; follow gives the player activity the home started.
        Activity player = AppHost.follow(home);
        View like = player.findViewById(R.id.player_iv_like);
        assertTrue(shows(player.getWindow().getDecorView(), R.id.player_iv_like, R.drawable.fev_unsel));
        like.performClick();
        assertTrue(shows(player.getWindow().getDecorView(), R.id.player_iv_like, R.drawable.fev_sel));
        // The like is kept in preferences under the player-like key joined with the object id, and
        // it reaches the backend as a favourite.
        assertEquals("liked", AppHost.preferences().getString(Constants.IS_LIKED_FROM_PLAYER + "v103", null));
        AppHost.waitUntil(() -> AppHost.marked("favorite").equals("v103"));

        // The rebuilt category tab shows the like made in the player on the row.
        ListView shownAgain = tabShownAgain(0);
        assertTrue(shows(row(shownAgain, 2), R.id.vi_iv_fev_video, R.drawable.fev_sel));
    }
}
