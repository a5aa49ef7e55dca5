/*
 * Value holder for one watch position, built either by Gson from link_id, position and duration or
 * by the three-argument constructor. No method changes the fields after construction, and
 * getPercent derives progress from them.
 */
package app.playback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * How far an episode was watched: the link it was played from and the player position, both
 * in milliseconds. The details reply sends it as an episode's resume_info, and the details
 * screen keeps one per episode when another episode is chosen.
 */
public class PlaybackState {

    @Expose
    @SerializedName("link_id")
    private String linkId;

    @Expose
    @SerializedName("position")
    private long position;

    @Expose
    @SerializedName("duration")
    private long duration;

    /**
     * Used when Gson builds the object; the fields hold null and 0 until Gson fills them.
     */
    public PlaybackState() {
    }

    public PlaybackState(String linkId, long position, long duration) {
        this.linkId = linkId;
        this.position = position;
        this.duration = duration;
    }

    public String getLinkId() {
        return linkId;
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Position as a percentage of the duration; 0 while the duration is unknown.
     */
    public float getPercent() {
        // Multiplying by 100f first makes the division floating point. For example, position 30000
        // and duration 120000 give 25.0, and a zero or negative duration gives 0.
        return duration > 0 ? position * 100f / duration : 0f;
    }
}
