/*
 * Holds one connection entry read from JSON: a status and message, plus the dns, username,
 * password, list_type and web_player strings, each of which its getter returns unchanged.
 */
package app.api.model;

import java.io.Serializable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ListLink implements Serializable {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("message")
    private String message;

    /**
     * Every field is kept as sent, with no trimming or format check, so a blank or malformed dns
     * value reaches callers as it is.
     */
    @Expose
    @SerializedName("dns")
    private String dns;

    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("password")
    private String password;

    @Expose
    @SerializedName("list_type")
    private String listType;

    @Expose
    @SerializedName("web_player")
    private String webPlayer;

    public String getDns() {
        return dns;
    }

    public String getListType() {
        return listType;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public String getWebPlayer() {
        return webPlayer;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
