/*
 * Holds app-wide configuration: string values read through JNI from a native library are copied
 * once into static final constants, and mutable static flags and strings act as process-wide state
 * that other code reads and writes. The static initializer loads the library before any field
 * initializer runs, because static initialization follows source order. The first access to the
 * class therefore triggers both the load and every native getter call.
 */
package com.torlaria.mobile;

public abstract class AppConfig {

    static {
        // This must run before the field initializers below call the native getters. If loading
        // fails, class initialization fails, and every later use of AppConfig throws.
        System.loadLibrary("api_config");
    }

    public static native String getApiServerUrl();

    public static native String getApiServerAlternative();

    public static native String getApiKey();

    public static native String getIvKey();

    public static native String getYoutubeApiKey();

    public static native String getTelegramUrl();

    public static native String getNinjaKey();

    public static native String getNetSocksKey();

    public static native String getAppodealKey();

    public static native String getCrispKey();

    // Constants consumed by Java code
    public static final String apiServerUrl          = getApiServerUrl();
    public static final String apiServerAlternative  = getApiServerAlternative();
    public static final String apiKey                = getApiKey();
    public static final String ivKey                 = getIvKey();
    public static final String youtubeApiKey         = getYoutubeApiKey();
    public static final String telegramUrl           = getTelegramUrl();
    public static final String ninjaKey              = getNinjaKey();
    public static final String netSocksKey           = getNetSocksKey();
    public static final String appodealKey           = getAppodealKey();
    public static final String crispKey              = getCrispKey();

    /**
     * These are plain mutable statics with initial defaults. DetailsLoadCallback reads adsEnabled
     * to decide whether the backdrop is blurred and whether the extras row is shown.
     */
    public static boolean adsEnabled = true;
    public static boolean premiumEnabled = false;
    public static boolean trackingEnabled = false;
    public static boolean ageConfirmed = false;
    public static String pendingTitle = "";
    public static String pendingSubtitle = "";
    public static String pendingImageUrl = "";
    public static String pendingReferrer = "";
    public static String supportUrl = "";
    public static boolean regionAllowed = true;
    public static boolean dnsBlocked = false;
    public static String blockedDns = "";
    public static boolean unblurPosters = false;
}
