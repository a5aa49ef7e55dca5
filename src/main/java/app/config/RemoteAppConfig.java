/*
 * Gson model of the remote app_config settings, with one field per key, plain getters and setters,
 * and a block of helper methods at the end that the screens call. The helpers turn the nullable
 * Boolean switches into plain booleans, counting null as off, and give several keys second names;
 * for example getServerUrl, getShareUrl and getStoreUrl all return site_url. Nothing is derived or
 * cached, so a setter's change is seen at once by every getter and alias that reads the same
 * field.
 */
package app.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the "app_config" object. Switches are Boolean wrappers and everything else is
 * String. A missing key or JSON null leaves either kind null, so an unboxing test such as if
 * (getMandatoryLogin()) throws NullPointerException, while Boolean.TRUE.equals(...) treats null as
 * false. Gson reads a JSON string into a Boolean with Boolean.parseBoolean: "true" in any case
 * gives TRUE, while "1" or "yes" give FALSE. A JSON number such as 1 under a Boolean key, or an
 * object or array under a String key, makes the whole parse throw JsonSyntaxException.
 */
public class RemoteAppConfig {

    /**
     * Null when absent, which is distinct from false, so callers must decide what null means.
     */
    @Expose
    @SerializedName("verify_email")
    private Boolean verifyEmail;

    /**
     * Read by isPhoneVerifyEnabled, which counts null as false, while getVerifyPhone hands back
     * the raw wrapper.
     */
    @Expose
    @SerializedName("verify_phone")
    private Boolean verifyPhone;

    /**
     * Has no null-safe helper below, so callers go through getRecaptchaEnable and must handle null
     * themselves.
     */
    @Expose
    @SerializedName("recaptcha_enable")
    private Boolean recaptchaEnable;

    /**
     * Read as plain text and not tied to recaptchaEnable here. It can be present while
     * recaptchaEnable is false or null.
     */
    @Expose
    @SerializedName("recaptcha_site_key")
    private String recaptchaSiteKey;

    /**
     * Also lacks a null-safe helper; getRequestPlayStoreRating returns null when the key is
     * missing.
     */
    @Expose
    @SerializedName("request_play_store_rating")
    private Boolean requestPlayStoreRating;

    /**
     * The four alert_* fields are also returned by getPromoTitle, getPromoMessage, getPromoButton
     * and getPromoLink; each pair reads one field, so a setter changes both names.
     */
    @Expose
    @SerializedName("alert_title")
    private String alertTitle;

    @Expose
    @SerializedName("alert_message")
    private String alertMessage;

    @Expose
    @SerializedName("alert_button_name")
    private String alertButtonName;

    /**
     * Raw text; callers that branch on it see the exact case and spacing the server sent.
     */
    @Expose
    @SerializedName("alert_button_type")
    private String alertButtonType;

    /**
     * Kept as text: JSON 3 and "3" both arrive as "3". Parsing and range handling are left to
     * callers.
     */
    @Expose
    @SerializedName("emulator_check_level")
    private String emulatorCheckLevel;

    @Expose
    @SerializedName("language_allow")
    private String languageAllow;

    /**
     * The intro_* texts and images have second getters below: getTitle, getSubtitle,
     * getPortraitImage and getLandscapeImage.
     */
    @Expose
    @SerializedName("intro_title_text")
    private String introTitleText;

    @Expose
    @SerializedName("intro_subtitle_text")
    private String introSubtitleText;

    @Expose
    @SerializedName("intro_image_portrait")
    private String introImagePortrait;

    @Expose
    @SerializedName("intro_image_landscape")
    private String introImageLandscape;

    /**
     * Kept as one string. Any numeric meaning needs parsing, and no bounds are checked here.
     */
    @Expose
    @SerializedName("profile_range")
    private String profileRange;

    /**
     * No null-safe helper exists; getAntiVpnEnable returns null when the key is absent, so an
     * unboxing test throws.
     */
    @Expose
    @SerializedName("anti_vpn_enable")
    private Boolean antiVpnEnable;

    /**
     * The URL fields are stored as sent; no format is checked, so an empty or relative value
     * reaches callers unchanged.
     */
    @Expose
    @SerializedName("support_url")
    private String supportUrl;

