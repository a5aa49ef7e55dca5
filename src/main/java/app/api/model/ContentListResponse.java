package app.api.model;

import java.io.Serializable;
import java.util.List;
import j5.a_2;
import j5.c_2;

public class ContentListResponse implements Serializable {

    @a_2
    @c_2("status")
    private String status;

    @a_2
    @c_2("data")
    private List<VideoModel> data = null;

    /**
     * Raw List of VideoModel, null rather than empty when never set. Callers cast the elements.
     */
    public List getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }
}
