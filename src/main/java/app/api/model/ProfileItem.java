package app.api.model;

import java.util.List;
import j5.a_2;
import j5.c_2;

public class ProfileItem {

    @a_2
    @c_2("id")
    private String id;

    @a_2
    @c_2("name")
    private String name;

    @a_2
    @c_2("photos")
    private List<PhotoItem> photos = null;

    public String getName() {
        return name;
    }

    /**
     * Raw List of PhotoItem, null until set. id has no getter.
     */
    public List getPhotos() {
        return photos;
    }
}
