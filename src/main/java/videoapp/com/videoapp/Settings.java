/*
 * Settings screen fragment with two actions that share one preferences file, whose name comes from
 * Constants and has to be set before this view is built. Changing categories copies the current
 * categories into a separate key and opens the category picker. Changing the number blanks the
 * stored phone number and categories and opens the login screen.
 */
package videoapp.com.videoapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import videoapp.com.slidingtabsbasic.SlidingTabsBasicFragment;

public class Settings extends Fragment {
    final String LOG_TAG = SlidingTabsBasicFragment.class.getName();
    private static final String TAG = Profile_Page.class.getName();
    TextView sl_tv_change_categories;
    TextView sl_tv_change_number;
    SharedPreferences sharedpreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentLayout = inflater.inflate(R.layout.settings_layout, container, false);
        // Opened in private mode, so only this app can read the file; both click handlers below
        // write through this same instance.
        sharedpreferences = getActivity().getSharedPreferences(Constants.getInstance().getPreference(), Context.MODE_PRIVATE);
        viewSetup(parentLayout);
        return parentLayout;
    }

    public void viewSetup(View parentLayout) {
        sl_tv_change_categories = (TextView) parentLayout.findViewById(R.id.sl_tv_change_categories);
        sl_tv_change_number = (TextView) parentLayout.findViewById(R.id.sl_tv_change_number);
        AssetManager am = getActivity().getApplicationContext().getAssets();
        Typeface typeface = Typeface.createFromAsset(am,String.format(Locale.US, "fonts/%s", "OpenSans-Regular.ttf"));
        sl_tv_change_categories.setTypeface(typeface);
        sl_tv_change_number.setTypeface(typeface);
        sl_tv_change_categories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no categories were saved this returns the empty default, and that empty
                // value is still copied into reset_categories.
                String resetCategories = sharedpreferences.getString("categories", "");
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("reset_categories", resetCategories);
                // commit() writes synchronously, so the copied value is saved before startActivity
                // launches the category screen.
                editor.commit();
                Intent intent = new Intent(getActivity(), SelectCategoryActivity.class);
                startActivity(intent);
            }
        });

        sl_tv_change_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // Both keys are blanked rather than removed, so reads with an empty default get
                // the same result either way; Splash treats an empty categories value as not yet
                // chosen.
                editor.putString("phone_number", "");
                editor.putString("categories", "");
                editor.commit();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
    }
}
