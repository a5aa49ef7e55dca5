// Stand-in for the Crisp chat SDK's entry class (im.crisp.client.external.Crisp, not served): the
// context the SDK was configured with, and its logging, written to android.util.Log.
package im.crisp.client.external;

import android.content.Context;
import android.util.Log;

public final class Crisp {

    private static Context context;

    /**
     * Keeps the application context for the SDK; the website id is the one of AppConfig.crispKey.
     */
    public static void configure(Context context, String websiteId) {
        // The websiteId is dropped, while the Crisp SDK uses it to find the website's chat.
        Crisp.context = context.getApplicationContext();
    }

    /** The configured application context, or null before configure. */
    public static Context getContext() {
        return context;
    }

    public static void log(String tag, Throwable throwable) {
        Log.e(tag, throwable.getMessage(), throwable);
    }

    public static void log(Logger.Level level, String tag, String message) {
        Log.println(level.priority, tag, message);
    }
}
