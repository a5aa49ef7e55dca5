/*
 * Gson model of one home-screen row: the five exposed keys fill private fields, and the getters
 * return them as sent. The one exception is the item list, which reads as a fresh empty list when
 * the server omits items.
 */
package app.home;

import app.api.model.VideoModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled row of the home screen and the videos in it.
 */
public class CategorySection {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("description")
    private String description;

    /**
     * "continue" for the watch history row (its button clears it); otherwise the list type its
     * button opens in ItemMovieActivity with the id (e.g. "genre", "movies").
     */
    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("items")
    private List<VideoModel> items;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    /**
     * A null list gives a new ArrayList on each call, so items added to that returned list are not
     * kept on the section.
     */
    public List<VideoModel> getItems() {
        return items != null ? items : new ArrayList<>();
    }
}
