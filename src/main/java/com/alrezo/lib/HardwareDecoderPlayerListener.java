/*
 * Reacts to player events for a banner ad played with the hardware decoder. On the first ready
 * state it shows the container, reports the load through the session callback, fires the
 * impression and records the load. The impression fires at once, or after 500 ms when tracking
 * data is not ready yet. Errors that isRetryableError accepts go to retryLoad. Other errors run
 * failureAction and report failure. Both handlers do nothing once the session is cancelled.
 */
package com.alrezo.lib;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import java.util.concurrent.atomic.AtomicBoolean;

public final class HardwareDecoderPlayerListener implements Player.Listener {
    
    public final BannerAdSession adSession;
    /**
     * Set true on the first ready state; the same object is handed to retryLoad, so a retry shares
     * it.
     */
    public final AtomicBoolean ready;
    public final Context context;
    public final String adUnitId;
    public final FrameLayout layout;
    public final String adUrl;
    public final Runnable failureAction;
    
    public HardwareDecoderPlayerListener(Context context, FrameLayout layout, 
                                        BannerAdSession session,
                                        Runnable failureAction, String adUnitId,
                                        String adUrl, AtomicBoolean ready) {
        this.context = context;
        this.layout = layout;
        this.adSession = session;
        this.failureAction = failureAction;
        this.adUrl = adUrl;
        this.adUnitId = adUnitId;
        this.ready = ready;
    }
    
    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        // Once cleanup has set the shared flag, state changes no longer show the ad or fire
        // tracking.
        if (adSession.isCancelled.get()) return;
        
        if (playbackState == Player.STATE_READY) {
            // A return to ready after buffering or a seek is the same ad: it is reported once.
            if (ready.getAndSet(true)) return;
            ViewGroup container = adSession.containerRef.get();
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
            
            IMABannerAd.BannerAdCallback callback = adSession.callback;
            if (callback != null) {
                callback.onAdLoaded();
            }
            
            // When tracking data is late, the impression waits 500 ms; the impressionFired check
            // inside the post skips it if it already fired, and cleanup's handler clearing drops
            // the post entirely.
            if (adSession.trackingReady) {
                IMABannerAd.fireImpression(adSession);
            } else {
                // Give tracking data a short grace period before firing the impression
                Handler handler = adSession.handlerRef.get();
                // If the handler has been collected, no delayed impression is posted at all.
                if (handler != null) {
                    handler.postDelayed(() -> {
                        if (!adSession.impressionFired.get()) {
                            IMABannerAd.fireImpression(adSession);
                        }
                    }, 500);
                }
            }
            
            // Runs on both impression paths, after onAdLoaded, even while the impression is still
            // pending.
            IMABannerAd.trackAdLoaded(context, adUnitId);
        }
    }
    
    @Override
    public final void onPlayerError(ExoPlaybackException error) {
        if (adSession.isCancelled.get()) return;
        
        // On this branch neither failureAction nor the callback runs. The same arguments plus
        // adUrl are handed on unchanged.
        if (IMABannerAd.isRetryableError(error)) {
            IMABannerAd.retryLoad(context, layout, adSession, failureAction, 
                         adUrl, adUnitId, ready);
        } else {
            // failureAction runs before the callback hears of the failure.
            failureAction.run();
            IMABannerAd.BannerAdCallback callback = adSession.callback;
            if (callback != null) {
                callback.onAdFailed("Playback error");
            }
        }
    }
}
