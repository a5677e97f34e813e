/*
 * Fragment that shows the stored user's name, contact and Facebook profile picture, read from the
 * preferences file LoginActivity writes. When a Facebook id is stored, it first shows the picture
 * cached on external storage. It then downloads a fresh copy on a single background thread,
 * overwrites the cache file with it and posts it to the image view. getOutputMediaFile gives one
 * path for both reading and writing the cache, so the cached copy and the new download always
 * share a file.
 */
package videoapp.com.videoapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import videoapp.com.customview.CircularImageView;
import videoapp.com.slidingtabsbasic.SlidingTabsBasicFragment;

public class Profile_Page extends Fragment {

    CircularImageView circularImageViewProfileImage;
    TextView txtViewProfileName, txtViewMobileNumber, textViewInviteFriend;
    RelativeLayout relativeLayoutInviteFriend;

    final String LOG_TAG = SlidingTabsBasicFragment.class.getName();
    private static final String TAG = Profile_Page.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentLayout = inflater.inflate(R.layout.profile_layout, container, false);
        viewSetup(parentLayout);
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(Constants.getInstance().getPreference(), Context.MODE_PRIVATE);
        // Final so the background Runnable below can capture it.
        final String usrId = sharedpreferences.getString(Constants.USER_ID, "");
        String usrName = sharedpreferences.getString(Constants.USER_NAME, "");
        String usrEmail = sharedpreferences.getString(Constants.USER_EMAIL, "");
        String usrPhone = sharedpreferences.getString(Constants.USER_PHONE, "");
        String usrGender = sharedpreferences.getString(Constants.USER_GENDER, "");
        if (!usrName.equals("")) {
            txtViewProfileName.setText(usrName);
        } else {
            txtViewProfileName.setText("Name Not Available");
        }
        // Contact line prefers phone, then email, then a placeholder: phone "" with email "a@b"
        // shows "a@b".
        if (!usrPhone.equals("")) {
            txtViewMobileNumber.setText(usrPhone);
        } else if (!usrEmail.equals("")) {
            txtViewMobileNumber.setText(usrEmail);
        } else {
            txtViewMobileNumber.setText("Email Not Available");
        }
        // Without a Facebook id nothing is loaded or cached, and the layout's default image
        // remains.
        if (!usrId.equals("")) {
            // Show the cached picture first, then refresh it from the network
            File mediaFile;
            mediaFile = getOutputMediaFile();
            // A null file means the cache folder could not be created, so no cached picture is
            // shown.
            if (mediaFile != null) {
                if (mediaFile.exists()) {
                    Bitmap cachedPicture = BitmapFactory.decodeFile(mediaFile.getAbsolutePath());
                    circularImageViewProfileImage.setImageBitmap(cachedPicture);
                }
            }
            // getBitMap does network I/O, so it runs off the main thread. The result is posted
            // back to the UI thread through the view, which needs no activity, because views may
            // only be touched there.
            ExecutorService es = Executors.newSingleThreadExecutor();
            es.submit(new Runnable() {
                public void run() {
                    final Bitmap img = getBitMap(usrId);
                    circularImageViewProfileImage.post(new Runnable() {
                        public void run() {
                            // img is null when the download failed; the cached picture shown
                            // above then stays.
                            if (img != null) {
                                circularImageViewProfileImage.setImageBitmap(img);
                            }
                        }
                    });
                }
            });
            // shutdown lets the one submitted task finish and then frees the thread; no more tasks
            // are accepted.
            es.shutdown();
        }
        return parentLayout;
    }

    /**
     * Runs on the background thread: it builds the Graph picture URL, downloads and decodes it,
     * then writes it to the cache before returning. If reading fails it returns null, and nothing
     * is cached.
     */
    private Bitmap getBitMap(String id) {
        URL imageURL = null;
        try {
            imageURL = new URL("https://graph.facebook.com/" + id + "/picture?width=200&height=200");
            Log.d(TAG, imageURL.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = null;
        try {
            InputStream in = (InputStream) imageURL.getContent();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            storeImage(bitmap);
            Log.d(TAG, bitmap.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG into the shared cache path, replacing any earlier picture. If no
     * path is available it only logs and returns.
     */
    private void storeImage(Bitmap image) {
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {
            Log.d(TAG,
                    "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }
    }

    /**
     * Path is <external storage>/Android/data/<package>/Files/profilePic.jpg. The package name is
     * read through the image view's context rather than through the fragment.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                + circularImageViewProfileImage.getContext().getPackageName()
                + "/Files");
        // mkdirs also creates missing parent folders; null tells both callers to skip the cache.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }
        File mediaFile;
        String mImageName = "profilePic.jpg";
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
        return mediaFile;
    }


    public void viewSetup(View parentLayout) {
        txtViewProfileName = (TextView) parentLayout.findViewById(R.id.profile_layout_txtview_name);
        txtViewMobileNumber = (TextView) parentLayout.findViewById(R.id.profile_layout_txtview_number);
        circularImageViewProfileImage = (CircularImageView) parentLayout.findViewById(R.id.profile_layout_circularImgView_profile_pic);
        relativeLayoutInviteFriend = (RelativeLayout) parentLayout.findViewById(R.id.profile_layout_relativelayout_invite_friend);
        textViewInviteFriend = (TextView) parentLayout.findViewById(R.id.profile_layout_txtview_invite_friend);
        // INVISIBLE hides the invite row but keeps its space in the layout, unlike GONE.
        relativeLayoutInviteFriend.setVisibility(View.INVISIBLE);
    }
}
