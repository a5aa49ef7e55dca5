/*
 * Pads a view by the system-bar insets so its content clears the status and navigation bars, on
 * the bottom only, the top only, or all four sides.
 */
package app.ui;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class WindowInsetsHelper {

    public static void applyBottomInset(View root) {
        // Only the inset side is replaced and the others keep their padding; the inset is set
        // rather than added, so repeated dispatches don't stack. The insets are returned
        // unconsumed, so children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemBars.bottom);
            return insets;
        });
        // Asks for a fresh dispatch so the new listener runs even if insets were already applied
        // before it was set.
        ViewCompat.requestApplyInsets(root);
    }

    public static void applyTopInset(View root) {
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), systemBars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
        ViewCompat.requestApplyInsets(root);
    }

    public static void applyAllInsets(View root) {
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Overwrites all four paddings, so any padding from the layout is replaced on this
            // view.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(root);
    }

    public static void applyInsets(View root) {
        // Alias for applyAllInsets.
        applyAllInsets(root);
    }
}