    @Expose
    @SerializedName("email_contact")
    private String emailContact;

    @Expose
    @SerializedName("telegram_url")
    private String telegramUrl;

    @Expose
    @SerializedName("discord_url")
    private String discordUrl;

    @Expose
    @SerializedName("terms_url")
    private String termsUrl;

    @Expose
    @SerializedName("dmca_url")
    private String dmcaUrl;

    @Expose
    @SerializedName("afiliation_label")
    private String afiliationLabel;

    @Expose
    @SerializedName("afiliation_text")
    private String afiliationText;

    @Expose
    @SerializedName("afiliation_alert")
    private String afiliationAlert;

    @Expose
    @SerializedName("afiliation_copy_text")
    private String afiliationCopyText;

    /**
     * popupEnable is a Boolean, but popup_time, popup_delay and every popup_plan_*_enable are
     * Strings. The two kinds need different tests: a Boolean check for this field and a text
     * comparison for the others.
     */
    @Expose
    @SerializedName("popup_enable")
    private Boolean popupEnable;

    /**
     * Numeric text. null, "" and "1.5" all make Integer.parseInt throw NumberFormatException, so
     * callers need a default. The same applies to popup_delay.
     */
    @Expose
    @SerializedName("popup_time")
    private String popupTime;

    /**
     * Unlike popup_time, which getPopupInterval also returns, this key has no second getter.
     */
    @Expose
    @SerializedName("popup_delay")
    private String popupDelay;

    /**
     * Switch stored as text: JSON true gives "true" and 1 gives "1", so a test against one
     * spelling misses the other. The same holds for the plus and premium variants.
     */
    @Expose
    @SerializedName("popup_plan_ads_enable")
    private String popupPlanAdsEnable;

    /**
     * The ads plan label, text and background are also returned by getPopup1Title,
     * getPopup1Message and getPopup1Image; the button text has no slot alias.
     */
    @Expose
    @SerializedName("popup_plan_ads_label")
    private String popupPlanAdsLabel;

    @Expose
    @SerializedName("popup_plan_ads_text")
    private String popupPlanAdsText;

    @Expose
    @SerializedName("popup_plan_ads_button")
    private String popupPlanAdsButton;

    /**
     * Stored verbatim. Any color or image parsing happens in callers and may fail on a malformed
     * value.
     */
    @Expose
    @SerializedName("popup_plan_ads_background")
    private String popupPlanAdsBackground;

    /**
     * getPopup2Check returns this same raw text, so it needs the same spelling-aware test.
     */
    @Expose
    @SerializedName("popup_plan_plus_enable")
    private String popupPlanPlusEnable;

    @Expose
    @SerializedName("popup_plan_plus_label")
    private String popupPlanPlusLabel;

    @Expose
    @SerializedName("popup_plan_plus_text")
    private String popupPlanPlusText;

    @Expose
    @SerializedName("popup_plan_plus_button")
    private String popupPlanPlusButton;

    @Expose
    @SerializedName("popup_plan_plus_background")
    private String popupPlanPlusBackground;

    /**
     * Slot 3 helpers read the premium fields, so setPopupPlanPremiumLabel and
     * setPopupPlanPremiumText change what getPopup3Title and getPopup3Message return.
     */
    @Expose
    @SerializedName("popup_plan_premium_enable")
    private String popupPlanPremiumEnable;

    @Expose
    @SerializedName("popup_plan_premium_label")
    private String popupPlanPremiumLabel;

    @Expose
    @SerializedName("popup_plan_premium_text")
    private String popupPlanPremiumText;

    @Expose
    @SerializedName("popup_plan_premium_button")
    private String popupPlanPremiumButton;

    @Expose
    @SerializedName("popup_plan_premium_background")
    private String popupPlanPremiumBackground;

    /**
     * Must arrive as a JSON string. Structured content sent as a nested object or array, instead
     * of an encoded string, breaks the whole RemoteConfig parse.
     */
    @Expose
    @SerializedName("menu")
    private String menu;

    /**
     * Text, not Boolean, unlike popupEnable, so it is compared as a string.
     */
    @Expose
    @SerializedName("popup_indication_enable")
    private String popupIndicationEnable;

