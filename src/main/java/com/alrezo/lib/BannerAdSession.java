/*
 * Holds the state of one banner ad load: weak references to the player, container and handler, a
 * shared cancel flag, the fetch thread and the tracking data. cleanup() tears these down in order.
 * It sets the cancel flag, drops pending handler work, interrupts the fetch thread, releases the
 * player, and then empties and hides the container. The player listeners in this package check
 * isCancelled first, so they do nothing after cleanup.
 */
package com.alrezo.lib;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlayer;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BannerAdSession {
    /**
     * Starts as an empty reference, so get() returns null and cleanup skips the player until one
     * is set.
     */
    WeakReference<ExoPlayer> playerRef = new WeakReference<>(null);
    WeakReference<ViewGroup> containerRef;
    WeakReference<Handler> handlerRef;
    /**
     * This is the flag passed to the constructor, so the caller sees cancellation set here and can
     * cancel the session itself.
     */
    AtomicBoolean isCancelled;
    final AtomicBoolean impressionFired = new AtomicBoolean(false);
    Thread fetchThread;
    volatile boolean awaitingTracking = false;
    /**
     * Starts true, so the hardware listener fires the impression at once unless this is set false.
     */
    volatile boolean trackingReady = true;
    IMABannerAd.BannerAdCallback callback;
    AdMediaData trackingData;
    List<SimultaneousAd> simultaneousAds;
    IMABannerAdConfig.UrlSelectionResult urlResult;
    
    public BannerAdSession(ViewGroup container, Handler handler, AtomicBoolean cancelled) {
        this.containerRef = new WeakReference<>(container);
        this.handlerRef = new WeakReference<>(handler);
        this.isCancelled = cancelled;
    }
    
    public final void cleanup() {
        // getAndSet lets only the first call proceed, even across threads; every later call
        // returns at once.
        if (isCancelled.getAndSet(true)) return;
        
        IMABannerAd.logDebug("Cleaning up resources");
        
        Handler handler = handlerRef.get();
        if (handler != null) {
            try {
                // A null token removes every pending callback and message, including a delayed
                // impression post.
                handler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
                // Ignore
            }
        }
        
        Thread fetchThread = this.fetchThread;
        if (fetchThread != null) {
            try {
                fetchThread.interrupt();
            } catch (Exception e) {
                // Ignore
            }
        }
        
        ExoPlayer player = playerRef.get();
        if (player != null) {
            try {
                IMABannerAd.logDebug("Releasing ExoPlayer");
                player.stop();
                player.clearMediaItems();
                player.release();
            } catch (Exception e) {
                // Ignore
            }
        }
        
        ViewGroup container = containerRef.get();
        if (container != null) {
            try {
                container.removeAllViews();
                container.setVisibility(View.GONE);
            } catch (Exception e) {
                // Ignore
            }
        }
    }
}
