/*
 * Builds a new M3U8VodOption on every call, so each download gets its own options object set for
 * conversion and merging.
 */
package app.ui;

import com.arialyy.aria.core.download.m3u8.M3U8VodOption;

/**
 * Aria options for an HLS (video on demand) download: every segment is fetched and the segments
 * are merged into the single file the download was given.
 */
public class M3u8OptionBuilder {

    public M3U8VodOption build() {
        M3U8VodOption option = new M3U8VodOption();
        // Relative segment, key and variant URLs are resolved against the playlist's URL.
        option.setUseDefConvert(true);
        // One .ts file in the end, not a folder of segments.
        option.merge(true);
        return option;
    }
}
