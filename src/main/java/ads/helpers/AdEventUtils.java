package ads.helpers;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPeriodInfo;
import com.google.ads.interactivemedia.v3.api.AdProgressInfo;
import com.google.ads.interactivemedia.v3.api.customui.CustomUi;

/**
 * Accessors for optional AdEvent data; none of it is available, so every accessor returns null.
 */
public abstract class AdEventUtils {

    /** Always returns null. */
    public static AdProgressInfo getAdProgressInfo(final AdEvent adEvent) {
        // The event is never read, so even a null event is accepted, and callers must handle the
        // null result.
        return null;
    }

    /** Always returns null. */
    public static AdPeriodInfo getAdPeriodInfo(final AdEvent adEvent) {
        return null;
    }

    /** Always returns null. */
    public static CustomUi getCustomUi(final AdEvent adEvent) {
        return null;
    }

}
