package com.alrezo.lib;

import android.view.View;

/**
 * Cleans up the banner's resources when its view is detached from the window.
 */
public final class ViewDetachListenerC implements View.OnAttachStateChangeListener {
    public final BannerAdSession banner;

    public ViewDetachListenerC(BannerAdSession banner) {
        this.banner = banner;
    }

    public void onViewAttachedToWindow(View v) {}

    public void onViewDetachedFromWindow(View v) {
        banner.cleanup();
    }
}
