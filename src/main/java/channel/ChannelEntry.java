/*
 * Holds one stream source as Gson reads it from JSON, with each field bound to its snake_case key
 * by @SerializedName and set or read through plain accessors.
 */
package channel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One stream source of a live channel (LiveChannel.sources).
 */
public class ChannelEntry implements Serializable {

    @Expose
    @SerializedName("stream_label")
    private String streamLabel;

    @Expose
    @SerializedName("stream_url")
    private String streamUrl;

    @Expose
    @SerializedName("stream_from")
    private String streamFrom;

    /**
     * The headers are kept as one unparsed string; nothing in this class splits it.
     */
    @Expose
    @SerializedName("headers")
    private String headers;

    public void setStreamLabel(String streamLabel) {
        this.streamLabel = streamLabel;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setStreamFrom(String streamFrom) {
        this.streamFrom = streamFrom;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    // Read by LiveTvFragment (title, url, headers, type) and by LiveChannelAdapter (name, stream
    // url, headers, type) under their own names.
    public String getTitle() {
        // getTitle and getName both return stream_label, getUrl and getStreamUrl both return
        // stream_url, and getType returns stream_from.
        return streamLabel;
    }

    public String getName() {
        return streamLabel;
    }

    public String getUrl() {
        return streamUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getHeaders() {
        return headers;
    }

    public String getType() {
        return streamFrom;
    }
}
