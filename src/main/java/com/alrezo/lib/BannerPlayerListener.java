package com.alrezo.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import java.util.concurrent.atomic.AtomicBoolean;

public final class BannerPlayerListener implements Player.Listener {
    public final BannerAdSession banner;
    public final AtomicBoolean loaded;
    public final Context context;
    public final String adUnitId;
    public final FrameLayout container;
    public final String adUrl;
    public final Runnable onFailure;

    public BannerPlayerListener(Context context, FrameLayout container, BannerAdSession banner,
                         Runnable onFailure, String adUnitId, String adUrl, AtomicBoolean loaded) {
        this.banner = banner;
        this.loaded = loaded;
        this.context = context;
        this.adUnitId = adUnitId;
        this.container = container;
        this.adUrl = adUrl;
        this.onFailure = onFailure;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (banner.isCancelled.get()) return;
        if (state == Player.STATE_READY) {
            // A return to ready after buffering or a seek is the same ad: it is reported once.
            if (loaded.getAndSet(true)) return;
            ViewGroup cont = banner.containerRef.get();
            if (cont != null) cont.setVisibility(View.VISIBLE);
            IMABannerAd.onBannerReady(banner);
            if (banner.callback != null) banner.callback.onAdLoaded();
            IMABannerAd.trackAdLoaded(context, adUnitId);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (banner.isCancelled.get()) return;

        String msg = error.getMessage();
        if (IMABannerAd.isRetryableError(error)) {
            IMABannerAd.retryLoad(context, container, banner, onFailure, adUrl,
                    adUnitId, loaded);
        } else {
            onFailure.run();
            if (banner.callback != null) banner.callback.onAdFailed("Playback error: " + msg);
        }
    }
}
