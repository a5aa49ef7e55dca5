/*
 * Read-only holder for a related series as Gson parses it: id, title, two image URLs, release,
 * rating, description and quality, all kept as the text the reply sends.
 */
package entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A related series of the details reply.
 */
public class TvSeriesEntry {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("title")
    private String title;

    /**
     * poster_url and backdrop_url map snake_case keys onto camelCase fields; either one is null
     * when the reply omits it.
     */
    @Expose
    @SerializedName("poster_url")
    private String posterUrl;

    @Expose
    @SerializedName("backdrop_url")
    private String backdropUrl;

    /**
     * release and rating stay strings, and nothing here parses or checks them, so any number
     * format the reply uses passes through unchanged.
     */
    @Expose
    @SerializedName("release")
    private String release;

    @Expose
    @SerializedName("rating")
    private String rating;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("quality")
    private String quality;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getBackdropUrl() {
        return backdropUrl;
    }

    public String getRelease() {
        return release;
    }

    public String getRating() {
        return rating;
    }

    public String getDescription() {
        return description;
    }

    public String getQuality() {
        return quality;
    }
}
