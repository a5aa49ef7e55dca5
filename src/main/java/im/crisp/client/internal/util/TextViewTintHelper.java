package im.crisp.client.internal.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.textfield.TextInputLayout;

import im.crisp.client.R;
import im.crisp.client.external.Crisp;
import im.crisp.client.internal.ui.ColorUtils;

import java.lang.reflect.Field;

/**
 * A utility class to adjust tinting of certain aspects of TextView/EditText.
 */
public final class TextViewTintHelper {

    /**
     * Adjust the tint color for the text field cursor.
     *
     * @param inputLayout The {@link TextInputLayout} where cursor color must be tinted
     * @param color       The text input cursor tint color
     */
    @SuppressLint("DiscouragedPrivateApi")
    public static void tintCursor(@NonNull TextInputLayout inputLayout, @ColorInt int color) {

        // From Android 10 the cursor drawable is tinted through the public TextView API. Earlier
        // releases need reflection on a private TextView field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // Tint the EditText's cursor drawable
            inputLayout.getEditText().getTextCursorDrawable().setTintList(ColorUtils.toColorStateList(color));

        } else {

            try {

                // Access TextView's mCursorDrawableRes field via reflection for older Android versions

                Field cursorFileField = TextView.class.getDeclaredField("mCursorDrawableRes");
                // The field is private, so access must be opened before the value is set.
                cursorFileField.setAccessible(true);
                // Below Android 10 the cursor comes from the crisp_sdk_textview_cursor drawable,
                // set by resource id. A null EditText or a missing field throws and is logged by
                // the catch.
                cursorFileField.set(inputLayout.getEditText(), R.drawable.crisp_sdk_textview_cursor);

            } catch (Throwable throwable) {
                // Reflection failures are logged, but do not disrupt the app
                Crisp.log("Crisp", throwable);
            }

        }
    }

    /**
     * Adjust the tint color for the text field selection handles.
     *
     * @param textView The {@link TextView} where cursor color must be tinted
     * @param color    The text handle color
     */
    @SuppressLint("DiscouragedPrivateApi")
    public static void tintSelectHandles(@NonNull TextView textView,
                                         @ColorInt int color) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // Tint the select handle drawables for Android Q (API 29) and above

            Drawable selectHandle = textView.getTextSelectHandle();
            // Any handle getter may return null. A missing handle is skipped without affecting the
            // others.
            if (selectHandle != null) {

                selectHandle.setTint(color);

            }

            Drawable selectHandleLeft = textView.getTextSelectHandleLeft();
            if (selectHandleLeft != null) {

                selectHandleLeft.setTint(color);

            }

            Drawable selectHandleRight = textView.getTextSelectHandleRight();
            if (selectHandleRight != null) {

                selectHandleRight.setTint(color);

            }

        } else {

            // A failure at any step stops the sequence. Handles set before it stay tinted, and
            // later ones keep their defaults.
            try {

                // Access the TextView's Editor and its select handle fields via reflection

                Context context = textView.getContext();

                Field editorField = TextView.class.getDeclaredField("mEditor");
                editorField.setAccessible(true);
                // If mEditor is null, editor.getClass() throws and no handle is tinted.
                Object editor = editorField.get(textView);

                Class<?> editorClass = editor.getClass();

                // Tint the left select handle
                Field selectHandleLeftResField = TextView.class.getDeclaredField("mTextSelectHandleLeftRes");
                selectHandleLeftResField.setAccessible(true);
                int selectHandleLeftResId = selectHandleLeftResField.getInt(textView);
                // Each handle drawable is loaded from the resource id the TextView holds, tinted,
                // then stored in the Editor's private field.
                Drawable selectHandleLeft = AppCompatResources.getDrawable(context, selectHandleLeftResId);
                selectHandleLeft.setTint(color);
                Field selectHandleLeftField = editorClass.getDeclaredField("mSelectHandleLeft");
                selectHandleLeftField.setAccessible(true);
                selectHandleLeftField.set(editor, selectHandleLeft);

                // Tint the right select handle
                Field selectHandleRightResField = TextView.class.getDeclaredField("mTextSelectHandleRightRes");
                selectHandleRightResField.setAccessible(true);
                int selectHandleRightResId = selectHandleRightResField.getInt(textView);
                Drawable selectHandleRight = AppCompatResources.getDrawable(context, selectHandleRightResId);
                selectHandleRight.setTint(color);
                Field selectHandleRightField = editorClass.getDeclaredField("mSelectHandleRight");
                selectHandleRightField.setAccessible(true);
                selectHandleRightField.set(editor, selectHandleRight);

                // Tint the center select handle
                Field selectHandleRes = TextView.class.getDeclaredField("mTextSelectHandleRes");
                selectHandleRes.setAccessible(true);
                int selectHandleResId = selectHandleRes.getInt(textView);
                Drawable selectHandle = AppCompatResources.getDrawable(context, selectHandleResId);
                selectHandle.setTint(color);
                Field selectHandleField = editorClass.getDeclaredField("mSelectHandleCenter");
                selectHandleField.setAccessible(true);
                selectHandleField.set(editor, selectHandle);

            } catch (Throwable ignore) {

                // Reflection failures are silently ignored to prevent crashes
            }

        }

    }

}
