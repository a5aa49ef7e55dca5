/*
 * Gson model of one featured event entry. Each exposed key fills one field, and the getters return
 * it as sent, with no parsing or defaults, so any of them may be null when its key is missing.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A featured sports event (football_game): title is the home side, subtitle the away side. The
 * action button opens actionTarget by actionType ("app", "internal" or "external").
 */
public class EventItem {

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("subtitle")
    private String subtitle;

    @Expose
    @SerializedName("home_logo")
    private String homeLogo;

    @Expose
    @SerializedName("away_logo")
    private String awayLogo;

    /**
     * Kept as the raw string from the reply; nothing here parses it into a date or time.
     */
    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("sport")
    private String sport;

    @Expose
    @SerializedName("action_label")
    private String actionLabel;

    /**
     * A plain string, not an enum, so values outside the three kinds, or a missing value, reach
     * callers unchanged.
     */
    @Expose
    @SerializedName("action_type")
    private String actionType;

    @Expose
    @SerializedName("action_target")
    private String actionTarget;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getHomeLogo() {
        return homeLogo;
    }

    public String getAwayLogo() {
        return awayLogo;
    }

    public String getDate() {
        return date;
    }

    public String getSport() {
        return sport;
    }

    public String getActionLabel() {
        return actionLabel;
    }

    public String getActionType() {
        return actionType;
    }

    public String getActionTarget() {
        return actionTarget;
    }
}
