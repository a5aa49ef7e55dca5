// Stand-in for the Crisp chat SDK's density helper (im.crisp.client.internal.ui.DensityUtils, not
// served).
package im.crisp.client.internal.ui;

import android.content.Context;

public final class DensityUtils {

    /** Density-independent pixels to pixels on the context's display, rounded. */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
