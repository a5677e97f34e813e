package videoapp.com.slidingtabsbasic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import videoapp.com.R;
import videoapp.com.parse.ApplicationContext;
import videoapp.com.simpleplayer.YoutubeVideoList;
import videoapp.com.videoapp.Constants;
import videoapp.com.view.SlidingTabLayout;

/**
 * Shows one page per category read from the shared preferences, plus two fixed pages, My
 * Favourites and Watch Later. Each tab title is drawn as an icon rather than text.
 */
public class SlidingTabsBasicFragment extends Fragment {
    
	static final String LOG_TAG = SlidingTabsBasicFragment.class.getName();
    private final String TAG = getClass().getSimpleName();

    /**
     * The tab strip bound to the {@link ViewPager}.
     */
    private SlidingTabLayout mSlidingTabLayout;

    /**
     * A {@link ViewPager} which will be used in conjunction with the {@link SlidingTabLayout} above.
     */
    private ViewPager mViewPager;

    String[] tabIconUrlArray,categoryEntryArray;
    // Written on the main thread, read by the download threads as well.
    ConcurrentHashMap<String, Drawable> tabIcons = new ConcurrentHashMap<>();
    // Icon downloads not answered yet; the pager is set up when the last one is.
    int tabIconsPending;
    View globalView;
    Handler handler;

    YoutubeVideoList[] youtubeVideoList;
    private boolean isAllIconsDownloaded = false;
    Tracker mTracker;

    /**
     * Holds the category names in the same order as categoryEntryArray. Page positions, tab titles
     * and icon URL indices all rely on that shared order.
     */
    List<String> list =new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(LOG_TAG, "SlidingTabsBasicFragment : onCreateView");
        return inflater.inflate(R.layout.fragment_sample, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "SlidingTabsBasicFragment : onViewCreated");

      //Obtain the shared Tracker instance.
        ApplicationContext application = ApplicationContext.getInstance();
        mTracker = application.getDefaultTracker();
        
        // Kept so the download callback can still find the pager and tab strip after this method
        // has returned.
        globalView = view;
        String categoryEntries =  getActivity().getSharedPreferences(Constants.getInstance().getPreference(), Context.MODE_PRIVATE).getString("categories", "");
        String tabIconUrls =  getActivity() .getSharedPreferences( Constants.getInstance().getPreference(), Context.MODE_PRIVATE).getString("tabiconurls", "");
        // Entry i of this array is the icon URL for the i-th stored category. An empty preference
        // splits to a one-element array holding "".
        tabIconUrlArray = tabIconUrls.split(",");
        Log.d(TAG, "tabIconUrlArray: " + tabIconUrls);
        // The fixed tabs are appended after the stored categories, so they never shift the index
        // pairing between categories and icon URLs. If "categories" is empty, the leading comma
        // yields an empty first entry, and that entry becomes a page.
        categoryEntries += ",My Favourites::ffff,Watch Later::wwww";
        Log.d(TAG,"TempStr: "+categoryEntries);
        categoryEntryArray = categoryEntries.split(",");
        
        if(categoryEntryArray.equals("")){
        	categoryEntryArray[0] = "Cooking";
        	categoryEntryArray[1] = "Sports";
        }
       
        // Created on the main thread before any download starts, so the download threads can post
        // their results back to it.
        handler = new Handler();
        for(String categoryEntry : categoryEntryArray){
            // Only the part before "::" becomes the tab name. An entry without "::" is used whole.
            String catStr = categoryEntry.split("::")[0];
            list.add(catStr);
            
            if(!catStr.equals("My Favourites") && !catStr.equals("Watch Later")){
                if(tabIconUrls != null && !tabIconUrls.equals("")){
                	// list.size() - 1 is the index of the category just added, so category i
                	// downloads URL i. For example, "A::x,B::y" with "u1,u2" pairs A with u1 and B
                	// with u2. This expects at least as many URLs as stored categories.
                	tabIconsPending++;
                	downloadTabIcon(catStr,tabIconUrlArray[list.size() - 1]);
                }
            }
        }
        Log.d(TAG, list.toString());
        
