package videoapp.com.slidingtabsbasic;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videoapp.com.AppHost;
import videoapp.com.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @Before
    public void setUp() throws Exception {
        AppHost.backend();
        AppHost.install();
    }

    private static ListView page(Activity home, int position) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        pager.setCurrentItem(position);
        return (ListView) pager.getChildAt(0).findViewById(R.id.videos_found);
    }

    @Test
    public void homeShowsTabsAndVideos() throws Exception {
        AppHost.signedIn("Comedy Clips::c1,Science::c3");
        Activity home = AppHost.passSplash(AppHost.launch(null));
        AppHost.waitUntil(() -> home.findViewById(R.id.viewpager) != null && ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter() != null);
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        ListView list = (ListView) pager.getChildAt(0).findViewById(R.id.videos_found);
        AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        System.out.println("rows " + list.getAdapter().getCount() + " children " + list.getChildCount() + " h " + list.getHeight());
        System.out.println(AppHost.texts(list));
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHost.waitUntil(() -> list.getAdapter().getCount() > 6);
        System.out.println("rows " + list.getAdapter().getCount());
    }
}
