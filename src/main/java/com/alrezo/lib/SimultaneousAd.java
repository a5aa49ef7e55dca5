/*
 * Pairs a fixed URL with banner data that is set after construction.
 */
package com.alrezo.lib;

public final class SimultaneousAd {
    final String vastUrl;
    AdMediaData bannerData;
    
    public SimultaneousAd(String vastUrl) {
        this.vastUrl = vastUrl;
    }
}
