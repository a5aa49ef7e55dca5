// Stand-in for the IMA SDK's ad period data type (com.google.ads.interactivemedia.v3.api.AdPeriodInfo).
// The served IMA SDK (3.28.1) predates it, and the newer releases that have it need media3 and
// androidx versions this build cannot link. ads.helpers.AdEventUtils only names the type.
package com.google.ads.interactivemedia.v3.api;

public interface AdPeriodInfo {
}
