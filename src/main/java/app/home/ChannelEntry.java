/*
 * Gson model of one entry of the featured_tv_channel list. Each field holds one server key under a
 * display name and is returned as sent, with no defaults, so any getter can return null.
 */
package app.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A featured TV channel of the home screen, with the keys of a live channel.
 */
public class ChannelEntry {

    @Expose
    @SerializedName("live_tv_id")
    private String id;

    @Expose
    @SerializedName("tv_name")
    private String title;

    @Expose
    @SerializedName("description")
    private String subtitle;

    @Expose
    @SerializedName("thumbnail_url")
    private String imageUrl;

    /**
     * Holds the is_paid value as the raw string the server sends; it is not parsed into a boolean.
     */
    @Expose
    @SerializedName("is_paid")
    private String tag;

    @Expose
    @SerializedName("extra")
    private String extra;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTag() {
        return tag;
    }

    public String getExtra() {
        return extra;
    }
}
