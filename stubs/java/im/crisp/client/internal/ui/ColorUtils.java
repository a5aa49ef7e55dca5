// Stand-in for the Crisp chat SDK's colour helper (im.crisp.client.internal.ui.ColorUtils, not
// served).
package im.crisp.client.internal.ui;

import android.content.res.ColorStateList;

public final class ColorUtils {

    /** A state list with the one colour for every state. */
    public static ColorStateList toColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }
}
