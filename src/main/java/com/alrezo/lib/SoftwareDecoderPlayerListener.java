/*
 * Reacts to player events for a banner ad played with the software decoder. On the first ready
 * state it shows the container, fires the impression at once without waiting for tracking data,
 * then reports the load and records it. Any player error runs failureAction and reports "Software
 * decoder failed", with no retry. Nothing happens once the session is cancelled.
 */
package com.alrezo.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SoftwareDecoderPlayerListener implements Player.Listener {
    
    public final BannerAdSession adSession;
    public final AtomicBoolean ready;
    public final Context context;
    public final String adUnitId;
    public final Runnable failureAction;
    
    public SoftwareDecoderPlayerListener(BannerAdSession session,
                                        AtomicBoolean ready, Context context,
                                        String adUnitId, Runnable failureAction) {
        this.adSession = session;
        this.ready = ready;
        this.context = context;
        this.adUnitId = adUnitId;
        this.failureAction = failureAction;
    }
    
    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        if (adSession.isCancelled.get()) return;
        
        if (playbackState == Player.STATE_READY) {
            // A return to ready after buffering or a seek is the same ad: it is reported once.
            if (ready.getAndSet(true)) return;
            ViewGroup container = adSession.containerRef.get();
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
            
            // Unlike the hardware listener, the impression never waits and fires before
            // onAdLoaded.
            IMABannerAd.fireImpression(adSession);
            
            IMABannerAd.BannerAdCallback callback = adSession.callback;
            if (callback != null) {
                callback.onAdLoaded();
            }
            
            IMABannerAd.trackAdLoaded(context, adUnitId);
        }
    }
    
    @Override
    public final void onPlayerError(ExoPlaybackException error) {
        if (adSession.isCancelled.get()) return;
        
        // Every error fails here; there is no retryable check as in the hardware listener.
        failureAction.run();
        IMABannerAd.BannerAdCallback callback = adSession.callback;
        if (callback != null) {
            callback.onAdFailed("Software decoder failed");
        }
    }
}
