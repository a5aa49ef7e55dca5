/*
 * Represents one movie or series item as Gson reads it from JSON and as the browsing and home
 * screens read it. Each JSON key fills one field, and many getters are alternate names for the
 * same field, so a change to a field shows through every name that reads it; for example,
 * setThumbnailUrl changes getThumbnailUrl, getPoster, getThumbnail and getImageUrl at once. Most
 * values stay strings exactly as sent, while has_dub, has_leg and total_seasons are primitives.
 */
package app.api.model;

import java.io.Serializable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoModel implements Serializable {

    @Expose
    @SerializedName("videos_id")
    private String videosId;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("slug")
    private String slug;

    @Expose
    @SerializedName("release")
    private String release;

    @Expose
    @SerializedName("runtime")
    private String runtime;

    /**
     * is_tvseries is stored as a String; Gson also accepts a JSON number here and keeps it as
     * text, so 1 becomes "1", and the value should be compared as text.
     */
    @Expose
    @SerializedName("is_tvseries")
    private String tvSeries;

    @Expose
    @SerializedName("video_quality")
    private String videoQuality;

    @Expose
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    @Expose
    @SerializedName("poster_url")
    private String posterUrl;

    @Expose
    @SerializedName("is_paid")
    private String isPaid;

    @Expose
    @SerializedName("rating")
    private String rating;

    @Expose
    @SerializedName("rate_avaliation")
    private String rateAvaliation;

    /**
     * hasDub and hasLeg default to false, and totalSeasons to 0, when their keys are missing, so a
     * count of 0 cannot tell a missing value from a real zero.
     */
    @Expose
    @SerializedName("has_dub")
    private boolean hasDub;

    @Expose
    @SerializedName("has_leg")
    private boolean hasLeg;

    @Expose
    @SerializedName("total_seasons")
    private int totalSeasons;

    public String getDescription() {
        return description;
    }

    public String getTvSeries() {
        return tvSeries;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getRateAvaliation() {
        return rateAvaliation;
    }

    public String getRating() {
        return rating;
    }

    public String getRelease() {
        return release;
    }

    public String getRuntime() {
        return runtime;
    }

    public String getSlug() {
        return slug;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalSeasons() {
        return totalSeasons;
    }

    public String getVideosId() {
        return videosId;
    }

    public boolean isHasDub() {
        return hasDub;
    }

    public boolean isHasLeg() {
        return hasLeg;
    }

    /**
     * Setters change only this object; because aliases read the same fields, setPosterUrl also
     * changes what getBanner and getBackdrop return.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setTvSeries(String tvSeries) {
        this.tvSeries = tvSeries;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public void setRuntime(String runtime) {
        this.runtime = runtime;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    /**
     * Labels itself CommonModel and prints the id, title, description, slug, release, runtime,
     * type, quality, image and rating fields; isPaid, rateAvaliation, hasDub, hasLeg, totalSeasons
     * and every field declared below are left out.
     */
    @Override
    public String toString() {
        return "CommonModel{" +
                "videosId='" + videosId + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", slug='" + slug + '\'' +
                ", release='" + release + '\'' +
                ", runtime='" + runtime + '\'' +
                ", isTvseries='" + tvSeries + '\'' +
                ", videoQuality='" + videoQuality + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", posterUrl='" + posterUrl + '\'' +
                ", rating='" + rating + '\'' +
                '}';
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideosId(String videosId) {
        this.videosId = videosId;
    }

    // The browsing lists (movies, series, animes, adult, favourites, a category) read this item
    // under their own names; these read the fields above, and the four fields below carry what
    // no field above does.

    @Expose
    @SerializedName("genre")
    private String genre;

    @Expose
    @SerializedName("country")
    private String country;

    @Expose
    @SerializedName("badge")
    private String badge;

    /**
     * badgeColor is a plain string; no colour parsing happens here, so a malformed value reaches
     * callers unchanged.
     */
    @Expose
    @SerializedName("badge_color")
    private String badgeColor;

    public String getGenre() {
        return genre;
    }

    public String getCountry() {
        return country;
    }

    public String getBadge() {
        return badge;
    }

    public String getBadgeColor() {
        return badgeColor;
    }

    /**
     * Returns videosId directly, the same value as getVideosId.
     */
    public String getId() {
        return videosId;
    }

    /** "1" for a series, "0" for a movie, as is_tvseries. */
    public String getType() {
        return tvSeries;
    }

    /**
     * getIsTvSeries, getSeriesFlag, getType and getTypeCode all return the same tvSeries string.
     */
    public String getIsTvSeries() {
        return tvSeries;
    }

    public String getSeriesFlag() {
        return tvSeries;
    }

    /** The card image (thumbnail_url). */
    public String getPoster() {
        return thumbnailUrl;
    }

    public String getThumbnail() {
        return thumbnailUrl;
    }

    public String getImageUrl() {
        return thumbnailUrl;
    }

    /** The wide image (poster_url). */
    public String getBanner() {
        return posterUrl;
    }

    public String getBackdrop() {
        return posterUrl;
    }

    /**
     * getYear, getReleaseYear and getReleaseDate all return release unchanged, and no year is
     * extracted, so whatever text release holds, a full date included, comes back as it is.
     */
    public String getYear() {
        return release;
    }

    public String getReleaseYear() {
        return release;
    }

    public String getReleaseDate() {
        return release;
    }

    /**
     * Returns runtime exactly as sent, with no unit conversion.
     */
    public String getDuration() {
        return runtime;
    }

    /**
     * Reads videoQuality, which has no getter under its own name.
     */
    public String getQuality() {
        return videoQuality;
    }

    /**
     * isPaid stays a string, so test it as text rather than as a boolean.
     */
    public String getIsPaid() {
        return isPaid;
    }

    // The home rows read this item under their own names too; language and stream_url carry what
    // no field above does.

    @Expose
    @SerializedName("language")
    private String language;

    /**
     * stream_url and language, like the fields above, are null when their keys are missing.
     */
    @Expose
    @SerializedName("stream_url")
    private String streamUrl;

    /** The original title (slug), shown under the title. */
    public String getSubtitle() {
        return slug;
    }

    /** "0" for a movie, anything else a series, as is_tvseries. */
    public String getTypeCode() {
        return tvSeries;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getLanguage() {
        return language;
    }

    /** The country the title comes from. */
    public String getOrigin() {
        return country;
    }

    /** The age rating of the title: "L" (all ages), "10", "12", "14", "16" or "18". */
    @Expose
    @SerializedName("level")
    private String level;

    public String getLevel() {
        return level;
    }
}
