/*
 * Robolectric tests of the way into the app: the login screen with its email and Facebook sign-ins
 * and gender picker, the category screen that registers the chosen categories, and the error paths
 * of both. Each test launches the app through AppHost and passes the splash, which leads to the
 * login screen when nothing is saved and to the category screen when a user email has been saved
 * first. Checks read the saved preferences, the latest dialog or toast, and the next intent a
 * screen started; awaitStarted polls for that intent because sign-in and registration answer
 * asynchronously.
 */
package videoapp.com.videoapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.parse.ParseInstallation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import videoapp.com.AppHost;
import videoapp.com.drawer.NavigationDrawerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public final AppHost.Running app = new AppHost.Running();

    private static LoginActivity login() throws Exception {
        return (LoginActivity) AppHost.passSplash(AppHost.launch(null));
    }

    /** The category screen once its categories have come, for a user with this saved state. */
    private static SelectCategoryActivity categories(SharedPreferences.Editor state) throws Exception {
        // The state is committed before launch so the app finds it when it starts.
        state.commit();
        SelectCategoryActivity screen = (SelectCategoryActivity) AppHost.passSplash(AppHost.launch(null));
        ListView list = (ListView) screen.findViewById(R.id.ac_category_listView);
        // The backend offers three categories, so three rows mean the list has arrived.
        AppHost.waitUntil(() -> list.getChildCount() == 3);
        return screen;
    }

    private static boolean checked(SelectCategoryActivity screen, int row) {
        ListView list = (ListView) screen.findViewById(R.id.ac_category_listView);
        // A row counts as checked when its circle shows the selected drawable.
        ImageView circle = (ImageView) list.getChildAt(row).findViewById(R.id.ale_iv_selection);
        return SelectCategoryActivity.checkImageResource(screen, circle, R.drawable.selected_circle);
    }

    private static void tap(SelectCategoryActivity screen, int row) throws InterruptedException {
        ListView list = (ListView) screen.findViewById(R.id.ac_category_listView);
        // The row is clicked as the list itself would, with position and id both the row index.
        list.performItemClick(list.getChildAt(row), row, row);
        AppHost.waitUntil(() -> true);
    }

    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        // peek leaves the intent queued while polling; the get below then takes it off.
        AppHost.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void emailSignInChecksTheAddressThenStoresItAndOpensCategories() throws Exception {
        LoginActivity login = login();
        EditText email = (EditText) login.findViewById(R.id.alp_et_mobile);
        login.findViewById(R.id.alp_bt_login).performClick();
        // An empty field and an address without an at sign each give an error dialog and start
        // nothing.
        assertEquals("Error|Enter Email\n", AppHost.latestDialog());
        email.setText("ann.example.com");
        login.findViewById(R.id.alp_bt_login).performClick();
        assertEquals("Error|Enter a valid email\n", AppHost.latestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The address is stored without its surrounding spaces.
        email.setText(" ann@example.com ");
        login.findViewById(R.id.alp_bt_login).performClick();
        SharedPreferences preferences = AppHost.preferences();
        assertEquals("ann@example.com", preferences.getString(Constants.USER_EMAIL, null));
        // The id of the current Parse installation is saved with it.
        assertEquals(ParseInstallation.getCurrentInstallation().getInstallationId(), preferences.getString("intallation_id", null));
        assertEquals(SelectCategoryActivity.class, AppHost.follow(login).getClass());
    }

    @Test
    public void genderDialogFillsTheField() throws Exception {
        LoginActivity login = login();
        TextView gender = (TextView) login.findViewById(R.id.alp_sp_gender);
        AppHost.touch(gender);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists Male first; item 1 fills the field with Female.
        assertEquals("Male", dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog).clickOnItem(1);
        assertEquals("Female", gender.getText().toString());
    }

    @Test
    public void facebookSignInStoresTheProfileAndOpensCategories() throws Exception {
        LoginActivity login = login();
        ((LoginButton) login.findViewById(R.id.login_layout_facebook_login_button)).performClick();
        // The Facebook login succeeds at once here, saving the profile fields and starting the
        // category screen.
        assertEquals("Login Successful", ShadowToast.getTextOfLatestToast());
        Intent next = awaitStarted(login);
        assertEquals(SelectCategoryActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences preferences = AppHost.preferences();
        assertTrue(preferences.getBoolean(Constants.HAS_FB_LOGGINED, false));
        assertEquals("Stand-in User", preferences.getString(Constants.USER_NAME, null));
        assertEquals("female", preferences.getString(Constants.USER_GENDER, null));
        assertEquals("100000000000001", preferences.getString(Constants.USER_ID, null));
        assertEquals("standin.user@example.com", preferences.getString(Constants.USER_EMAIL, null));
    }

    @Test
    public void facebookCancelAndErrorShowToastsAndStay() throws Exception {
        LoginActivity login = login();
        // A cancelled result without data counts as a cancel, while one carrying an error extra
        // shows that error as a Facebook exception; neither marks the Facebook sign-in nor leaves
        // the screen.
        login.onActivityResult(LoginButton.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("Login Canceled", ShadowToast.getTextOfLatestToast());
        login.onActivityResult(LoginButton.REQUEST_CODE, Activity.RESULT_CANCELED, new Intent().putExtra("error", "no network"));
        assertEquals("FacebookException : no network", ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.preferences().getBoolean(Constants.HAS_FB_LOGGINED, false));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "xxxhdpi")
    public void categorySelectionRegistersTheChoiceAndOpensHome() throws Exception {
        // The saved reset_categories marks Songs, row 1, as already chosen.
        SelectCategoryActivity screen = categories(AppHost.preferences().edit()
                .putString(Constants.USER_EMAIL, "ann@example.com").putString("reset_categories", "Songs::c2"));
        assertEquals("[Comedy Clips, Songs, Science]", AppHost.texts(screen.findViewById(R.id.ac_category_listView)).toString());
        assertTrue(checked(screen, 1));
        // Tapping a checked row unchecks it; Comedy Clips and Science are then chosen.
        tap(screen, 1);
        assertFalse(checked(screen, 1));
        tap(screen, 0);
        tap(screen, 2);
        assertTrue(checked(screen, 0));

        screen.findViewById(R.id.ac_tv_next).performClick();
        Intent next = awaitStarted(screen);
        assertEquals(NavigationDrawerActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences preferences = AppHost.preferences();
        // Chosen categories are saved as name::id pairs joined by commas in list order, their icon
        // addresses from the backend likewise, and the reset list is emptied.
        assertEquals("Comedy Clips::c1,Science::c3", preferences.getString("categories", null));
        assertEquals(AppHost.backend() + "icons/c1.png," + AppHost.backend() + "icons/c3.png", preferences.getString("tabiconurls", null));
        assertEquals("", preferences.getString("reset_categories", null));
    }

    @Test
    public void categorySelectionErrors() throws Exception {
        SelectCategoryActivity screen = categories(AppHost.preferences().edit().putString(Constants.USER_EMAIL, "ann@example.com"));
        // Next with no category chosen warns and goes no further.
        screen.findViewById(R.id.ac_tv_next).performClick();
        assertEquals("Warning | Select Category/Categories first.", AppHost.latestDialog());

        // An email sign-in without a stored address: the screen as Settings opens it.
        AppHost.preferences().edit().putString(Constants.USER_EMAIL, "").commit();
        screen = (SelectCategoryActivity) AppHost.start(new Intent(screen, SelectCategoryActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.ac_category_listView);
        AppHost.waitUntil(() -> list.getChildCount() == 3);
        tap(screen, 0);
        screen.findViewById(R.id.ac_tv_next).performClick();
        // An empty stored email ends with a contact error dialog and no next screen.
        assertEquals("Message|Error ::: Mobile Contact not Available", AppHost.latestDialog());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A Facebook account without an email: the backend refuses the registration.
        AppHost.preferences().edit().putBoolean(Constants.HAS_FB_LOGGINED, true).commit();
        screen = (SelectCategoryActivity) AppHost.start(new Intent(screen, SelectCategoryActivity.class));
        ListView fbList = (ListView) screen.findViewById(R.id.ac_category_listView);
        AppHost.waitUntil(() -> fbList.getChildCount() == 3);
        tap(screen, 0);
        screen.findViewById(R.id.ac_tv_next).performClick();
        // The refusal arrives asynchronously, so the dialog is polled for.
        AppHost.waitUntil(() -> "Error|server_fail".equals(AppHost.latestDialog()));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Next while the backend has not answered yet.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The backend address is changed on the shared Constants instance, so the screen
            // started below asks the silent socket.
            Constants.getInstance().setUrl("http://127.0.0.1:" + silent.getLocalPort() + "/");
            screen = (SelectCategoryActivity) AppHost.start(new Intent(screen, SelectCategoryActivity.class));
            screen.findViewById(R.id.ac_tv_next).performClick();
            assertEquals("Warning | Select Category/Categories first.", AppHost.latestDialog());
        }
    }

    @Test
    public void categoryFetchFailureShowsAnErrorAndGoesBackToLogin() throws Exception {
        // No backend answers at port 1, so the category fetch after the splash fails; the screen
        // then starts the login screen and shows an unknown error.
        System.setProperty("videoapp.url", "http://127.0.0.1:1/");
        AppHost.preferences().edit().putString(Constants.USER_EMAIL, "ann@example.com").commit();
        Activity screen = AppHost.passSplash(AppHost.launch(null));
        Intent next = awaitStarted(screen);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Error|unknown_error", AppHost.latestDialog());
    }
}
