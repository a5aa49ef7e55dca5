/*
 * Runs on the UI thread and calls playVideo with the iframe URL found by EmbedCallback, the type
 * "embed", and that callback's title, image, slug, quality and language.
 */
package com.torlaria.mobile;

class EmbedRunnable implements Runnable {
    final EmbedCallback callback;
    final String embedUrl;

    EmbedRunnable(EmbedCallback callback, String embedUrl) {
        this.callback = callback;
        this.embedUrl = embedUrl;
    }

    @Override
    public void run() {
        this.callback.detailsActivity.playVideo(this.embedUrl, this.callback.title, this.callback.imageUrl, this.callback.slug, "embed", this.callback.quality, this.callback.language);
    }
}
