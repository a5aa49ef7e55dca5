/*
 * Resolves the chat UI's main colour from the theme of whatever context is passed in. Theme hands
 * out one shared ThemeColor, and getRegular looks up colorPrimary again on every call.
 */
package im.crisp.client.internal.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Colours of the chat UI, taken from the host app's theme.
 */
public final class ThemeManager {

    public static final class Theme {

        private static final ThemeColor themeColor = new ThemeColor();

        public static ThemeColor getThemeColor() {
            return themeColor;
        }
    }

    public static final class ThemeColor {

        /**
         * The regular shade: the colorPrimary of the context's theme.
         */
        public int getRegular(Context context) {
            TypedValue value = new TypedValue();
            // With resolveRefs set to true, attribute references are followed, so data holds the
            // final colour value.
            context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true);
            return value.data;
        }
    }
}
