/*
 * OkHttp callback for a fetched embed page. On a 200 response, when the provider contains
 * "post_woovie", it takes the first iframe src starting with http or https and posts an
 * EmbedRunnable to the UI thread to play it. Every other outcome clears the loading state through
 * setLoadingState(View.GONE, ""): a non-200 code, another provider, no match, a network failure,
 * or an exception while reading.
 */
package com.torlaria.mobile;

import android.view.View;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class EmbedCallback implements Callback {
    final DetailsActivity detailsActivity;
    final String imageUrl;
    final String language;
    final String provider;
    final String quality;
    final String slug;
    final String title;

    EmbedCallback(DetailsActivity detailsActivity, String provider, String title, String imageUrl, String slug, String quality, String language) {
        this.detailsActivity = detailsActivity;
        this.provider = provider;
        this.title = title;
        this.imageUrl = imageUrl;
        this.slug = slug;
        this.quality = quality;
        this.language = language;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        this.detailsActivity.setLoadingState(View.GONE, "");
        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // The body is read before the status check. string() consumes the body, so it can be
            // read only once.
            String body = response.body().string();
            if (response.code() == 200) {
                if (this.provider.contains("post_woovie")) {
                    // Group 1 captures the URL inside single or double quotes. Only absolute
                    // http(s) sources match, so a relative src leaves the matcher empty and falls
                    // through to clearing the loading state.
                    Matcher matcher = Pattern.compile("<iframe[^>]+src=[\"'](https?[^\"']+)[\"']").matcher(body);
                    if (matcher.find()) {
                        // OkHttp delivers enqueued callbacks on a background thread, so playback
                        // is posted to the UI thread through EmbedRunnable.
                        this.detailsActivity.runOnUiThread(new EmbedRunnable(this, matcher.group(1)));
                        return;
                    }
                    this.detailsActivity.setLoadingState(View.GONE, "");
                } else {
                    this.detailsActivity.setLoadingState(View.GONE, "");
                }
            } else {
                this.detailsActivity.setLoadingState(View.GONE, "");
            }
        } catch (Exception e) {
            this.detailsActivity.setLoadingState(View.GONE, "");
            e.printStackTrace();
        }
    }
}
