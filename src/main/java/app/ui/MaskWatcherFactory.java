/*
 * create returns a TextWatcher that reformats the whole text through apply after every edit, and
 * apply strips non-digits and lays them into the mask. The watcher writes back into the EditText
 * it is given, so it must be added to that same field.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input masks for text fields. In a mask, '#' stands for one digit and every other character is
 * written by the watcher itself, e.g. "##/##/####" turns the typed digits 07031990 into
 * "07/03/1990". Other typed characters and digits beyond the mask are dropped. A mask character is
 * written only once a digit follows it, so deleting works backwards through the separators.
 */
public abstract class MaskWatcherFactory {

    public static TextWatcher create(final EditText editText, final String mask) {
        return new TextWatcher() {
            // Guards against re-entry, because setText inside afterTextChanged fires the watcher
            // again.
            private boolean updating;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (updating) return;
                String formatted = apply(mask, editable.toString());
                // Returning when nothing changed stops the cycle and leaves the cursor where the
                // user put it.
                if (formatted.equals(editable.toString())) return;
                updating = true;
                editText.setText(formatted);
                // Moves the cursor to the end, so an edit in the middle of the text jumps the
                // cursor to the end.
                editText.setSelection(formatted.length());
                updating = false;
            }
        };
    }

    /** The digits of text laid into mask. */
    static String apply(String mask, String text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) digits.append(text.charAt(i));
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        // The loop stops when the digits run out, so a separator is written only before another
        // digit. For example, mask "##/##" with digits 071 gives "07/1", and with digits 07 gives
        // "07".
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            char m = mask.charAt(i);
            if (m == '#') {
                out.append(digits.charAt(next++));
            } else {
                out.append(m);
            }
        }
        return out.toString();
    }
}
