/*
 * Gson model of the whole home reply: each exposed key fills one field. The object fields (slider,
 * banner) are returned as they are and may be null. Every list getter goes through orEmpty, so
 * callers can iterate without null checks. The transient state is the only field the screen
 * writes, and Gson neither reads nor writes it because it is transient.
 */
package app.home;

import app.api.model.BannerConfig;
import app.api.model.NotificationInfo;
import app.model.EventItem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of home_content_for_android. The keys are the columns of the home_content_table cache.
 * Lists the server leaves out read as empty.
 */
public class HomeData {

    @Expose
    @SerializedName("slider")
    private SliderSection sliderSection;

    @Expose
    @SerializedName("notifications")
    private List<NotificationInfo> notifications;

    @Expose
    @SerializedName("all_genre")
    private List<GenreData> genres;

    @Expose
    @SerializedName("football_game")
    private List<EventItem> featured;

    @Expose
    @SerializedName("banner")
    private BannerConfig bannerConfig;

    /**
     * The banner list under the ad banner; each entry has the same keys as the single banner.
     */
    @Expose
    @SerializedName("banners")
    private List<BannerConfig> banners;

    @Expose
    @SerializedName("featured_tv_channel")
    private List<ChannelEntry> channels;

    @Expose
    @SerializedName("features_home_content")
    private List<CategorySection> categories;

    @Expose
    @SerializedName("features_genre_and_movie")
    private List<CategorySection> channelCategories;

    /**
     * The entries are declared as Object, so Gson fills them with its generic forms, such as maps
     * for JSON objects and doubles for numbers.
     */
    @Expose
    @SerializedName("popular_stars")
    private List<Object> popularStars;

    /**
     * Set by the screen once the reply is bound (1 = loaded); not part of the JSON.
     */
    private transient int state;

    /**
     * Returns the list itself when present, otherwise a new empty ArrayList on each call;
     * additions to that empty list are not stored back in the field.
     */
    private static <T> List<T> orEmpty(List<T> list) {
        return list != null ? list : new ArrayList<>();
    }

    public SliderSection getSliderSection() {
        return sliderSection;
    }

    public List<NotificationInfo> getNotifications() {
        return orEmpty(notifications);
    }

    public List<GenreData> getGenres() {
        return orEmpty(genres);
    }

    public List<EventItem> getFeatured() {
        return orEmpty(featured);
    }

    public BannerConfig getBannerConfig() {
        return bannerConfig;
    }

    public List<BannerConfig> getBanners() {
        return orEmpty(banners);
    }

    public List<ChannelEntry> getChannels() {
        return orEmpty(channels);
    }

    public List<CategorySection> getCategories() {
        return orEmpty(categories);
    }

    public List<CategorySection> getChannelCategories() {
        return orEmpty(channelCategories);
    }

    public List<Object> getPopularStars() {
        return orEmpty(popularStars);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
