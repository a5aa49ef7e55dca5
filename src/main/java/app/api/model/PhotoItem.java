/*
 * Pairs a photo id with its photo string; both are read from JSON and returned unchanged, and
 * ProfileItem holds a list of these.
 */
package app.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PhotoItem {

    @Expose
    @SerializedName("photo_id")
    private String photoId;

    @Expose
    @SerializedName("photo")
    private String photo;

    public String getPhoto() {
        return photo;
    }

    public String getPhotoId() {
        return photoId;
    }
}
