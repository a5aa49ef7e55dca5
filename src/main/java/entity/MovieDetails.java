/*
 * Gson model of the details reply, read only through getters. Each field maps to the JSON key in
 * its @SerializedName. The nested Rating and LastEpisode types are filled the same way. Lists and
 * strings that are absent stay null. Numeric-looking values such as year, level and votes are kept
 * as strings, exactly as sent.
 */
package entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import media.VideoLink;

/**
 * The details reply (single_details) of a movie, series or channel. status is "success", "block"
 * (the coupon dialog is shown instead) or "error".
 */
public class MovieDetails {

    @Expose
    @SerializedName("status")
    private String status;

    /**
     * The identifier the reply gives for the title.
     */
    @Expose
    @SerializedName("media_id")
    private String mediaId;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("year")
    private String year;

    @Expose
    @SerializedName("poster_url")
    private String posterUrl;

    @Expose
    @SerializedName("backdrop_url")
    private String backdropUrl;

    @Expose
    @SerializedName("trailer_url")
    private String trailerUrl;

    /**
     * A primitive, so a reply without has_subtitles reads as false.
     */
    @Expose
    @SerializedName("has_subtitles")
    private boolean hasSubtitles;

    /**
     * "0" blocks screenshots of the details screen.
     */
    @Expose
    @SerializedName("allow_screenshots")
    private String allowScreenshots;

    /**
     * Age rating: "livre", "10", "12", "14", "16", "18".
     */
    @Expose
    @SerializedName("level")
    private String level;

    @Expose
    @SerializedName("rating")
    private Rating rating;

    @Expose
    @SerializedName("release")
    private String release;

    @Expose
    @SerializedName("description")
    private String description;

    /**
     * The seasons of a series; for a movie or channel it may be absent and so null.
     */
    @Expose
    @SerializedName("seasons")
    private List<SeasonEntry> seasons;

    @Expose
    @SerializedName("genres")
    private List<GenreEntry> genres;

    /**
     * Titles suggested alongside this one, each parsed as a RecommendedEntry.
     */
    @Expose
    @SerializedName("recommended")
    private List<RecommendedEntry> recommended;

    /**
     * The episode the profile watched last, if any.
     */
    @Expose
    @SerializedName("last_episode")
    private LastEpisode lastEpisode;

    /**
     * Other series tied to this title, parsed as TvSeriesEntry items.
     */
    @Expose
    @SerializedName("related_series")
    private List<TvSeriesEntry> relatedSeries;

    /**
     * Extra videos of the title, played like links.
     */
    @Expose
    @SerializedName("extras")
    private List<VideoLink> extras;

    public String getStatus() {
        return status;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getTitle() {
        return title;
    }

    public String getYear() {
        return year;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getBackdropUrl() {
        return backdropUrl;
    }

    public String getTrailerUrl() {
        return trailerUrl;
    }

    public boolean hasSubtitles() {
        return hasSubtitles;
    }

    public String getAllowScreenshots() {
        return allowScreenshots;
    }

    public String getLevel() {
        return level;
    }

    public Rating getRating() {
        return rating;
    }

    public String getRelease() {
        return release;
    }

    public String getDescription() {
        return description;
    }

    public List<SeasonEntry> getSeasons() {
        return seasons;
    }

    public List<GenreEntry> getGenres() {
        return genres;
    }

    public List<RecommendedEntry> getRecommended() {
        return recommended;
    }

    public LastEpisode getLastEpisode() {
        return lastEpisode;
    }

    public List<TvSeriesEntry> getRelatedSeries() {
        return relatedSeries;
    }

    public List<VideoLink> getExtras() {
        return extras;
    }

    /**
     * The average rating ("4.5") and the number of votes.
     */
    public static class Rating {

        /**
         * A string such as "4.5", not a number, so any arithmetic needs parsing first.
         */
        @Expose
        @SerializedName("value")
        private String value;

        @Expose
        @SerializedName("votes")
        private String votes;

        public String getValue() {
            return value;
        }

        public String getVotes() {
            return votes;
        }
    }

    /**
     * Holds only the episode id, which is to be matched against the ids of the seasons' episodes.
     */
    public static class LastEpisode {

        @Expose
        @SerializedName("episode_id")
        private String episodeId;

        public String getEpisodeId() {
            return episodeId;
        }
    }
}
