/*
 * Robolectric tests of the home drawer: tabs built from the signed-in user's categories, each
 * tab's video list, paging at the bottom of a list, the empty message when the backend can't be
 * reached, and ratings. Its public static helpers home, shownList, row and shows are also used by
 * other test classes to reach a laid-out row. home waits for the pager adapter, shownList then
 * waits for the current page's list to fill, and row scrolls a position into view before handing
 * back its view, so they are called in that order.
 */
package videoapp.com.slidingtabsbasic;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.List;

import videoapp.com.AppHost;
import videoapp.com.R;
import videoapp.com.videoapp.SelectCategoryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @Rule
    public final AppHost.Running app = new AppHost.Running();

    /** The home drawer of a signed-in user with these categories, once its tabs are set up. */
    public static FragmentActivity home(String categories) throws Exception {
        // The categories string, as comma-separated name::id pairs, is given to AppHost before
        // launch so the app starts with that user's state and passes the splash into the drawer.
        AppHost.signedIn(categories);
        FragmentActivity home = (FragmentActivity) AppHost.passSplash(AppHost.launch(null));
        // The pager gets its adapter only once the tabs are set up, so waiting on it keeps callers
        // from reading an empty pager.
        AppHost.waitUntil(() -> ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter() != null);
        return home;
    }

    /** The list of the pager's current page, laid out at its place, once it shows its first videos. */
    public static ListView shownList(Activity home) throws InterruptedException {
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        // The list is waited on until it lays out more than one row, so callers can reach rows 0
        // and 1.
        AppHost.waitUntil(() -> list(pager).getChildCount() > 1);
        return list(pager);
    }

    private static ListView list(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages sit side by side at multiples of the pager width, so the current page is the
            // one whose left edge is current item times width: with width 480 and item 2, the page
            // at 960.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return (ListView) page.findViewById(R.id.videos_found);
            }
        }
        // No page at that offset means the current page is not laid out.
        throw new AssertionError("no page shown");
    }

    /** The row at this position, scrolled into view as a finger would. */
    public static View row(ListView list, int position) throws InterruptedException {
        // A position outside the visible range is scrolled to and waited on until it is laid out.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            AppHost.waitUntil(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        }
        // List children cover only visible rows, so the child index is the position less the first
        // visible one: position 5 with first visible 3 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static boolean shows(View row, int id, int drawable) {
        // Compares the image a view shows with a drawable resource through the category screen's
        // check.
        return SelectCategoryActivity.checkImageResource(row.getContext(), (ImageView) row.findViewById(id), drawable);
    }

    /**
     * Counts how many of the five star images show the selected drawable, so a rating of 4 gives 4
     * and an unrated video 0.
     */
    private static int stars(View row) {
        int stars = 0;
        for (int id : new int[]{R.id.vi_iv_video_rate1, R.id.vi_iv_video_rate2, R.id.vi_iv_video_rate3, R.id.vi_iv_video_rate4, R.id.vi_iv_video_rate5}) {
            stars += shows(row, id, R.drawable.rating_sel) ? 1 : 0;
        }
        return stars;
    }

    @Test
    public void homeShowsATabACategoryWithItsVideos() throws Exception {
        FragmentActivity home = home("Comedy Clips::c1,Science::c3");
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        // Two categories give four tabs, two more than the categories.
        assertEquals(4, tabs.getChildCount());
        SlidingTabsBasicFragment fragment = (SlidingTabsBasicFragment) home.getSupportFragmentManager().findFragmentByTag("Home");
        assertEquals(new HashSet<>(List.of("Comedy Clips", "Science")), fragment.tabIcons.keySet());
        Spanned title = (Spanned) ((TextView) tabs.getChildAt(0)).getText();
        // The tab title starts with an image span whose drawable is the icon stored for its
        // category.
        assertEquals(fragment.tabIcons.get("Comedy Clips"), title.getSpans(0, 1, ImageSpan.class)[0].getDrawable());

        ListView list = shownList(home);
        assertEquals(List.of("Open mic night", "Five new voices try their first set."), AppHost.texts(row(list, 0)));
        // The first page of this category holds six videos.
        assertEquals(6, list.getAdapter().getCount());
        assertTrue(shows(row(list, 0), R.id.vi_iv_fev_video, R.drawable.fev_unsel));
        assertTrue(shows(row(list, 0), R.id.vi_iv_watch_later_video, R.drawable.watchlatericon));
        assertEquals(0, stars(row(list, 0)));

        // A tap on a tab selects its page; a swipe of the pager moves the mark.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertEquals("Why the sky is blue", AppHost.texts(row(shownList(home), 0)).get(0));
        pager.setCurrentItem(3);
        assertTrue(tabs.getChildAt(3).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());
    }

    @Test
    public void tabsComeWhenAnIconFailsOrTwoCategoriesShareAName() throws Exception {
        // The backend has no icon for c9: that tab gets a bundled one.
        FragmentActivity home = home("Comedy Clips::c1,Drama::c9");
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        // Only the icon that loaded is recorded, yet the category without one still gets its tab,
        // giving four.
        assertEquals(1, ((SlidingTabsBasicFragment) home.getSupportFragmentManager().findFragmentByTag("Home")).tabIcons.size());

        // The same category given twice still yields four tabs.
        home = home("Songs::c2,Songs::c2");
        assertEquals(4, ((ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildCount());
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextPageUntilTheCategoryEnds() throws Exception {
        ListView list = shownList(home("Comedy Clips::c1"));
        // Selecting the last row reaches the bottom, which loads the next page and brings the
        // count from six to eight.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 8);
        // Selecting the new last row asks again, but after settle the count is still eight because
        // the category has no more videos.
        list.setSelection(7);
        AppHost.settle();
        assertEquals(8, list.getAdapter().getCount());
        assertEquals(List.of("Family dinner", "Nobody agrees on the recipe."), AppHost.texts(row(list, 6)));
    }

    @Test
    public void anUnreachableBackendShowsTheNoVideosMessage() throws Exception {
        AppHost.signedIn("Songs::c2");
        // Port 1 on the loopback address is one no backend answers; the property is set before
        // launch so every call the home makes fails.
        System.setProperty("videoapp.url", "http://127.0.0.1:1/");
        Activity home = AppHost.passSplash(AppHost.launch(null));
        AppHost.waitUntil(() -> {
            View message = home.findViewById(R.id.noVideosMessage);
            return message != null && message.getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void aRatingIsSentAndComesBackAsStars() throws Exception {
        ListView list = shownList(home("Songs::c2"));
        // A tap on a star of row 1 opens the rating dialog; the rating set there, not the star
        // tapped, is what is sent.
        AppHost.touch(row(list, 1).findViewById(R.id.vi_iv_video_rate3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        dialog.findViewById(R.id.btnSubmit).performClick();
        AppHost.waitUntil(() -> {
            try {
                // The backend's video list for the category is polled until it reports the new
                // rating, so the rebuilt home below reads it.
                return AppHost.post("v1/videos", "{\"categoryId\":\"c2\",\"numRequested\":\"2\",\"requestType\":\"regular\"}").contains("\"rating\":\"4\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        ListView shownAgain = shownList(home("Songs::c2"));
        // Only the rated row shows stars.
        assertEquals(4, stars(row(shownAgain, 1)));
        assertEquals(0, stars(row(shownAgain, 0)));
    }
}
