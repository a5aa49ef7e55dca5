/*
 * Holds the server's reply about download sources: a status and message, the list of VideoLink
 * entries that Gson builds from the sources array, and the download_type and quality strings.
 */
package app.api.model;

import java.util.List;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import media.VideoLink;

public class DownloadSourcesResponse {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("sources")
    private List<VideoLink> sources;

    @Expose
    @SerializedName("download_type")
    private String downloadType;

    @Expose
    @SerializedName("quality")
    private String quality;

    /**
     * quality is passed through exactly as sent; nothing here checks its value.
     */
    public String getQuality() {
        return quality;
    }

    /**
     * Raw List of VideoLink, null until set.
     */
    public List getSources() {
        return sources;
    }

    public String getStatus() {
        return status;
    }
}
