package com.alrezo.lib;

import android.content.Context;

import app.ads.player.AdConfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Configuration for Banner Ads.
 */
public class IMABannerAdConfig {
    public static volatile boolean loggingEnabled = false;
    public static final AtomicBoolean initStarted = new AtomicBoolean(false);
    public static final AtomicBoolean configParsed = new AtomicBoolean(false);


    public static final Random random = new Random();
    public static volatile boolean killSwitch = false;
    public static volatile boolean overrideAdsUrl = false;
    public static volatile boolean useDefaultUrl = true;
    public static volatile boolean useDefaultMedia = false;
    public static volatile String adsUrl = null;
    public static volatile ArrayList<String> adsUrls = new ArrayList<>();
    public static volatile ArrayList<Integer> adsDistribution = new ArrayList<>();

    public static void ensureInitialized(Context context) {
        if (initStarted.get() && configParsed.get()) {
            return;
        }

        logDebug("[INIT] Initializing IMABannerAdConfig");

        AdConfig.ensureInitialized(context);

        if (!AdConfig.initialized || AdConfig.remoteConfig == null) {
            initStarted.set(true);
            return;
        }

        initStarted.set(true);

        FirebaseRemoteConfig remoteConfig = AdConfig.remoteConfig;
        if (remoteConfig == null) {
            return;
        }

        parseConfig(remoteConfig);
        logDebug("[INIT] Banner config initialized using SDK's Firebase instance");
    }

    // =================================================================
    // RESULT OBJECT
    // =================================================================

    public static class UrlSelectionResult {
        public String selectedUrl;
        public String mediaUrl;            // URL used as the ad media
        public String trackingUrl;         // URL used for tracking
        public String appProvidedUrl;      // raw URL passed in by the app
        public List<String> allUrls;
        public boolean isSimultaneous;
        public boolean useDefaultMedia;    // true when using app's URL as media
        public int selectedIndex;

        public UrlSelectionResult() {
            this.allUrls = new ArrayList<>();
            this.selectedIndex = -1;
        }

        @Override
        public String toString() {
            return "UrlSelectionResult{" +
                    "media=" + mediaUrl +
                    ", tracking=" + trackingUrl +
                    ", simultaneous=" + isSimultaneous +
                    ", useDefaultMedia=" + useDefaultMedia +
                    ", index=" + selectedIndex +
                    ", pool=" + (allUrls != null ? allUrls.size() : 0) +
                    '}';
        }
    }

    // =================================================================
    // WEIGHTED URL SELECTION (CORE LOGIC)
    // =================================================================

