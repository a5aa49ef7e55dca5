/*
 * Keeps one process-wide Firebase Remote Config handle for the ad code in two static volatile
 * fields. ensureInitialized must run first, and forceRefreshConfig does nothing until it has set
 * remoteConfig. Initialization is synchronized and runs at most once successfully, while refresh
 * takes no lock and works on a local copy of the field.
 */
package app.ads.player;

import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Holds the Firebase Remote Config instance the ad code reads its settings from.
 */
public class AdConfig {
    private static final String TAG = "AdConfig";

    /** True once remoteConfig is set. */
    public static volatile boolean initialized = false;
    public static volatile FirebaseRemoteConfig remoteConfig;

    /**
     * Gets Remote Config from the default Firebase app (created from the app's Firebase settings
     * when it does not exist yet) and starts fetching and activating its values. Without Firebase
     * settings it stays uninitialized, and the ad code keeps its defaults.
     */
    public static synchronized void ensureInitialized(Context context) {
        // Checked inside the lock, so two threads calling at once create and fetch only once.
        if (initialized) return;
        try {
            FirebaseApp app = FirebaseApp.initializeApp(context.getApplicationContext());
            // A null app leaves initialized false, so a later call tries again.
            if (app == null) return;
            remoteConfig = FirebaseRemoteConfig.getInstance(app);
            // The fetch is asynchronous and its task is not observed, so initialized turns true
            // before values arrive and a failed fetch goes unnoticed here.
            remoteConfig.fetchAndActivate();
            // Written after remoteConfig, so a reader that sees initialized true also sees the
            // instance.
            initialized = true;
        } catch (RuntimeException e) {
            // Any runtime failure leaves initialized false, so the next call retries.
            Log.w(TAG, "Remote Config unavailable", e);
        }
    }

    /**
     * Fetches the values again, ignoring the minimum fetch interval, and activates them when they
     * arrive.
     */
    public static void forceRefreshConfig() {
        // Read once into a local so the null check and the lambda use the same instance even if
        // the field changes meanwhile.
        final FirebaseRemoteConfig config = remoteConfig;
        if (config == null) return;
        // A zero interval bypasses throttling; activate runs only on success, and failures are
        // dropped.
        config.fetch(0).addOnSuccessListener(result -> config.activate());
    }
}
