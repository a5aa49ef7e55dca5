/*
 * Holds one season as Gson reads it, with its id and name as text and its episodes as a list of
 * EpisodeEntry; there are no setters, so only parsing fills the fields.
 */
package entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A season of the details reply with its episodes. A movie or a channel comes as one season with
 * one episode that holds its links.
 */
public class SeasonEntry {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("episodes")
    private List<EpisodeEntry> episodes;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the parsed list itself, which is null when the reply has no episodes key.
     */
    public List<EpisodeEntry> getEpisodes() {
        return episodes;
    }
}
