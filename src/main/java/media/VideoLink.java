/*
 * Holds one video link parsed from JSON, plus four fields that place it in its season and episode,
 * with setters for everything so a link can be built or copied field by field. Several getters are
 * aliases over the same field: getTitle over name, getLink over url, getSubtitle over subtitleUrl,
 * and getHost, getTier and getServerType over serverType. Writing through one setter changes what
 * every alias of that field returns.
 */
package media;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One video link of an episode or title: the links of the details reply, its extras and
 * DownloadSourcesResponse.sources. The details screen copies each link and adds the ids and names
 * of its season and episode, so that a link can be played without its parents.
 */
public class VideoLink {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("url")
    private String url;

    /**
     * language and quality are free text from the reply, and no set of allowed values is enforced
     * here.
     */
    @Expose
    @SerializedName("language")
    private String language;

    @Expose
    @SerializedName("quality")
    private String quality;

    /**
     * How the link plays: "hls", "mp4", ... or the provider whose page is scraped for the stream
     * first ("get_warezcdn", "post_woovie").
     */
    @Expose
    @SerializedName("format")
    private String format;

    /**
     * A single subtitle URL, unlike VideoItem, which lists several subtitle files.
     */
    @Expose
    @SerializedName("subtitle_url")
    private String subtitleUrl;

    /**
     * Request headers for the stream, "key=value|key=value".
     */
    @Expose
    @SerializedName("headers")
    private String headers;

    /**
     * referer and user_agent arrive as separate keys alongside headers, and nothing here merges
     * them into the headers string.
     */
    @Expose
    @SerializedName("referer")
    private String referer;

    @Expose
    @SerializedName("user_agent")
    private String userAgent;

    /**
     * The server the link is on, also called its host or tier: "1" premium, "2" premium or plus,
     * anything else free.
     */
    @Expose
    @SerializedName("server_type")
    private String serverType;

    private String seasonId;
    private String seasonName;
    private String episodeId;
    private String episodeTitle;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Alias of getName: a link's title is its name field, so setName changes both.
     */
    public String getTitle() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Alias of getUrl, so setUrl changes both.
     */
    public String getLink() {
        return url;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * getHost, getTier and getServerType all read serverType, and setHost is its only setter, so
     * after setHost("1") all three return "1".
     */
    public String getHost() {
        return serverType;
    }

    public void setHost(String host) {
        this.serverType = host;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    public void setSubtitleUrl(String subtitleUrl) {
        this.subtitleUrl = subtitleUrl;
    }

    /**
     * Alias of getSubtitleUrl.
     */
    public String getSubtitle() {
        return subtitleUrl;
    }

    public String getHeaders() {
        return headers;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getServerType() {
        return serverType;
    }

    public String getTier() {
        return serverType;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public void setSeasonName(String seasonName) {
        this.seasonName = seasonName;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }
}
