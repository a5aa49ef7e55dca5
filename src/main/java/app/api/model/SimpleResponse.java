package app.api.model;

import j5.a_2;
import j5.c_2;

/**
 * Same fields as StatusResponse, but not Serializable.
 */
public class SimpleResponse {

    @a_2
    @c_2("status")
    private String status;

    @a_2
    @c_2("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
