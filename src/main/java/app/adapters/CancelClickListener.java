/*
 * Cancels the dialog it is attached to; MediaClickListener installs it as the "Não" button of its
 * request prompt.
 */
package app.adapters;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final MediaClickListener clickListener;

    CancelClickListener(MediaClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
