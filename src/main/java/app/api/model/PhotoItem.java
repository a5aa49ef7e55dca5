package app.api.model;

import j5.a_2;
import j5.c_2;

/**
 * Read-only from outside, since no setters are defined.
 */
public class PhotoItem {

    @a_2
    @c_2("photo_id")
    private String photoId;

    @a_2
    @c_2("photo")
    private String photo;

    public String getPhoto() {
        return photo;
    }

    public String getPhotoId() {
        return photoId;
    }
}
