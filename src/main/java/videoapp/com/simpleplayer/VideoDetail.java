/*
 * A plain holder for one video's fields, with a getter and a setter for each and no checks or
 * conversions. Every value, including the rating, the number and the two flags, is kept as a
 * String, exactly as it was set. createdAt and updatedAt have setters but no getters.
 */
package videoapp.com.simpleplayer;

/**
 * One video of a list, as the backend sends it. Every value stays the String that the list reads
 * and compares.
 */
public class VideoDetail {

    private String name;
    private String description;
    private String url;
    private String thumbnailUrl;
    /**
     * Kept as text; nothing here parses or orders it as a number.
     */
    private String videoNumber;
    private String objectId;
    private String createdAt;
    private String updatedAt;
    private String rating;
    /**
     * A flag kept as a string, so readers compare its text rather than test a boolean.
     */
    private String isLiked;
    private String isMarkedForWatchLater;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getVideoNumber() {
        return videoNumber;
    }

    public void setVideoNumber(String videoNumber) {
        this.videoNumber = videoNumber;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * The value is only stored; this class gives no getter for it or for updatedAt.
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(String isLiked) {
        this.isLiked = isLiked;
    }

    public String getIsMarkedForWatchLater() {
        return isMarkedForWatchLater;
    }

    public void setIsMarkedForWatchLater(String isMarkedForWatchLater) {
        this.isMarkedForWatchLater = isMarkedForWatchLater;
    }
}
