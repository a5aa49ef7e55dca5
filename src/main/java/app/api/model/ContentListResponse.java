/*
 * Wraps a status string and the list of VideoModel items that Gson builds from the data array.
 */
package app.api.model;

import java.io.Serializable;
import java.util.List;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContentListResponse implements Serializable {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("data")
    private List<VideoModel> data = null;

    /**
     * Returns the list raw, so callers must cast each element to VideoModel; the result is null
     * when data is absent.
     */
    public List getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }
}
