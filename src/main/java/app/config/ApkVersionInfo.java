/*
 * Carries the apk_version_info block parsed by Gson. It has getters but no setters, so its values
 * come only from deserialization and cannot be changed through this class.
 */
package app.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApkVersionInfo {

    @Expose
    @SerializedName("version_code")
    private String versionCode;

    @Expose
    @SerializedName("version_name")
    private String versionName;

    @Expose
    @SerializedName("whats_new")
    private String whatsNew;

    @Expose
    @SerializedName("apk_url")
    private String apkUrl;

    /**
     * This is a primitive boolean, unlike the String fields, so a missing is_skipable key leaves
     * it false rather than null.
     */
    @Expose
    @SerializedName("is_skipable")
    private boolean skipable;

    public String getApkUrl() {
        return apkUrl;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getWhatsNew() {
        return whatsNew;
    }

    public boolean getApkInstall() {
        return apkInstall;
    }

    public boolean getSkipable() {
        return skipable;
    }

    /**
     * Declaring this after the getters does not affect Gson binding. A missing apk_install key
     * also leaves it false.
     */
    @Expose
    @SerializedName("apk_install")
    private boolean apkInstall;

}
