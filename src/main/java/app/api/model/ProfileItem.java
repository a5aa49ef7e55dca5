/*
 * Holds one profile: an id, a name and its list of PhotoItem entries.
 */
package app.api.model;

import java.util.List;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileItem {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("photos")
    private List<PhotoItem> photos = null;

    public String getName() {
        return name;
    }

    /**
     * Returns a raw List of PhotoItem; it is null when photos is absent.
     */
    public List getPhotos() {
        return photos;
    }
}
