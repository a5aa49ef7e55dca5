/*
 * Bundles an ad that is ready to show: the media source and data, an optional local file path or
 * cached bitmap, tracking data, simultaneous ads, two mode flags and a timestamp. Each field is
 * final and set once in the constructor.
 */
package com.alrezo.lib;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public final class PreparedBannerAd {
    final String mediaSourceUrl;
    final AdMediaData mediaData;
    final String localMediaPath;
    final Bitmap cachedBitmap;
    final boolean isStaticImage;
    final AdMediaData trackingData;
    final List<SimultaneousAd> simultaneousAds;
    final boolean isUseDefaultMediaMode;
    final boolean isSimultaneousMode;
    final long timestamp;
    
    public PreparedBannerAd(String mediaSourceUrl, AdMediaData mediaData, 
                          String localMediaPath, Bitmap cachedBitmap,
                          boolean isStaticImage, AdMediaData trackingData, 
                          ArrayList simultaneousAds,
                          boolean isUseDefaultMediaMode, boolean isSimultaneousMode, 
                          long timestamp) {
        this.mediaSourceUrl = mediaSourceUrl;
        this.mediaData = mediaData;
        this.localMediaPath = localMediaPath;
        this.cachedBitmap = cachedBitmap;
        this.isStaticImage = isStaticImage;
        this.trackingData = trackingData;
        // The list is stored as passed, not copied, so later changes the caller makes to it are
        // seen here.
        this.simultaneousAds = simultaneousAds;
        this.isUseDefaultMediaMode = isUseDefaultMediaMode;
        this.isSimultaneousMode = isSimultaneousMode;
        this.timestamp = timestamp;
    }
}
