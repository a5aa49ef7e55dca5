/*
 * Keeps a local SQLite cache of five kinds of data, each in its own table: remote app
 * configuration, the active plan, the signed-in user, a profile and received notifications. It
 * maps rows to and from the app's model objects. Each query or write method opens the helper's
 * database, runs one statement, and closes the database again in a finally block, so no handle is
 * held between calls. Readers fold every row of a table into one model object, so the last row
 * read wins; only the notification reader builds a list. Writers add rows without removing old
 * ones, so keeping a single row per table depends on calling the matching clear method first. Any
 * change of schema version drops and recreates all tables and signs the user out.
 */
package app.database;

import app.api.model.ConfigResponse;
import app.api.model.PackageInfo2;
import app.api.model.UserProfile;
import app.config.AdsConfig;
import app.config.RemoteAppConfig;
import app.config.PaymentConfig;
import app.config.RemoteConfig;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

import notification.Notification;
import com.firebase.ui.auth.AuthUI;

/**
 * Builds on the platform's SQLiteOpenHelper. The base class creates the database file on first use
 * and calls onCreate, onUpgrade or onDowngrade when the version stored in the file differs from
 * the one passed to the constructor. This class adds the typed per-table read, insert, update and
 * clear methods on top.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Used only by onUpgrade and onDowngrade, to reach SharedPreferences and to pass to the
     * sign-out call. The queries themselves do not need it.
     */
    private final Context context;

    /**
     * No database is opened here. The first getReadableDatabase or getWritableDatabase call, made
     * inside any data method, creates the file or runs the version callbacks.
     */
    public DatabaseHelper(Context context) {
        // The arguments are the database file name, a null cursor factory so the platform default
        // is used, and the schema version. Changing that version number to any other value makes
        // the next open run onUpgrade or onDowngrade, and both wipe all five tables.
        super(context, "com.torlaria.mobile.db", null, 138);
        this.context = context;
    }

    /**
     * Verification and content flags are INTEGER columns defaulting to 0, read back as booleans
     * with "> 0". user_id is TEXT, and the update methods match it against String.valueOf of a
     * long, so a stored "42" is found by passing 42L.
     */
    private String createUserTable() {
        return "CREATE TABLE IF NOT EXISTS user_table (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_name TEXT," +
                "user_username TEXT," +
                "user_email TEXT," +
                "user_email_verify INTEGER DEFAULT 0," +
                "user_phone TEXT," +
                "user_phone_verify INTEGER DEFAULT 0," +
                "status TEXT," +
                "user_profile_image TEXT," +
                "user_token TEXT," +
                "user_date TEXT," +
                "user_reference_code TEXT," +
                "user_extra_content INTEGER DEFAULT 0," +
                "user_adult_content INTEGER DEFAULT 0," +
                "user_id TEXT)";
    }

    /**
     * Most on/off settings are INTEGER flags defaulting to 0, but the ad and popup switches are
     * TEXT and travel as strings. The id key is INTEGER PRIMARY KEY without AUTOINCREMENT, so the
     * insert must supply it. A second insert with an id already present is rejected by the key:
     * SQLiteDatabase.insert then returns -1 and the old row stays.
     */
    private String createConfigurationsTable() {
        return "CREATE TABLE IF NOT EXISTS configurations (" +
                "id INTEGER PRIMARY KEY," +
                "menu TEXT," +
                "notification TEXT," +
                "notification_purchase TEXT," +
                "program_guide INTEGER DEFAULT 0," +
                "popular_cast INTEGER DEFAULT 0," +
                "mandatory_login INTEGER DEFAULT 0," +
                "login_email INTEGER DEFAULT 0," +
                "login_facebook INTEGER DEFAULT 0," +
                "login_google INTEGER DEFAULT 0," +
                "login_amazon INTEGER DEFAULT 0," +
                "login_phone INTEGER DEFAULT 0," +
                "login_token INTEGER DEFAULT 0," +
                "genre_show INTEGER DEFAULT 0," +
                "country_show INTEGER DEFAULT 0," +
                "anti_vpn_enable INTEGER DEFAULT 0," +
                "ads_enable TEXT," +
                "ad_network_name TEXT," +
                "admob_app_id TEXT," +
                "admob_banner_id TEXT," +
                "admob_interstitial_id TEXT," +
                "admob_native_id TEXT," +
                "fan_banner_id TEXT," +
                "fan_native_id TEXT," +
                "fan_interstitial_id TEXT," +
                "startapp_id TEXT," +
                "startapp_developer_id TEXT," +
                "startapp_return_ads TEXT," +
                "startapp_automatic_interstital TEXT," +
                "startapp_time_delay TEXT," +
                "applovin_banner_id TEXT," +
                "applovin_secondary_banner_id TEXT," +
                "applovin_mrec_id TEXT," +
                "applovin_native_id TEXT," +
                "applovin_player_id TEXT," +
                "applovin_others_player_id TEXT," +
                "applovin_player_delay TEXT," +
                "applovin_reward_id TEXT," +
                "applovin_reward_delay TEXT," +
                "applovin_interstitial_id TEXT," +
                "applovin_interstitial_delay TEXT," +
                "applovin_muted TEXT," +
                "applovin_retry TEXT," +
                "applovin_switch TEXT," +
                "ad_player TEXT," +
                "ironsource_key TEXT," +
                "ironsource_interstitial TEXT," +
                "ironsource_banner TEXT," +
                "ironsource_banner_secondary TEXT," +
                "ironsource_reward TEXT," +
                "ironsource_mrec TEXT," +
                "custom_banner_show TEXT," +
                "custom_video_show TEXT," +
                "custom_banner_url TEXT," +
                "custom_video_url TEXT," +
                "custom_tracking_url TEXT," +
                "custom_video_delay TEXT," +
                "telegram_url TEXT," +
                "language_allow TEXT," +
                "google_client_id TEXT," +
                "google_cloud_project_id TEXT," +
                "device_blocks TEXT," +
                "limit_page_episodes TEXT," +
                "user_agent TEXT," +
                "verify_email INTEGER DEFAULT 0," +
                "verify_phone INTEGER DEFAULT 0," +
                "phone_verification TEXT," +
                "domains_name TEXT," +
                "domains_not_allowed TEXT," +
                "server_tester_domains TEXT," +
                "request_play_store_rating INTEGER DEFAULT 0," +
                "alert_title TEXT," +
                "alert_message TEXT," +
                "alert_button_name TEXT," +
                "alert_button_type TEXT," +
                "network_type TEXT," +
                "cdn_global_status TEXT," +
                "emulator_check_level TEXT," +
                "number_contact TEXT," +
                "recaptcha_enable TEXT," +
                " recaptcha_site_key TEXT," +
                "site_url TEXT," +
                "terms_url TEXT," +
                "dmca_url TEXT," +
                "discord_url TEXT," +
                "payment_api_url TEXT," +
                "email_contact TEXT," +
                "intro_image_portrait TEXT," +
                "intro_image_landscape TEXT," +
                "intro_title_text TEXT," +
                "intro_subtitle_text TEXT," +
                "profile_range TEXT," +
                "support_url TEXT," +
                "afiliation_label TEXT," +
                "afiliation_text TEXT," +
                "afiliation_alert TEXT," +
                "afiliation_copy_message TEXT," +
                "popup_enable INTEGER DEFAULT 0," +
                "popup_time TEXT," +
                "popup_delay TEXT," +
                "popup_plan_ads_enable TEXT," +
                "popup_plan_ads_label TEXT," +
                "popup_plan_ads_text TEXT," +
                "popup_plan_ads_button TEXT," +
                "popup_plan_ads_background TEXT," +
                "popup_plan_plus_enable TEXT," +
                "popup_plan_plus_label TEXT," +
                "popup_plan_plus_text TEXT," +
                "popup_plan_plus_button TEXT," +
                "popup_plan_plus_background TEXT," +
                "popup_plan_premium_enable TEXT," +
                "popup_plan_premium_label TEXT," +
                "popup_plan_premium_text TEXT," +
                "popup_plan_premium_button TEXT," +
                "popup_plan_premium_background TEXT," +
                "payment_text_displays TEXT)";
    }

    /**
     * notification_id is assigned by SQLite on each insert and is the key deleteNotification uses.
     * The reader walks rows in reverse query order to put the newest first.
     */
    private String createNotificationTable() {
        return "CREATE TABLE IF NOT EXISTS notification_table (" +
                "notification_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "notification_title TEXT," +
                "notification_message TEXT," +
                "notification_time TEXT," +
                "notification_type TEXT," +
                "notification_data TEXT)";
    }

    /**
     * profile_id is a TEXT column separate from the integer id row key. Both the reader and the
     * insert use profile_id, not the row key.
     */
    private String createProfileTable() {
        return "CREATE TABLE IF NOT EXISTS profile_table (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "profile_name TEXT," +
                "profile_photo TEXT," +
                "profile_photo_id TEXT," +
                "profile_user_id TEXT," +
                "profile_share_id TEXT," +
                "profile_share_token TEXT," +
                "profile_email_share TEXT," +
                "profile_type TEXT," +
                "profile_pin TEXT," +
                "profile_id TEXT)";
    }

    /**
     * plan_expire_time has TEXT affinity, so a number written into it is stored as its text form.
     * getPlan reads it back with getLong, which converts that text to a number again.
     */
    private String createPlanTable() {
        return "CREATE TABLE IF NOT EXISTS plan_table (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "plan_status TEXT," +
                "plan_title TEXT," +
                "plan_id INTEGER," +
                "plan_expire_time TEXT," +
                "plan_expire_date TEXT," +
                "plan_displays TEXT," +
                "plan_type TEXT)";
    }

    /**
     * Returns a PackageInfo2 even when the table is empty; in that case none of its setters are
     * called. With several rows, each row overwrites the same object, so the result carries the
     * values of the last row the query returned.
     */
    public PackageInfo2 getPlan() {
        PackageInfo2 getPlans = new PackageInfo2();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM plan_table", null);
            // moveToFirst returns false for an empty result, which skips the do-while. Without
            // this check, the loop body would read from an invalid position.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    getPlans.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("plan_status")));
                    getPlans.setPlanId(cursor.getInt(cursor.getColumnIndexOrThrow("plan_id")));
                    getPlans.setPackageTitle(cursor.getString(cursor.getColumnIndexOrThrow("plan_title")));
                    getPlans.setExpireDate(cursor.getString(cursor.getColumnIndexOrThrow("plan_expire_date")));
                    getPlans.setExpireTime(cursor.getLong(cursor.getColumnIndexOrThrow("plan_expire_time")));
                    getPlans.setPackageType(cursor.getString(cursor.getColumnIndexOrThrow("plan_type")));
                    getPlans.setDisplays(cursor.getString(cursor.getColumnIndexOrThrow("plan_displays")));
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed before the database, because a cursor reads through the
            // database connection it came from.
            if (cursor != null && !cursor.isClosed()) cursor.close();
            // Closing the helper's database object closes the shared instance. The next
            // getReadableDatabase or getWritableDatabase call sees it is no longer open and opens
            // a new one. Each method therefore pays an open and close per call.
            if (db != null && db.isOpen()) db.close();
        }
        return getPlans;
    }

    /**
     * Removes every plan row; the row key counter is not involved. Afterwards getPlan returns an
     * empty PackageInfo2 and getPlanCount returns 0.
     */
    public void clearPlans() {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.execSQL("delete from plan_table");
        } finally {
            if (db != null && db.isOpen()) db.close();
        }
    }

    /**
     * Counts rows by running the full SELECT and asking the cursor for its size. A result of 0
     * means getSettings will leave the returned RemoteConfig's app, ads and payment parts unset.
     */
    public int getConfigurationsCount() {
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM configurations", null);
            // getCount makes the cursor run the query to the end, so the count reflects every row,
            // not just a first window.
            count = cursor.getCount();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            if (db != null && db.isOpen()) db.close();
        }
        return count;
    }

    /**
     * Deletes all configuration rows, so a later insertConfigurations can reuse the same id
     * without a primary key clash.
     */
    public void clearConfigurations() {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.execSQL("delete from configurations");
        } finally {
            if (db != null && db.isOpen()) db.close();
        }
    }

    /**
     * Builds one RemoteConfig out of three parts filled from the same row: app settings, ad
     * settings and the payment text. The three part objects are created once, before the loop.
     * With more than one row, later rows overwrite earlier values in them.
     */
    public RemoteConfig getSettings() {
        RemoteConfig remoteConfig = new RemoteConfig();
        RemoteAppConfig appConfig = new RemoteAppConfig();
        AdsConfig adsConfig = new AdsConfig();
        PaymentConfig paymentConfig = new PaymentConfig();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM configurations", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // A column name mistyped here makes getColumnIndexOrThrow raise
                    // IllegalArgumentException. The finally block still closes the cursor and
                    // database before that exception propagates.
                    appConfig.setMenu(cursor.getString(cursor.getColumnIndexOrThrow("menu")));
                    appConfig.setNotification(cursor.getString(cursor.getColumnIndexOrThrow("notification")));
                    appConfig.setNotificationPurchase(cursor.getString(cursor.getColumnIndexOrThrow("notification_purchase")));
                    // The column is number_contact but the model field is NumberPurchase.
                    // insertConfigurations and updateConfigurations write the same pairing, so the
                    // value round-trips unchanged.
                    appConfig.setNumberPurchase(cursor.getString(cursor.getColumnIndexOrThrow("number_contact")));
                    // Integer flags become booleans with "> 0": a stored 1 gives true and 0 gives
                    // false. Any negative value would also give false.
                    appConfig.setProgramGuideEnable(cursor.getInt(cursor.getColumnIndexOrThrow("program_guide")) > 0);
                    appConfig.setPopularAndCastEnable(cursor.getInt(cursor.getColumnIndexOrThrow("popular_cast")) > 0);
                    appConfig.setMandatoryLogin(cursor.getInt(cursor.getColumnIndexOrThrow("mandatory_login")) > 0);
                    appConfig.setLoginWithEmail(cursor.getInt(cursor.getColumnIndexOrThrow("login_email")) > 0);
                    appConfig.setLoginWithFacebook(cursor.getInt(cursor.getColumnIndexOrThrow("login_facebook")) > 0);
                    appConfig.setLoginWithGoogle(cursor.getInt(cursor.getColumnIndexOrThrow("login_google")) > 0);
                    appConfig.setLoginWithAmazon(cursor.getInt(cursor.getColumnIndexOrThrow("login_amazon")) > 0);
                    appConfig.setLoginWithPhone(cursor.getInt(cursor.getColumnIndexOrThrow("login_phone")) > 0);
                    appConfig.setLoginWithToken(cursor.getInt(cursor.getColumnIndexOrThrow("login_token")) > 0);
                    appConfig.setGenreVisible(cursor.getInt(cursor.getColumnIndexOrThrow("genre_show")) > 0);
                    appConfig.setCountryVisible(cursor.getInt(cursor.getColumnIndexOrThrow("country_show")) > 0);
                    appConfig.setRecaptchaEnable(cursor.getInt(cursor.getColumnIndexOrThrow("recaptcha_enable")) > 0);
                    appConfig.setAntiVpnEnable(cursor.getInt(cursor.getColumnIndexOrThrow("anti_vpn_enable")) > 0);
                    appConfig.setRecaptchaSiteKey(cursor.getString(cursor.getColumnIndexOrThrow("recaptcha_site_key")));
                    appConfig.setSiteUrl(cursor.getString(cursor.getColumnIndexOrThrow("site_url")));
                    appConfig.setPaymentApiUrl(cursor.getString(cursor.getColumnIndexOrThrow("payment_api_url")));
                    appConfig.setTermsUrl(cursor.getString(cursor.getColumnIndexOrThrow("terms_url")));
                    appConfig.setDmcaUrl(cursor.getString(cursor.getColumnIndexOrThrow("dmca_url")));
                    appConfig.setDiscordUrl(cursor.getString(cursor.getColumnIndexOrThrow("discord_url")));
                    appConfig.setEmailContact(cursor.getString(cursor.getColumnIndexOrThrow("email_contact")));
                    appConfig.setIntroImagePortrait(cursor.getString(cursor.getColumnIndexOrThrow("intro_image_portrait")));
                    appConfig.setIntroImageLandscape(cursor.getString(cursor.getColumnIndexOrThrow("intro_image_landscape")));
                    appConfig.setIntroTitleText(cursor.getString(cursor.getColumnIndexOrThrow("intro_title_text")));
                    appConfig.setIntroSubtitleText(cursor.getString(cursor.getColumnIndexOrThrow("intro_subtitle_text")));
                    appConfig.setProfileRange(cursor.getString(cursor.getColumnIndexOrThrow("profile_range")));
                    appConfig.setSupportUrl(cursor.getString(cursor.getColumnIndexOrThrow("support_url")));
                    appConfig.setAfiliationLabel(cursor.getString(cursor.getColumnIndexOrThrow("afiliation_label")));
                    appConfig.setAfiliationText(cursor.getString(cursor.getColumnIndexOrThrow("afiliation_text")));
                    appConfig.setAfiliationAlert(cursor.getString(cursor.getColumnIndexOrThrow("afiliation_alert")));
                    appConfig.setAfiliationCopyText(cursor.getString(cursor.getColumnIndexOrThrow("afiliation_copy_message")));
                    appConfig.setTelegramUrl(cursor.getString(cursor.getColumnIndexOrThrow("telegram_url")));
                    appConfig.setLanguageAllow(cursor.getString(cursor.getColumnIndexOrThrow("language_allow")));
                    appConfig.setGoogleClientId(cursor.getString(cursor.getColumnIndexOrThrow("google_client_id")));
                    appConfig.setGoogleCloudProjectId(cursor.getString(cursor.getColumnIndexOrThrow("google_cloud_project_id")));
                    appConfig.setDeviceBlocks(cursor.getString(cursor.getColumnIndexOrThrow("device_blocks")));
                    appConfig.setLimitPageEpisodes(cursor.getString(cursor.getColumnIndexOrThrow("limit_page_episodes")));
                    appConfig.setUserAgent(cursor.getString(cursor.getColumnIndexOrThrow("user_agent")));
                    appConfig.setVerifyEmail(cursor.getInt(cursor.getColumnIndexOrThrow("verify_email")) > 0);
                    appConfig.setVerifyPhone(cursor.getInt(cursor.getColumnIndexOrThrow("verify_phone")) > 0);
                    appConfig.setPhoneVerification(cursor.getString(cursor.getColumnIndexOrThrow("phone_verification")));
                    // Here domains_name feeds setDomainsNameBlock. The writers use the matching
                    // getDomainsNameBlock, so the column and field stay paired.
                    appConfig.setDomainsNameBlock(cursor.getString(cursor.getColumnIndexOrThrow("domains_name")));
                    appConfig.setDomainsNotAllowed(cursor.getString(cursor.getColumnIndexOrThrow("domains_not_allowed")));
                    appConfig.setServerTesterDomains(cursor.getString(cursor.getColumnIndexOrThrow("server_tester_domains")));
                    appConfig.setRequestPlayStoreRating(cursor.getInt(cursor.getColumnIndexOrThrow("request_play_store_rating")) > 0);
                    appConfig.setAlertTitle(cursor.getString(cursor.getColumnIndexOrThrow("alert_title")));
                    appConfig.setAlertMessage(cursor.getString(cursor.getColumnIndexOrThrow("alert_message")));
                    appConfig.setAlertButtonName(cursor.getString(cursor.getColumnIndexOrThrow("alert_button_name")));
                    appConfig.setAlertButtonType(cursor.getString(cursor.getColumnIndexOrThrow("alert_button_type")));
                    appConfig.setNetworkType(cursor.getString(cursor.getColumnIndexOrThrow("network_type")));
                    appConfig.setCdnGlobalStatus(cursor.getString(cursor.getColumnIndexOrThrow("cdn_global_status")));
                    appConfig.setEmulatorCheckLevel(cursor.getString(cursor.getColumnIndexOrThrow("emulator_check_level")));
                    // popup_enable is an INTEGER flag, but the per-plan popup switches that follow
                    // are TEXT and are passed through as strings without conversion.
                    appConfig.setPopupEnable(cursor.getInt(cursor.getColumnIndexOrThrow("popup_enable")) > 0);
                    appConfig.setPopupTime(cursor.getString(cursor.getColumnIndexOrThrow("popup_time")));
                    appConfig.setPopupDelay(cursor.getString(cursor.getColumnIndexOrThrow("popup_delay")));
                    appConfig.setPopupPlanAdsEnable(cursor.getString(cursor.getColumnIndexOrThrow("popup_plan_ads_enable")));
                    appConfig.setPopupPlanAdsLabel(cursor.getString(cursor.getColumnIndexOrThrow("popup_plan_ads_label")));
                    appConfig.setPopupPlanAdsText(cursor.getString(cursor.getColumnIndexOrThrow("popup_plan_ads_text")));
                    appConfig.setPopupPlanAdsButton(cursor.getString(cursor.getColumnIndexOrThrow("popup_plan_ads_button")));
                    appConfig.setPopupPlanAdsBackground(cursor.getString(cursor.getColumnIndexOrThrow("popup_plan_ads_background")));
                    appConfig.setPopupPlanPlusEnable(cursor.getString(cursor.getColumnIndexOrThrow("popup_plan_plus_enable")));
                    appConfig.setPopupPlanPlusLabel(cursor.getString(cursor.getColumnIndexOrThrow("popup_plan_plus_label")));
                    appConfig.setPopupPlanPlusText(cursor.getString(cursor.getColumnIndexOrThrow("popup_plan_plus_text")));
                    appConfig.setPopupPlanPlusButton(cursor.getString(cursor.getColumnIndexOrThrow("popup_plan_plus_button")));
                    appConfig.setPopupPlanPlusBackground(cursor.getString(cursor.getColumnIndexOrThrow("popup_plan_plus_background")));
                    appConfig.setPopupPlanPremiumEnable(cursor.getString(cursor.getColumnIndexOrThrow("popup_plan_premium_enable")));
                    appConfig.setPopupPlanPremiumLabel(cursor.getString(cursor.getColumnIndexOrThrow("popup_plan_premium_label")));
                    appConfig.setPopupPlanPremiumText(cursor.getString(cursor.getColumnIndexOrThrow("popup_plan_premium_text")));
                    appConfig.setPopupPlanPremiumButton(cursor.getString(cursor.getColumnIndexOrThrow("popup_plan_premium_button")));
                    appConfig.setPopupPlanPremiumBackground(cursor.getString(cursor.getColumnIndexOrThrow("popup_plan_premium_background")));
                    // Every ad setting, including delays, mute and retry switches, is stored and
                    // returned as a string. Any numeric or boolean meaning is left to the code
                    // that reads AdsConfig.
                    adsConfig.setAdsEnable(cursor.getString(cursor.getColumnIndexOrThrow("ads_enable")));
                    adsConfig.setMobileAdsNetwork(cursor.getString(cursor.getColumnIndexOrThrow("ad_network_name")));
                    adsConfig.setAdmobAppId(cursor.getString(cursor.getColumnIndexOrThrow("admob_app_id")));
                    adsConfig.setAdmobBannerAdsId(cursor.getString(cursor.getColumnIndexOrThrow("admob_banner_id")));
                    adsConfig.setAdmobInterstitialAdsId(cursor.getString(cursor.getColumnIndexOrThrow("admob_interstitial_id")));
                    adsConfig.setAdmobNativeAdsId(cursor.getString(cursor.getColumnIndexOrThrow("admob_native_id")));
                    adsConfig.setFanNativeAdsPlacementId(cursor.getString(cursor.getColumnIndexOrThrow("fan_native_id")));
                    adsConfig.setFanBannerAdsPlacementId(cursor.getString(cursor.getColumnIndexOrThrow("fan_banner_id")));
                    adsConfig.setFanInterstitialAdsPlacementId(cursor.getString(cursor.getColumnIndexOrThrow("fan_interstitial_id")));
                    adsConfig.setStartappAppId(cursor.getString(cursor.getColumnIndexOrThrow("startapp_id")));
                    adsConfig.setStartappDeveloperId(cursor.getString(cursor.getColumnIndexOrThrow("startapp_developer_id")));
                    adsConfig.setStartappReturnAds(cursor.getString(cursor.getColumnIndexOrThrow("startapp_return_ads")));
                    // The column name's spelling differs from the setter's. The table definition,
                    // this reader and both writers use the same spelling, so renaming it means
                    // changing all four places together.
                    adsConfig.setStartappAutomaticInterstitial(cursor.getString(cursor.getColumnIndexOrThrow("startapp_automatic_interstital")));
                    adsConfig.setStartappTimeDelay(cursor.getString(cursor.getColumnIndexOrThrow("startapp_time_delay")));
                    adsConfig.setApplovinBannerId(cursor.getString(cursor.getColumnIndexOrThrow("applovin_banner_id")));
                    adsConfig.setApplovinSecondaryBannerId(cursor.getString(cursor.getColumnIndexOrThrow("applovin_secondary_banner_id")));
                    adsConfig.setApplovinMrecId(cursor.getString(cursor.getColumnIndexOrThrow("applovin_mrec_id")));
                    adsConfig.setApplovinNativeId(cursor.getString(cursor.getColumnIndexOrThrow("applovin_native_id")));
                    adsConfig.setApplovinPlayerId(cursor.getString(cursor.getColumnIndexOrThrow("applovin_player_id")));
                    adsConfig.setApplovinOthersPlayerId(cursor.getString(cursor.getColumnIndexOrThrow("applovin_others_player_id")));
                    adsConfig.setApplovinPlayerDelay(cursor.getString(cursor.getColumnIndexOrThrow("applovin_player_delay")));
                    adsConfig.setApplovinRewardId(cursor.getString(cursor.getColumnIndexOrThrow("applovin_reward_id")));
                    adsConfig.setApplovinRewardDelay(cursor.getString(cursor.getColumnIndexOrThrow("applovin_reward_delay")));
                    adsConfig.setApplovinInterstitialId(cursor.getString(cursor.getColumnIndexOrThrow("applovin_interstitial_id")));
                    adsConfig.setApplovinInterstitialDelay(cursor.getString(cursor.getColumnIndexOrThrow("applovin_interstitial_delay")));
                    adsConfig.setApplovinMuted(cursor.getString(cursor.getColumnIndexOrThrow("applovin_muted")));
                    adsConfig.setApplovinRetry(cursor.getString(cursor.getColumnIndexOrThrow("applovin_retry")));
                    adsConfig.setApplovinSwitch(cursor.getString(cursor.getColumnIndexOrThrow("applovin_switch")));
                    adsConfig.setAdPlayer(cursor.getString(cursor.getColumnIndexOrThrow("ad_player")));
                    adsConfig.setIronsourceKey(cursor.getString(cursor.getColumnIndexOrThrow("ironsource_key")));
                    adsConfig.setIronsourceInterstitialPlacementId(cursor.getString(cursor.getColumnIndexOrThrow("ironsource_interstitial")));
                    adsConfig.setIronsourceBannerPlacementId(cursor.getString(cursor.getColumnIndexOrThrow("ironsource_banner")));
                    adsConfig.setIronsourceBannerSecondaryPlacementId(cursor.getString(cursor.getColumnIndexOrThrow("ironsource_banner_secondary")));
                    adsConfig.setIronsourceRewardPlacementId(cursor.getString(cursor.getColumnIndexOrThrow("ironsource_reward")));
                    adsConfig.setIronsourceMrecPlacementId(cursor.getString(cursor.getColumnIndexOrThrow("ironsource_mrec")));
                    adsConfig.setCustomBannerShow(cursor.getString(cursor.getColumnIndexOrThrow("custom_banner_show")));
                    adsConfig.setCustomVideoShow(cursor.getString(cursor.getColumnIndexOrThrow("custom_video_show")));
                    adsConfig.setCustomBannerUrl(cursor.getString(cursor.getColumnIndexOrThrow("custom_banner_url")));
                    adsConfig.setCustomVideoUrl(cursor.getString(cursor.getColumnIndexOrThrow("custom_video_url")));
                    adsConfig.setCustomTrackingUrl(cursor.getString(cursor.getColumnIndexOrThrow("custom_tracking_url")));
                    adsConfig.setCustomVideoDelay(cursor.getString(cursor.getColumnIndexOrThrow("custom_video_delay")));
                    // This single column is the only field copied into the payment part.
                    paymentConfig.setPaymentTextDisplays(cursor.getString(cursor.getColumnIndexOrThrow("payment_text_displays")));
                    // The parts are attached inside the loop, so they are attached only when at
                    // least one row exists. On an empty table the returned RemoteConfig keeps
                    // whatever a freshly built one holds.
                    remoteConfig.setAppConfig(appConfig);
                    remoteConfig.setAdsConfig(adsConfig);
                    remoteConfig.setPaymentConfig(paymentConfig);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            if (db != null && db.isOpen()) db.close();
        }
        return remoteConfig;
    }

    // Newest first: the rows are walked from the last one backwards.
    public List getNotifications() {
        // Returns an empty list, not null, when there are no notifications. The query has no ORDER
        // BY, so the reversal gives newest-first only as long as the scan returns rows in
        // insertion order.
        List<Notification> notifications = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM notification_table", null);
            // moveToLast fails on an empty result, which skips the loop. moveToPrevious then stops
            // the loop after the first row has been added.
            if (cursor != null && cursor.moveToLast()) {
                do {
                    // Unlike the other readers, a fresh object is built per row, so each list
                    // entry keeps its own values. notification_id is not read into it.
                    Notification notification = new Notification();
                    notification.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("notification_title")));
                    notification.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("notification_message")));
                    notification.setType(cursor.getString(cursor.getColumnIndexOrThrow("notification_type")));
                    notification.setTime(cursor.getString(cursor.getColumnIndexOrThrow("notification_time")));
                    notification.setData(cursor.getString(cursor.getColumnIndexOrThrow("notification_data")));
                    notifications.add(notification);
                } while (cursor.moveToPrevious());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            if (db != null && db.isOpen()) db.close();
        }
        return notifications;
    }

    public ConfigResponse getProfile() {
        // Whatever the constructor argument sets stays in place when the table is empty, because
        // no setter runs. With several rows, the last row read overwrites all ten fields.
        ConfigResponse profile = new ConfigResponse(false);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM profile_table", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    profile.setId(cursor.getString(cursor.getColumnIndexOrThrow("profile_id")));
                    profile.setName(cursor.getString(cursor.getColumnIndexOrThrow("profile_name")));
                    profile.setPin(cursor.getString(cursor.getColumnIndexOrThrow("profile_pin")));
                    profile.setPhoto(cursor.getString(cursor.getColumnIndexOrThrow("profile_photo")));
                    profile.setPhotoId(cursor.getString(cursor.getColumnIndexOrThrow("profile_photo_id")));
                    profile.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("profile_user_id")));
                    profile.setShareId(cursor.getString(cursor.getColumnIndexOrThrow("profile_share_id")));
                    profile.setShareToken(cursor.getString(cursor.getColumnIndexOrThrow("profile_share_token")));
                    profile.setEmailShare(cursor.getString(cursor.getColumnIndexOrThrow("profile_email_share")));
                    profile.setType(cursor.getString(cursor.getColumnIndexOrThrow("profile_type")));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            if (db != null && db.isOpen()) db.close();
        }
        return profile;
    }

    /**
     * Removes every stored notification, after which getNotifications returns an empty list.
     */
    public void clearNotifications() {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.execSQL("delete from notification_table");
        } finally {
            if (db != null && db.isOpen()) db.close();
        }
    }

    /**
     * Returns a UserProfile even when no user is stored. Callers can tell that case apart with
     * getUserCount. With more than one row, the fields come from the last row read.
     */
    public UserProfile getUser() {
        UserProfile users = new UserProfile();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM user_table", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    users.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
                    users.setName(cursor.getString(cursor.getColumnIndexOrThrow("user_name")));
                    users.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("user_username")));
                    users.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("user_email")));
                    // The two verification flags and the two content flags are stored as integers
                    // and turned back into booleans with "> 0". The update methods write plain
                    // ints into these same columns.
                    users.setEmailVerify(cursor.getInt(cursor.getColumnIndexOrThrow("user_email_verify")) > 0);
                    users.setPhone(cursor.getString(cursor.getColumnIndexOrThrow("user_phone")));
                    users.setPhoneVerify(cursor.getInt(cursor.getColumnIndexOrThrow("user_phone_verify")) > 0);
                    users.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("user_profile_image")));
                    users.setToken(cursor.getString(cursor.getColumnIndexOrThrow("user_token")));
                    users.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
                    users.setDate(cursor.getString(cursor.getColumnIndexOrThrow("user_date")));
                    users.setReferenceCode(cursor.getString(cursor.getColumnIndexOrThrow("user_reference_code")));
                    users.setExtraContent(cursor.getInt(cursor.getColumnIndexOrThrow("user_extra_content")) > 0);
                    users.setAdultContent(cursor.getInt(cursor.getColumnIndexOrThrow("user_adult_content")) > 0);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            if (db != null && db.isOpen()) db.close();
        }
        return users;
    }

    /**
     * Same count approach as getConfigurationsCount: the full row set is fetched only to take its
     * size.
     */
    public int getUserCount() {
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM user_table", null);
            count = cursor.getCount();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            if (db != null && db.isOpen()) db.close();
        }
        return count;
    }

    /**
     * Each call adds a row; nothing is replaced. Without a prior clearPlans the table keeps older
     * rows, getPlanCount counts them all, and getPlan reports whichever row comes last.
     */
    public void insertPlan(PackageInfo2 planModel) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("plan_status", planModel.getStatus());
            values.put("plan_id", planModel.getPlanId());
            values.put("plan_title", planModel.getPackageTitle());
            values.put("plan_expire_date", planModel.getExpireDate());
            // The target column has TEXT affinity. A numeric expiry such as 12345 is stored as the
            // text "12345", and getPlan's getLong turns it back into 12345.
            values.put("plan_expire_time", planModel.getExpireTime());
            values.put("plan_displays", planModel.getDisplays());
            values.put("plan_type", planModel.getPackageType());
            // insert returns the new row id, or -1 on failure. The result is not checked, so a
            // failed insert is silent apart from the platform's log.
            db.insert("plan_table", null, values);
        } finally {
            if (db != null && db.isOpen()) db.close();
        }
    }

    /**
     * Writes the whole RemoteConfig as one row. getAppConfig, getAdsConfig and getPaymentConfig
     * must all be non-null, or the first call on a null part throws before anything is inserted;
     * the finally block still closes the database.
     */
    public void insertConfigurations(RemoteConfig remoteConfig) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            ContentValues values = new ContentValues();
            // The row key comes from getStatus(). updateConfigurations matches on the id argument
            // it is given, so that argument must equal this stored status value for the update to
            // reach this row.
            values.put("id", remoteConfig.getStatus());
            values.put("menu", remoteConfig.getAppConfig().getMenu());
            values.put("notification", remoteConfig.getAppConfig().getNotification());
            values.put("notification_purchase", remoteConfig.getAppConfig().getNotificationPurchase());
            // When a getter returns a boolean, ContentValues stores it as 1 or 0 in the INTEGER
            // column. getSettings then turns it back with "> 0", so true round-trips as true.
            values.put("program_guide", remoteConfig.getAppConfig().getProgramGuideEnable());
            values.put("popular_cast", remoteConfig.getAppConfig().getPopularAndCastEnable());
            values.put("mandatory_login", remoteConfig.getAppConfig().getMandatoryLogin());
            values.put("login_email", remoteConfig.getAppConfig().getLoginWithEmail());
            values.put("login_facebook", remoteConfig.getAppConfig().getLoginWithFacebook());
            values.put("login_google", remoteConfig.getAppConfig().getLoginWithGoogle());
            values.put("login_amazon", remoteConfig.getAppConfig().getLoginWithAmazon());
            values.put("login_phone", remoteConfig.getAppConfig().getLoginWithPhone());
            values.put("login_token", remoteConfig.getAppConfig().getLoginWithToken());
            values.put("genre_show", remoteConfig.getAppConfig().getGenreVisible());
            values.put("country_show", remoteConfig.getAppConfig().getCountryVisible());
            values.put("number_contact", remoteConfig.getAppConfig().getNumberPurchase());
            values.put("recaptcha_enable", remoteConfig.getAppConfig().getRecaptchaEnable());
            values.put("recaptcha_site_key", remoteConfig.getAppConfig().getRecaptchaSiteKey());
            values.put("site_url", remoteConfig.getAppConfig().getSiteUrl());
            values.put("payment_api_url", remoteConfig.getAppConfig().getPaymentApiUrl());
            values.put("terms_url", remoteConfig.getAppConfig().getTermsUrl());
            values.put("dmca_url", remoteConfig.getAppConfig().getDmcaUrl());
            values.put("discord_url", remoteConfig.getAppConfig().getDiscordUrl());
            values.put("anti_vpn_enable", remoteConfig.getAppConfig().getAntiVpnEnable());
            values.put("email_contact", remoteConfig.getAppConfig().getEmailContact());
            values.put("intro_image_portrait", remoteConfig.getAppConfig().getIntroImagePortrait());
            values.put("intro_image_landscape", remoteConfig.getAppConfig().getIntroImageLandscape());
            values.put("intro_title_text", remoteConfig.getAppConfig().getIntroTitleText());
            values.put("intro_subtitle_text", remoteConfig.getAppConfig().getIntroSubtitleText());
            values.put("profile_range", remoteConfig.getAppConfig().getProfileRange());
            values.put("support_url", remoteConfig.getAppConfig().getSupportUrl());
            values.put("afiliation_label", remoteConfig.getAppConfig().getAfiliationLabel());
            values.put("afiliation_text", remoteConfig.getAppConfig().getAfiliationText());
            values.put("afiliation_alert", remoteConfig.getAppConfig().getAfiliationAlert());
            values.put("afiliation_copy_message", remoteConfig.getAppConfig().getAfiliationCopyText());
            values.put("telegram_url", remoteConfig.getAppConfig().getTelegramUrl());
            values.put("language_allow", remoteConfig.getAppConfig().getLanguageAllow());
            values.put("google_client_id", remoteConfig.getAppConfig().getGoogleClientId());
            values.put("google_cloud_project_id", remoteConfig.getAppConfig().getGoogleCloudProjectId());
            values.put("device_blocks", remoteConfig.getAppConfig().getDeviceBlocks());
            values.put("limit_page_episodes", remoteConfig.getAppConfig().getLimitPageEpisodes());
            values.put("user_agent", remoteConfig.getAppConfig().getUserAgent());
            values.put("verify_email", remoteConfig.getAppConfig().getVerifyEmail());
            values.put("verify_phone", remoteConfig.getAppConfig().getVerifyPhone());
            values.put("phone_verification", remoteConfig.getAppConfig().getPhoneVerification());
            values.put("domains_name", remoteConfig.getAppConfig().getDomainsNameBlock());
            values.put("domains_not_allowed", remoteConfig.getAppConfig().getDomainsNotAllowed());
            values.put("server_tester_domains", remoteConfig.getAppConfig().getServerTesterDomains());
            values.put("request_play_store_rating", remoteConfig.getAppConfig().getRequestPlayStoreRating());
            values.put("alert_title", remoteConfig.getAppConfig().getAlertTitle());
            values.put("alert_message", remoteConfig.getAppConfig().getAlertMessage());
            values.put("alert_button_name", remoteConfig.getAppConfig().getAlertButtonName());
            values.put("alert_button_type", remoteConfig.getAppConfig().getAlertButtonType());
            values.put("network_type", remoteConfig.getAppConfig().getNetworkType());
            values.put("cdn_global_status", remoteConfig.getAppConfig().getCdnGlobalStatus());
            values.put("emulator_check_level", remoteConfig.getAppConfig().getEmulatorCheckLevel());
            values.put("popup_enable", remoteConfig.getAppConfig().getPopupEnable());
            values.put("popup_time", remoteConfig.getAppConfig().getPopupTime());
            values.put("popup_delay", remoteConfig.getAppConfig().getPopupDelay());
            values.put("popup_plan_ads_enable", remoteConfig.getAppConfig().getPopupPlanAdsEnable());
            values.put("popup_plan_ads_label", remoteConfig.getAppConfig().getPopupPlanAdsLabel());
            values.put("popup_plan_ads_text", remoteConfig.getAppConfig().getPopupPlanAdsText());
            values.put("popup_plan_ads_button", remoteConfig.getAppConfig().getPopupPlanAdsButton());
            values.put("popup_plan_ads_background", remoteConfig.getAppConfig().getPopupPlanAdsBackground());
            values.put("popup_plan_plus_enable", remoteConfig.getAppConfig().getPopupPlanPlusEnable());
            values.put("popup_plan_plus_label", remoteConfig.getAppConfig().getPopupPlanPlusLabel());
            values.put("popup_plan_plus_text", remoteConfig.getAppConfig().getPopupPlanPlusText());
            values.put("popup_plan_plus_button", remoteConfig.getAppConfig().getPopupPlanPlusButton());
            values.put("popup_plan_plus_background", remoteConfig.getAppConfig().getPopupPlanPlusBackground());
            values.put("popup_plan_premium_enable", remoteConfig.getAppConfig().getPopupPlanPremiumEnable());
            values.put("popup_plan_premium_label", remoteConfig.getAppConfig().getPopupPlanPremiumLabel());
            values.put("popup_plan_premium_text", remoteConfig.getAppConfig().getPopupPlanPremiumText());
            values.put("popup_plan_premium_button", remoteConfig.getAppConfig().getPopupPlanPremiumButton());
            values.put("popup_plan_premium_background", remoteConfig.getAppConfig().getPopupPlanPremiumBackground());
            // From here the values come from the ads part, in the same column-to-getter pairing
            // that getSettings uses for its setters.
            values.put("ads_enable", remoteConfig.getAdsConfig().getAdsEnable());
            values.put("ad_network_name", remoteConfig.getAdsConfig().getMobileAdsNetwork());
            values.put("admob_app_id", remoteConfig.getAdsConfig().getAdmobAppId());
            values.put("admob_banner_id", remoteConfig.getAdsConfig().getAdmobBannerAdsId());
            values.put("admob_interstitial_id", remoteConfig.getAdsConfig().getAdmobInterstitialAdsId());
            values.put("admob_native_id", remoteConfig.getAdsConfig().getAdmobNativeAdsId());
            values.put("fan_banner_id", remoteConfig.getAdsConfig().getFanBannerAdsPlacementId());
            values.put("fan_native_id", remoteConfig.getAdsConfig().getFanNativeAdsPlacementId());
            values.put("fan_interstitial_id", remoteConfig.getAdsConfig().getFanInterstitialAdsPlacementId());
            values.put("startapp_id", remoteConfig.getAdsConfig().getStartappAppId());
            values.put("startapp_developer_id", remoteConfig.getAdsConfig().getStartappDeveloperId());
            values.put("startapp_return_ads", remoteConfig.getAdsConfig().getStartappReturnAds());
            values.put("startapp_automatic_interstital", remoteConfig.getAdsConfig().getStartappAutomaticInterstitial());
            values.put("startapp_time_delay", remoteConfig.getAdsConfig().getStartappTimeDelay());
            values.put("applovin_banner_id", remoteConfig.getAdsConfig().getApplovinBannerId());
            values.put("applovin_secondary_banner_id", remoteConfig.getAdsConfig().getApplovinSecondaryBannerId());
            values.put("applovin_mrec_id", remoteConfig.getAdsConfig().getApplovinMrecId());
            values.put("applovin_native_id", remoteConfig.getAdsConfig().getApplovinNativeId());
            values.put("applovin_player_id", remoteConfig.getAdsConfig().getApplovinPlayerId());
            values.put("applovin_others_player_id", remoteConfig.getAdsConfig().getApplovinOthersPlayerId());
            values.put("applovin_player_delay", remoteConfig.getAdsConfig().getApplovinPlayerDelay());
            values.put("applovin_reward_id", remoteConfig.getAdsConfig().getApplovinRewardId());
            values.put("applovin_reward_delay", remoteConfig.getAdsConfig().getApplovinRewardDelay());
            values.put("applovin_interstitial_id", remoteConfig.getAdsConfig().getApplovinInterstitialId());
            values.put("applovin_interstitial_delay", remoteConfig.getAdsConfig().getApplovinInterstitialDelay());
            values.put("applovin_muted", remoteConfig.getAdsConfig().getApplovinMuted());
            values.put("applovin_retry", remoteConfig.getAdsConfig().getApplovinRetry());
            values.put("applovin_switch", remoteConfig.getAdsConfig().getApplovinSwitch());
            values.put("ad_player", remoteConfig.getAdsConfig().getAdPlayer());
            values.put("ironsource_key", remoteConfig.getAdsConfig().getIronsourceKey());
            values.put("ironsource_interstitial", remoteConfig.getAdsConfig().getIronsourceInterstitialPlacementId());
            values.put("ironsource_banner", remoteConfig.getAdsConfig().getIronsourceBannerPlacementId());
            values.put("ironsource_banner_secondary", remoteConfig.getAdsConfig().getIronsourceBannerSecondaryPlacementId());
            values.put("ironsource_reward", remoteConfig.getAdsConfig().getIronsourceRewardPlacementId());
            values.put("ironsource_mrec", remoteConfig.getAdsConfig().getIronsourceMrecPlacementId());
            values.put("custom_banner_show", remoteConfig.getAdsConfig().getCustomBannerShow());
            values.put("custom_video_show", remoteConfig.getAdsConfig().getCustomVideoShow());
            values.put("custom_banner_url", remoteConfig.getAdsConfig().getCustomBannerUrl());
            values.put("custom_video_url", remoteConfig.getAdsConfig().getCustomVideoUrl());
            values.put("custom_tracking_url", remoteConfig.getAdsConfig().getCustomTrackingUrl());
            values.put("custom_video_delay", remoteConfig.getAdsConfig().getCustomVideoDelay());
            // The payment part contributes only this one column, matching the single field
            // getSettings fills.
            values.put("payment_text_displays", remoteConfig.getPaymentConfig().getPaymentTextDisplays());
            // If a row with the same id already exists, the primary key rejects the row and insert
            // returns -1, leaving the old row as it was. clearConfigurations or
            // updateConfigurations avoid this.
            db.insert("configurations", null, values);
        } finally {
            if (db != null && db.isOpen()) db.close();
        }
    }

    /**
     * notification_id is left out, so SQLite assigns the next key. Each call adds one row, and
     * duplicate content is stored again as a separate notification.
     */
    public void insertNotification(Notification notification) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("notification_title", notification.getTitle());
            values.put("notification_message", notification.getMessage());
            values.put("notification_type", notification.getType());
            values.put("notification_time", notification.getTime());
            values.put("notification_data", notification.getData());
            db.insert("notification_table", null, values);
        } finally {
            if (db != null && db.isOpen()) db.close();
        }
    }

    /**
     * Adds a profile row without removing others. getProfile returns the last row read, so
     * clearProfiles is needed first if only the new profile should be seen.
     */
    public void insertProfile(ConfigResponse profile) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("profile_name", profile.getName());
            values.put("profile_photo", profile.getPhoto());
            values.put("profile_photo_id", profile.getPhotoId());
            values.put("profile_user_id", profile.getUserId());
            values.put("profile_share_id", profile.getShareId());
            values.put("profile_share_token", profile.getShareToken());
            values.put("profile_email_share", profile.getEmailShare());
            values.put("profile_type", profile.getType());
            values.put("profile_pin", profile.getPin());
            values.put("profile_id", profile.getId());
            db.insert("profile_table", null, values);
        } finally {
            if (db != null && db.isOpen()) db.close();
        }
    }

    /**
     * Adds a user row without removing existing ones. getUser returns the last row read, and
     * getUserCount counts them all.
     */
    public void insertUser(UserProfile userModel) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("user_name", userModel.getName());
            values.put("user_username", userModel.getUsername());
            values.put("user_email", userModel.getEmail());
            values.put("user_email_verify", userModel.getEmailVerify());
            values.put("user_phone", userModel.getPhone());
            values.put("user_phone_verify", userModel.getPhoneVerify());
            values.put("status", userModel.getStatus());
            values.put("user_profile_image", userModel.getImageUrl());
            values.put("user_token", userModel.getToken());
            values.put("user_date", userModel.getDate());
            values.put("user_reference_code", userModel.getReferenceCode());
            // These two flags come from isExtraContent and isAdultContent. getUser reads them back
            // with "> 0" into setExtraContent and setAdultContent.
            values.put("user_extra_content", userModel.isExtraContent());
            values.put("user_adult_content", userModel.isAdultContent());
            values.put("user_id", userModel.getUserId());
            db.insert("user_table", null, values);
        } finally {
            if (db != null && db.isOpen()) db.close();
        }
    }

    /**
     * Sets the adult-content flag for rows whose user_id equals the text of userId. If no row
     * matches, update changes nothing and returns 0, which is not checked. Any positive value
     * reads back as true in getUser, while 0 or -1 read back as false.
     */
    public void updateUserAdultContent(int adultContent, long userId) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("user_adult_content", adultContent);
            // The selection argument is bound as text, matching the TEXT column: userId 42 looks
            // for user_id "42".
            db.update("user_table", values, "user_id = ?", new String[] { String.valueOf(userId) });
        } finally {
            if (db != null && db.isOpen()) db.close();
        }
    }

    // The fields from user_agent through alert_title keep the values already stored.
    public void updateConfigurations(RemoteConfig remoteConfig, long id) {
        // Overwrites the configuration row whose id equals the id argument, using the new remote
        // values for most columns. If the table has no row, getSettings leaves the stored parts
        // unset, and storedSettings.getAppConfig() returns whatever a fresh RemoteConfig holds.
        SQLiteDatabase db = null;
        // Read before opening the writable handle: getSettings() closes the shared database instance.
        RemoteConfig storedSettings = getSettings();
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // The id column is not put into values, so the row key stays the same. Only the listed
            // columns change.
            values.put("menu", remoteConfig.getAppConfig().getMenu());
            values.put("notification", remoteConfig.getAppConfig().getNotification());
            values.put("notification_purchase", remoteConfig.getAppConfig().getNotificationPurchase());
            values.put("program_guide", remoteConfig.getAppConfig().getProgramGuideEnable());
            values.put("popular_cast", remoteConfig.getAppConfig().getPopularAndCastEnable());
            values.put("mandatory_login", remoteConfig.getAppConfig().getMandatoryLogin());
            values.put("login_email", remoteConfig.getAppConfig().getLoginWithEmail());
            values.put("login_facebook", remoteConfig.getAppConfig().getLoginWithFacebook());
            values.put("login_google", remoteConfig.getAppConfig().getLoginWithGoogle());
            values.put("login_amazon", remoteConfig.getAppConfig().getLoginWithAmazon());
            values.put("login_phone", remoteConfig.getAppConfig().getLoginWithPhone());
            values.put("login_token", remoteConfig.getAppConfig().getLoginWithToken());
            values.put("genre_show", remoteConfig.getAppConfig().getGenreVisible());
            values.put("country_show", remoteConfig.getAppConfig().getCountryVisible());
            values.put("number_contact", remoteConfig.getAppConfig().getNumberPurchase());
            values.put("recaptcha_enable", remoteConfig.getAppConfig().getRecaptchaEnable());
            values.put("anti_vpn_enable", remoteConfig.getAppConfig().getAntiVpnEnable());
            values.put("recaptcha_site_key", remoteConfig.getAppConfig().getRecaptchaSiteKey());
            values.put("payment_api_url", remoteConfig.getAppConfig().getPaymentApiUrl());
            values.put("site_url", remoteConfig.getAppConfig().getSiteUrl());
            values.put("terms_url", remoteConfig.getAppConfig().getTermsUrl());
            values.put("dmca_url", remoteConfig.getAppConfig().getDmcaUrl());
            values.put("discord_url", remoteConfig.getAppConfig().getDiscordUrl());
            values.put("email_contact", remoteConfig.getAppConfig().getEmailContact());
            values.put("intro_image_portrait", remoteConfig.getAppConfig().getIntroImagePortrait());
            values.put("intro_image_landscape", remoteConfig.getAppConfig().getIntroImageLandscape());
            values.put("intro_title_text", remoteConfig.getAppConfig().getIntroTitleText());
            values.put("intro_subtitle_text", remoteConfig.getAppConfig().getIntroSubtitleText());
            values.put("profile_range", remoteConfig.getAppConfig().getProfileRange());
            values.put("support_url", remoteConfig.getAppConfig().getSupportUrl());
            values.put("afiliation_label", remoteConfig.getAppConfig().getAfiliationLabel());
            values.put("afiliation_text", remoteConfig.getAppConfig().getAfiliationText());
            values.put("afiliation_alert", remoteConfig.getAppConfig().getAfiliationAlert());
            values.put("afiliation_copy_message", remoteConfig.getAppConfig().getAfiliationCopyText());
            values.put("telegram_url", remoteConfig.getAppConfig().getTelegramUrl());
            values.put("language_allow", remoteConfig.getAppConfig().getLanguageAllow());
            values.put("google_client_id", remoteConfig.getAppConfig().getGoogleClientId());
            values.put("google_cloud_project_id", remoteConfig.getAppConfig().getGoogleCloudProjectId());
            values.put("device_blocks", remoteConfig.getAppConfig().getDeviceBlocks());
            values.put("limit_page_episodes", remoteConfig.getAppConfig().getLimitPageEpisodes());
            // storedSettings is built from the last row getSettings read. With a single stored
            // row, that is the same row this update targets.
            values.put("user_agent", storedSettings.getAppConfig().getUserAgent());
            values.put("verify_email", storedSettings.getAppConfig().getVerifyEmail());
            values.put("verify_phone", storedSettings.getAppConfig().getVerifyPhone());
            values.put("phone_verification", storedSettings.getAppConfig().getPhoneVerification());
            values.put("domains_name", storedSettings.getAppConfig().getDomainsNameBlock());
            values.put("domains_not_allowed", storedSettings.getAppConfig().getDomainsNotAllowed());
            values.put("server_tester_domains", storedSettings.getAppConfig().getServerTesterDomains());
            // As a stored boolean it is written back as 1 or 0, so an earlier true stays true
            // whatever the new remote config says.
            values.put("request_play_store_rating", storedSettings.getAppConfig().getRequestPlayStoreRating());
            values.put("alert_title", storedSettings.getAppConfig().getAlertTitle());
            // The alert text from here on comes from the new remote config while alert_title keeps
            // its stored value, so after an update the title and the message can come from
            // different sources.
            values.put("alert_message", remoteConfig.getAppConfig().getAlertMessage());
            values.put("alert_button_name", remoteConfig.getAppConfig().getAlertButtonName());
            values.put("alert_button_type", remoteConfig.getAppConfig().getAlertButtonType());
            values.put("network_type", remoteConfig.getAppConfig().getNetworkType());
            values.put("cdn_global_status", remoteConfig.getAppConfig().getCdnGlobalStatus());
            values.put("emulator_check_level", remoteConfig.getAppConfig().getEmulatorCheckLevel());
            values.put("popup_enable", remoteConfig.getAppConfig().getPopupEnable());
            values.put("popup_time", remoteConfig.getAppConfig().getPopupTime());
            values.put("popup_delay", remoteConfig.getAppConfig().getPopupDelay());
            values.put("popup_plan_ads_enable", remoteConfig.getAppConfig().getPopupPlanAdsEnable());
            values.put("popup_plan_ads_label", remoteConfig.getAppConfig().getPopupPlanAdsLabel());
            values.put("popup_plan_ads_text", remoteConfig.getAppConfig().getPopupPlanAdsText());
            values.put("popup_plan_ads_button", remoteConfig.getAppConfig().getPopupPlanAdsButton());
            values.put("popup_plan_ads_background", remoteConfig.getAppConfig().getPopupPlanAdsBackground());
            values.put("popup_plan_plus_enable", remoteConfig.getAppConfig().getPopupPlanPlusEnable());
            values.put("popup_plan_plus_label", remoteConfig.getAppConfig().getPopupPlanPlusLabel());
            values.put("popup_plan_plus_text", remoteConfig.getAppConfig().getPopupPlanPlusText());
            values.put("popup_plan_plus_button", remoteConfig.getAppConfig().getPopupPlanPlusButton());
            values.put("popup_plan_plus_background", remoteConfig.getAppConfig().getPopupPlanPlusBackground());
            values.put("popup_plan_premium_enable", remoteConfig.getAppConfig().getPopupPlanPremiumEnable());
            values.put("popup_plan_premium_label", remoteConfig.getAppConfig().getPopupPlanPremiumLabel());
            values.put("popup_plan_premium_text", remoteConfig.getAppConfig().getPopupPlanPremiumText());
            values.put("popup_plan_premium_button", remoteConfig.getAppConfig().getPopupPlanPremiumButton());
            values.put("popup_plan_premium_background", remoteConfig.getAppConfig().getPopupPlanPremiumBackground());
            // The ad columns are all taken from the new remote config, in the same pairing as
            // insertConfigurations.
            values.put("ads_enable", remoteConfig.getAdsConfig().getAdsEnable());
            values.put("ad_network_name", remoteConfig.getAdsConfig().getMobileAdsNetwork());
            values.put("admob_app_id", remoteConfig.getAdsConfig().getAdmobAppId());
            values.put("admob_banner_id", remoteConfig.getAdsConfig().getAdmobBannerAdsId());
            values.put("admob_interstitial_id", remoteConfig.getAdsConfig().getAdmobInterstitialAdsId());
            values.put("admob_native_id", remoteConfig.getAdsConfig().getAdmobNativeAdsId());
            values.put("fan_banner_id", remoteConfig.getAdsConfig().getFanBannerAdsPlacementId());
            values.put("fan_native_id", remoteConfig.getAdsConfig().getFanNativeAdsPlacementId());
            values.put("fan_interstitial_id", remoteConfig.getAdsConfig().getFanInterstitialAdsPlacementId());
            values.put("startapp_id", remoteConfig.getAdsConfig().getStartappAppId());
            values.put("startapp_developer_id", remoteConfig.getAdsConfig().getStartappDeveloperId());
            values.put("startapp_return_ads", remoteConfig.getAdsConfig().getStartappReturnAds());
            values.put("startapp_automatic_interstital", remoteConfig.getAdsConfig().getStartappAutomaticInterstitial());
            values.put("startapp_time_delay", remoteConfig.getAdsConfig().getStartappTimeDelay());
            values.put("applovin_banner_id", remoteConfig.getAdsConfig().getApplovinBannerId());
            values.put("applovin_secondary_banner_id", remoteConfig.getAdsConfig().getApplovinSecondaryBannerId());
            values.put("applovin_mrec_id", remoteConfig.getAdsConfig().getApplovinMrecId());
            values.put("applovin_native_id", remoteConfig.getAdsConfig().getApplovinNativeId());
            values.put("applovin_player_id", remoteConfig.getAdsConfig().getApplovinPlayerId());
            values.put("applovin_others_player_id", remoteConfig.getAdsConfig().getApplovinOthersPlayerId());
            values.put("applovin_player_delay", remoteConfig.getAdsConfig().getApplovinPlayerDelay());
            values.put("applovin_reward_id", remoteConfig.getAdsConfig().getApplovinRewardId());
            values.put("applovin_reward_delay", remoteConfig.getAdsConfig().getApplovinRewardDelay());
            values.put("applovin_interstitial_id", remoteConfig.getAdsConfig().getApplovinInterstitialId());
            values.put("applovin_interstitial_delay", remoteConfig.getAdsConfig().getApplovinInterstitialDelay());
            values.put("applovin_muted", remoteConfig.getAdsConfig().getApplovinMuted());
            values.put("applovin_retry", remoteConfig.getAdsConfig().getApplovinRetry());
            values.put("applovin_switch", remoteConfig.getAdsConfig().getApplovinSwitch());
            values.put("ad_player", remoteConfig.getAdsConfig().getAdPlayer());
            values.put("ironsource_key", remoteConfig.getAdsConfig().getIronsourceKey());
            values.put("ironsource_interstitial", remoteConfig.getAdsConfig().getIronsourceInterstitialPlacementId());
            values.put("ironsource_banner", remoteConfig.getAdsConfig().getIronsourceBannerPlacementId());
            values.put("ironsource_banner_secondary", remoteConfig.getAdsConfig().getIronsourceBannerSecondaryPlacementId());
            values.put("ironsource_reward", remoteConfig.getAdsConfig().getIronsourceRewardPlacementId());
            values.put("ironsource_mrec", remoteConfig.getAdsConfig().getIronsourceMrecPlacementId());
            values.put("custom_banner_show", remoteConfig.getAdsConfig().getCustomBannerShow());
            values.put("custom_video_show", remoteConfig.getAdsConfig().getCustomVideoShow());
            values.put("custom_banner_url", remoteConfig.getAdsConfig().getCustomBannerUrl());
            values.put("custom_video_url", remoteConfig.getAdsConfig().getCustomVideoUrl());
            values.put("custom_tracking_url", remoteConfig.getAdsConfig().getCustomTrackingUrl());
            values.put("custom_video_delay", remoteConfig.getAdsConfig().getCustomVideoDelay());
            values.put("payment_text_displays", remoteConfig.getPaymentConfig().getPaymentTextDisplays());
            // When no row has this id, nothing is written and no row is inserted. The returned
            // count of changed rows is ignored.
            db.update("configurations", values, "id = ?", new String[] { String.valueOf(id) });
        } finally {
            if (db != null && db.isOpen()) db.close();
        }
    }

    /**
     * Sets user_email_verify for rows whose user_id equals the text of userId. getUser reports
     * true only when the stored value is greater than 0.
     */
    public void updateUserEmailVerify(int emailVerify, long userId) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("user_email_verify", emailVerify);
            db.update("user_table", values, "user_id = ?", new String[] { String.valueOf(userId) });
        } finally {
            if (db != null && db.isOpen()) db.close();
        }
    }

    /**
     * Same pattern for user_extra_content. A userId that matches no stored user_id leaves the
     * table unchanged without an error.
     */
    public void updateUserExtraContent(int extraContent, long userId) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("user_extra_content", extraContent);
            db.update("user_table", values, "user_id = ?", new String[] { String.valueOf(userId) });
        } finally {
            if (db != null && db.isOpen()) db.close();
        }
    }

    /**
     * Deletes the single notification with this key. An id that matches no row deletes nothing and
     * raises no error.
     */
    public void deleteNotification(int id) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            // The id is an int, so the concatenated statement can only ever hold a number, for
            // example "... where notification_id = 7".
            db.execSQL("delete from notification_table where notification_id = " + id);
        } finally {
            if (db != null && db.isOpen()) db.close();
        }
    }

    /**
     * Sets user_phone_verify for rows whose user_id equals the text of userId. getUser reads it
     * back with "> 0".
     */
    public void updateUserPhoneVerify(int phoneVerify, long userId) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("user_phone_verify", phoneVerify);
            db.update("user_table", values, "user_id = ?", new String[] { String.valueOf(userId) });
        } finally {
            if (db != null && db.isOpen()) db.close();
        }
    }

    /**
     * Runs when the garbage collector finalizes this helper. It calls SQLiteOpenHelper.close(),
     * which closes the helper's database if it is still open, and only then runs the superclass
     * finalizer.
     */
    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * Removes every profile row. getProfile then returns the object built with its constructor
     * default.
     */
    public void clearProfiles() {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.execSQL("delete from profile_table");
        } finally {
            if (db != null && db.isOpen()) db.close();
        }
    }

    /**
     * Called by the base class inside its own transaction the first time the file has no schema
     * version, and again from onUpgrade and onDowngrade. IF NOT EXISTS in each statement makes a
     * repeated run harmless. No table refers to another, so the order does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createConfigurationsTable());
        db.execSQL(createPlanTable());
        db.execSQL(createUserTable());
        db.execSQL(createProfileTable());
        db.execSQL(createNotificationTable());
    }

    /**
     * Runs during the first database open after the constructor's version differs from the stored
     * one, inside the base class's transaction. All cached data is discarded and the tables are
     * rebuilt empty. The old and new version numbers are ignored, so every version change is
     * treated the same way.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS configurations");
        db.execSQL("DROP TABLE IF EXISTS plan_table");
        db.execSQL("DROP TABLE IF EXISTS user_table");
        db.execSQL("DROP TABLE IF EXISTS profile_table");
        db.execSQL("DROP TABLE IF EXISTS notification_table");

        // The drops must come first: onCreate uses IF NOT EXISTS and would otherwise keep the old
        // table layouts.
        onCreate(db);

        // Signing out only happens when an authenticated user exists. The local user table was
        // just emptied, so keeping the auth session would leave it without a cached user.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().signOut();
            // The FirebaseUI sign-out finishes asynchronously after onUpgrade returns. The
            // listener does nothing, so its result and any failure go unobserved.
            AuthUI.getInstance().signOut(context).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                }
            });
        }

        // Stores false under login_status so the rest of the app sees no logged-in state after the
        // wipe. apply() queues the write, and commit() then writes synchronously, so the value is
        // on disk before the method returns.
        SharedPreferences.Editor loginEditor = context.getSharedPreferences("login_status", Context.MODE_PRIVATE).edit();
        loginEditor.putBoolean("login_status", false);
        loginEditor.apply();
        loginEditor.commit();

        // Resets profile_status in its own preferences file the same way, matching the now empty
        // profile table.
        SharedPreferences.Editor profileEditor = context.getSharedPreferences("profile_status", Context.MODE_PRIVATE).edit();
        profileEditor.putBoolean("profile_status", false);
        profileEditor.apply();
        profileEditor.commit();
    }

    /**
     * The base class's default onDowngrade throws, which would make the open fail. Overriding it
     * lets a lower version open by wiping the data exactly as onUpgrade does: drop, recreate, sign
     * out and reset both flags.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS configurations");
        db.execSQL("DROP TABLE IF EXISTS plan_table");
        db.execSQL("DROP TABLE IF EXISTS user_table");
        db.execSQL("DROP TABLE IF EXISTS profile_table");
        db.execSQL("DROP TABLE IF EXISTS notification_table");
        onCreate(db);
        // The same sign-out sequence as in onUpgrade: the auth session is ended, and FirebaseUI's
        // sign-out completes later with an empty listener.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().signOut();
            AuthUI.getInstance().signOut(context).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                }
            });
        }
        // Both preference flags are reset to false, with apply() followed by a synchronous
        // commit(), as in onUpgrade.
        SharedPreferences.Editor loginEditor = context.getSharedPreferences("login_status", Context.MODE_PRIVATE).edit();
        loginEditor.putBoolean("login_status", false);
        loginEditor.apply();
        loginEditor.commit();
        SharedPreferences.Editor profileEditor = context.getSharedPreferences("profile_status", Context.MODE_PRIVATE).edit();
        profileEditor.putBoolean("profile_status", false);
        profileEditor.apply();
        profileEditor.commit();
    }

    /**
     * Deletes every cached user, after which getUserCount returns 0 and getUser returns an
     * unfilled UserProfile.
     */
    public void clearUsers() {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.execSQL("delete from user_table");
        } finally {
            if (db != null && db.isOpen()) db.close();
        }
    }

    /**
     * Counts plan rows by fetching the full table and taking the cursor size. Rows left behind
     * when clearPlans is not called are counted too.
     */
    public int getPlanCount() {
        int getPlans = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM plan_table", null);
            getPlans = cursor.getCount();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            if (db != null && db.isOpen()) db.close();
        }
        return getPlans;
    }

    /**
     * Delegates to getSettings, so it opens and closes the database the same way and returns the
     * same last-row-wins result.
     */
    public RemoteConfig getConfigurationData() {
        return getSettings();
    }

    /**
     * Delegates to getUser, so an empty table still yields a non-null UserProfile.
     */
    public UserProfile getUserData() {
        return getUser();
    }

    /**
     * Delegates to clearUsers, emptying the whole user table, not one user.
     */
    public void deleteUserData() {
        clearUsers();
    }

    /**
     * Delegates to insertUser, which adds a row without removing existing users.
     */
    public void insertUserData(UserProfile userModel) {
        insertUser(userModel);
    }

    /**
     * Delegates to clearPlans, which deletes every row in the plan table.
     */
    public void deleteAllActivePackages() {
        clearPlans();
    }

    /**
     * Delegates to insertPlan. Unless deleteAllActivePackages ran first, the new row sits beside
     * older ones and getPlan reports the last row read.
     */
    public void insertActivePackage(PackageInfo2 planModel) {
        insertPlan(planModel);
    }

    /** Same as getSettings. */
    public RemoteConfig getConfig() {
        return getSettings();
    }
}
