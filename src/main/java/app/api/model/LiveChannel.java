package app.api.model;

import java.io.Serializable;
import java.util.List;
import j5.a_2;
import j5.c_2;
import channel.ChannelEntry;

/**
 * Serializing an instance also serializes the sources list, so every entry in it must be
 * Serializable.
 */
public class LiveChannel implements Serializable {

    @a_2
    @c_2("live_tv_id")
    private String liveTvId;

    @a_2
    @c_2("tv_name")
    private String tvName;

    @a_2
    @c_2("description")
    private String description;

    @a_2
    @c_2("slug")
    private String slug;

    @a_2
    @c_2("stream_from")
    private String streamFrom;

    @a_2
    @c_2("stream_label")
    private String streamLabel;

    @a_2
    @c_2("stream_url")
    private String streamUrl;

    @a_2
    @c_2("headers")
    private String headers;

    @a_2
    @c_2("cookies")
    private String cookies;

    @a_2
    @c_2("extra")
    private String extra;

    @a_2
    @c_2("functions")
    private String functions;

    @a_2
    @c_2("thumbnail_url")
    private String thumbnailUrl;

    @a_2
    @c_2("poster_url")
    private String posterUrl;

    /**
     * isPaid is a String. wishList is a primitive that reads false when unset.
     */
    @a_2
    @c_2("is_paid")
    private String isPaid;

    @a_2
    @c_2("wish_list")
    private boolean wishList;

    @a_2
    @c_2("sources")
    private List<ChannelEntry> sources = null;

    /**
     * Raw List, null rather than empty when no sources were set.
     */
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

    @Override
    public String toString() {
        // Prints only the identity, stream and image fields. Headers, cookies, extra, functions,
        // isPaid, wishList and sources are left out.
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
}
