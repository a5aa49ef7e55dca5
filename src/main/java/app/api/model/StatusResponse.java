package app.api.model;

import java.io.Serializable;
import j5.a_2;
import j5.c_2;

/**
 * Serializable, with two String fields that may each be null.
 */
public class StatusResponse implements Serializable {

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
