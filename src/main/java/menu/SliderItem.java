/*
 * Read-only holder for one home slide parsed by Gson. Every field is text, and nothing here checks
 * that the id or url the slide's type needs is actually present.
 */
package menu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One slide of the home slider. type is "movie", "tvseries" or "tv" (id opens the details
 * screen), "webview" or "external_browser" (url is opened).
 */
public class SliderItem {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("subtitle")
    private String subtitle;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("url")
    private String url;

    /**
     * Each getter returns the parsed value directly, so a missing key gives null.
     */
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
