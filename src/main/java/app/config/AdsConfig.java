/*
 * Holds the ad settings that Gson reads from the ads_config JSON object into one private String
 * field per key, grouped by key prefix (admob_, fan_, startapp_, applovin_, ironsource_, unity_,
 * custom_), plus a few keys without a prefix. The getters and setters read and overwrite those
 * fields directly, with no checks, defaults or conversion. Every value is kept as text, even where
 * a key names a delay, a retry count or an on/off setting, so the code that reads a value must
 * parse it and must handle null. Nothing ties one field to another or needs a call order.
 */
package app.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdsConfig {

    /**
     * Gson's String handling turns JSON scalars into their text: {"ads_enable": true} becomes
     * "true" and {"ads_enable": 1} becomes "1". Any test on this value must therefore be a string
     * comparison that allows for both forms, and for null.
     */
    @Expose
    @SerializedName("ads_enable")
    private String adsEnable;

    /**
     * A single free-text value. This class does not check it against the prefixed groups below,
     * and every group is filled from the JSON whatever this value says.
     */
    @Expose
    @SerializedName("mobile_ads_network")
    private String mobileAdsNetwork;

    /**
     * The admob_ IDs are parsed independently, so any one of them may be null while the others are
     * set.
     */
    @Expose
    @SerializedName("admob_app_id")
    private String admobAppId;

    @Expose
    @SerializedName("admob_banner_ads_id")
    private String admobBannerAdsId;

    @Expose
    @SerializedName("admob_interstitial_ads_id")
    private String admobInterstitialAdsId;

    @Expose
    @SerializedName("admob_native_ads_id")
    private String admobNativeAdsId;

    /**
     * The fan_ fields are declared in the order native, banner, interstitial, unlike the admob_
     * group. Declaration order has no effect on parsing, because each field is matched by its key.
     */
    @Expose
    @SerializedName("fan_native_ads_placement_id")
    private String fanNativeAdsPlacementId;

    @Expose
    @SerializedName("fan_banner_ads_placement_id")
    private String fanBannerAdsPlacementId;

    @Expose
    @SerializedName("fan_interstitial_ads_placement_id")
    private String fanInterstitialAdsPlacementId;

    /**
     * The startapp_ group mixes IDs with text that callers may read as flags or a number. All of
     * it is stored exactly as sent.
     */
    @Expose
    @SerializedName("startapp_app_id")
    private String startappAppId;

    @Expose
    @SerializedName("startapp_developer_id")
    private String startappDeveloperId;

    @Expose
    @SerializedName("startapp_return_ads")
    private String startappReturnAds;

    /**
     * The field name and the JSON key are spelled differently. Only the key in the annotation is
     * used for parsing, and the accessors follow the field name.
     */
    @Expose
    @SerializedName("startapp_automatic_interstital")
    private String startappAutomaticInterstitial;

    /**
     * A JSON number such as 30 arrives as "30", and 30.5 as "30.5". A caller that uses
     * Integer.parseInt must deal with the second case, with null and with non-numeric text,
     * because each of them throws NumberFormatException.
     */
    @Expose
    @SerializedName("startapp_time_delay")
    private String startappTimeDelay;

    /**
     * The applovin_ group has a primary and a secondary banner ID, and separate IDs for mrec,
     * native, player, other player, interstitial and reward. Each ID is a separate nullable field.
     */
    @Expose
    @SerializedName("applovin_banner_id")
    private String applovinBannerId;

    @Expose
    @SerializedName("applovin_secondary_banner_id")
    private String applovinSecondaryBannerId;

    @Expose
    @SerializedName("applovin_mrec_id")
    private String applovinMrecId;

    @Expose
    @SerializedName("applovin_native_id")
    private String applovinNativeId;

    @Expose
    @SerializedName("applovin_player_id")
    private String applovinPlayerId;

    @Expose
    @SerializedName("applovin_others_player_id")
    private String applovinOthersPlayerId;

    /**
     * Each *_delay field sits next to the ID it names (player, interstitial, reward) but is not
     * linked to it. Like startapp_time_delay, it is text that must be parsed.
     */
    @Expose
    @SerializedName("applovin_player_delay")
    private String applovinPlayerDelay;

    @Expose
    @SerializedName("applovin_interstitial_id")
    private String applovinInterstitialId;

    @Expose
    @SerializedName("applovin_interstitial_delay")
    private String applovinInterstitialDelay;

    @Expose
    @SerializedName("applovin_reward_id")
    private String applovinRewardId;

    @Expose
    @SerializedName("applovin_reward_delay")
    private String applovinRewardDelay;

    /**
     * applovin_retry, applovin_muted and applovin_switch are strings as well. A JSON false is
     * stored as "false", which is neither null nor empty, so a null or isEmpty check alone does
     * not read it as off.
     */
    @Expose
    @SerializedName("applovin_retry")
    private String applovinRetry;

    @Expose
    @SerializedName("applovin_muted")
    private String applovinMuted;

    @Expose
    @SerializedName("applovin_switch")
    private String applovinSwitch;

    /**
     * The ironsource_ group has one key plus placement IDs for interstitial, two banners, reward
     * and mrec. Each is filled independently from its own key.
     */
    @Expose
    @SerializedName("ironsource_key")
    private String ironsourceKey;

    @Expose
    @SerializedName("ironsource_interstitial_placement_id")
    private String ironsourceInterstitialPlacementId;

    @Expose
    @SerializedName("ironsource_banner_placement_id")
    private String ironsourceBannerPlacementId;

    @Expose
    @SerializedName("ironsource_banner_secondary_placement_id")
    private String ironsourceBannerSecondaryPlacementId;

    @Expose
    @SerializedName("ironsource_reward_placement_id")
    private String ironsourceRewardPlacementId;


    @Expose
    @SerializedName("ironsource_mrec_placement_id")
    private String ironsourceMrecPlacementId;

    @Expose
    @SerializedName("unity_key")
    private String unityKey;

    @Expose
    @SerializedName("unity_interstitial_id")
    private String unityInterstitialId;

    @Expose
    @SerializedName("unity_mrec_id")
    private String unityMrecId;

    /**
     * The *_show values are text, so {"custom_banner_show": false} gives "false" and a missing key
     * gives null. A reader must tell these apart from a truthy value.
     */
    @Expose
    @SerializedName("custom_banner_show")
    private String customBannerShow;

    @Expose
    @SerializedName("custom_video_show")
    private String customVideoShow;

    /**
     * The URLs are stored without any format check, so malformed text or an empty string passes
     * through as it is.
     */
    @Expose
    @SerializedName("custom_banner_url")
    private String customBannerUrl;

    @Expose
    @SerializedName("custom_video_url")
    private String customVideoUrl;

    @Expose
    @SerializedName("custom_tracking_url")
    private String customTrackingUrl;

    /**
     * Text as sent; parsing it into a number is left to the reader, just as with the other delay
     * fields.
     */
    @Expose
    @SerializedName("custom_video_delay")
    private String customVideoDelay;


    /**
     * The ad_player key has no network prefix and is bound on its own, separate from every group
     * above.
     */
    @Expose
    @SerializedName("ad_player")
    private String adPlayer;

    /**
     * Getters and setters are interleaved in no particular order, so the get/set pair for a field
     * is usually not adjacent; find them by name.
     */
    public String getFanBannerAdsPlacementId() {
        return fanBannerAdsPlacementId;
    }

    /**
     * Setters only replace the in-memory value on this object. They accept null and any text, and
     * a later Gson parse into a new instance does not see these changes.
     */
    public void setStartappAutomaticInterstitial(String startappAutomaticInterstitial) {
        this.startappAutomaticInterstitial = startappAutomaticInterstitial;
    }

    public String getFanInterstitialAdsPlacementId() {
        return fanInterstitialAdsPlacementId;
    }

    public void setStartappDeveloperId(String startappDeveloperId) {
        this.startappDeveloperId = startappDeveloperId;
    }

    public String getFanNativeAdsPlacementId() {
        return fanNativeAdsPlacementId;
    }

    public void setStartappReturnAds(String startappReturnAds) {
        this.startappReturnAds = startappReturnAds;
    }

    public String getIronsourceBannerPlacementId() {
        return ironsourceBannerPlacementId;
    }

    public void setStartappTimeDelay(String startappTimeDelay) {
        this.startappTimeDelay = startappTimeDelay;
    }

    public String getIronsourceBannerSecondaryPlacementId() {
        return ironsourceBannerSecondaryPlacementId;
    }

    public String getIronsourceInterstitialPlacementId() {
        return ironsourceInterstitialPlacementId;
    }

    public String getIronsourceKey() {
        return ironsourceKey;
    }

    public String getIronsourceMrecPlacementId() {
        return ironsourceMrecPlacementId;
    }

    public String getIronsourceRewardPlacementId() {
        return ironsourceRewardPlacementId;
    }

    /**
     * Returns the raw parsed text or null, unchanged.
     */
    public String getMobileAdsNetwork() {
        return mobileAdsNetwork;
    }

    public String getStartappAppId() {
        return startappAppId;
    }

    public String getStartappAutomaticInterstitial() {
        return startappAutomaticInterstitial;
    }

    public String getStartappDeveloperId() {
        return startappDeveloperId;
    }

    public String getStartappReturnAds() {
        return startappReturnAds;
    }

    public String getStartappTimeDelay() {
        return startappTimeDelay;
    }

    /**
     * Storing null here makes getAdPlayer return null, the same as when the key was absent.
     */
    public void setAdPlayer(String adPlayer) {
        this.adPlayer = adPlayer;
    }

    public void setAdmobAppId(String admobAppId) {
        this.admobAppId = admobAppId;
    }

    public void setAdmobBannerAdsId(String admobBannerAdsId) {
        this.admobBannerAdsId = admobBannerAdsId;
    }

    public void setAdmobInterstitialAdsId(String admobInterstitialAdsId) {
        this.admobInterstitialAdsId = admobInterstitialAdsId;
    }

    public void setAdmobNativeAdsId(String admobNativeAdsId) {
        this.admobNativeAdsId = admobNativeAdsId;
    }

    public void setAdsEnable(String adsEnable) {
        this.adsEnable = adsEnable;
    }

    public void setApplovinBannerId(String applovinBannerId) {
        this.applovinBannerId = applovinBannerId;
    }

    public void setApplovinInterstitialDelay(String applovinInterstitialDelay) {
        this.applovinInterstitialDelay = applovinInterstitialDelay;
    }

    public void setApplovinInterstitialId(String applovinInterstitialId) {
        this.applovinInterstitialId = applovinInterstitialId;
    }

    public void setApplovinMrecId(String applovinMrecId) {
        this.applovinMrecId = applovinMrecId;
    }

    public void setApplovinMuted(String applovinMuted) {
        this.applovinMuted = applovinMuted;
    }

    public String getAdPlayer() {
        return adPlayer;
    }

    public void setApplovinNativeId(String applovinNativeId) {
        this.applovinNativeId = applovinNativeId;
    }

    public String getAdmobAppId() {
        return admobAppId;
    }

    public void setApplovinOthersPlayerId(String applovinOthersPlayerId) {
        this.applovinOthersPlayerId = applovinOthersPlayerId;
    }

    public String getAdmobBannerAdsId() {
        return admobBannerAdsId;
    }

    public void setApplovinPlayerDelay(String applovinPlayerDelay) {
        this.applovinPlayerDelay = applovinPlayerDelay;
    }

    public String getAdmobInterstitialAdsId() {
        return admobInterstitialAdsId;
    }

    public void setApplovinPlayerId(String applovinPlayerId) {
        this.applovinPlayerId = applovinPlayerId;
    }

    public String getAdmobNativeAdsId() {
        return admobNativeAdsId;
    }

    public void setApplovinRetry(String applovinRetry) {
        this.applovinRetry = applovinRetry;
    }

    /**
     * Returns the text exactly as Gson produced it, for example "true" or "1" depending on the
     * JSON type sent.
     */
    public String getAdsEnable() {
        return adsEnable;
    }

    public void setApplovinRewardDelay(String applovinRewardDelay) {
        this.applovinRewardDelay = applovinRewardDelay;
    }

    public String getApplovinBannerId() {
        return applovinBannerId;
    }

    public void setApplovinRewardId(String applovinRewardId) {
        this.applovinRewardId = applovinRewardId;
    }

    public String getApplovinInterstitialDelay() {
        return applovinInterstitialDelay;
    }

    public void setApplovinSecondaryBannerId(String applovinSecondaryBannerId) {
        this.applovinSecondaryBannerId = applovinSecondaryBannerId;
    }

    public String getApplovinInterstitialId() {
        return applovinInterstitialId;
    }

    public void setApplovinSwitch(String applovinSwitch) {
        this.applovinSwitch = applovinSwitch;
    }

    public String getApplovinMrecId() {
        return applovinMrecId;
    }

    public void setCustomBannerShow(String customBannerShow) {
        this.customBannerShow = customBannerShow;
    }

    public String getApplovinMuted() {
        return applovinMuted;
    }

    public void setCustomBannerUrl(String customBannerUrl) {
        this.customBannerUrl = customBannerUrl;
    }

    public String getApplovinNativeId() {
        return applovinNativeId;
    }

    public void setCustomTrackingUrl(String customTrackingUrl) {
        this.customTrackingUrl = customTrackingUrl;
    }

    public String getApplovinOthersPlayerId() {
        return applovinOthersPlayerId;
    }

    public void setCustomVideoDelay(String customVideoDelay) {
        this.customVideoDelay = customVideoDelay;
    }

    public String getApplovinPlayerDelay() {
        return applovinPlayerDelay;
    }

    public void setCustomVideoShow(String customVideoShow) {
        this.customVideoShow = customVideoShow;
    }

    public String getApplovinPlayerId() {
        return applovinPlayerId;
    }

    public void setCustomVideoUrl(String customVideoUrl) {
        this.customVideoUrl = customVideoUrl;
    }

    public String getApplovinRetry() {
        return applovinRetry;
    }

    public void setFanBannerAdsPlacementId(String fanBannerAdsPlacementId) {
        this.fanBannerAdsPlacementId = fanBannerAdsPlacementId;
    }

    public String getApplovinRewardDelay() {
        return applovinRewardDelay;
    }

    public void setFanInterstitialAdsPlacementId(String fanInterstitialAdsPlacementId) {
        this.fanInterstitialAdsPlacementId = fanInterstitialAdsPlacementId;
    }

    public String getApplovinRewardId() {
        return applovinRewardId;
    }

    public void setFanNativeAdsPlacementId(String fanNativeAdsPlacementId) {
        this.fanNativeAdsPlacementId = fanNativeAdsPlacementId;
    }

    public String getApplovinSecondaryBannerId() {
        return applovinSecondaryBannerId;
    }

    public void setIronsourceBannerPlacementId(String ironsourceBannerPlacementId) {
        this.ironsourceBannerPlacementId = ironsourceBannerPlacementId;
    }

    public String getApplovinSwitch() {
        return applovinSwitch;
    }

    public void setIronsourceBannerSecondaryPlacementId(String ironsourceBannerSecondaryPlacementId) {
        this.ironsourceBannerSecondaryPlacementId = ironsourceBannerSecondaryPlacementId;
    }

    public String getCustomBannerShow() {
        return customBannerShow;
    }

    public void setIronsourceInterstitialPlacementId(String ironsourceInterstitialPlacementId) {
        this.ironsourceInterstitialPlacementId = ironsourceInterstitialPlacementId;
    }

    public String getCustomBannerUrl() {
        return customBannerUrl;
    }

    public void setIronsourceKey(String ironsourceKey) {
        this.ironsourceKey = ironsourceKey;
    }

    public String getCustomTrackingUrl() {
        return customTrackingUrl;
    }

    public void setIronsourceMrecPlacementId(String ironsourceMrecPlacementId) {
        this.ironsourceMrecPlacementId = ironsourceMrecPlacementId;
    }

    public String getCustomVideoDelay() {
        return customVideoDelay;
    }

    public void setIronsourceRewardPlacementId(String ironsourceRewardPlacementId) {
        this.ironsourceRewardPlacementId = ironsourceRewardPlacementId;
    }

    public String getCustomVideoShow() {
        return customVideoShow;
    }

    public void setMobileAdsNetwork(String mobileAdsNetwork) {
        this.mobileAdsNetwork = mobileAdsNetwork;
    }

    public String getCustomVideoUrl() {
        return customVideoUrl;
    }

    public void setStartappAppId(String startappAppId) {
        this.startappAppId = startappAppId;
    }
}
