/*
 * Asks the user to confirm throwing away unsaved changes and turns every way of closing the dialog
 * into one callback. OK reports true, and Cancel or a dismissal reports false. The caller supplies
 * the title, the message and whether back or an outside tap may dismiss it.
 */
package obneren.dashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks whether to discard unsaved changes and reports the answer to the listener.
 */
public class DiscardDialog {

    public interface OnDiscardListener {
        void onDiscard(boolean discard);
    }

    /**
     * With cancelable false, back and outside taps are ignored, so the answer comes only from a
     * button and onCancel never fires.
     */
    public void showDialog(Context host, final OnDiscardListener listener, String title, String message, boolean cancelable) {
        new AlertDialog.Builder(host)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDiscard(true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDiscard(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Closing without a button counts as keeping the changes.
                        listener.onDiscard(false);
                    }
                })
                .show();
    }
}
