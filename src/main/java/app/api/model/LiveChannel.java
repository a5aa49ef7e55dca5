/*
 * Describes one live channel as Gson reads it: its names, stream fields, images, a paid flag, a
 * wish-list flag and a list of ChannelEntry sources. The only setter is setWishList, which changes
 * just this object's flag; every other field keeps the value it was parsed with.
 */
package app.api.model;

import java.io.Serializable;
import java.util.List;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import channel.ChannelEntry;

public class LiveChannel implements Serializable {

    @Expose
    @SerializedName("live_tv_id")
    private String liveTvId;

    @Expose
    @SerializedName("tv_name")
    private String tvName;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("slug")
    private String slug;

    @Expose
    @SerializedName("stream_from")
    private String streamFrom;

    @Expose
    @SerializedName("stream_label")
    private String streamLabel;

    @Expose
    @SerializedName("stream_url")
    private String streamUrl;

    /**
     * headers, cookies, extra and functions are plain strings kept exactly as sent; nothing here
     * parses them.
     */
    @Expose
    @SerializedName("headers")
    private String headers;

    @Expose
    @SerializedName("cookies")
    private String cookies;

    @Expose
    @SerializedName("extra")
    private String extra;

    @Expose
    @SerializedName("functions")
    private String functions;

    @Expose
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    @Expose
    @SerializedName("poster_url")
    private String posterUrl;

    @Expose
    @SerializedName("is_paid")
    private String isPaid;

    /**
     * A primitive boolean, so a missing or null key leaves it false; if the JSON sends a quoted
     * string instead, it becomes true only when that string reads "true", ignoring case.
     */
    @Expose
    @SerializedName("wish_list")
    private boolean wishList;

    /**
     * Gson builds this as a list of ChannelEntry and leaves it null when sources is absent;
     * getSources returns it raw, so callers must cast each element.
     */
    @Expose
    @SerializedName("sources")
    private List<ChannelEntry> sources = null;

    public List getSources() {
        return sources;
    }

    public String getHeaders() {
        return headers;
    }

    public String getLiveTvId() {
        return liveTvId;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getStreamFrom() {
        return streamFrom;
    }

    public String getStreamLabel() {
        return streamLabel;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getTvName() {
        return tvName;
    }

    public boolean isWishList() {
        return wishList;
    }

    public void setWishList(boolean wishList) {
        this.wishList = wishList;
    }

    /**
     * Labels itself Channel and prints only the id, name, description, slug, stream and image
     * fields; headers, cookies, extra, functions, isPaid, wishList and sources are left out.
     */
    @Override
    public String toString() {
        return "Channel{" +
                "liveTvId='" + liveTvId + '\'' +
                ", tvName='" + tvName + '\'' +
                ", description='" + description + '\'' +
                ", slug='" + slug + '\'' +
                ", streamFrom='" + streamFrom + '\'' +
                ", streamLabel='" + streamLabel + '\'' +
                ", streamUrl='" + streamUrl + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", posterUrl='" + posterUrl + '\'' +
                '}';
    }

    public String getSlug() {
        return slug;
    }
}
