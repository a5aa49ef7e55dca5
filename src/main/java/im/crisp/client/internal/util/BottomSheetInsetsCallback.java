package im.crisp.client.internal.util;

import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import im.crisp.client.R;
import im.crisp.client.internal.ui.DensityUtils;

import java.util.List;

/**
 * An implementation of {@link WindowInsetsAnimationCompat.Callback} and {@link OnApplyWindowInsetsListener} interfaces
 * designed to lay out the bottom sheet in response to changes in window insets,
 * such as the keyboard appearing or disappearing.
 * <p>
 * The applied view is translated whenever a matching {@code WindowInsetsAnimationCompat} sequence starts or progresses.
 * </p>
 */
public final class BottomSheetInsetsCallback extends WindowInsetsAnimationCompat.Callback implements OnApplyWindowInsetsListener {

    /**
     * The minimum gap in pixels (10dp), shared by all instances.
     */
    private static int minimumGapPx = 0;

    /**
     * Inset types whose visibility selects the layout mode.
     */
    private static final int imeMask = WindowInsetsCompat.Type.ime();

    /**
     * Inset types used for the top, horizontal and bottom insets.
     */
    private static final int systemBarsAndCutoutMask = WindowInsetsCompat.Type.systemBars() + WindowInsetsCompat.Type.displayCutout();

    /**
     * The root view to which window insets change callbacks are applied.
     */
    private View rootView;

    /**
     * Stores the most recent {@link WindowInsetsCompat} object.
     */
    private WindowInsetsCompat lastInsets;

    /**
     * Indicates whether an insets animation is currently in progress.
     */
    private boolean isAnimating;

    /**
     * The vertical translation offset to apply to the view during animations.
     * <p>
     * A negative value translates the view upwards, and a positive value translates it downwards.
     * </p>
     * <p>Default value is {@code 0}, indicating no translation.</p>
     */
    private int translationOffset = 0;

    /**
     * Creates a new {@link BottomSheetInsetsCallback} instance for the given {@link Window}.
     * <p>
     * This setup configures the window to allow content to extend into system UI areas
     * and calculates a "minimum gap" of 10dp, if not already computed.
     * </p>
     *
     * @param window The Android {@link Window} to which this callback will be applied.
     */
    public BottomSheetInsetsCallback(@NonNull Window window) {
        // DISPATCH_MODE_STOP keeps the insets animation from reaching child views, so only this
        // callback moves the sheet.
        super(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP);

        // Explicitly enable edge-to-edge content for both status and navigation bars
        WindowCompat.setDecorFitsSystemWindows(window, false);

        // Initialize the minimum pixel offset for padding, if not already set
        if (minimumGapPx == 0) {
            // 10dp
            minimumGapPx = DensityUtils.dpToPx(window.getContext(), 10);
        }
    }

    /**
     * Finds the {@link WindowInsetsAnimationCompat} associated with the IME (Input Method Editor),
     * which refers to the software keyboard.
     *
     * @param animations A list of {@link WindowInsetsAnimationCompat} objects to search through.
     * @return The {@link WindowInsetsAnimationCompat} instance representing the IME animation,
     * or {@code null} if none is found.
     */
    private static WindowInsetsAnimationCompat findImeAnimation(@NonNull List<WindowInsetsAnimationCompat> animations) {

        // Iterate over all the animations to locate the one pertaining to the IME
        for (WindowInsetsAnimationCompat animation : animations) {

            // Tests the same mask as imeMask. The first matching animation in list order
            // wins, and an empty list yields null.
            if ((animation.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0) {

                return animation;

            }

        }

        // Return null if no IME animation is present
        return null;

    }

    /**
     * Handles changes to window insets, adjusting the margins of the root view and the bottom padding
     * of the bottom sheet based on the visibility of the inset types and the running animation.
     *
     * @param view   The root view to which the insets are being applied.
     * @param insets The current set of window insets to be handled.
     * @return The processed window insets, allowing subsequent processing if necessary.
     */
    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insets) {

        // Update the current root view reference
        rootView = view;

        // Both ids must exist under view; a missing one throws NullPointerException.
        View bottomSheetView = view.findViewById(R.id.crisp_sdk_bottomsheet);
        // getMeasuredHeight is 0 before the header is measured, and then the offsets depend only
        // on insets and the gap.
        int headerSize = view.findViewById(R.id.crisp_sdk_fragment_header_placeholder).getMeasuredHeight();

        // Store the most recent inset values
        lastInsets = insets;

        Insets systemBarsInsets = insets.getInsets(systemBarsAndCutoutMask);
        Insets imeInsets = insets.getInsets(imeMask);

        boolean imeVisible = insets.isVisible(imeMask);

        int topInset = systemBarsInsets.top;

        // Top margin placing the content below the top inset, with the minimum gap
        int inputAlignedOffset = minimumGapPx + topInset;

        // Top margin hiding the header under the top inset
        int headerAlignedOffset = -headerSize + topInset;

        // Largest bottom inset of both inset types
        int bottomInset = Math.max(imeInsets.bottom, systemBarsInsets.bottom);

        // Worked example: gap 20, header 100 and top inset 50 give inputAlignedOffset 70,
        // headerAlignedOffset -50 and actionOffset 120.
        int actionOffset = minimumGapPx + headerSize;
        // With bottomInset 30, 120 is larger and the shift goes into the bottom margin. With
        // bottomInset 600 it comes out of the padding instead, leaving 480.
        boolean actionOffsetLarger = actionOffset > bottomInset;

        // The root must sit in a FrameLayout; any other parent makes this cast throw
        // ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();

        if (imeVisible) {

            // Initialize the padding when no animation is running
            if (!isAnimating) {

                layoutParams.topMargin = headerAlignedOffset;
                layoutParams.bottomMargin = 0;
                bottomSheetView.setPadding(0, 0, 0, bottomInset);
            }
            // Adjust the padding when an animation is running
            else {

                // A negative offset makes onProgress slide the root upward as the animation
                // advances.
                int upwardOffset = -actionOffset;
                translationOffset = upwardOffset;

                layoutParams.topMargin = inputAlignedOffset;
                layoutParams.bottomMargin = actionOffsetLarger ? upwardOffset : 0;

                bottomSheetView.setPadding(0, 0, 0, bottomInset + (actionOffsetLarger ? 0 : upwardOffset));
            }

        } else {

            layoutParams.bottomMargin = 0;

            // Initialize padding when no animation
            if (!isAnimating) {

                layoutParams.topMargin = inputAlignedOffset;

                bottomSheetView.setPadding(0, 0, 0, bottomInset);
            }
            // Adjust padding when an animation is running
            else {

                // A positive offset makes onProgress slide the root downward, and the padding
                // grows by the same amount.
                translationOffset = actionOffset;

                layoutParams.topMargin = headerAlignedOffset;

                bottomSheetView.setPadding(0, 0, 0, bottomInset + actionOffset);
            }

        }

        // Apply the horizontal insets as padding
        rootView.setPadding(systemBarsInsets.left, 0, systemBarsInsets.right, 0);

        // Reassigning the params requests a layout pass so the changed margins take effect.
        rootView.setLayoutParams(layoutParams);

        // Return the computed insets to allow further handling downstream
        return insets;
    }

