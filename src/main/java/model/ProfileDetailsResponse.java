/*
 * Holds the public profile reply as Gson parses it: a status and message, the profile's names, its
 * cover image, whether it is liked, four stats, five thumbnails and a list of ratings. The fields
 * are read-only after parsing, and only ratings has a default.
 */
package model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import items.RatingItem;

/**
 * Reply of ProfileApi.getPublicProfile ("get_profile_public"): one profile as others see it. The
 * four stats are sent as text; each of the five thumbnails is a name and an image URL, and an
 * empty name marks an empty slot.
 */
public class ProfileDetailsResponse {

    /**
     * status and message sit at the same top level as the profile fields; there is no nested
     * profile object.
     */
    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("username")
    private String username;

    /**
     * The four stats are numbered, not named, so this class does not say what each one counts.
     */
    @Expose
    @SerializedName("stat_one")
    private String statOne;

    @Expose
    @SerializedName("stat_two")
    private String statTwo;

    @Expose
    @SerializedName("stat_three")
    private String statThree;

    @Expose
    @SerializedName("stat_four")
    private String statFour;

    /**
     * A primitive, so a reply without the liked key reads as false, never null.
     */
    @Expose
    @SerializedName("liked")
    private boolean liked;

    @Expose
    @SerializedName("cover_url")
    private String coverUrl;

    /**
     * Starts as an empty list, so a reply without the ratings key yields an empty list rather than
     * null; a ratings key set to JSON null still replaces it with null.
     */
    @Expose
    @SerializedName("ratings")
    private List<RatingItem> ratings = new ArrayList<>();

    /**
     * The thumbnails come as five numbered name and image pairs instead of a list, so the count is
     * fixed at five and each name belongs with the image of the same number.
     */
    @Expose
    @SerializedName("thumb_one_name")
    private String thumbOneName;

    @Expose
    @SerializedName("thumb_one_image")
    private String thumbOneImage;

    @Expose
    @SerializedName("thumb_two_name")
    private String thumbTwoName;

    @Expose
    @SerializedName("thumb_two_image")
    private String thumbTwoImage;

    @Expose
    @SerializedName("thumb_three_name")
    private String thumbThreeName;

    @Expose
    @SerializedName("thumb_three_image")
    private String thumbThreeImage;

    @Expose
    @SerializedName("thumb_four_name")
    private String thumbFourName;

    @Expose
    @SerializedName("thumb_four_image")
    private String thumbFourImage;

    @Expose
    @SerializedName("thumb_five_name")
    private String thumbFiveName;

    @Expose
    @SerializedName("thumb_five_image")
    private String thumbFiveImage;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getStatOne() {
        return statOne;
    }

    public String getStatTwo() {
        return statTwo;
    }

    public String getStatThree() {
        return statThree;
    }

    public String getStatFour() {
        return statFour;
    }

    public boolean isLiked() {
        return liked;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getThumbOneName() {
        return thumbOneName;
    }

    public String getThumbOneImage() {
        return thumbOneImage;
    }

    public String getThumbTwoName() {
        return thumbTwoName;
    }

    public String getThumbTwoImage() {
        return thumbTwoImage;
    }

    public String getThumbThreeName() {
        return thumbThreeName;
    }

    public String getThumbThreeImage() {
        return thumbThreeImage;
    }

    public String getThumbFourName() {
        return thumbFourName;
    }

    public String getThumbFourImage() {
        return thumbFourImage;
    }

    public String getThumbFiveName() {
        return thumbFiveName;
    }

    public String getThumbFiveImage() {
        return thumbFiveImage;
    }

    /** The profile's own ratings, shown in the list under the thumbnails. */
    public List<RatingItem> getRatings() {
        // Returns the list itself, not a copy, so changes to it change this reply.
        return ratings;
    }
}
