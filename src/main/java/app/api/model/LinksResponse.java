package app.api.model;

import java.util.List;
import j5.a_2;
import j5.c_2;
import media.VideoItem;

public class LinksResponse {

    @a_2
    @c_2("list_links")
    private List<VideoItem> listLinks;

    @a_2
    @c_2("message")
    private String message;

    @a_2
    @c_2("status")
    private String status;

    /**
     * Raw List of VideoItem, null rather than empty when never set.
     */
    public List getListLinks() {
        return listLinks;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
