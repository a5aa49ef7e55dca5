package app.api.model;

import java.util.List;
import j5.a_2;
import j5.c_2;
import media.EpisodeItem2;

public class DownloadSourcesResponse {

    @a_2
    @c_2("status")
    private String status;

    @a_2
    @c_2("message")
    private String message;

    @a_2
    @c_2("sources")
    private List<EpisodeItem2> sources;

    /**
     * download_type and message are stored but have no getters.
     */
    @a_2
    @c_2("download_type")
    private String downloadType;

    @a_2
    @c_2("quality")
    private String quality;

    public String getQuality() {
        return quality;
    }

    /**
     * Raw List of EpisodeItem2, null until set.
     */
    public List getSources() {
        return sources;
    }

    public String getStatus() {
        return status;
    }
}
