/*
 * Gson model of one genre entry: genre_id, name and image_url fill three fields, and the paired
 * getters let either naming read the same field with no conversion.
 */
package app.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One genre of all_genre, on the home screen and on the genre screen. getTitle and getName, and
 * getImageUrl and getImage, read the same values.
 */
public class GenreData {

    /**
     * The genre_id key, kept as a string; null when the entry lacks it.
     */
    @Expose
    @SerializedName("genre_id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImage() {
        return imageUrl;
    }
}
