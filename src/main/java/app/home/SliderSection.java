/*
 * Gson model of the home slider: status and slides come from JSON, and both getters replace a
 * missing value. Status becomes an empty string, and slides becomes a list stored in the field.
 */
package app.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import menu.SliderItem;

/**
 * The top slider of the home screen: a status ("disable" hides it) and its slides.
 */
public class SliderSection {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("slides")
    private ArrayList<SliderItem> slides;

    public String getStatus() {
        // Empty rather than null, so a status comparison needs no null check.
        return status != null ? status : "";
    }

    /**
     * An ArrayList, as MenuAdapter takes it; empty when the server sends none.
     */
    public ArrayList<SliderItem> getSlides() {
        if (slides == null) {
            slides = new ArrayList<>();
        }
        return slides;
    }
}
