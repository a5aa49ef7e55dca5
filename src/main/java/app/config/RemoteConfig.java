/*
 * Top-level object that Gson builds from the remote configuration JSON. It passes the app_config,
 * ads_config, apk_version_info and payment_config objects to their own classes, and each reference
 * stays null if its key is absent.
 */
package app.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemoteConfig {
    @Expose
    @SerializedName("app_config")
    private RemoteAppConfig appConfig;

    @Expose
    @SerializedName("ads_config")
    private AdsConfig adsConfig;

    @Expose
    @SerializedName("apk_version_info")
    private ApkVersionInfo apkVersionInfo;

    private int status;

    @Expose
    @SerializedName("payment_config")
    private PaymentConfig paymentConfig;

    public AdsConfig getAdsConfig() {
        return adsConfig;
    }

    public ApkVersionInfo getApkVersionInfo() {
        return apkVersionInfo;
    }

    public RemoteAppConfig getAppConfig() {
        return appConfig;
    }

    public int getStatus() {
        return status;
    }

    public PaymentConfig getPaymentConfig() {
        return paymentConfig;
    }

    public void setAdsConfig(AdsConfig adsConfig) {
        this.adsConfig = adsConfig;
    }

    public void setAppConfig(RemoteAppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPaymentConfig(PaymentConfig paymentConfig) {
        this.paymentConfig = paymentConfig;
    }

    /**
     * getConfig, getIntroConfig and getContact each return the same appConfig instance as
     * getAppConfig, so a change made through one is visible through all of them.
     */
    public RemoteAppConfig getConfig() {
        return appConfig;
    }

    public RemoteAppConfig getIntroConfig() {
        return appConfig;
    }

    // The contact addresses (email_contact, dmca_url) live in app_config.
    public RemoteAppConfig getContact() {
        return appConfig;
    }
}
