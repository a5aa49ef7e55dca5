/*
 * Holds one recommended title's id and title, filled by Gson from the keys named in
 * @SerializedName; a key missing from the reply leaves its field null.
 */
package entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A recommended title of the details reply: only its id and title.
 */
public class RecommendedEntry {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("title")
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
