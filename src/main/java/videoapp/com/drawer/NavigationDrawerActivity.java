/*
 * Hosts the main screen: a toolbar, a left drawer with four entries, and a content frame whose
 * fragment is swapped as entries are picked. onCreate reads the saved comma-separated category
 * list, builds the drawer list and adapter in initView, styles the toolbar, and wires the toggle
 * in initDrawer. It then simulates a tap on entry 0 to show the home tabs, and a stored push video
 * URL then switches the frame to the video detail page. Drawer picks go through
 * onNavigationItemSelected, which looks fragments up by tag strings, and onBackPressed reads those
 * same tags to choose between a quit prompt and a return home. Most user actions also send an
 * analytics event through the one shared tracker.
 */
package videoapp.com.drawer;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import videoapp.com.R;
import videoapp.com.parse.ApplicationContext;
import videoapp.com.simpleplayer.VideoDetailPage;
import videoapp.com.slidingtabsbasic.SlidingTabsBasicFragment;
import videoapp.com.videoapp.Constants;
import videoapp.com.videoapp.Profile_Page;
import videoapp.com.videoapp.SelectCategoryActivity;

public class NavigationDrawerActivity extends ActionBarActivity {
    /**
     * These strings are both drawer labels and fragment tags, so changing one changes the visible
     * text and also which fragment findFragmentByTag finds.
     */
    private final String FRAGHOME = "Home";
    private final String FRAGPROFILE = "Profile";
    private final String FRAGSETTINGS = "Change Categories";
    private final String FRAGRATEUS = "Rate Us";
    private final String FRAGVIDEODETAIL = "Video Detail";
    private static final String TAG = NavigationDrawerActivity.class.getName();

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private ListView leftDrawerList;

    /**
     * Array order fixes the positions that onNavigationItemSelected switches on: 0 is home, 1 is
     * the category picker (label "Change Categories"), 2 is profile and 3 is rate us.
     */
    private String[] leftSliderData = {FRAGHOME, FRAGSETTINGS, FRAGPROFILE, FRAGRATEUS};

    /**
     * The adapter's getView reads this array by the same row position as the labels, so its order
     * must match leftSliderData entry for entry.
     */
    private Integer[] leftSliderIcons = {R.drawable.home, R.drawable.setting, R.drawable.profile, R.drawable.unrating_sel};
    private NavigationDrawerAdapter navigationDrawerAdapter;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Backing list for the drawer adapter, filled from leftSliderData in initView, which only
     * onCreate calls.
     */
    private ArrayList<String> list = new ArrayList<String>();

    Tracker mTracker;
    /**
     * Result of splitting the stored category string; when the preference is missing, splitting
     * the empty default gives a one-element array holding an empty string.
     */
    private String[] tabCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        // The tracker comes from the application singleton, so every event in this class goes
        // through the same instance.
        ApplicationContext application = ApplicationContext.getInstance();
        mTracker = application.getDefaultTracker();

        // Getting category list from preference.
        SharedPreferences preference = getSharedPreferences(Constants.getInstance().getPreference(), Context.MODE_PRIVATE);
        String categList = preference.getString("categories", "");
        // For a stored value of "News,Sports" this yields the two entries News and Sports.
        tabCategories = categList.split(",");

