package app.api.model;

import java.io.Serializable;
import java.util.List;
import j5.a_2;
import j5.c_2;

public class LiveCategory implements Serializable {

    @a_2
    @c_2("live_tv_category_id")
    private String liveTvCategoryId;

    @a_2
    @c_2("title")
    private String title;

    @a_2
    @c_2("description")
    private String description;

    @a_2
    @c_2("channels")
    private List<LiveChannel> channels = null;

    public List getChannels() {
        return channels;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Takes a raw List, so element types are not checked here. A wrong type fails only when an
     * element is read as LiveChannel.
     */
    public void setChannels(List channels) {
        this.channels = channels;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
