/*
 * Robolectric tests that drive the splash screen through the AppHost helpers: launch starts it
 * with an optional intent, and passSplash returns the activity it opens next. The tests check the
 * splash's fonts and text, its routing by saved preferences, and how it stores or blanks a push
 * payload. They also check the screen names it reports to the shared tracker. routeOf resets the
 * shared preferences before each routing check so that no earlier entries carry over.
 */
package videoapp.com.videoapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videoapp.com.AppHost;
import videoapp.com.drawer.NavigationDrawerActivity;
import videoapp.com.parse.ApplicationContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final AppHost.Running app = new AppHost.Running();

    /**
     * Clears all saved preferences first, then commits the puts pending in state, so each route
     * depends only on the keys of that one check. The order matters, since clearing afterwards
     * would erase them.
     */
    private static Class<?> routeOf(SharedPreferences.Editor state) throws Exception {
        AppHost.preferences().edit().clear().commit();
        state.commit();
        // Launches with no intent and returns the class of whatever activity the splash hands over
        // to.
        return AppHost.passSplash(AppHost.launch(null)).getClass();
    }

    @Test
    public void splashShowsItsTextsInOpenSansAndOpensLoginForANewUser() throws Exception {
        Activity splash = AppHost.launch(null);
        TextView title = (TextView) splash.findViewById(R.id.textView);
        // A typeface other than the default shows that a custom font was set, and the second text
        // must use the same one.
        assertNotEquals(Typeface.DEFAULT, title.getTypeface());
        assertEquals(title.getTypeface(), ((TextView) splash.findViewById(R.id.textView2)).getTypeface());
        assertTrue(AppHost.texts(splash.getWindow().getDecorView()).contains("Video Feed"));

        Activity login = AppHost.passSplash(splash);
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(splash.isFinishing());
        assertEquals(AppHost.backend(), Constants.getInstance().getUrl());
    }

    @Test
    public void splashRoutesBySavedState() throws Exception {
        SharedPreferences.Editor state = AppHost.preferences().edit();
        // Either a saved Facebook email or the hasFbLogginned flag alone leads to category
        // selection; adding saved categories opens the drawer instead.
        assertEquals(SelectCategoryActivity.class, routeOf(state.putString("fbUserEmail", "ann@example.com")));
        assertEquals(NavigationDrawerActivity.class, routeOf(state.putString("fbUserEmail", "ann@example.com").putString("categories", "Songs::c2")));
        assertEquals(SelectCategoryActivity.class, routeOf(state.putBoolean("hasFbLogginned", true)));
        assertEquals(NavigationDrawerActivity.class, routeOf(state.putBoolean("hasFbLogginned", true).putString("categories", "Songs::c2")));
    }

    @Test
    public void splashStoresAPushPayloadAndBlanksItWithoutExtras() throws Exception {
        Intent push = new Intent().putExtra("com.parse.Data",
                "{\"url\":\"https://www.youtube.com/watch?v=songClip003\",\"title\":\"Harbour choir\",\"description\":\"Forty voices\",\"objectId\":\"v203\"}");
        AppHost.launch(push);
        SharedPreferences preferences = AppHost.preferences();
        assertEquals("https://www.youtube.com/watch?v=songClip003", preferences.getString(Constants.PUSH_VIDEO_URL, null));
        assertEquals("Harbour choir", preferences.getString(Constants.PUSH_VIDEO_TITLE, null));
        assertEquals("Forty voices", preferences.getString(Constants.PUSH_VIDEO_DESCRIPTION, null));
        assertEquals("v203", preferences.getString(Constants.PUSH_VIDEO_OBJECTID, null));

        // A launch without extras overwrites all four keys with empty strings rather than removing
        // them, so getString returns "" and not the null default.
        AppHost.launch(null);
        for (String key : new String[]{Constants.PUSH_VIDEO_URL, Constants.PUSH_VIDEO_TITLE, Constants.PUSH_VIDEO_DESCRIPTION, Constants.PUSH_VIDEO_OBJECTID}) {
            assertEquals("", preferences.getString(key, null));
        }

        // Other extras are no push; a payload that is not JSON stores nothing.
        AppHost.launch(push);
        // The push is stored again just before, so the empty URL here shows that an intent with
        // unrelated extras also blanks it.
        AppHost.launch(new Intent().putExtra("shortcut", true));
        assertEquals("", preferences.getString(Constants.PUSH_VIDEO_URL, null));
        // A payload that is not valid JSON does not change routing: a new user still reaches
        // login.
        assertEquals(LoginActivity.class, AppHost.passSplash(AppHost.launch(new Intent().putExtra("com.parse.Data", "{"))).getClass());
        assertEquals("", preferences.getString(Constants.PUSH_VIDEO_URL, null));
    }

    @Test
    public void screensSendTheirHitsThroughTheSharedTracker() throws Exception {
        Activity splash = AppHost.launch(null);
        // The tracker holds the last screen name under "&cd". The splash reports a fixed name,
        // while login reports "Image~" followed by its full class name.
        assertEquals("Image~Splash", ApplicationContext.getInstance().getDefaultTracker().get("&cd"));
        AppHost.passSplash(splash);
        assertEquals("Image~" + LoginActivity.class.getName(), ApplicationContext.getInstance().getDefaultTracker().get("&cd"));
    }
}
