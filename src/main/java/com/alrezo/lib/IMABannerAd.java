/*
 * Holds the static steps the banner ad flow shares: a per-Activity registry of sessions, gated
 * debug logging, one-shot impression tracking, an Analytics load event and a software-decoder
 * retry. fireImpression gathers the impression URLs of a banner and its simultaneous ads and pings
 * them on a new thread. retryLoad replaces the session's player with one limited to non-hardware
 * decoders, puts a fresh PlayerView into the container and starts playback, leaving later events
 * to SoftwareDecoderPlayerListener. isRetryableError decides whether that retry is attempted.
 */
package com.alrezo.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Entry class of the banner ads: the banners of each Activity and the steps the player listeners
 * take when a banner is ready, loaded or fails.
 */
public final class IMABannerAd {
    private static final String TAG = "IMABannerAd";

    /**
     * Banners shown by each Activity, paused, resumed and cleaned up by BannerLifecycleCallbacks.
     * Weak keys, so a destroyed Activity is not kept alive.
     */
    public static final Map<Activity, List<BannerAdSession>> bannersByActivity =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** Tells the host how the banner load ended. */
    public interface BannerAdCallback {
        void onAdLoaded();

        void onAdFailed(String message);
    }

    /** Writes to the log while IMABannerAdConfig logging is on. */
    public static void logDebug(String format, Object... args) {
        if (IMABannerAdConfig.loggingEnabled) {
            // Locale.US keeps number formatting the same whatever the device locale is.
            Log.d(TAG, String.format(Locale.US, format, args));
        }
    }

    /** The banner is on screen: its impression counts. */
    public static void onBannerReady(BannerAdSession banner) {
        fireImpression(banner);
    }

    /**
     * Calls the impression URLs of the ad and of its simultaneous ads, once per session, on a
     * background thread.
     */
    public static void fireImpression(BannerAdSession banner) {
        // getAndSet makes only the first call per session go on, even when two threads race; every
        // later call returns here.
        if (banner.impressionFired.getAndSet(true)) return;

        // The URLs are copied into a local list on the caller's thread, so the worker thread never
        // reads the session's tracking data.
        final List<String> urls = new ArrayList<>();
        if (banner.trackingData != null) {
            urls.addAll(banner.trackingData.impressionUrls);
        }
        if (banner.simultaneousAds != null) {
            for (SimultaneousAd ad : banner.simultaneousAds) {
                if (ad.bannerData != null) urls.addAll(ad.bannerData.impressionUrls);
            }
        }
        logDebug("Firing %d impression URLs", urls.size());
        // No thread is started when there is nothing to ping.
        if (urls.isEmpty()) return;

        new Thread(() -> {
            // The URLs are pinged one after another; ping catches its own failures, so one bad URL
            // doesn't stop the rest.
            for (String url : urls) {
                ping(url);
            }
        }).start();
    }

    private static void ping(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each URL can wait up to 10 s to connect plus 10 s to read, so a worst-case ping
            // takes about 20 s.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getResponseCode sends the request and waits for the status; the body is never read.
            connection.getResponseCode();
        } catch (Exception e) {
            logDebug("Tracking call failed: %s", url);
        } finally {
            // The connection is disconnected on both success and failure.
            if (connection != null) connection.disconnect();
        }
    }

    /** Logs an Analytics event for a banner of the ad unit that loaded. */
    public static void trackAdLoaded(Context context, String adUnitId) {
        Bundle params = new Bundle();
        params.putString("ad_unit", adUnitId);
        FirebaseAnalytics.getInstance(context).logEvent("banner_ad_loaded", params);
    }

    /**
     * Decoder (renderer) errors are worth one more try with a software decoder; source and other
     * errors are not.
     */
    public static boolean isRetryableError(ExoPlaybackException error) {
        // Only TYPE_RENDERER counts; source, unexpected and other types return false.
        return error.type == ExoPlaybackException.TYPE_RENDERER;
    }

    /**
     * Plays the ad again in the container with a player that uses only software decoders. Its
     * events go to a SoftwareDecoderPlayerListener, which has no further fallback.
     */
    public static void retryLoad(Context context, FrameLayout container, BannerAdSession banner,
                                 Runnable onFailure, String adUrl, String adUnitId, AtomicBoolean loaded) {
        // A session that was cancelled meanwhile gets no new player.
        if (banner.isCancelled.get()) return;
        logDebug("Retrying with a software decoder: %s", adUrl);

        // The earlier player is released before the new one replaces it in playerRef; an exception
        // from release is swallowed so the retry still goes ahead.
        ExoPlayer previous = banner.playerRef.get();
        if (previous != null) {
            try {
                previous.release();
            } catch (Exception e) {
                // Ignore
            }
        }

        DefaultRenderersFactory renderers = new DefaultRenderersFactory(context)
                .setMediaCodecSelector((mimeType, secure, tunneling) -> {
                    List<MediaCodecInfo> software = new ArrayList<>();
                    for (MediaCodecInfo info : MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, secure, tunneling)) {
                        if (!info.hardwareAccelerated) software.add(info);
                    }
                    return software;
                });
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context, renderers).build();
        // Replacing playerRef means later cancellation or cleanup reaches the new player, not the
        // released one.
        banner.playerRef = new WeakReference<>(player);
        player.addListener(new SoftwareDecoderPlayerListener(banner, loaded, context, adUnitId, onFailure));

        PlayerView playerView = new PlayerView(context);
        playerView.setUseController(false);
        playerView.setPlayer(player);
        // Clearing the container removes the earlier PlayerView before the new one is added.
        container.removeAllViews();
        container.addView(playerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The media item is set before prepare, and play starts as soon as the player is ready.
        player.setMediaItem(MediaItem.fromUri(adUrl));
        player.prepare();
        player.play();
    }
}