		// Without tab icon URLs the tabs are set up right away; otherwise once all icons are downloaded
		if( tabIconUrls == null || (tabIconUrls != null && tabIconUrls.equals(""))){
            mViewPager =  (ViewPager) view.findViewById(R.id.viewpager);
            // The adapter is handed this same list instance, not a copy.
            SamplePagerAdapter samplePagerAdapter = new SamplePagerAdapter(list);
            mViewPager.setAdapter(samplePagerAdapter);
            
            mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
            mSlidingTabLayout.setCustomTabView(R.layout.custom_tab, 0);
            
            mSlidingTabLayout.setViewPager(mViewPager);
		}
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "Setting screen name: " + TAG);
        // The hit is reported under the name "Image~SlidingTabsBasicFragment".
        mTracker.setScreenName("Image~" +TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    /**
     * The {@link PagerAdapter} used to display the category pages. The {@link #getPageTitle(int)}
     * method controls what is displayed in the {@link SlidingTabLayout}.
     */
    class SamplePagerAdapter extends PagerAdapter {
    	List<String> list;

    	SamplePagerAdapter(List<String> list) {
    		this.list = list;
    	}

        /**
         * @return the number of pages to display
         */
        @Override
        public int getCount() {
        	youtubeVideoList = new YoutubeVideoList[list.size()];
        	return list.size();
        }

        /**
         * @return true if the value returned from {@link #instantiateItem(ViewGroup, int)} is the
         * same object as the {@link View} added to the {@link ViewPager}.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's view is also its key object, as returned by instantiateItem.
            return o == view;
        }

        /**
         * Return the title of the item at {@code position}. This is important as what this method
         * returns is what is displayed in the {@link SlidingTabLayout}: an icon for the category.
         */
        @Override
        public CharSequence getPageTitle(int position) {
        	Drawable image;
        	// The title is a single space that the ImageSpan over range 0..1 replaces with the
        	// icon.
        	SpannableString sb =  new SpannableString(" ");
        	ImageSpan imageSpan;
        	Log.d(LOG_TAG, list.get(position).toLowerCase());
        	
        	// Matching is a case-insensitive substring test. The first branch that matches wins,
        	// so a name holding several keywords gets the earliest one.
        	if(list.get(position).toLowerCase().contains("My Favourites".toLowerCase())){
        		image = getResources().getDrawable(R.drawable.favourite);
        		Log.d(TAG,"Favorite Image Dimensions: " + image.getIntrinsicWidth() + " " + image.getIntrinsicHeight());
        		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        		sb = new SpannableString(" ");
        		imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
        		sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        		return sb;
        	} else if(list.get(position).toLowerCase().contains("Watch Later".toLowerCase())){
        		image = getResources().getDrawable(R.drawable.watchlater);
        		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        		sb = new SpannableString(" ");
        		imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
        		sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        		return sb;
        	} else {
        		// A category looks up its downloaded icon by name, the same key downloadTabIcon
        		// stores under. The bundled icons below are used for a category whose icon did not
        		// arrive.
        		if(tabIcons.get(list.get(position)) != null){
        			image = tabIcons.get(list.get(position));
        			Log.d(TAG,"Downloaded Image Dimensions: " + image.getIntrinsicWidth() + " " + image.getIntrinsicHeight());
            		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            		sb = new SpannableString(" ");
            		imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            		sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            		return sb;
        		} else if(list.get(position).toLowerCase().contains("dance".toLowerCase())){
        			image = getResources().getDrawable(R.drawable.dance);
            		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            		sb = new SpannableString(" ");
            		imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            		sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            		return sb;
            	} else if(list.get(position).toLowerCase().contains("beauty".toLowerCase())){
            		image = getResources().getDrawable(R.drawable.beauty);
            		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            		sb = new SpannableString(" ");
            		imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            		sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            		return sb;
            	} else if(list.get(position).toLowerCase().contains("random".toLowerCase())){
            		image = getResources().getDrawable(R.drawable.random);
            		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            		sb = new SpannableString(" ");
            		imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            		sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            		return sb;
            	} else if(list.get(position).toLowerCase().contains("comedy".toLowerCase())){
            		image = getResources().getDrawable(R.drawable.comedy);
            		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            		sb = new SpannableString(" ");
            		imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            		sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            		return sb;
            	} else if(list.get(position).toLowerCase().contains("fashion".toLowerCase())){
            		image = getResources().getDrawable(R.drawable.fashion);
            		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            		sb = new SpannableString(" ");
            		imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            		sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            		return sb;
            	} else if(list.get(position).toLowerCase().contains("hot celebs".toLowerCase())){
            		image = getResources().getDrawable(R.drawable.hot_celebs);
            		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            		sb = new SpannableString(" ");
            		imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            		sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            		return sb;
            	} else if(list.get(position).toLowerCase().contains("movies".toLowerCase())){
            		image = getResources().getDrawable(R.drawable.movies);
            		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            		sb = new SpannableString(" ");
            		imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            		sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            		return sb;
            	} else if(list.get(position).toLowerCase().contains("reality videos".toLowerCase())){
            		image = getResources().getDrawable(R.drawable.realityvideos);
            		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            		sb = new SpannableString(" ");
            		imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            		sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            		return sb;
            	} else if(list.get(position).toLowerCase().contains("songs".toLowerCase())){
            		image = getResources().getDrawable(R.drawable.songs);
            		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            		sb = new SpannableString(" ");
            		imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            		sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            		return sb;
            	} else if(list.get(position).toLowerCase().contains("My Favourites".toLowerCase())){
            		image = getResources().getDrawable(R.drawable.favourite);
            		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            		sb = new SpannableString(" ");
            		imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            		sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            		return sb;
            	} else if(list.get(position).toLowerCase().contains("Watch Later".toLowerCase())){
            		image = getResources().getDrawable(R.drawable.watchlater);
            		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            		sb = new SpannableString(" ");
            		imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            		sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            		return sb;
            	}
            	else {
            		// Used for any name that matches none of the keywords above.
            		image = getResources().getDrawable(R.drawable.dancing);
            		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            		sb = new SpannableString(" ");
            		imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            		sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            		return sb;
            	}
        	}
        }
       
        @Override
        public int getItemPosition(Object object)
        {
            Log.d(LOG_TAG, "SlidingTabsBasicFragment SamplePagerAdapter : getItemPosition");
        	return super.getItemPosition(object);
        }

        /**
         * Instantiate the {@link View} which should be displayed at {@code position}. Here we
         * inflate a layout from the apps resources and fill it with the videos of the category.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	Log.d(LOG_TAG, "SlidingTabsBasicFragment SamplePagerAdapter : instantiateItem");
            // Inflate a new layout from our resources
            View view = getActivity().getLayoutInflater().inflate(R.layout.activity_search,
                    container, false);
            // Add the newly created View to the ViewPager
            container.addView(view);
            try{
            if(position > 0 || position < youtubeVideoList.length){
            	// The page receives the raw entry, including its "::" suffix, while the tab shows
            	// the stripped name. Both arrays were filled in the same order, one entry per
            	// category, so the positions line up.
            	youtubeVideoList[position] = new YoutubeVideoList(getActivity(), view,categoryEntryArray[position], SlidingTabsBasicFragment.this);
            } else {
                Log.e(LOG_TAG,"Array index out of bond : " + position);
            }
            } catch(ArrayIndexOutOfBoundsException e){
                Log.i(LOG_TAG, "instantiateItem() [position: " + position + "]");
                return view;
            }
            Log.i(LOG_TAG, "instantiateItem() [position: " + position + "]");

            // Return the View
            return view;
        }

        /**
         * Destroy the item from the {@link ViewPager}. In our case this is simply removing the
         * {@link View}.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d(LOG_TAG, "SlidingTabsBasicFragment : destroyItem");
        	// The object is the view returned by instantiateItem, so it can be removed directly.
        	container.removeView((View) object);

            Log.i(LOG_TAG, "destroyItem() [position: " + position + "]");
        }
    }
    
    /**
     * Fetches and decodes the icon on a new thread. The Drawable is built and stored on the
     * handler's thread. The pager is only set up once every download has answered.
     */
    private void downloadTabIcon(final String icon_name, final String icon_url){
    	new Thread() {
        	    public void run() {
        	    		// A category whose name is there already (a second one of the same name)
        	    		// and a failed download are answered too, with no new icon, so the pager
        	    		// still comes.
        	    		Bitmap downloaded = null;
        	    		if(tabIcons.get(icon_name) == null){
        	    			Log.d(TAG,"Downloading Tab Icon for " + icon_name);
        	    			try {
        	    				URL newurl = new URL(icon_url);  
        	    				InputStream in = newurl.openConnection().getInputStream();
        	    				downloaded = BitmapFactory.decodeStream(in);
        	    				in.close();
        	    			} catch (MalformedURLException e) {  
        	    				e.printStackTrace();  
        	    				Log.d(TAG, "vi_iv_video_thumbnail image set from thread MalformedURLException");
        	    			} catch (IOException e) {  
        	    				e.printStackTrace();  
        	    				Log.d(TAG, "vi_iv_video_thumbnail image set from thread IOEXception");
        	    			} 
        	    		}
            	        final Bitmap icon = downloaded;
            	        // The map update and the pager setup run through the handler. That keeps
            	        // them on the thread that created the views and serializes the updates
            	        // from the concurrent downloads.
            	        handler.post(new Runnable() {
                  		  public void run() {
                  			// A push replaces Home at once, so the fragment may be gone by now.
                  			if (!isAdded()) {
                  				return;
                  			}
                  			if (icon != null) {
                  			Drawable image = new BitmapDrawable(getResources(), icon); 
                  			tabIcons.put(icon_name, image);
                  			}
                  			Log.d(TAG,"tabIcons.size() = " + tabIcons.size() + "tabIconUrlArray.length = " + tabIconUrlArray.length);
                  			// Each download started counts once, whether it brought an icon or
                  			// not, and whatever the number of URLs or of distinct names. With 3
                  			// categories, the adapter is set when the third answer lands.
                  			if(--tabIconsPending == 0){
                  				isAllIconsDownloaded = true;
                  				mViewPager =  (ViewPager) globalView.findViewById(R.id.viewpager);
                                SamplePagerAdapter samplePagerAdapter = new SamplePagerAdapter(list);
                                mViewPager.setAdapter(samplePagerAdapter);
                                
                                mSlidingTabLayout = (SlidingTabLayout) globalView.findViewById(R.id.sliding_tabs);
                                mSlidingTabLayout.setCustomTabView(R.layout.custom_tab, 0);

                                mSlidingTabLayout.setViewPager(mViewPager);
                  			}
                  		  } 
                  		});  
        	    }
        	}.start();   
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
           super.onActivityResult(requestCode, resultCode, data);
           
           Log.d("SlidingTabs","requestCode, resultCode, data  : " + requestCode + " "  + resultCode  );
    }
}
