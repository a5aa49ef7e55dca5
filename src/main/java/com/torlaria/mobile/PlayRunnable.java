/*
 * Runs on the UI thread and hands the redirect target found by PlayCallback to playVideo, with
 * type "embed" and that callback's title, image, slug, quality and language.
 */
package com.torlaria.mobile;

class PlayRunnable implements Runnable {
    final PlayCallback callback;
    final String embedUrl;

    PlayRunnable(PlayCallback callback, String embedUrl) {
        this.callback = callback;
        this.embedUrl = embedUrl;
    }

    @Override
    public void run() {
        this.callback.detailsActivity.playVideo(this.embedUrl, this.callback.title, this.callback.imageUrl, this.callback.slug, "embed", this.callback.quality, this.callback.language);
    }
}
