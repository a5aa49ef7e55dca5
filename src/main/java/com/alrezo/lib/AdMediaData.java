/*
 * Holds the media, click and tracking details of one ad creative. copy() returns a new object with
 * the same strings and sizes, and with new lists for clicks, impressions and each tracking event,
 * so changing the copy's lists leaves this object's lists untouched.
 */
package com.alrezo.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdMediaData {
    String mediaUrl;
    String mediaType;
    int width;
    int height;
    String clickThroughUrl;
    List<String> clickTrackingUrls = new ArrayList<>();
    List<String> impressionUrls = new ArrayList<>();
    Map<String, List<String>> trackingEvents = new HashMap<>();
    
    public AdMediaData copy() {
        AdMediaData copy = new AdMediaData();
        copy.mediaUrl = mediaUrl;
        copy.mediaType = mediaType;
        copy.width = width;
        copy.height = height;
        copy.clickThroughUrl = clickThroughUrl;
        copy.clickTrackingUrls = new ArrayList<>(clickTrackingUrls);
        copy.impressionUrls = new ArrayList<>(impressionUrls);
        
        // Each event's list is copied as well; copying only the map entries would leave both
        // objects sharing one list per event.
        for (Map.Entry<String, List<String>> entry : trackingEvents.entrySet()) {
            copy.trackingEvents.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        
        return copy;
    }
}
