/*
 * Shows a list of categories fetched from the server, lets the user tick several, and registers
 * the ticked set with the server before opening the drawer screen. onCreate reads preferences and
 * starts fetchCategories. That task fills the shared list with "name::objectId" entries and the
 * index-aligned sb_urls with one icon URL per entry, then builds MyArrayAdapter over list. Tapping
 * the next view collects the ticked entries from the adapter and starts registerParseRequest,
 * which posts the objectIds, matches the server's reply back against list and sb_urls, and saves
 * the result to preferences. A failed fetch sends the user back to LoginActivity.
 */
package videoapp.com.videoapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseInstallation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import videoapp.com.drawer.NavigationDrawerActivity;
import videoapp.com.parse.ApplicationContext;

/**
 * Holds state shared between the UI thread and both tasks: list and sb_urls are written by
 * fetchCategories in the background, then read by the adapter and by registerParseRequest.
 * Registration can only start once the adapter exists, which needs a fetch that returned at least
 * one category.
 */
public class SelectCategoryActivity extends Activity
{



    private static final String TAG = SelectCategoryActivity.class.getName();
    ListView ac_category_listView;
    TextView ac_tv_title;
    TextView ac_tv_text1;
    TextView ac_tv_text2;
    TextView ac_tv_next;
    /**
     * Read from preferences in onCreate, but replaced by the current Parse installation id on each
     * next tap before it is sent.
     */
    String installationID = "";
    /**
     * Sent as the email form field; without the Facebook flag, an empty value stops registration
     * with an error dialog.
     */
    String email = "";


    /**
     * Read from the hasFbLogginned preference; when true, registration proceeds without checking
     * that email is non-empty.
     */
    private boolean hasLogginedThroughFB;


    SharedPreferences sharedpreferences;

    /**
     * Last measured width of a row's inner layout; it stays -1 until getView runs and may be 0
     * before the first layout pass, which skips the centering step.
     */
    int lv_ll_width = -1;
    /**
     * Entries have the form name::objectId; positions in this list match positions in the adapter,
     * in myChecked and in sb_urls.
     */
    List<String> list = new ArrayList<String>();
    Tracker mTracker;
    int NoOfCtgrySel = 0;
    MyArrayAdapter myArrayAdapter = null;

    /**
     * Comma-split from the reset_categories preference, or null when that preference is empty; its
     * entries are matched against whole list entries to pre-tick rows.
     */
    String[] resetCategoriesArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // The analytics tracker comes from the application singleton and is used in onResume to
        // report screen views.
        ApplicationContext application = ApplicationContext.getInstance();
        mTracker = application.getDefaultTracker();


        ac_category_listView = (ListView) findViewById(R.id.ac_category_listView);
        ac_tv_title = (TextView) findViewById(R.id.ac_tv_title);
        ac_tv_text1 = (TextView) findViewById(R.id.ac_tv_text1);
        ac_tv_text2 = (TextView) findViewById(R.id.ac_tv_text2);
        ac_tv_next = (TextView) findViewById(R.id.ac_tv_next);

        ac_tv_text2.setText(getString(R.string.hello));