    /**
     * Called when a {@link WindowInsetsAnimationCompat} has ended.
     * This method resets the translation offset and reapplies the most recent insets
     * to ensure they are synchronized with the current state of the layout.
     *
     * @param animation The {@link WindowInsetsAnimationCompat} that has just ended.
     */
    @Override
    public void onEnd(@NonNull WindowInsetsAnimationCompat animation) {

        // Does nothing unless onPrepare flagged the animation. The flag and the offset are cleared
        // before the insets are reapplied and the translation returns to 0.
        if (isAnimating) {

            // Mark that the animation has finished
            isAnimating = false;

            // Reset the translation offset, so the view is no longer translated
            translationOffset = 0;

            // Reapply the most recent insets to keep the UI synchronized with the new inset state
            if (rootView != null && lastInsets != null) {

                // rootView and lastInsets are only set in onApplyWindowInsets. Before its first
                // call both are null and nothing is reapplied.
                ViewCompat.dispatchApplyWindowInsets(rootView, lastInsets);

                // Reset the rootView's translationY property to remove any shift from the animation
                rootView.setTranslationY(translationOffset);

            }

        }

    }

    /**
     * Invoked when a {@link WindowInsetsAnimationCompat} is about to start.
     * <p>
     * This override checks whether the provided animation is related to the IME.
     * If so, it sets {@code isAnimating} to {@code true}.
     * </p>
     *
     * @param animation The {@link WindowInsetsAnimationCompat} that is about to begin.
     */
    @Override
    public void onPrepare(@NonNull WindowInsetsAnimationCompat animation) {

        // Any IME/keyboard animation -> set the animating flag to true
        isAnimating = findImeAnimation(List.of(animation)) != null;

    }

    /**
     * Called as the {@link WindowInsetsAnimationCompat}’s progress changes, such as during the IME sliding in or out.
     * <p>
     * This override translates the root view vertically by applying a scaled {@code translationOffset}
     * based on the IME animation's current fraction.
     * </p>
     *
     * @param insets     The most recent set of {@link WindowInsetsCompat} during the mid-animation phase.
     * @param animations A list of running insets animations (including the IME if present).
     * @return The same {@code insets} object after updating the root view’s translation.
     */
    @NonNull
    @Override
    public WindowInsetsCompat onProgress(@NonNull WindowInsetsCompat insets, @NonNull List<WindowInsetsAnimationCompat> animations) {

        // Only animate if an animation is ongoing
        if (isAnimating) {

            // Retrieve current IME animation (if any)
            WindowInsetsAnimationCompat imeAnimation = findImeAnimation(animations);
            // If an IME animation exists, translate the rootView accordingly
            if (imeAnimation != null) {

                // rootView is assigned in onApplyWindowInsets. The translation is
                // translationOffset scaled by imeAnimation.getInterpolatedFraction(), and onEnd returns it to 0.
                rootView.setTranslationY(translationOffset * imeAnimation.getInterpolatedFraction());

            }

        }
        // Insets pass through unchanged; only the translation is affected.
        return insets;
    }

}
