package videoapp.com;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the backend stand-in, launches the app through its
 * manifest under Robolectric, lets Splash's 3 s pass, and prints the screen that opened.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + AppHost.backend());
        AppHost.install();
        Activity splash = AppHost.launch(null);
        System.out.println(splash.getClass().getName() + ": " + AppHost.texts(splash.getWindow().getDecorView()));
        Activity opened = AppHost.passSplash(splash);
        System.out.println("opened " + opened.getClass().getName() + ": " + AppHost.texts(opened.getWindow().getDecorView()));
    }
}
