/*
 * Follows a two-step page chain for requests whose provider contains "get_warezcdn". For a
 * getEmbed.php request, it resolves the iframe source against the request URL and asks the
 * activity to load that page. For a getPlay.php request, it reads the window.location.href
 * assignment from the page script and posts a PlayRunnable to play the target. Any other provider,
 * request URL, status code or missing match, and any network failure or exception, clears the
 * loading state through setLoadingState(View.GONE, "").
 */
package com.torlaria.mobile;

import android.view.View;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class PlayCallback implements Callback {
    final DetailsActivity detailsActivity;
    final String imageUrl;
    final String language;
    final String provider;
    final String quality;
    /**
     * This is the URL the caller says it requested. The step is chosen by substring matching on
     * this string, not on the call's actual URL.
     */
    final String requestUrl;
    final String slug;
    final String title;

    PlayCallback(DetailsActivity detailsActivity, String provider, String requestUrl, String title, String imageUrl, String slug, String quality, String language) {
        this.detailsActivity = detailsActivity;
        this.provider = provider;
        this.requestUrl = requestUrl;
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
            String body = response.body().string();
            if (response.code() == 200) {
                if (this.provider.contains("get_warezcdn")) {
                    // The checks run in order, so a URL containing both markers is treated as the
                    // embed step.
                    if (this.requestUrl.contains("getEmbed.php")) {
                        // Unlike EmbedCallback, any quoted source matches here, including relative
                        // ones. For example, a src of "getPlay.php?x" fetched from a getEmbed.php
                        // page resolves to getPlay.php?x in the same directory.
                        Matcher matcher = Pattern.compile("<iframe[^>]+src=[\"']([^\"']+)[\"']").matcher(body);
                        if (matcher.find()) {
                            // The iframe source, absolute or relative, is resolved against the request
                            // URL; the next page is loaded from the UI thread
                            String embedUrl = call.request().url().resolve(matcher.group(1)).toString();
                            this.detailsActivity.runOnUiThread(() -> this.detailsActivity.loadEmbedPage(embedUrl, this.title, this.imageUrl, this.slug, this.provider, this.quality, this.language));
                        } else {
                            this.detailsActivity.setLoadingState(View.GONE, "");
                        }
                    } else if (this.requestUrl.contains("getPlay.php")) {
                        // Matches a script assignment with optional whitespace around "=" and
                        // either quote style, capturing the target. For example,
                        // window.location.href = 'X' yields X. The target is passed on as written,
                        // without resolving it against the request URL.
                        Matcher redirectMatcher = Pattern.compile("window\\.location\\.href\\s*=\\s*['\"]([^'\"]+)['\"]").matcher(body);
                        if (redirectMatcher.find()) {
                            String redirectUrl = redirectMatcher.group(1);
                            // PlayRunnable carries the target to playVideo on the UI thread,
                            // because this callback runs on an OkHttp background thread.
                            this.detailsActivity.runOnUiThread(new PlayRunnable(this, redirectUrl));
                        } else {
                            this.detailsActivity.setLoadingState(View.GONE, "");
                        }
                    } else {
                        this.detailsActivity.setLoadingState(View.GONE, "");
                    }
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
