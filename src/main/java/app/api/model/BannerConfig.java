/*
 * Carries the settings for one banner, read from JSON keys prefixed banner_android_: whether it
 * shows, its title, its image URL, and how and where it opens.
 */
package app.api.model;

import java.io.Serializable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BannerConfig implements Serializable {

    /**
     * A boxed Boolean rather than a primitive boolean, so a missing key gives null instead of
     * false; test for null before unboxing getEnabled(), or the unboxing throws
     * NullPointerException.
     */
    @Expose
    @SerializedName("banner_android_enable")
    private Boolean enabled;

    @Expose
    @SerializedName("banner_android_title")
    private String title;

    @Expose
    @SerializedName("banner_android_image_url")
    private String imageUrl;

    @Expose
    @SerializedName("banner_android_open_type")
    private String openType;

    @Expose
    @SerializedName("banner_android_open_location")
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
