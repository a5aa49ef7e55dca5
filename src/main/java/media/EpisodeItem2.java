package media;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One video link of an episode or title (DownloadSourcesResponse.sources).
 */
public class EpisodeItem2 {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("url")
    private String url;
}