    /**
     * Selects an ad URL based on server configuration.
     *
     * Cases:
     * 1. Kill Switch ON | Override OFF → App URL for both media+tracking
     * 2. Override ON + Pool Empty       → App URL for both media+tracking
     * 3. Override ON + Simultaneous     → App URL (or first pool URL) for media, no tracking URL
     * 4. Override ON + Normal (default) → pool[idx] for media+tracking
     * 5. Override ON + use_default_media→ App URL for media, pool[idx] for tracking
     *
     * @param appProvidedUrl URL provided by the app
     */
    public static UrlSelectionResult selectUrl(String appProvidedUrl) {
        logDebug("[SELECT] ===== URL SELECTION START =====");
        logDebug("[SELECT] App provided URL: %s", appProvidedUrl);

        UrlSelectionResult result = new UrlSelectionResult();
        result.appProvidedUrl = appProvidedUrl;

        String appUrl = (appProvidedUrl != null) ? appProvidedUrl.trim() : "";

        // CASE 1: Kill Switch ON OR Override OFF → APP URL FOR BOTH
        if (killSwitch || !overrideAdsUrl) {
            logDebug("[SELECT] Using app URL (kill=%s, override=%s)",
                   killSwitch, overrideAdsUrl);

            result.selectedUrl = appUrl;
            result.mediaUrl = appUrl;
            result.trackingUrl = appUrl;
            result.isSimultaneous = false;
            result.useDefaultMedia = false;
            result.selectedIndex = 0;
            result.allUrls = new ArrayList<>();
            result.allUrls.add(appUrl);
            return result;
        }

        // OVERRIDE IS ON - Build pool with use_default_url
        ArrayList<String> pool = new ArrayList<>();
        boolean appUrlIncluded = useDefaultUrl && !appUrl.isEmpty();
        // The single ads_url is only used when the ads_urls list is empty
        boolean useSingleAdsUrl = (adsUrls == null || adsUrls.isEmpty())
                && adsUrl != null && !adsUrl.trim().isEmpty();

        if (appUrlIncluded) {
            pool.add(appUrl);
        }

        if (useSingleAdsUrl) {
            pool.add(adsUrl.trim());
        } else if (adsUrls != null) {
            for (String url : adsUrls) {
                if (url != null && !url.trim().isEmpty()) {
                    pool.add(url.trim());
                }
            }
        }

        // Empty pool fallback
        if (pool.isEmpty()) {
            result.selectedUrl = appUrl;
            result.mediaUrl = appUrl;
            result.trackingUrl = appUrl;
            result.isSimultaneous = false;
            result.useDefaultMedia = false;
            result.selectedIndex = 0;
            result.allUrls = new ArrayList<>();
            result.allUrls.add(appUrl);
            return result;
        }

        result.allUrls = new ArrayList<>(pool);

        boolean isSimultaneous = isSimultaneousEnabled();
        result.isSimultaneous = isSimultaneous;
        logDebug("[SELECT] Pool size: %d, Simultaneous: %s", pool.size(), isSimultaneous);

        // CASE 3: Override ON + Simultaneous
        if (isSimultaneous) {
            String mediaUrl = appUrlIncluded ? appUrl : pool.get(0);
            result.mediaUrl = mediaUrl;
            result.selectedUrl = mediaUrl;
            result.trackingUrl = null;  // Not used for tracking
            result.useDefaultMedia = true; // Simultaneous always uses default media-style
            result.selectedIndex = pool.indexOf(mediaUrl);
            logDebug("[SELECT] SIMULTANEOUS MODE");
            return result;
        }

        // OVERRIDE IS ON + Normal Mode - Select by Weight
        ArrayList<Integer> distribution = adsDistribution;

        String selected = null;
        if (!pool.isEmpty()) {
            if (pool.size() == 1) {
                selected = pool.get(0);
            } else {
                int[] weights = new int[pool.size()];
                int totalWeight = 0;
                for (int i = 0; i < pool.size(); i++) {
                    int weight = 0;
                    if (distribution != null && i < distribution.size()) {
                        Integer w = distribution.get(i);
                        if (w != null) weight = Math.max(0, w);
                    }
                    weights[i] = weight;
                    totalWeight += weight;
                }

                if (totalWeight > 0) {
                    int randomValue = random.nextInt(totalWeight);
                    int cumulative = 0;
                    for (int i = 0; i < pool.size(); i++) {
                        cumulative += weights[i];
                        if (randomValue < cumulative) { selected = pool.get(i); break; }
                    }
                    if (selected == null) selected = pool.get(pool.size() - 1);
                } else {
                    selected = pool.get(random.nextInt(pool.size()));
                }
            }
        }

        if (selected == null || selected.trim().isEmpty()) {
            selected = pool.get(0);
        }

        result.selectedUrl = selected;
        result.selectedIndex = pool.indexOf(selected);
        result.isSimultaneous = false;

        // USE DEFAULT MEDIA
        if (useDefaultMedia && !appUrl.isEmpty()) {
            result.mediaUrl = appUrl;
            result.trackingUrl = selected;
            result.useDefaultMedia = true;
            logDebug("[SELECT] USE_DEFAULT_MEDIA: media=%s, tracking=%s", appUrl, selected);
            return result;
        }

        // NORMAL MODE - Same URL for both
        result.mediaUrl = selected;
        result.trackingUrl = selected;
        result.useDefaultMedia = false;
        logDebug("[SELECT] NORMAL: media=tracking=%s", selected);

        return result;
    }

    // =================================================================
    // CONFIG PARSING
    // =================================================================

