package com.alrezo.lib;

import android.view.View;

/**
 * Automatically cleans up a banner's resources when its view is detached from the window.
 */
public final class ViewDetachListenerD implements View.OnAttachStateChangeListener {
    public final BannerAdSession banner;

    public ViewDetachListenerD(BannerAdSession banner) {
        this.banner = banner;
    }

    public void onViewAttachedToWindow(View v) {}

    public void onViewDetachedFromWindow(View v) {
        banner.cleanup();
    }
}
