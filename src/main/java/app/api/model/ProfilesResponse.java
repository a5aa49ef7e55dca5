/*
 * Holds a reply with a status, a message and a profiles list whose elements Gson builds as
 * ConfigResponse.
 */
package app.api.model;

import java.util.List;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfilesResponse {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("profiles")
    private List<ConfigResponse> profiles = null;

    public String getMessage() {
        return message;
    }

    /**
     * Returns a raw List, so callers cast each element to ConfigResponse; it is null when profiles
     * is missing.
     */
    public List getProfiles() {
        return profiles;
    }

    public String getStatus() {
        return status;
    }
}