    @Expose
    @SerializedName("popup_indication_text")
    private String popupIndicationText;

    /**
     * Null when absent. The login_with_* flags below can each be null too, and unboxing any of
     * them throws NullPointerException.
     */
    @Expose
    @SerializedName("mandatory_login")
    private Boolean mandatoryLogin;

    /**
     * Unlike the other login_with_* switches, it has no null-safe helper and is not counted by
     * isSocialLoginEnabled, so turning on only this one leaves that method false.
     */
    @Expose
    @SerializedName("login_with_email")
    private Boolean loginWithEmail;

    @Expose
    @SerializedName("login_with_facebook")
    private Boolean loginWithFacebook;

    @Expose
    @SerializedName("login_with_google")
    private Boolean loginWithGoogle;

    /**
     * Independent of loginWithGoogle here; neither is checked against the other.
     */
    @Expose
    @SerializedName("google_client_id")
    private String googleClientId;

    /**
     * Read by isSecondaryLoginEnabled and isExtraEnabled, which treat null as off.
     */
    @Expose
    @SerializedName("login_with_amazon")
    private Boolean loginWithAmazon;

    @Expose
    @SerializedName("login_with_phone")
    private Boolean loginWithPhone;

    /**
     * Raw text with no normalising.
     */
    @Expose
    @SerializedName("network_type")
    private String networkType;

    @Expose
    @SerializedName("user_agent")
    private String userAgent;

    /**
     * Also returned by getApiBaseUrl; no slash is trimmed or added, so a trailing slash stays in
     * the value.
     */
    @Expose
    @SerializedName("payment_api_url")
    private String paymentApiUrl;

    /**
     * device_blocks, domains_name_block, domains_not_allowed and server_tester_domains each hold a
     * single string. Any splitting into entries is up to callers, and an empty value is kept as ""
     * rather than null.
     */
    @Expose
    @SerializedName("device_blocks")
    private String deviceBlocks;

    /**
     * Also returned by getCloudProjectNumber and getProjectNumber; all three read this one field
     * as text.
     */
    @Expose
    @SerializedName("google_cloud_project_id")
    private String googleCloudProjectId;

    /**
     * Counted by isTokenLoginEnabled and isTokenEnabled, and one of the five switches that can
     * make isSocialLoginEnabled true.
     */
    @Expose
    @SerializedName("login_with_token")
    private Boolean loginWithToken;

    /**
     * notification and notification_purchase follow the same rule as menu: they must be JSON
     * strings, or the whole parse fails.
     */
    @Expose
    @SerializedName("notification")
    private String notification;

    @Expose
    @SerializedName("genre_visible")
    private Boolean genreVisible;

    @Expose
    @SerializedName("libra_publish_id")
    private String libraPublishId;

    /**
     * A String, while verifyPhone is a Boolean. The two are parsed independently and never
     * reconciled here.
     */
    @Expose
    @SerializedName("phone_verification")
    private String phoneVerification;

    /**
     * Only the raw getter exists, so a missing key reaches callers as null.
     */
    @Expose
    @SerializedName("country_visible")
    private Boolean countryVisible;

    @Expose
    @SerializedName("domains_name_block")
    private String domainsNameBlock;

    @Expose
    @SerializedName("notification_purchase")
    private String notificationPurchase;

    /**
     * A JSON true under this key arrives as "true" and 1 as "1", so a text comparison must match
     * the exact form sent.
     */
    @Expose
    @SerializedName("cdn_global_status")
    private String cdnGlobalStatus;

    /**
     * Raw wrapper only; no helper turns null into false.
     */
    @Expose
    @SerializedName("program_guide_enable")
    private Boolean programGuideEnable;

    @Expose
    @SerializedName("domains_not_allowed")
    private String domainsNotAllowed;

    @Expose
    @SerializedName("server_tester_domains")
    private String serverTesterDomains;

    /**
     * Numeric text with no bounds check. "0" or a negative count passes through unchanged, and
     * number_purchase behaves the same.
     */
    @Expose
    @SerializedName("limit_page_episodes")
    private String limitPageEpisodes;

    @Expose
    @SerializedName("number_purchase")
    private String numberPurchase;

