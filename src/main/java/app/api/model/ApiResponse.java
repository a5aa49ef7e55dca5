/*
 * Gson model of the outer reply with three text fields; the getters return what was parsed, null
 * for any key the server left out, and no value is checked or decoded here.
 */
package app.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every API reply. data holds the reply itself, encrypted (see app.ui.ApiResult).
 */
public class ApiResponse {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("data")
    private String data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
