/*
 * Groups LiveChannel items under one category read from JSON, and lets callers replace both the
 * title and the channel list after parsing.
 */
package app.api.model;

import java.io.Serializable;
import java.util.List;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LiveCategory implements Serializable {

    @Expose
    @SerializedName("live_tv_category_id")
    private String liveTvCategoryId;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("channels")
    private List<LiveChannel> channels = null;

    public List getChannels() {
        return channels;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show here too; the element type is not checked.
     */
    public void setChannels(List channels) {
        this.channels = channels;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
