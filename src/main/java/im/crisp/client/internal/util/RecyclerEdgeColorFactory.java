package im.crisp.client.internal.util;

import android.content.Context;
import android.widget.EdgeEffect;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A custom EdgeEffectFactory that overrides the default color of the "edge effect"
 * shown when reaching the boundary of a scrollable area in a RecyclerView.
 * <p>
 * By extending {@link RecyclerView.EdgeEffectFactory}, this factory allows applying
 * a specific color to match the app's theming.
 */
public final class RecyclerEdgeColorFactory extends RecyclerView.EdgeEffectFactory {

    /**
     * Color used for the edge glow effect.
     * Derived from the current theme's regular color.
     */
    private final int edgeColor;

    /**
     * Constructs a new RecyclerEdgeColorFactory with a color based on the app's theme.
     *
     * @param context The context used to resolve theme color.
     */
    public RecyclerEdgeColorFactory(Context context) {
        // The color is resolved once here, so a theme change only reaches factories built
        // afterwards.
        this.edgeColor = ThemeManager.Theme.getThemeColor().getRegular(context);
    }

    /**
     * Creates a custom {@link EdgeEffect} with the specified color when a boundary is reached.
     *
     * @param view      The RecyclerView that needs the EdgeEffect.
     * @param direction The direction of the edge effect.
     * @return The customized {@link EdgeEffect}.
     */
    @Override
    protected EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
        // Starting from the default effect keeps its behavior for every direction; only the color
        // is replaced.
        EdgeEffect edgeEffect = super.createEdgeEffect(view, direction);
        edgeEffect.setColor(edgeColor);
        return edgeEffect;
    }

}
