/*
 * Holds one user rating as Gson parses it: the ids of the rating, user and profile, the rater's
 * name and image, the score, a comment and a date, with getters only.
 */
package items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One user rating of a title, as the rating endpoint lists them.
 */
public class RatingItem {

    @Expose
    @SerializedName("rating_id")
    private String ratingId;

    @Expose
    @SerializedName("user_id")
    private String userId;

    @Expose
    @SerializedName("profile_id")
    private String profileId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    /**
     * The only numeric field; a missing key leaves 0, which cannot be told apart from a real zero
     * score.
     */
    @Expose
    @SerializedName("rating")
    private float rating;

    @Expose
    @SerializedName("comment")
    private String comment;

    /**
     * The date is kept as the text that was sent, and nothing here parses it.
     */
    @Expose
    @SerializedName("date")
    private String date;

    public String getRatingId() {
        return ratingId;
    }

    public String getUserId() {
        return userId;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public float getRating() {
        return rating;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }
}
