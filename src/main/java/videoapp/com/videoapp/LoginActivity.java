/*
 * Login screen with two routes to SelectCategoryActivity: a locally validated email and gender
 * form, or a Facebook login whose profile fields arrive through an asynchronous Graph request.
 * Both routes write user details to the preferences file named by Constants' preference value,
 * then start the category screen in a fresh task. onCreate creates callbackManager before
 * viewSetup registers the Facebook button callback with it. onActivityResult hands results to that
 * manager so the callback can fire. Screen views, gender picks and Facebook successes are reported
 * to the analytics tracker from ApplicationContext.
 */
package videoapp.com.videoapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseInstallation;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import videoapp.com.parse.ApplicationContext;

public class LoginActivity extends Activity {

    private static final String TAG = LoginActivity.class.getName();
    /**
     * Despite its name, this field's text is validated and stored as the user's email.
     */
    EditText alp_et_mobile;
    TextView alp_sp_gender;
    Button alp_bt_login;LoginButton loginButton;
    RelativeLayout alp_rl_gender;
    GridLayout alp_gl_3;
    /**
     * Routes the Facebook login result back to the callback registered in viewSetup;
     * onActivityResult feeds it.
     */
    private CallbackManager callbackManager;
    Tracker mTracker;
    SharedPreferences  sharedpreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(this);
        // Must exist before viewSetup runs, because registerCallback there takes this manager.
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_login_page);
        // Uses whatever file name Constants holds at this point, so that name must already be set.
        sharedpreferences = getSharedPreferences(Constants.getInstance().getPreference(), Context.MODE_PRIVATE);
        viewSetup();

        ApplicationContext application = ApplicationContext.getInstance();
        mTracker = application.getDefaultTracker();

        alp_bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Form route: saves the trimmed email, the gender text as currently shown and the
                // Parse installation id under "intallation_id". commit writes synchronously before
                // navigation starts.
                if (isValidate()) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString(Constants.USER_EMAIL, alp_et_mobile.getText().toString().trim());
                    editor.putString(Constants.USER_GENDER, alp_sp_gender.getText().toString());
                    editor.putString("intallation_id", ParseInstallation.getCurrentInstallation().getInstallationId());
                    editor.commit();
                    startCategoryActivity();
                }
            }
        });
        // Logs the hash of the signing certificate
        try {
            // Computes a SHA digest of each signing certificate and logs it in Base64, one line
            // per signature; failures are only logged.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "videoapp.com.videoapp",
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i("Digest: ", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Test", e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.e("Test", e.getMessage());
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i(TAG, "Setting screen name: " + TAG);
        // Screen name is "Image~" followed by the fully qualified class name.
        mTracker.setScreenName("Image~" + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * isOk means an error was found, so the method returns its negation. "" gives "Enter Email\n",
     * "bob" gives "Enter a valid email\n", both with a dialog and false. The only format rule is
     * that "@" appears; gender is not checked.
     */
    private boolean isValidate() {
        String message = "";
        Boolean isOk = false;
        String email = alp_et_mobile.getText().toString().trim();
        if (email.equals("") || email == null) {
            message += "Enter Email\n";
            isOk = true;
        } else if (!email.contains("@")) {
            message += "Enter a valid email\n";
            isOk = true;
        }
        if (isOk) {
            // The "Error::::" prefix lets MessageDialog split this into the title "Error" and the
            // message body.
            MessageDialog.getInstance().generateDialog(this, "Error::::" + message);
        }
        return !isOk;
    }

    public void viewSetup() {
        alp_et_mobile = (EditText) findViewById(R.id.alp_et_mobile);
        alp_rl_gender = (RelativeLayout) findViewById(R.id.alp_rl_gender);
        alp_sp_gender = (TextView) findViewById(R.id.alp_sp_gender);
        alp_bt_login = (Button) findViewById(R.id.alp_bt_login);
        alp_gl_3 = (GridLayout) findViewById(R.id.alp_gl_3);
        loginButton = (LoginButton)findViewById(R.id.login_layout_facebook_login_button);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Margins scale with screen width: at 1080 px the side margins are 135 and the top offsets
        // 54.
        setMargins(alp_et_mobile, width / 8, 0, width / 8, 0);
        setMargins(alp_rl_gender, width / 8, width / 20, width / 8, 0);
        setMargins(alp_gl_3, 0, width / 20, 0, 0);

        // Touching the gender text opens a Male/Female picker. Returning false leaves the touch
        // unconsumed.
        alp_sp_gender.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                final String[] items = {"Male", "Female"};
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setTitle("Select Gender");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alp_sp_gender.setText(items[which]);
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("LoginActivity")
                                .setAction("Gender Selection")
                                .setLabel(items[which])
                                .build());
                    }
                });
                builder.show();
                return false;
            }
        });

        loginButton.setReadPermissions(Arrays.asList("public_profile, email, user_friends"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("LoginActivity")
                        .setAction("Facebook Login")
                        .setLabel("Success")
                        .build());
                // The flag is written before the profile request finishes, so it is stored even if
                // that request fails.
                setFBLoginFlag();

                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                // On the Facebook route, navigation only happens here, once the
                                // profile data has arrived.
                                saveUserInformation(object);
                            }
                        });
                Bundle parameters = new Bundle();
                // saveUserInformation reads name, email, gender and id; birthday is requested but
                // not read.
                parameters.putString("fields", "id,name,email,gender, birthday");
                request.setParameters(parameters);
                request.executeAsync();

                // Shown straight away, before the asynchronous profile data arrives.
                Toast.makeText(LoginActivity.this, "Login Successful", Toast.LENGTH_SHORT).show();
                Log.d("callbackManager", "onSuccess");
            }

            @Override
            public void onCancel() {
                Toast.makeText(LoginActivity.this, "Login Canceled", Toast.LENGTH_SHORT).show();
                Log.d("callbackManager", "cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(LoginActivity.this, "FacebookException : "+exception.getMessage().toString(), Toast.LENGTH_SHORT).show();
                Log.d("callbackManager", "FacebookException : "+exception.getMessage().toString());
            }

        });

    }

    /**
     * Does nothing when the view's layout params lack margin support; requestLayout makes the new
     * margins take effect.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
    private void setFBLoginFlag() {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(Constants.HAS_FB_LOGGINED, true);
        editor.commit();
    }
    /**
     * Each field is read in its own try, so a missing one (for example, no email granted) stays ""
     * while the others are still saved. This overwrites any email and gender the form route
     * stored.
     */
    private void saveUserInformation(JSONObject jsonObjectProfileInfo) {
        Log.d(TAG, "Facebook User Data: " + jsonObjectProfileInfo.toString());
        String name = "";
        String gender = "";
        String usrId = "";
        String email = "";
        try {
            name = jsonObjectProfileInfo.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            email = jsonObjectProfileInfo.getString("email");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            gender = jsonObjectProfileInfo.getString("gender");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            usrId = jsonObjectProfileInfo.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(Constants.USER_NAME, name);
        editor.putString(Constants.USER_GENDER, gender);
        editor.putString(Constants.USER_ID, usrId);
        editor.putString(Constants.USER_EMAIL, email);
        editor.commit();
        startCategoryActivity();
    }

    private void startCategoryActivity() {
        Intent loginIntent = new Intent(LoginActivity.this, SelectCategoryActivity.class);
        // Clearing the task leaves the category screen as the root, so Back does not return to
        // login.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
    }
    /**
     * Downloads and decodes the 200x200 Graph picture for the given id on the calling thread;
     * returns null when reading fails.
     */
    private Bitmap profilePic(String id) {
        URL imageURL = null;
        try {
            imageURL = new URL("https://graph.facebook.com/" + id + "/picture?width=200&height=200");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = null;
        try {
            InputStream in = (InputStream) imageURL.getContent();
            bitmap = BitmapFactory.decodeStream(in);
            Log.d(TAG, bitmap.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, the Facebook callbacks registered in viewSetup would never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
