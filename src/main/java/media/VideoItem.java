/*
 * Holds one download link as the links endpoint sends it: its title and URL, whether it must open
 * in another app, its format, whether it is premium-only, the headers to send and its subtitle
 * files. Gson fills the fields, and there are getters only.
 */
package media;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import models.Subtitle;

/**
 * One download link of a title (LinksResponse.list_links).
 */
public class VideoItem {

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("url")
    private String url;

    /**
     * "external" marks a link that can only be opened in another app.
     */
    @Expose
    @SerializedName("source")
    private String source;

    /**
     * "mp4", "hls" or "m3u8".
     */
    @Expose
    @SerializedName("format")
    private String format;

    /**
     * "1" for links reserved to the premium plan.
     */
    @Expose
    @SerializedName("premium")
    private String premium;

    /**
     * Request headers as "Key=value" pairs joined by '|', or empty.
     */
    @Expose
    @SerializedName("headers")
    private String headers;

    /**
     * Null when the reply has no subtitles key, because no empty-list default is set.
     */
    @Expose
    @SerializedName("subtitles")
    private List<Subtitle> subtitles;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getSource() {
        return source;
    }

    public String getFormat() {
        return format;
    }

    public String getPremium() {
        return premium;
    }

    public String getHeaders() {
        return headers;
    }

    public List<Subtitle> getSubtitles() {
        return subtitles;
    }
}