        // initView has to run before the null check below, because it is what assigns toolbar from
        // the layout.
        initView();
        if (toolbar != null) {
            // Clears the built-in title so that only the custom toolbar_title text view shows a
            // title.
            toolbar.setTitle("");
            TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            mTitle.setText("Your Video Feed Today");
            AssetManager am = getApplicationContext().getAssets();
            // Loads fonts/OpenSans-Regular.ttf from assets; formatting with Locale.US keeps the
            // built path the same whatever the device locale is.
            Typeface typeface = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "OpenSans-Regular.ttf"));
            mTitle.setTypeface(typeface);
            mTitle.setTextSize(16F);
            setSupportActionBar(toolbar);
        }

        // Needs drawerLayout and toolbar, which initView has already set.
        initDrawer();
        // The simulated tap at position 0 goes through the item click listener into
        // onNavigationItemSelected, so the home tabs become the first content shown.
        leftDrawerList.performItemClick(leftDrawerList, 0, 0);

       // Displaying VideoDetails screen if app came from push
        String videoUrl = getSharedPreferences(Constants.getInstance().getPreference(), Context.MODE_PRIVATE).getString("push_video_url", "");
        // This runs after the home selection, so a pending push URL replaces the home fragment
        // with the video detail page.
        if ( videoUrl != null && !videoUrl.equals("") ) {
            showVideoDetailFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GA tracking
        Log.i(TAG, "Setting screen name: " + TAG);
        // The screen name is the class's full name with an "Image~" prefix, and a screen view hit
        // is sent on every resume.
        mTracker.setScreenName("Image~" + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Shared by the adapter's getView, which reassigns both of them for each row it binds.
     */
    TextView nlr_title;
    ImageView nlr_icon;

    private void initView() {
        // Copies the labels into the mutable list that the adapter wraps.
        for (String data : leftSliderData) {
            list.add(data);
        }
        Log.d(TAG, "list size is : " + list.size());
        leftDrawerList = (ListView) findViewById(R.id.left_drawer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        navigationDrawerAdapter = new NavigationDrawerAdapter(NavigationDrawerActivity.this, R.layout.nev_list_row, list);
        leftDrawerList.setAdapter(navigationDrawerAdapter);
        // Both real taps and performItemClick calls reach onNavigationItemSelected through this
        // listener.
        leftDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onNavigationItemSelected(position);
            }
        });
    }

    /**
     * Gives callers that hold this activity access to its analytics tracker.
     */
    public Tracker getAnalyticsTracker()
    {
        return mTracker;
    }

    /**
     * Maps a drawer position to its screen and logs a NavigationItem event. The drawer is closed
     * in every case, including any position outside 0 to 3, which matches no case in the switch.
     */
    private void onNavigationItemSelected(int position) {

        FragmentManager manager = getSupportFragmentManager();

        switch (position) {
            case 0: // Home Fragment
                Bundle bundle = new Bundle();

                // A new home fragment is made only when none is tagged Home, so picking Home while
                // it is already shown only logs the event.
                if (manager.findFragmentByTag(FRAGHOME) == null) {
                    SlidingTabsBasicFragment homeFrag = new SlidingTabsBasicFragment();
                    replaceFragment(homeFrag, FRAGHOME);
                    if (manager.findFragmentByTag(FRAGSETTINGS) != null)
                        manager.beginTransaction().remove(manager.findFragmentByTag(FRAGSETTINGS));
                    if (manager.findFragmentByTag(FRAGPROFILE) != null)
                        manager.beginTransaction().remove(manager.findFragmentByTag(FRAGPROFILE));
                    if (manager.findFragmentByTag(FRAGVIDEODETAIL) != null)
                        manager.beginTransaction().remove(manager.findFragmentByTag(FRAGVIDEODETAIL));

                }
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("NavigationItem")
                        .setAction("Home")
                        .build());

                break;
            case 1:     // To settings

                // Copies the current categories into reset_categories before the picker opens, so
                // the previous choice stays in preferences; commit writes synchronously before the
                // new activity starts.
                SharedPreferences preferences = getSharedPreferences(Constants.getInstance().getPreference(), Context.MODE_PRIVATE);
                String savedCategories = preferences.getString("categories", "");
                SharedPreferences.Editor preferencesEditor = preferences.edit();
                preferencesEditor.putString("reset_categories", savedCategories);
                preferencesEditor.commit();

                // Launching categories selcton screen.
                Intent intent = new Intent(NavigationDrawerActivity.this, SelectCategoryActivity.class);
                // This starts a separate activity instead of replacing a fragment, so the content
                // frame keeps whatever fragment it already had.
                startActivity(intent);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("NavigationItem")
                        .setAction("Settings")
                        .build());
                break;
            case 2: // To Profile Fragment
                // Same guard as home: a profile fragment is built only when none is tagged
                // Profile.
                if (manager.findFragmentByTag(FRAGPROFILE) == null) {
                    Profile_Page profile = new Profile_Page();
                    replaceFragment(profile, FRAGPROFILE);
                    if (manager.findFragmentByTag(FRAGHOME) != null)
                        manager.beginTransaction().remove(manager.findFragmentByTag(FRAGHOME));
                    if (manager.findFragmentByTag(FRAGSETTINGS) != null)
                        manager.beginTransaction().remove(manager.findFragmentByTag(FRAGSETTINGS));
                    if (manager.findFragmentByTag(FRAGVIDEODETAIL) != null)
                        manager.beginTransaction().remove(manager.findFragmentByTag(FRAGVIDEODETAIL));

                }
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("NavigationItem")
                        .setAction("Profile")
                        .build());

                break;
            case 3:     // for rate us
                if (manager.findFragmentByTag(FRAGRATEUS) == null) {
                    // Tries the store app's details URI first. MyStartActivity returns false
                    // rather than throwing when no app handles the intent, which leads to the web
                    // page fallback and then to a toast.
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.setData(Uri.parse("market://details?id=videoapp.com.videoapp"));
                    if (!MyStartActivity(intent1)) {
                        // if Market launching has failed to start (probably because Android Market is not installed)
                        //  open the apps web page using a web browser instead.
                        intent1.setData(Uri.parse("https://play.google.com/store/apps/details?id=videoapp.com.videoapp"));
                        if (!MyStartActivity(intent1)) {
                            // if Android browser has also failed, simply show a toast and give up
                            Toast.makeText(NavigationDrawerActivity.this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    if (manager.findFragmentByTag(FRAGHOME) != null)
                        manager.beginTransaction().remove(manager.findFragmentByTag(FRAGHOME));
                    if (manager.findFragmentByTag(FRAGSETTINGS) != null)
                        manager.beginTransaction().remove(manager.findFragmentByTag(FRAGSETTINGS));
                    if (manager.findFragmentByTag(FRAGVIDEODETAIL) != null)
                        manager.beginTransaction().remove(manager.findFragmentByTag(FRAGVIDEODETAIL));

                }
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("NavigationItem")
                        .setAction("Rate Us")
                        .build());
                break;
        }

        drawerLayout.closeDrawers();
    }


    // Replace fragment in activity_my layout's container with respective fragment.
    private void replaceFragment(Fragment fragment, String tag_name) {
        // The fragment's class name is used as its back stack entry name. popBackStackImmediate
        // with flags 0 pops only when an entry was added under that name, and it returns whether
        // anything was popped.
        final String backStateName = fragment.getClass().getName();
        final FragmentManager fragManager = getSupportFragmentManager();
        boolean fragmentPopped = fragManager.popBackStackImmediate(backStateName, 0);

        if (!fragmentPopped) {
            // In both branches the fragment replaces whatever is in content_frame under tag_name,
            // which is the tag that later findFragmentByTag calls match.
            final FragmentTransaction ft = fragManager.beginTransaction();
            ft.replace(R.id.content_frame, fragment, tag_name);
            // commit schedules the transaction to run later instead of applying it at once.
            ft.commit();
        } else {
            fragManager.beginTransaction().remove(fragment);
            final FragmentTransaction ft = fragManager.beginTransaction();
            ft.replace(R.id.content_frame, fragment, tag_name);
            ft.commit();
        }
    }

    /**
     * Wraps startActivity so that callers get false, and can try a fallback, when no installed app
     * handles the intent.
     */
    private boolean MyStartActivity(Intent aIntent) {
        try {
            startActivity(aIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private void initDrawer() {
        // Passing the toolbar lets the toggle draw its indicator there and open or close the
        // drawer when that indicator is tapped.
        drawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                drawerLayout,         /* DrawerLayout object */
                toolbar,
                R.string.drawer_open,  /* "open drawer" description accessibility use */
                R.string.drawer_close  /* "close drawer" description for accessibility use */
        ) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("NavigationDrawer")
                        .setAction("Closed")
                        .build());
            }

            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("NavigationDrawer")
                        .setAction("Opened")
                        .build());
            }
        };
        // Without this registration the open and close callbacks would never run, and neither
        // would their analytics events.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the indicator with the drawer's open or closed state after restore; onCreate has
        // already assigned drawerToggle by this point.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can refresh its resources after rotation or other configuration
        // changes.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        // Every inflated item is hidden, but returning true still lets the menu be shown.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle your other action bar items...
        if (item.getItemId() == R.id.action_settings
                || drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * loading Video Detail Fragment to show selected video details.
     */
    public void showVideoDetailFragment() {
        FragmentManager manager = getSupportFragmentManager();

        // Builds the detail page only when none is already tagged Video Detail; the event below is
        // sent either way.
        if (manager.findFragmentByTag(FRAGVIDEODETAIL) == null) {
            VideoDetailPage videoDetails = new VideoDetailPage();
            replaceFragment(videoDetails, FRAGVIDEODETAIL);
            if (manager.findFragmentByTag(FRAGHOME) != null)
                manager.beginTransaction()
                        .remove(manager.findFragmentByTag(FRAGHOME));
            if (manager.findFragmentByTag(FRAGSETTINGS) != null)
                manager.beginTransaction()
                        .remove(manager.findFragmentByTag(FRAGSETTINGS));
            if (manager.findFragmentByTag(FRAGPROFILE) != null)
                manager.beginTransaction()
                        .remove(manager.findFragmentByTag(FRAGPROFILE));

        }
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("NavigationDrawer")
                .setAction("Going to Video Detail Page")
                .build());
    }


    /**
     * Back button handling according to fragments.
     */
    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();

        // The first tag found decides what happens: on home a quit prompt is shown, and on any
        // other tagged screen a simulated tap on entry 0 returns home. When none of these tags is
        // present, the press is only logged.
        if (manager.findFragmentByTag(FRAGHOME) != null) {

            // Ask before leaving the application from the Home fragment.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // finish closes the activity; super.onBackPressed is never called in this
                        // method.
                        case DialogInterface.BUTTON_POSITIVE:
                            // CLick Back button and come out of application
                            finish();
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("NavigationDrawer")
                                    .setAction("Back Button - Yes Pressed")
                                    .build());
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("NavigationDrawer")
                                    .setAction("Back Button - No Pressed")
                                    .build());
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(NavigationDrawerActivity.this);
            builder.setMessage("Do you really want to quit application?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();

        } else if (manager.findFragmentByTag(FRAGPROFILE) != null) {

            // CLick Back button and goto Home Fragment
            leftDrawerList.performItemClick(leftDrawerList, 0, 0);

        } else if (manager.findFragmentByTag(FRAGSETTINGS) != null) {

            // CLick Back button and goto Home Fragment
            leftDrawerList.performItemClick(leftDrawerList, 0, 0);

        } else if (manager.findFragmentByTag(FRAGVIDEODETAIL) != null) {

            // CLick Back button and goto Home Fragment
            leftDrawerList.performItemClick(leftDrawerList, 0, 0);

        }

        // Sent on every back press, before the user has answered any quit dialog.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("NavigationDrawer")
                .setAction("Back Button Pressed")
                .build());
    }

    /**
     * Navigation drawer custom adapter
     */
    public class NavigationDrawerAdapter extends ArrayAdapter<String> {
        private int _resource;
        private Context _context;
        private List<String> items;

        /**
         * Keeps its own reference to the list it passes to super, so getCount and getItem read the
         * same data as the base adapter.
         */
        public NavigationDrawerAdapter(Context context, int resource, List<String> items) {
            super(context, resource, items);
            _resource = resource;
            _context = context;
            this.items = items;
        }

        public int getCount() {
            return items.size();
        }

        public long getItemId(int position) {
            return position;
        }

        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row only when no recycled view is offered; a recycled row is rebound
            // below with this position's text and icon.
            if (convertView == null) {
                Log.d(TAG, "convertView null");
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.nev_list_row, parent, false);
                if (convertView == null) {
                    Log.d(TAG, "convertView is still null");
                }

            }
            nlr_title = (TextView) convertView.findViewById(R.id.nlr_title);
            nlr_title.setText(items.get(position));
            nlr_icon = (ImageView) convertView.findViewById(R.id.nlr_iv_selection);
            // Row position indexes leftSliderIcons directly, so each label's icon is the one at
            // the same index.
            nlr_icon.setImageResource(leftSliderIcons[position]);
            return convertView;
        }
    }
}
