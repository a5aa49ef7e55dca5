package com.alrezo.lib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import java.util.List;

public final class BannerLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        List<BannerAdSession> activityBanners = IMABannerAd.bannersByActivity.remove(activity);
        if (activityBanners != null) {
            IMABannerAd.logDebug("Cleaning up %d resources for destroyed activity", activityBanners.size());
            for (BannerAdSession banner : activityBanners) {
                banner.cleanup();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        List<BannerAdSession> activityBanners = IMABannerAd.bannersByActivity.get(activity);
        if (activityBanners != null) {
            for (BannerAdSession banner : activityBanners) {
                ExoPlayer exo = banner.playerRef.get();
                if (exo != null && !banner.isCancelled.get()) {
                    try {
                        if (exo.isPlaying()) exo.pause();
                    } catch (Exception ignored) {}
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        List<BannerAdSession> activityBanners = IMABannerAd.bannersByActivity.get(activity);
        if (activityBanners != null) {
            for (BannerAdSession banner : activityBanners) {
                ExoPlayer exo = banner.playerRef.get();
                if (exo != null && !banner.isCancelled.get()) {
                    try {
                        if (exo.getPlaybackState() == Player.STATE_READY && !exo.isPlaying())
                            exo.play();
                    } catch (Exception ignored) {}
                }
            }
        }
    }

    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
}
