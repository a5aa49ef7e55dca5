/*
 * Handles the "Sim" button of MediaClickListener's request prompt: it asks that listener's adapter
 * to check the listener's video, then dismisses the dialog.
 */
package app.adapters;

import android.content.DialogInterface;
import android.view.View;

import com.torlaria.mobile.MainActivity;

class ConfirmRequestClickListener implements DialogInterface.OnClickListener {
    final MediaClickListener clickListener;

    ConfirmRequestClickListener(MediaClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onClick(DialogInterface dialog, int id) {
        // A visible progress bar means a check is already running, so a press then keeps the
        // dialog open and starts no second call; the cast needs a MainActivity context.
        if (((MainActivity) this.clickListener.adapter.context).progressBar.getVisibility() != View.VISIBLE) {
            this.clickListener.adapter.checkContent(this.clickListener.video);
            dialog.dismiss();
        }
    }
}
