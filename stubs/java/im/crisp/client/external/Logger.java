// Stand-in for the Crisp chat SDK's logger type (im.crisp.client.external.Logger, not served):
// only the log levels used by im.crisp.client.internal.util.
package im.crisp.client.external;

import android.util.Log;

public interface Logger {

    enum Level {
        WARN(Log.WARN);

        /** android.util.Log priority of the level. */
        final int priority;

        Level(int priority) {
            this.priority = priority;
        }
    }
}
