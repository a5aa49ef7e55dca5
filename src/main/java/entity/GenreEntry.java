/*
 * Gson model holding just the name of one genre from the details reply.
 */
package entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A genre of the details reply.
 */
public class GenreEntry {

    @Expose
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
