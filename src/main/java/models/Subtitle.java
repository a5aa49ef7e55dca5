/*
 * Holds one subtitle file's language and URL as Gson reads them from a download link; both are
 * plain text and null when missing.
 */
package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One subtitle file of a download link (VideoItem.subtitles).
 */
public class Subtitle {

    @Expose
    @SerializedName("language")
    private String language;

    @Expose
    @SerializedName("url")
    private String url;

    public String getLanguage() {
        return language;
    }

    public String getUrl() {
        return url;
    }
}
