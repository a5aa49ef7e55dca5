/*
 * Holds a user's package as read from JSON and lets callers change most of its fields afterwards.
 * The plan id and the expiry time are numeric, while the other fields are strings or a boolean.
 * getType, getName and getId are alternate names that read packageType and planId.
 */
package app.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PackageInfo2 {

    /**
     * A primitive int, so a missing or null plan_id leaves 0; Gson also accepts a quoted integer
     * here, so "7" gives 7.
     */
    @Expose
    @SerializedName("plan_id")
    private int planId;

    @Expose
    @SerializedName("package_title")
    private String packageTitle;

    @Expose
    @SerializedName("expire_date")
    private String expireDate;

    @Expose
    @SerializedName("package_type")
    private String packageType;

    @Expose
    @SerializedName("displays")
    private String displays;

    @Expose
    @SerializedName("status")
    private String status;

    /**
     * A primitive long, so it is 0 when expire_time is absent; this class sets no unit for it, so
     * compare it only with values taken from the same source.
     */
    @Expose
    @SerializedName("expire_time")
    private long expireTime;

    @Expose
    @SerializedName("extra")
    private boolean extra;

    public String getDisplays() {
        return displays;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getPackageTitle() {
        return packageTitle;
    }

    public String getPackageType() {
        return packageType;
    }

    public int getPlanId() {
        return planId;
    }

    public String getStatus() {
        return status;
    }

    public boolean isExtra() {
        return extra;
    }

    public void setDisplays(String displays) {
        this.displays = displays;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setPackageTitle(String packageTitle) {
        this.packageTitle = packageTitle;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return getPackageType();
    }

    /**
     * Returns packageType, not packageTitle, so getName and getType always give the same value.
     */
    public String getName() {
        return getPackageType();
    }

    public int getId() {
        return getPlanId();
    }
}
