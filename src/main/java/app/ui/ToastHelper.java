/*
 * Shows a long custom toast in one of four styles, success, error, info and warning, each
 * inflating the same toast_layout and setting the message, an icon and a card background colour;
 * the info style also changes the text colour. The short-named methods forward to these four, and
 * showToast and show both use the error style.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.torlaria.mobile.R;

public class ToastHelper {
    /**
     * Fetched once from the given context's system service and reused for every toast this helper
     * shows.
     */
    LayoutInflater inflater;
    Context context;
    public ToastHelper(Context context) {
         this.context = context;
         inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    /**
     * Each call builds a new Toast and inflates a fresh view without a parent, since the view is
     * handed to setView, so nothing is shared between toasts shown in a row.
     */
    public void showSuccessToast(String message) {
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        View layout = inflater.inflate(R.layout.toast_layout, null);
        TextView text = layout.findViewById(R.id.toast_text);
        text.setText(message);
        //Icone
        ImageView img = layout.findViewById(R.id.toast_icon);
        img.setImageResource(R.drawable.check_circle);

        //Fundo
        CardView card = layout.findViewById(R.id.toast_card);
        card.setCardBackgroundColor(context.getResources().getColor(R.color.successBackgroundColor));

        toast.setView(layout);
        toast.show();
    }
    public void showErrorToast(String message) {
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        View layout = inflater.inflate(R.layout.toast_layout, null);
        TextView text = layout.findViewById(R.id.toast_text);
        text.setText(message);
        //Icone
        ImageView img = layout.findViewById(R.id.toast_icon);
        img.setImageResource(R.drawable.error_circle);

        //Fundo
        CardView card = layout.findViewById(R.id.toast_card);
        card.setCardBackgroundColor(context.getResources().getColor(R.color.errorBackgroundColor));

        toast.setView(layout);
        toast.show();
    }
    /**
     * Unlike the other styles, sets the text colour to inactiveTextColor to sit on the info
     * background.
     */
    public void showInfoToast(String message) {
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        View layout = inflater.inflate(R.layout.toast_layout, null);
        TextView text = layout.findViewById(R.id.toast_text);
        text.setText(message);
        text.setTextColor(context.getResources().getColor(R.color.inactiveTextColor));
        //Icone
        ImageView img = layout.findViewById(R.id.toast_icon);
        img.setImageResource(R.drawable.info);

        //Fundo
        CardView card = layout.findViewById(R.id.toast_card);
        card.setCardBackgroundColor(context.getResources().getColor(R.color.infoBackgroundColor));

        toast.setView(layout);
        toast.show();
    }

    /**
     * Same steps as the other styles, with the warning icon and warnBackgroundColor.
     */
    public void showWarningToast(String message) {
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        View layout = inflater.inflate(R.layout.toast_layout, null);
        TextView text = layout.findViewById(R.id.toast_text);
        text.setText(message);
        //Icone
        ImageView img = layout.findViewById(R.id.toast_icon);
        img.setImageResource(R.drawable.warn_circle);

        //Fundo
        CardView card = layout.findViewById(R.id.toast_card);
        card.setCardBackgroundColor(context.getResources().getColor(R.color.warnBackgroundColor));

        toast.setView(layout);
        toast.show();
    }

    /** Same as showSuccessToast. */
    public void showSuccess(String message) {
        showSuccessToast(message);
    }

    /** Same as showErrorToast. */
    public void showError(String message) {
        showErrorToast(message);
    }

    // Names other screens call; each shows the matching toast above.
    public void showToast(String message) {
        // Generic name mapped to the error style, so a neutral message sent here appears with the
        // error icon and colour.
        showErrorToast(message);
    }

    public void show(String message) {
        showErrorToast(message);
    }

    public void showInfo(String message) {
        showInfoToast(message);
    }

    public void showWarning(String message) {
        showWarningToast(message);
    }
}