    /**
     * Like programGuideEnable, only the raw getter exists, and null stays null.
     */
    @Expose
    @SerializedName("popular_and_cast_enable")
    private Boolean popularAndCastEnable;

    /**
     * Read by getSiteUrl and also by getServerUrl, getShareUrl and getStoreUrl, so this one key
     * sets all four.
     */
    @Expose
    @SerializedName("site_url")
    private String siteUrl;

    /**
     * Getters return the parsed value as is, null for any key the server left out. No defaults are
     * applied.
     */
    public String getLimitPageEpisodes() {
        return limitPageEpisodes;
    }

    /**
     * Setters store the argument unvalidated and never touch related fields. For example, setting
     * loginWithGoogle leaves googleClientId unchanged.
     */
    public void setAlertButtonType(String alertButtonType) {
        this.alertButtonType = alertButtonType;
    }

    public void setPopupPlanPremiumLabel(String popupPlanPremiumLabel) {
        this.popupPlanPremiumLabel = popupPlanPremiumLabel;
    }

    public Boolean getLoginWithAmazon() {
        return loginWithAmazon;
    }

    public void setAlertMessage(String alertMessage) {
        this.alertMessage = alertMessage;
    }

    public void setPopupPlanPremiumText(String popupPlanPremiumText) {
        this.popupPlanPremiumText = popupPlanPremiumText;
    }

