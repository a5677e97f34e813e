package videoapp.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.parse.ParseInstallation;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import videoapp.com.videoapp.Constants;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host around the app under Robolectric: the backend stand-in from stubs/ on 127.0.0.1, the
 * installer's signature, the launcher start through the manifest, and the activities that the app
 * starts, each created as Android would.
 */
public final class AppHost {

    public static final String PACKAGE = "videoapp.com.videoapp";
    private static String backendUrl;

    private AppHost() {
    }

    /** Each test: the backend up, the app freshly installed; after it, the app's tasks ended. */
    public static class Running extends ExternalResource {
        @Override
        protected void before() throws Exception {
            backend();
            install();
        }

        @Override
        protected void after() {
            try {
                drain();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Starts the backend stand-in once a JVM and points the app at it. */
    public static synchronized String backend() throws Exception {
        if (backendUrl == null) {
            Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "stubs/backend/Backend.java", "0").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = out.readLine();
            if (line == null || !line.startsWith("listening on ")) {
                throw new IllegalStateException("backend did not start: " + line);
            }
            new Thread(() -> out.lines().forEach(System.out::println)).start();
            backendUrl = line.substring("listening on ".length());
        }
        System.setProperty("videoapp.url", backendUrl);
        return backendUrl;
    }

    /**
     * The app as a device runs it: signed by the installer (Robolectric leaves the signatures
     * empty), in a new process that has not run Splash yet.
     */
    public static void install() {
        Constants.getInstance().setPreference("");
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).signatures =
                new Signature[]{new Signature("0123456789abcdef")};
    }

    /** Starts the launcher activity that the manifest names, as the home screen does. */
    public static Activity launch(Intent extras) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return start(intent);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one started last, or fails when it started none. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return start(next);
    }

    /** Splash's 3 s pass, then the screen that it routes to is started. */
    public static Activity passSplash(Activity splash) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return follow(splash);
    }

    /**
     * Lets the app's queued background tasks end and delivers their results while this test's
     * activities are still there.
     */
    public static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(15, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for about a second while background work goes on. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds, while background work goes on; 15 s at most. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 15 s");
            }
            Thread.sleep(20);
        }
    }

    /** The app's preferences file, as Splash names it. */
    public static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("USERDETAIL.xml", Context.MODE_PRIVATE);
    }

    /** A signed-in email user with these categories ("name::objectId,...") and their tab icons. */
    public static void signedIn(String categories) throws Exception {
        StringBuilder icons = new StringBuilder();
        for (String category : categories.split(",")) {
            icons.append(icons.length() == 0 ? "" : ",").append(backend()).append("icons/").append(category.split("::")[1]).append(".png");
        }
        preferences().edit().putString("fbUserEmail", "ann@example.com").putString("categories", categories)
                .putString("tabiconurls", icons.toString()).commit();
    }

    /** The video ids that the backend lists for this installation's favourites or watch later. */
    public static String marked(String requestType) {
        try {
            String answer = post("v1/videos", "{\"numRequested\":\"9\",\"requestType\":\"" + requestType
                    + "\",\"installationId\":\"" + ParseInstallation.getCurrentInstallation().getInstallationId() + "\"}");
            List<String> ids = new ArrayList<>();
            for (String part : answer.split("\"objectId\":\"")) {
                if (part.startsWith("v")) {
                    ids.add(part.substring(0, part.indexOf('"')));
                }
            }
            return String.join(",", ids);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Posts a JSON body to the backend stand-in and gives its answer. */
    public static String post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The title and message of the alert dialog shown last, as "title|message". */
    public static String latestDialog() {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return dialog.getTitle() + "|" + dialog.getMessage();
    }

    /** Touches a view, as a finger's first contact does. */
    public static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** The texts of the visible text views below the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
