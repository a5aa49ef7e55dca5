/*
 * Holds a reply that carries a list of VideoItem entries from list_links, together with a status
 * and a message.
 */
package app.api.model;

import java.util.List;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import media.VideoItem;

public class LinksResponse {

    @Expose
    @SerializedName("list_links")
    private List<VideoItem> listLinks;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("status")
    private String status;

    /**
     * Returns a raw List, so callers cast each element to VideoItem; it is null when list_links is
     * missing.
     */
    public List getListLinks() {
        return listLinks;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