    public Boolean getLoginWithEmail() {
        return loginWithEmail;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public void setPopupTime(String popupTime) {
        this.popupTime = popupTime;
    }

    public Boolean getLoginWithFacebook() {
        return loginWithFacebook;
    }

    public void setAntiVpnEnable(Boolean antiVpnEnable) {
        this.antiVpnEnable = antiVpnEnable;
    }

    public void setProfileRange(String profileRange) {
        this.profileRange = profileRange;
    }

    public Boolean getLoginWithGoogle() {
        return loginWithGoogle;
    }

    public void setCdnGlobalStatus(String cdnGlobalStatus) {
        this.cdnGlobalStatus = cdnGlobalStatus;
    }

    public void setProgramGuideEnable(Boolean programGuideEnable) {
        this.programGuideEnable = programGuideEnable;
    }

    public Boolean getLoginWithPhone() {
        return loginWithPhone;
    }

    public void setCountryVisible(Boolean countryVisible) {
        this.countryVisible = countryVisible;
    }

    public void setRecaptchaEnable(Boolean recaptchaEnable) {
        this.recaptchaEnable = recaptchaEnable;
    }

    public Boolean getLoginWithToken() {
        return loginWithToken;
    }

    public void setDeviceBlocks(String deviceBlocks) {
        this.deviceBlocks = deviceBlocks;
    }

    public void setRecaptchaSiteKey(String recaptchaSiteKey) {
        this.recaptchaSiteKey = recaptchaSiteKey;
    }

    public Boolean getMandatoryLogin() {
        return mandatoryLogin;
    }

    public void setDiscordUrl(String discordUrl) {
        this.discordUrl = discordUrl;
    }

    public void setRequestPlayStoreRating(Boolean requestPlayStoreRating) {
        this.requestPlayStoreRating = requestPlayStoreRating;
    }

    public String getMenu() {
        return menu;
    }

    public void setDmcaUrl(String dmcaUrl) {
        this.dmcaUrl = dmcaUrl;
    }

    public void setServerTesterDomains(String serverTesterDomains) {
        this.serverTesterDomains = serverTesterDomains;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setDomainsNameBlock(String domainsNameBlock) {
        this.domainsNameBlock = domainsNameBlock;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public String getNotification() {
        return notification;
    }

    public void setDomainsNotAllowed(String domainsNotAllowed) {
        this.domainsNotAllowed = domainsNotAllowed;
    }

    public void setSupportUrl(String supportUrl) {
        this.supportUrl = supportUrl;
    }

    public String getNotificationPurchase() {
        return notificationPurchase;
    }

    public void setEmailContact(String emailContact) {
        this.emailContact = emailContact;
    }

    public void setTelegramUrl(String telegramUrl) {
        this.telegramUrl = telegramUrl;
    }

    public String getNumberPurchase() {
        return numberPurchase;
    }

    public void setEmulatorCheckLevel(String emulatorCheckLevel) {
        this.emulatorCheckLevel = emulatorCheckLevel;
    }

    public void setTermsUrl(String termsUrl) {
        this.termsUrl = termsUrl;
    }

    public String getPaymentApiUrl() {
        return paymentApiUrl;
    }

    public void setGenreVisible(Boolean genreVisible) {
        this.genreVisible = genreVisible;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getPhoneVerification() {
        return phoneVerification;
    }

    public void setGoogleClientId(String googleClientId) {
        this.googleClientId = googleClientId;
    }

    public void setVerifyEmail(Boolean verifyEmail) {
        this.verifyEmail = verifyEmail;
    }

    public Boolean getPopularAndCastEnable() {
        return popularAndCastEnable;
    }

    public void setGoogleCloudProjectId(String googleCloudProjectId) {
        this.googleCloudProjectId = googleCloudProjectId;
    }

    public void setVerifyPhone(Boolean verifyPhone) {
        this.verifyPhone = verifyPhone;
    }

    public String getPopupDelay() {
        return popupDelay;
    }

    public void setIntroImageLandscape(String introImageLandscape) {
        this.introImageLandscape = introImageLandscape;
    }

    public Boolean getPopupEnable() {
        return popupEnable;
    }

    public void setIntroImagePortrait(String introImagePortrait) {
        this.introImagePortrait = introImagePortrait;
    }

    public String getPopupPlanAdsBackground() {
        return popupPlanAdsBackground;
    }

    public void setIntroSubtitleText(String introSubtitleText) {
        this.introSubtitleText = introSubtitleText;
    }

    public String getPopupPlanAdsButton() {
        return popupPlanAdsButton;
    }

    public void setIntroTitleText(String introTitleText) {
        this.introTitleText = introTitleText;
    }

    public String getPopupPlanAdsEnable() {
        return popupPlanAdsEnable;
    }

    public void setLanguageAllow(String languageAllow) {
        this.languageAllow = languageAllow;
    }

    public String getPopupPlanAdsLabel() {
        return popupPlanAdsLabel;
    }

    public void setLimitPageEpisodes(String limitPageEpisodes) {
        this.limitPageEpisodes = limitPageEpisodes;
    }

    public String getPopupPlanAdsText() {
        return popupPlanAdsText;
    }

    public void setLoginWithAmazon(Boolean loginWithAmazon) {
        this.loginWithAmazon = loginWithAmazon;
    }

    public String getPopupPlanPlusBackground() {
        return popupPlanPlusBackground;
    }

    public void setLoginWithEmail(Boolean loginWithEmail) {
        this.loginWithEmail = loginWithEmail;
    }

    public String getPopupPlanPlusButton() {
        return popupPlanPlusButton;
    }

    public void setLoginWithFacebook(Boolean loginWithFacebook) {
        this.loginWithFacebook = loginWithFacebook;
    }

    public String getPopupPlanPlusEnable() {
        return popupPlanPlusEnable;
    }

    /**
     * The helpers read the field on each call, so this changes isGoogleLoginEnabled and possibly
     * isSocialLoginEnabled at once.
     */
    public void setLoginWithGoogle(Boolean loginWithGoogle) {
        this.loginWithGoogle = loginWithGoogle;
    }

    public String getAfiliationAlert() {
        return afiliationAlert;
    }

    public String getPopupPlanPlusLabel() {
        return popupPlanPlusLabel;
    }

    public void setLoginWithPhone(Boolean loginWithPhone) {
        this.loginWithPhone = loginWithPhone;
    }

    public String getAfiliationCopyText() {
        return afiliationCopyText;
    }

    public String getPopupPlanPlusText() {
        return popupPlanPlusText;
    }

    public void setLoginWithToken(Boolean loginWithToken) {
        this.loginWithToken = loginWithToken;
    }

    public String getAfiliationLabel() {
        return afiliationLabel;
    }

    public String getPopupPlanPremiumBackground() {
        return popupPlanPremiumBackground;
    }

    /**
     * Passing null restores the absent state, which isPremiumEnabled and isEnabled read as false.
     */
    public void setMandatoryLogin(Boolean mandatoryLogin) {
        this.mandatoryLogin = mandatoryLogin;
    }

    public String getAfiliationText() {
        return afiliationText;
    }

    public String getPopupPlanPremiumButton() {
        return popupPlanPremiumButton;
    }

    /**
     * Stores the text as is; nothing here decodes it, so a malformed value only fails where
     * callers decode the menu.
     */
    public void setMenu(String menu) {
        this.menu = menu;
    }

    public String getAlertButtonName() {
        return alertButtonName;
    }

    public String getPopupPlanPremiumEnable() {
        return popupPlanPremiumEnable;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getAlertButtonType() {
        return alertButtonType;
    }

    public String getPopupPlanPremiumLabel() {
        return popupPlanPremiumLabel;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    public String getPopupPlanPremiumText() {
        return popupPlanPremiumText;
    }

    public void setNotificationPurchase(String notificationPurchase) {
        this.notificationPurchase = notificationPurchase;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public String getPopupTime() {
        return popupTime;
    }

    public void setNumberPurchase(String numberPurchase) {
        this.numberPurchase = numberPurchase;
    }

    public Boolean getAntiVpnEnable() {
        return antiVpnEnable;
    }

    public String getProfileRange() {
        return profileRange;
    }

    public void setPaymentApiUrl(String paymentApiUrl) {
        this.paymentApiUrl = paymentApiUrl;
    }

    public String getCdnGlobalStatus() {
        return cdnGlobalStatus;
    }

    public Boolean getProgramGuideEnable() {
        return programGuideEnable;
    }

    public void setPhoneVerification(String phoneVerification) {
        this.phoneVerification = phoneVerification;
    }

    public Boolean getCountryVisible() {
        return countryVisible;
    }

    public Boolean getRecaptchaEnable() {
        return recaptchaEnable;
    }

    public void setPopularAndCastEnable(Boolean popularAndCastEnable) {
        this.popularAndCastEnable = popularAndCastEnable;
    }

    public String getDeviceBlocks() {
        return deviceBlocks;
    }

    public String getRecaptchaSiteKey() {
        return recaptchaSiteKey;
    }

    public void setPopupDelay(String popupDelay) {
        this.popupDelay = popupDelay;
    }

    public String getDiscordUrl() {
        return discordUrl;
    }

    public Boolean getRequestPlayStoreRating() {
        return requestPlayStoreRating;
    }

    /**
     * null makes isPopupEnabled false, the same as FALSE.
     */
    public void setPopupEnable(Boolean popupEnable) {
        this.popupEnable = popupEnable;
    }

    public String getDmcaUrl() {
        return dmcaUrl;
    }

    public String getServerTesterDomains() {
        return serverTesterDomains;
    }

    public void setPopupPlanAdsBackground(String popupPlanAdsBackground) {
        this.popupPlanAdsBackground = popupPlanAdsBackground;
    }

    public String getDomainsNameBlock() {
        return domainsNameBlock;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setPopupPlanAdsButton(String popupPlanAdsButton) {
        this.popupPlanAdsButton = popupPlanAdsButton;
    }

    public String getDomainsNotAllowed() {
        return domainsNotAllowed;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    /**
     * getPopup1Check returns this value afterwards, since both read the same field.
     */
    public void setPopupPlanAdsEnable(String popupPlanAdsEnable) {
        this.popupPlanAdsEnable = popupPlanAdsEnable;
    }

    public String getEmailContact() {
        return emailContact;
    }

    public String getTelegramUrl() {
        return telegramUrl;
    }

    public void setPopupPlanAdsLabel(String popupPlanAdsLabel) {
        this.popupPlanAdsLabel = popupPlanAdsLabel;
    }

    public String getEmulatorCheckLevel() {
        return emulatorCheckLevel;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public void setPopupPlanAdsText(String popupPlanAdsText) {
        this.popupPlanAdsText = popupPlanAdsText;
    }

    public Boolean getGenreVisible() {
        return genreVisible;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setPopupPlanPlusBackground(String popupPlanPlusBackground) {
        this.popupPlanPlusBackground = popupPlanPlusBackground;
    }

    public String getGoogleClientId() {
        return googleClientId;
    }

    public Boolean getVerifyEmail() {
        return verifyEmail;
    }

    public void setPopupPlanPlusButton(String popupPlanPlusButton) {
        this.popupPlanPlusButton = popupPlanPlusButton;
    }

    public String getGoogleCloudProjectId() {
        return googleCloudProjectId;
    }

    public Boolean getVerifyPhone() {
        return verifyPhone;
    }

    public void setPopupPlanPlusEnable(String popupPlanPlusEnable) {
        this.popupPlanPlusEnable = popupPlanPlusEnable;
    }

    public String getIntroImageLandscape() {
        return introImageLandscape;
    }

    public void setPopupPlanPlusLabel(String popupPlanPlusLabel) {
        this.popupPlanPlusLabel = popupPlanPlusLabel;
    }

    public String getIntroImagePortrait() {
        return introImagePortrait;
    }

    public void setPopupPlanPlusText(String popupPlanPlusText) {
        this.popupPlanPlusText = popupPlanPlusText;
    }

    public String getIntroSubtitleText() {
        return introSubtitleText;
    }

    public void setPopupPlanPremiumBackground(String popupPlanPremiumBackground) {
        this.popupPlanPremiumBackground = popupPlanPremiumBackground;
    }

    public String getIntroTitleText() {
        return introTitleText;
    }

    public void setPopupPlanPremiumButton(String popupPlanPremiumButton) {
        this.popupPlanPremiumButton = popupPlanPremiumButton;
    }

    public String getLanguageAllow() {
        return languageAllow;
    }

    public void setPopupPlanPremiumEnable(String popupPlanPremiumEnable) {
        this.popupPlanPremiumEnable = popupPlanPremiumEnable;
    }

    public void setAfiliationAlert(String afiliationAlert) {
        this.afiliationAlert = afiliationAlert;
    }

    public void setAfiliationCopyText(String afiliationCopyText) {
        this.afiliationCopyText = afiliationCopyText;
    }

    public void setAfiliationLabel(String afiliationLabel) {
        this.afiliationLabel = afiliationLabel;
    }

    public void setAfiliationText(String afiliationText) {
        this.afiliationText = afiliationText;
    }

    public void setAlertButtonName(String alertButtonName) {
        this.alertButtonName = alertButtonName;
    }

    // Names the sign-in screens call for the login_with_* switches; a missing switch counts as off.
    public boolean isTokenLoginEnabled() {
        // Boolean.TRUE.equals gives false for both null and FALSE, so this never throws, unlike
        // unboxing getLoginWithToken.
        return Boolean.TRUE.equals(loginWithToken);
    }

    public boolean isTokenEnabled() {
        // Delegates instead of reading the field, so the two names cannot disagree.
        return isTokenLoginEnabled();
    }

    public boolean isGoogleLoginEnabled() {
        return Boolean.TRUE.equals(loginWithGoogle);
    }

    /**
     * Same delegation pattern as isTokenEnabled; the phone, facebook and extra aliases below
     * follow it too.
     */
    public boolean isGoogleEnabled() {
        return isGoogleLoginEnabled();
    }

    public boolean isPhoneLoginEnabled() {
        return Boolean.TRUE.equals(loginWithPhone);
    }

    public boolean isPhoneEnabled() {
        return isPhoneLoginEnabled();
    }

    public boolean isFacebookLoginEnabled() {
        return Boolean.TRUE.equals(loginWithFacebook);
    }

    public boolean isFacebookEnabled() {
        return isFacebookLoginEnabled();
    }

    // The fifth provider of the sign-in screens is login_with_amazon.
    public boolean isSecondaryLoginEnabled() {
        return Boolean.TRUE.equals(loginWithAmazon);
    }

    public boolean isExtraEnabled() {
        return isSecondaryLoginEnabled();
    }

    // No key of its own: the provider row is shown when any sign-in provider is switched on.
    public boolean isSocialLoginEnabled() {
        // Short-circuits at the first true switch. Example: google null, phone false, facebook
        // null, amazon false, token true gives false four times, then true.
        return isGoogleLoginEnabled() || isPhoneLoginEnabled() || isFacebookLoginEnabled()
                || isSecondaryLoginEnabled() || isTokenLoginEnabled();
    }

    public boolean isPrimaryLayout() {
        // Follows the same five switches, so the layout choice changes whenever
        // isSocialLoginEnabled does.
        return isSocialLoginEnabled();
    }

    public String getCloudProjectNumber() {
        // Returns google_cloud_project_id as the text sent, with no numeric parsing.
        return googleCloudProjectId;
    }

    public String getProjectNumber() {
        return googleCloudProjectId;
    }

    public String getGoogleLoginConfig() {
        // Returns google_client_id as plain text, null when absent.
        return googleClientId;
    }

    public String getServerUrl() {
        return siteUrl;
    }

    public String getPortraitImage() {
        return introImagePortrait;
    }

    public String getLandscapeImage() {
        return introImageLandscape;
    }

    public String getTitle() {
        return introTitleText;
    }

    public String getSubtitle() {
        return introSubtitleText;
    }

    public String getShareUrl() {
        return siteUrl;
    }

    public String getStoreUrl() {
        return siteUrl;
    }

    public String getPromoTitle() {
        return alertTitle;
    }

    public String getPromoMessage() {
        return alertMessage;
    }

    public String getPromoButton() {
        return alertButtonName;
    }

    public String getPromoLink() {
        // Returns alert_button_type, not a separate link key, so setAlertButtonType changes this
        // too.
        return alertButtonType;
    }

    public boolean isEmailVerifyEnabled() {
        // A missing verify_email gives false here while getVerifyEmail returns null.
        return Boolean.TRUE.equals(verifyEmail);
    }

    public boolean isPhoneVerifyEnabled() {
        return Boolean.TRUE.equals(verifyPhone);
    }

    public String getSupportPhone() {
        // Returns phone_verification unchanged; setPhoneVerification changes this result as well.
        return phoneVerification;
    }

    public boolean isPopupEnabled() {
        // The only null-safe popup test; the plan switches below stay raw text.
        return Boolean.TRUE.equals(popupEnable);
    }

    public String getPopupInterval() {
        // Same field as getPopupTime, so setPopupTime changes both.
        return popupTime;
    }

    // Upgrade popup slots: 1 = ads plan, 2 = plus plan, 3 = premium plan.
    public String getPopup1Check() {
        // Returns the raw text, so "true", "1" and null all reach the caller, which decides what
        // counts as on.
        return popupPlanAdsEnable;
    }

    public String getPopup1Title() {
        return popupPlanAdsLabel;
    }

    public String getPopup1Message() {
        return popupPlanAdsText;
    }

    public String getPopup1Image() {
        return popupPlanAdsBackground;
    }

    public String getPopup2Check() {
        return popupPlanPlusEnable;
    }

    public String getPopup2Title() {
        return popupPlanPlusLabel;
    }

    public String getPopup2Message() {
        return popupPlanPlusText;
    }

    public String getPopup2Image() {
        return popupPlanPlusBackground;
    }

    public String getPopup3Check() {
        return popupPlanPremiumEnable;
    }

    public String getPopup3Title() {
        return popupPlanPremiumLabel;
    }

    public String getPopup3Message() {
        return popupPlanPremiumText;
    }

    public String getPopup3Image() {
        return popupPlanPremiumBackground;
    }

    // Premium mode means opening content needs a signed-in user: the mandatory_login switch.
    public boolean isPremiumEnabled() {
        // A missing mandatory_login gives false, the non-premium mode, rather than throwing.
        return Boolean.TRUE.equals(mandatoryLogin);
    }

    public boolean isEnabled() {
        // Delegates, so it always matches isPremiumEnabled.
        return isPremiumEnabled();
    }

    /**
     * Whether the home screen shows its genre row (genre_visible); a missing switch counts as off.
     */
    public boolean isGenreVisible() {
        return Boolean.TRUE.equals(genreVisible);
    }

    public String getEmail() {
        // Returns email_contact, the same field getEmailContact reads.
        return emailContact;
    }

    // Base of the payment pages: <payment_api_url>/payment?method=...
    public String getApiBaseUrl() {
        // Same field as getPaymentApiUrl, returned unchanged.
        return paymentApiUrl;
    }
}