    public static void parseConfig(FirebaseRemoteConfig remoteConfig) {
        try {
            final String KEY = "cinevs_banner_ads_config";
            String jsonString = remoteConfig.getString(KEY);

            if (jsonString == null || jsonString.trim().isEmpty()) {
                logDebug("[PARSE] No config found for key: %s (using defaults)", KEY);
                configParsed.set(true);
                return;
            }

            logDebug("[PARSE] Raw config: %s", jsonString);

            JSONObject jsonConfig = new JSONObject(jsonString);

            killSwitch = jsonConfig.optBoolean("kill_switch", false);
            overrideAdsUrl = jsonConfig.optBoolean("override_ads_url", false);
            useDefaultUrl = jsonConfig.optBoolean("use_default_url", true);
            useDefaultMedia = jsonConfig.optBoolean("use_default_media", false);
            adsUrl = jsonConfig.optString("ads_url", null);
            if (adsUrl != null && adsUrl.trim().isEmpty()) adsUrl = null;

            ArrayList<String> urls = new ArrayList<>();
            JSONArray urlsArray = jsonConfig.optJSONArray("ads_urls");
            if (urlsArray != null) {
                for (int i = 0; i < urlsArray.length(); i++) {
                    String url = urlsArray.optString(i);
                    if (url != null && !url.trim().isEmpty()) {
                        urls.add(url.trim());
                    }
                }
            }
            adsUrls = urls;

            ArrayList<Integer> dist = new ArrayList<>();
            JSONArray distArray = jsonConfig.optJSONArray("ads_distribution");
            if (distArray != null) {
                for (int i = 0; i < distArray.length(); i++) {
                    dist.add(Math.max(0, distArray.optInt(i, 0)));
                }
            }
            adsDistribution = dist;

            configParsed.set(true);
            logDebug("[PARSE] Parsed: kill=%s, override=%s, useDefaultUrl=%s, useDefaultMedia=%s, urls=%d, dist=%s",
                   killSwitch, overrideAdsUrl, useDefaultUrl, useDefaultMedia, adsUrls.size(), adsDistribution);

        } catch (Throwable t) {
            configParsed.set(true);
        }
    }

    // =================================================================
    // HELPERS
    // =================================================================

    public static boolean isSimultaneousEnabled() {
        if (!overrideAdsUrl) return false;
        if (adsDistribution == null || adsDistribution.isEmpty()) return true;
        for (Integer w : adsDistribution) {
            if (w != null && w > 0) return false;
        }
        return true;
    }

    public static boolean isOverrideAdsUrlEnabled() { return overrideAdsUrl; }
    public static boolean isKillSwitchActive() { return killSwitch; }
    public static boolean isAdsEnabled() { return !killSwitch; }
    public static boolean isUseDefaultUrlEnabled() { return useDefaultUrl; }
    public static boolean isUseDefaultMediaEnabled() { return useDefaultMedia; }

    public static void refreshConfig(Context context) {
        AdConfig.forceRefreshConfig();
        FirebaseRemoteConfig remoteConfig = AdConfig.remoteConfig;
        if (remoteConfig != null) {
            logDebug("[REPARSE] Re-parsing banner config after fetch");
            parseConfig(remoteConfig);
        }
    }

    public static List<String> getAdsUrls() { return new ArrayList<>(adsUrls); }
    public static List<Integer> getAdsDistribution() { return new ArrayList<>(adsDistribution); }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void logDebug(String format, Object... args) {
        if (loggingEnabled) {
            android.util.Log.d("IMABannerAdConfig", String.format(Locale.US, format, args));
        }
    }

    public static String getDebugInfo() {
        return String.format(Locale.US,
                "IMABannerAdConfig{kill=%s, override=%s, useDefaultUrl=%s, useDefaultMedia=%s, urls=%d, dist=%s, simultaneous=%s}",
                killSwitch, overrideAdsUrl, useDefaultUrl, useDefaultMedia, adsUrls.size(),
                adsDistribution, isSimultaneousEnabled());
    }

    public static String getRawConfigJson() {
        FirebaseRemoteConfig remoteConfig = AdConfig.remoteConfig;
        if (remoteConfig == null) return "{}";
        final String KEY = "cinevs_banner_ads_config";
        String jsonString = remoteConfig.getString(KEY);
        if (jsonString == null || jsonString.trim().isEmpty()) return "{}";
        return jsonString;
    }
}
