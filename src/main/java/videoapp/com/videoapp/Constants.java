/*
 * Holds one shared, lazily created set of mutable endpoint and preference strings, plus static
 * keys for preference entries and push payloads. Setters store path suffixes. The like, unlike,
 * share and watch-later getters add the base url in front each time they are called, so setUrl may
 * run before or after the suffix setters. All fields start as empty strings, so a getter called
 * before its setter returns just the base url, or "".
 */
package videoapp.com.videoapp;

public class Constants {

    private static Constants instance = null;

    /**
     * Base prefix joined onto the like, unlike, share and watch-later suffixes. The other getters
     * return their values without it.
     */
    private String url = "";
    private String categories = "";
    private String youtube = "";
    private String parse = "";
    private String rate = "";
    private String preference = "";
    private String likeUrl = "";
    private String unlikeUrl = "";
    private String watchlatersetUrl = "";
    private String watchlaterunsetUrl = "";

    private String shareUrl = "";

    public static final String PUSH_VIDEO_URL = "push_video_url";
    public static final String PUSH_VIDEO_TITLE = "push_video_title";
    public static final String PUSH_VIDEO_DESCRIPTION = "push_video_description";
    public static final String PUSH_VIDEO_OBJECTID = "push_video_objectid";
    public static final String SHARE_MESSAGE1 = "Hey, check this cool video ";
    public static final String SHARE_MESSAGE2 = "via Streamly TV - http://www.streamly.example/download";
    public static final String HAS_LOGGED_IN = "hasLoggedIn";
    public static final String HAS_FB_LOGGINED = "hasFbLogginned";
    public static final String USER_NAME = "fbUserFirstName";
    /**
     * LoginActivity stores the chosen or Facebook gender under this key.
     */
    public static final String USER_GENDER = "fbUserLastName";
    public static final String USER_ID = "fbUserId";
    public static final String USER_EMAIL = "fbUserEmail";
    public static final String USER_PHONE = "phone_number";

    public static final String IS_LIKED_FROM_PLAYER = "isLikedFromPlayer";

    public static final int SPLASH_TIME_OUT = 3000;

    public String getShareUrl() {
        // Plain concatenation with no separator handling: url "a/" and shareUrl "b" give "a/b",
        // while url "a" gives "ab".
        return this.url + this.shareUrl;
    }
    public void setShareUrl(String param) {
        this.shareUrl = param;
    }
    public String getLikeUrl() {
        return this.url + this.likeUrl;
    }
    public void setLikeUrl(String param) {
        this.likeUrl = param;
    }
    public String getWatchlatersetUrl() {
        return url + watchlatersetUrl;
    }

    public void setWatchlatersetUrl(String watchlaterseturl) {
        this.watchlatersetUrl = watchlaterseturl;
    }

    public String getWatchlaterunsetUrl() {
        return url + watchlaterunsetUrl;
    }

    public void setWatchlaterunsetUrl(String watchlaterunseturl) {
        this.watchlaterunsetUrl = watchlaterunseturl;
    }

    public void setUnLikeUrl(String param) {
        this.unlikeUrl = param;
    }
    public String getUnLikeUrl() {
        return this.url + this.unlikeUrl;
    }

    /**
     * Protected, so apart from getInstance only subclasses or same-package code can make another
     * instance.
     */
    protected Constants() {
    }

    /**
     * Created on the first call; later calls return that same object, so values set anywhere are
     * seen everywhere for the life of the process.
     */
    public static Constants getInstance() {
        if (instance == null) {
            instance = new Constants();
        }
        return instance;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public String getParse() {
        return parse;
    }

    public void setParse(String parse) {
        this.parse = parse;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    /**
     * Name of the SharedPreferences file that LoginActivity and Profile_Page read and write; it
     * has to be set before either of them runs.
     */
    public String getPreference() {
        return preference;
    }

    public void setPreference(String preference) {
        this.preference = preference;
    }
}
