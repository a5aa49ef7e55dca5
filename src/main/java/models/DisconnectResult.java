/*
 * One shape serves both device calls, so a logout reply leaves token null and devices at its
 * default.
 */
package models;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Decrypted reply of device_list and device_logout: its own status and message, plus the user's
 * access token and device sessions (device_list only).
 */
public class DisconnectResult {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("token")
    private String token;

    /**
     * Starts empty, so a reply without devices, such as a logout, gives an empty list rather than
     * null.
     */
    @Expose
    @SerializedName("devices")
    private List<DeviceItem> devices = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public List<DeviceItem> getDevices() {
        return devices;
    }
}
