/*
 * Ties a banner session's cleanup to its view leaving the window; attaching does nothing.
 */
package com.alrezo.lib;

import android.view.View;

// Cleans up the banner when its view is detached from the window
public final class BannerDetachListener implements View.OnAttachStateChangeListener {
    public final BannerAdSession banner;

    public BannerDetachListener(BannerAdSession banner) {
        this.banner = banner;
    }

    public void onViewAttachedToWindow(View v) {}

    public void onViewDetachedFromWindow(View v) {
        // Runs on every detach, so cleanup runs again if the same view is reattached and detached.
        banner.cleanup();
    }
}
