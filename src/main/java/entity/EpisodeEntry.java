/*
 * Gson model of one episode in the details reply, read only through getters. Each field is filled
 * from the JSON key named in @SerializedName. A key that is absent leaves its field null. @Expose
 * only matters to a Gson built to exclude fields without it.
 */
package entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.playback.PlaybackState;
import media.VideoLink;

/**
 * An episode of the details reply; resume_info is where the profile stopped watching it, if
 * anywhere.
 */
public class EpisodeEntry {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    @Expose
    @SerializedName("description")
    private String description;

    /**
     * Kept as the text the reply sends rather than a number.
     */
    @Expose
    @SerializedName("number")
    private String number;

    @Expose
    @SerializedName("publish_date")
    private String publishDate;

    /**
     * Null when the JSON has no resume_info, for example for an episode never started.
     */
    @Expose
    @SerializedName("resume_info")
    private PlaybackState resumeInfo;

    /**
     * The playable links of this episode. Null when the reply has no links key.
     */
    @Expose
    @SerializedName("links")
    private List<VideoLink> links;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getNumber() {
        return number;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public PlaybackState getResumeInfo() {
        return resumeInfo;
    }

    public List<VideoLink> getLinks() {
        return links;
    }
}
