package app.api.model;

import java.util.List;
import j5.a_2;
import j5.c_2;

public class ProfilesResponse {

    @a_2
    @c_2("status")
    private String status;

    @a_2
    @c_2("message")
    private String message;

    @a_2
    @c_2("profiles")
    private List<ConfigResponse> profiles = null;

    public String getMessage() {
        return message;
    }

    /**
     * Raw List whose elements are ConfigResponse. Cast them on read. Null until set.
     */
    public List getProfiles() {
        return profiles;
    }

    public String getStatus() {
        return status;
    }
}