        AssetManager am = getApplicationContext().getAssets();
        Typeface typeface = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "OpenSans-Regular.ttf"));


        ac_tv_title.setTypeface(typeface);
        ac_tv_text1.setTypeface(typeface);
        ac_tv_text2.setTypeface(typeface);
        ac_tv_next.setTypeface(typeface);

        // The preference file name comes from Constants; setLoggedInFlag and registerParseRequest
        // write to the same file.
        sharedpreferences = getSharedPreferences(Constants.getInstance().getPreference(), Context.MODE_PRIVATE);
        hasLogginedThroughFB = sharedpreferences.getBoolean("hasFbLogginned", false);
        email = sharedpreferences.getString("fbUserEmail", "");
        installationID = sharedpreferences.getString("intallation_id","");
        String resetCategories = sharedpreferences.getString("reset_categories","");
        Log.d(TAG,"Reset Categories: "+resetCategories);
        // Only a non-empty value is split, so an empty preference leaves resetCategoriesArray null
        // and no row starts ticked.
        if(!resetCategories.equals(""))
        {
            resetCategoriesArray = resetCategories.split(",");
        }



        ac_tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String result="";

                // Before the categories have come, or when none came, nothing is checked.
                List<String> resultList = myArrayAdapter == null ? new ArrayList<String>() : myArrayAdapter.getCheckedItems();


                // Each ticked entry is appended with a trailing comma, so News::a1 and Sports::b2
                // give "News::a1,Sports::b2,"; String.split in the task drops the trailing empty
                // piece.
                if(resultList.size()>0)
                {
                    for(int i=0;i<resultList.size();i++) {result = result + String.valueOf(resultList.get(i)) + ","; }
                    String positions = myArrayAdapter.getCheckedItemPositions().toString();

                    // The stored installation id is overwritten here, so the value sent is the
                    // current Parse installation's id.
                    installationID = ParseInstallation.getCurrentInstallation().getInstallationId();

                    Log.d(TAG,"Installation ID : "+installationID);

                    // Parameters go in the order email, installation id, categories, which
                    // doInBackground reads as params[0], params[1] and params[2].
                    if (hasLogginedThroughFB)
                    {
                            new registerParseRequest().execute(email, installationID, result);

                    }
                    else
                    {
                        // Without the Facebook flag, a null or empty email stops here with an
                        // error dialog and nothing is sent.
                        if(email != null && !email.equals(""))
                        {
                            Log.d(TAG,"phone number : "+email);

                            new registerParseRequest().execute(email, installationID, result);

                        }
                        else
                            {

                                MessageDialog.getInstance().generateDialog(SelectCategoryActivity.this,"Error ::: Mobile Contact not Available");

                            }
                    }
                }
                else
                    {
                        MessageDialog.getInstance().generateDialog(SelectCategoryActivity.this,"Warning :::: Select Category/Categories first.");
                    }
            }
        });

        // Starts the category fetch; until it succeeds the adapter is null and a tap on next shows
        // the warning.
        new fetchCategories().execute();
    }

    /**
     * Sends a screen-view hit on every resume, not only on creation, named Image~ plus the class
     * name.
     */
    @Override
    protected void onResume() {

        super.onResume();
        Log.i(TAG, "Setting screen name: " + TAG);
        mTracker.setScreenName("Image~" + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


    }

    /**
     * Marks the user as logged in after a successful category fetch; commit writes synchronously
     * on the UI thread.
     */
    private void setLoggedInFlag()
    {


        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("hasLoggedIn", true);
        editor.commit();
    }

 /**
  * Builds a fresh adapter over the given list, which also resets ticks to the reset_categories
  * defaults, and wires row taps to toggleChecked. fetchCategories calls it only when the list is
  * non-empty.
  */
 public void setListViewAdapter(List<String> list)
    {
        myArrayAdapter = new MyArrayAdapter(SelectCategoryActivity.this,R.layout.activity_list_element,list);


        if(myArrayAdapter != null)
        {
            if(ac_category_listView == null) Log.d(TAG,"listview is null");
            else
                ac_category_listView.setAdapter(myArrayAdapter);
        }
        else
        {
            Log.d(TAG,"adapter is null");
        }



        // Each tap flips the tick at that position and redraws the list through
        // notifyDataSetChanged.
        ac_category_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                myArrayAdapter.toggleChecked(position);
            }
        });



    }


    /**
     * Tracks ticks per position in myChecked rather than in the row views, so recycled rows show
     * the right state; rows display the name part before "::".
     */
    private class MyArrayAdapter extends ArrayAdapter<String>
    {
        private HashMap<Integer, Boolean> myChecked = new HashMap<Integer, Boolean>();
        List<String> objects;

        /**
         * Every position starts unticked, then any reset entry found in list is ticked at its
         * index. Example: list [News::a1, Sports::b2] with reset value "Sports::b2" ticks position
         * 1 only.
         */
        public MyArrayAdapter(Context context, int resource, List<String> objects)
        {
            super(context, resource, objects);
            this.objects = objects;
            for (int i=0; i<objects.size();i++)
            {
                myChecked.put(i, false);
            }

            if(resetCategoriesArray != null && resetCategoriesArray.length > 0)
            {
                for (String temp : resetCategoriesArray)
                {
                    if(list.contains(temp))
                    {
                        myChecked.put(list.indexOf(temp),true);
                    }
                }

            }


        }

        public int getCount()
        {
            return objects.size();
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Returns only the name part, so "News::a1" gives "News"; getCheckedItems returns whole
         * entries instead.
         */
        public String getItem(int position)
        {
            return objects.get(position).split("::")[0];
        }

        /**
         * Unboxes the stored Boolean, so the position must already be a key in myChecked; the
         * constructor fills every position from 0 to the list size minus one.
         */
        public void toggleChecked(int position)
        {
            if(myChecked.get(position)){
                myChecked.put(position, false);
            }else{
                myChecked.put(position, true);
            }
            notifyDataSetChanged();
        }

        /**
         * Scans keys 0 to size minus one in order, so positions come back ascending.
         */
        public List<Integer> getCheckedItemPositions()
        {
            List<Integer> checkedItemPositions = new ArrayList<Integer>();
            for(int i = 0;i < myChecked.size();i++){
                if(myChecked.get(i)){
                    checkedItemPositions.add(i);
                }
            }
            return checkedItemPositions;
        }

        /**
         * Returns full name::objectId entries from list in ascending position order; registration
         * sends the objectId part of each.
         */
        public List<String> getCheckedItems()
        {
            List<String> checkedItems = new ArrayList<String>();
            for(int i = 0;i < myChecked.size();i++){
                if(myChecked.get(i)){
                    checkedItems.add(list.get(i));
                }
            }
            return checkedItems;
        }


        /**
         * Reuses convertView when one is given and inflates a row otherwise; the tick image is set
         * from myChecked, not from the recycled view's earlier state.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = convertView;

            if(row == null)
            {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.activity_list_element, parent, false);
            }
            Log.d(TAG,"convertView not null");

            LinearLayout ll = (LinearLayout) row.findViewById(R.id.ale_ll);

            // getMeasuredWidth is 0 before the row has been measured, so centering is skipped on
            // the first pass.
            lv_ll_width = ll.getMeasuredWidth();
            Log.d(TAG,"lv_ll_width margin condition : "+ lv_ll_width);
            if(lv_ll_width>0)
            {
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int y = size.y;
                Log.d(TAG,"screen width margin condition : "+ width);
                // Gives equal side margins to center the list. Example: a screen 1080 px wide and
                // a row 600 px wide give 540 - 300 = 240 px on each side.
                int margin = width/2 - lv_ll_width/2;

                setMargins(ac_category_listView,margin,0,margin,0);
            }




            TextView ale_tv_title = (TextView) row.findViewById(R.id.ale_tv_title);

            // Shows the name part of the entry; an entry without "::" is shown whole.
            ale_tv_title.setText(list.get(position).split("::")[0]);

            final ImageView ale_iv_selection = (ImageView) row.findViewById(R.id.ale_iv_selection);

            Boolean checked = myChecked.get(position);
            if (checked != null) {
                if (checked) {
                    ale_iv_selection.setImageResource(R.drawable.selected_circle);
                } else {
                    ale_iv_selection.setImageResource(R.drawable.unselected_circle);
                }
            }
            return row;
        }

    }

    /**
     * Only changes views whose layout params carry margins and leaves others as they are;
     * requestLayout makes the new margins take effect on the next layout pass.
     */
    public static void setMargins (View v, int l, int t, int r, int b)
    {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
        {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }


    /**
     * Returns true only when the view's drawable shares its ConstantState object with a freshly
     * loaded copy of the resource; a null context, view or drawable gives false.
     */
    public static boolean checkImageResource(Context ctx, ImageView imageView, int imageResource)
    {
        boolean result = false;
        if (ctx != null && imageView != null && imageView.getDrawable() != null) {
            Drawable.ConstantState constantState;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // In later than 5.0 I need to use the new Theme Resource system
                constantState = ctx.getResources().getDrawable(imageResource, ctx.getTheme()).getConstantState();
            } else {
                constantState = ctx.getResources().getDrawable(imageResource).getConstantState();
            }
            if (imageView.getDrawable().getConstantState() == constantState) {
                result = true;
            }
        }
        return result;
    }


    /**
     * Posts the email, the installation id and each ticked objectId, then rebuilds the saved
     * category string from the reply. The dialog ignores back and outside touches and is dismissed
     * in onPostExecute.
     */
    public class registerParseRequest extends AsyncTask<String,Void,String>
    {
        // show progress dialog.
        private final ProgressDialog dialog = new ProgressDialog(SelectCategoryActivity.this);

        private AnimationDrawable progressAnimation;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            dialog.setMessage("Loading,Please Wait...");
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params)
        {
            try {
                String categoriesInList = params[2]; //Categories as a comma separated list.
                // Example: "News::a1,Sports::b2," splits into two entries, since String.split
                // drops the trailing empty piece.
                String[] readyCategories = categoriesInList.split(",");

                // A new client is made per request, and execute blocks this background thread
                // until the server replies.
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Constants.getInstance().getUrl()+Constants.getInstance().getParse());
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
                nameValuePair.add(new BasicNameValuePair("email",params[0]));
                nameValuePair.add(new BasicNameValuePair("installationId",params[1]));


                for(String cat : readyCategories)
                {
                    Log.d(TAG,"cat :: 1"+cat);
                    // Sends only the objectId part, such as a1 and b2, as repeated categories[]
                    // form fields.
                    nameValuePair.add(new BasicNameValuePair("categories[]",cat.split("::")[1]));
                }

                // UrlEncodedFormEntity can throw UnsupportedEncodingException, an IOException,
                // which the outer catch turns into unknown_error.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                HttpResponse httpResponse = httpClient.execute(httpPost);


                // Any HTTP status other than 200 gives server_fail without reading the body.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    Log.d(TAG,"response is 200");
                    String result = EntityUtils.toString(httpResponse.getEntity());

                    try {
                        JSONObject root = new JSONObject(result);
                        if(root != null)
                        {
                            // getString throws JSONException when code is absent, and the inner
                            // catch turns that into unknown_error.
                            if( root.getString("code")!=null)
                            {
                                String code = root.getString("code");
                                String cat="";


                                // On code "200" the server's category ids are matched by substring
                                // against list entries, and each match's icon URL is taken from
                                // sb_urls at the same index.
                                if(code.equals("200"))
                                {
                                    JSONObject resultObject = root.getJSONObject("result");
                                    JSONArray categoriesArray = resultObject.getJSONArray("categories");
                                    Log.d(TAG,"categoresArray length :::: "+categoriesArray.length());
                                    sb_urls_selected = new StringBuffer();
                                    sb_urls_selected.append("");

                                    for(int i=0;i<categoriesArray.length();i++)
                                    {
                                        // The last returned id takes only its first matching entry
                                        // and adds no comma; earlier ids add every matching entry
                                        // followed by a comma. Example: ids [a1, b2] with list
                                        // [News::a1, Sports::b2] give cat "News::a1,Sports::b2"
                                        // and URLs "u1,u2".
                                        if(i == categoriesArray.length()-1)
                                        {
                                            l1:for(String s : list)
                                            {
                                                if(s.contains(categoriesArray.getString(i)))
                                                {
                                                    cat = cat + s ;

                                                    int index = list.indexOf(s);

                                                    // sb_urls lines up with list because fetchCategories
                                                    // appended to both in the same loop.
                                                    sb_urls_selected.append(sb_urls.get(index));
                                                    break l1 ;
                                                }
                                            }
                                            break;
                                        }

                                        for(String s : list)
                                        {
                                            if(s.contains(categoriesArray.getString(i)))
                                            {
                                                cat = cat + s +",";

                                                int index = list.indexOf(s);
                                                sb_urls_selected.append(sb_urls.get(index)+",");
                                            }
                                        }
                                    }

                                }
                                Log.d(TAG,"Success categoryArray : "+ cat);
                                // Another code is the server's refusal.
                                return code.equals("200") ? "success,"+cat : "server_fail";
                            }
                        }

                    } catch (Exception e)
                    {
                        // Parsing failures, including missing JSON keys, become unknown_error.
                        e.printStackTrace();
                        Log.d(TAG,"Exception unknown_error");
                        return "unknown_error";
                    }
                }
                else
                {
                    Log.d(TAG,"server_fail with "+httpResponse.getStatusLine().getStatusCode());
                    return "server_fail";
                }

            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG,"IOException unknown_error");
                return "unknown_error";
            }


            // An empty result is reported as No Response by onPostExecute.
            return "";
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

          // Dismissed first so the progress dialog is gone before any navigation or error dialog.
          if(dialog.isShowing())   dialog.dismiss();

            if (result != null && !result.equals("")) {

                if (result.startsWith("success")) {

                    SharedPreferences.Editor editor = sharedpreferences.edit();

                    // Example: "success,News::a1,Sports::b2" splits into three parts; starting at
                    // index 1 drops the marker and rejoins "News::a1,Sports::b2". With no matches,
                    // "success," yields only the marker and an empty string is saved.
                    String[] readyCategories = result.split(",");
                    StringBuffer sb = new StringBuffer();
                    sb.append("");
                    for (int i = 1; i < readyCategories.length; i++)
                    {
                        if (i == readyCategories.length - 1) {
                            sb.append(readyCategories[i]);
                            break;
                        }
                        sb.append(readyCategories[i] + ",");
                    }

                    editor.putString("categories", sb.toString());
                    // Clearing reset_categories means a later visit to this screen starts with
                    // nothing ticked.
                    editor.putString("reset_categories","");
                    if (sb_urls_selected != null) {
                        // Holds icon URLs in the same order as the saved categories.
                        editor.putString("tabiconurls", sb_urls_selected.toString());
                    }


                    editor.commit();

                    // Rereads the same preference file only to log what was stored.
                    SharedPreferences sharedpreferences1 = getSharedPreferences(Constants.getInstance().getPreference(), Context.MODE_PRIVATE);
                    String categories = sharedpreferences1.getString("categories", "");
                    Log.d(TAG,"stored categories in preference : "+categories);

                    Intent intent = new Intent(SelectCategoryActivity.this, NavigationDrawerActivity.class);
                    // These flags clear the task, so going back from the drawer screen does not
                    // return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                } else if (result.equals("server_fail")) {
                    // On a failed registration the user stays on this screen with ticks kept, so
                    // the next tap tries again.
                    MessageDialog.getInstance().generateDialog(SelectCategoryActivity.this, "Error::::" + result);
                    Toast.makeText(SelectCategoryActivity.this, result, Toast.LENGTH_SHORT).show();

                } else if (result.equals("unknown_error")) {
                    MessageDialog.getInstance().generateDialog(SelectCategoryActivity.this, "Error::::" + result);
                    Toast.makeText(SelectCategoryActivity.this, result, Toast.LENGTH_SHORT).show();

                }


            } else {
                MessageDialog.getInstance().generateDialog(SelectCategoryActivity.this, "Error::::No Response");
                Toast.makeText(SelectCategoryActivity.this, "No Response", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * One icon URL per fetched category, held as raw JSON values at the same index as its list
     * entry.
     */
    ArrayList sb_urls;
    /**
     * Comma-joined icon URLs for the categories the server confirmed, saved as tabiconurls.
     */
    StringBuffer sb_urls_selected;

    /**
     * Downloads the categories with a GET and fills list and sb_urls in the background; on the UI
     * thread it then either shows the list or returns to LoginActivity.
     */
    public class fetchCategories extends AsyncTask<String,Void,String>
    {

        private final ProgressDialog dialog = new ProgressDialog(SelectCategoryActivity.this);

        private AnimationDrawable progressAnimation;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            dialog.setMessage("Loading,Please Wait...");
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                HttpClient httpClient = new DefaultHttpClient();
                // The URL is the base from Constants plus its categories path; execute blocks this
                // background thread.
                HttpGet httpGet = new HttpGet(Constants.getInstance().getUrl() + Constants.getInstance().getCategories());
                HttpResponse httpResponse = httpClient.execute(httpGet);

                if (httpResponse.getStatusLine().getStatusCode() == 200)
                {
                    Log.d(TAG,"response is 200");
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    try
                    {
                        JSONObject root = new JSONObject(result);
                        if(root != null)
                        {
                            if( root.getString("code")!=null)
                            {
                                String code = root.getString("code");
                                if(code.equals("200"))
                                {
                                    Log.d(TAG,"Category Fetech Results: "+result);
                                    JSONArray array = root.getJSONArray("result");
                                    // Both collections are replaced only on a code of "200". Any
                                    // other code returns "server_fail".
                                    sb_urls = new ArrayList();
                                    // Density is read once per fetch and decides which icon field
                                    // is kept for every category.
                                    int density = getResources().getDisplayMetrics().densityDpi;
                                    list = null;
                                    list = new ArrayList<String>();

                                    for(int i=0;i<array.length() ;i++)
                                    {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        // Each entry is name::objectId, such as "News::a1"; the
                                        // name is shown and the objectId is what registration
                                        // sends.
                                        String data = jsonObject.get("name")+"::"+jsonObject.get("objectId");
                                        Log.d(TAG,"::::"+ data);

                                        list.add(data);
                                        Log.d(TAG,"Device Density: "+density);
                                        // A URL is added for each category: one of four densities
                                        // (160, 240, 320, 480), and the largest for any other.
                                        switch (density){
                                            case DisplayMetrics.DENSITY_MEDIUM: //160
                                                sb_urls.add(jsonObject.get("mdpi"));
                                                break;
                                            case DisplayMetrics.DENSITY_HIGH: //240
                                                sb_urls.add(jsonObject.get("hdpi"));
                                                break;
                                            case DisplayMetrics.DENSITY_XHIGH: //320
                                                sb_urls.add(jsonObject.get("xhdpi"));
                                                break;
                                            case DisplayMetrics.DENSITY_XXHIGH: //480
                                            default:
                                                sb_urls.add(jsonObject.get("xxhdpi"));
                                                break;
                                        }
                                    }

                                    Log.d(TAG,"Tab Icon Urls: "+sb_urls.toString());

                                }

                                Log.d(TAG,"Success");
                                return code.equals("200") ? "success" : "server_fail";
                            }
                        }

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        Log.d(TAG,"Exception unknown_error");
                        return "unknown_error";
                    }
                }
                else
                {
                    Log.d(TAG,"server_fail");
                    return "server_fail";
                }

            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG,"IOException unknown_error");
                return "unknown_error";
            }


            return "";
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            if(dialog.isShowing()) dialog.dismiss();

            if(result != null && !result.equals(""))
            {
                // A successful fetch sets the logged-in flag even when the list is empty; then no
                // adapter is built and the next tap shows the warning.
                if(result.equals("success"))
                {
                    if(list != null && list.size()>0)
                    {
                        Log.d(TAG,"list size : "+list.size());
                        setListViewAdapter(list);

                    }
                    setLoggedInFlag();

                }
                else if(result.equals("server_fail"))
                {
                    // Any fetch failure shows the error and then sends the user to LoginActivity
                    // with the task cleared.
                    MessageDialog.getInstance().generateDialog(SelectCategoryActivity.this,"Error::::"+result);
                    Toast.makeText(SelectCategoryActivity.this,result,Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(SelectCategoryActivity.this,LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }
                else if(result.equals("unknown_error"))
                {
                    MessageDialog.getInstance().generateDialog(SelectCategoryActivity.this,"Error::::"+result);
                    Toast.makeText(SelectCategoryActivity.this,result,Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(SelectCategoryActivity.this,LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }


            }
            else
            {
                // An empty result is handled like the other failures and also returns to
                // LoginActivity.
                MessageDialog.getInstance().generateDialog(SelectCategoryActivity.this,"Error::::No Response");
                Toast.makeText(SelectCategoryActivity.this,"No Response",Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(SelectCategoryActivity.this,LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }



        }


    }

}
