/*
 * Holds one device session as Gson parses it: the device's id and name, details, platform, time,
 * date and status, all as text. status is the one field that can be changed afterwards.
 */
package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One device session of the user (device_list). device_id is the device's Android ID, which the
 * list compares with the current device's.
 */
public class DeviceItem {

    @Expose
    @SerializedName("device_id")
    private String deviceId;

    @Expose
    @SerializedName("device_name")
    private String deviceName;

    @Expose
    @SerializedName("details")
    private String details;

    @Expose
    @SerializedName("platform")
    private String platform;

    /**
     * time and date arrive as separate display strings and are never combined or parsed here.
     */
    @Expose
    @SerializedName("time")
    private String time;

    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("status")
    private String status;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDetails() {
        return details;
    }

    public String getPlatform() {
        return platform;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Lets a row's status be replaced after parsing without waiting for a new reply.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
