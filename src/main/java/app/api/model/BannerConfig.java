package app.api.model;

import java.io.Serializable;
import j5.a_2;
import j5.c_2;

public class BannerConfig implements Serializable {

    /**
     * Boxed Boolean that is null when unset. Test it with Boolean.TRUE.equals, because unboxing a
     * null throws.
     */
    @a_2
    @c_2("banner_android_enable")
    private Boolean enabled;

    @a_2
    @c_2("banner_android_title")
    private String title;

    @a_2
    @c_2("banner_android_image_url")
    private String imageUrl;

    @a_2
    @c_2("banner_android_open_type")
    private String openType;

    @a_2
    @c_2("banner_android_open_location")
    private String openLocation;

    public Boolean getEnabled() {
        return enabled;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getOpenLocation() {
        return openLocation;
    }

    public String getOpenType() {
        return openType;
    }

    public String getTitle() {
        return title;
    }
}
