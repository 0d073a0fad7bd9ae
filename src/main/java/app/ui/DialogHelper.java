/*
 * Shows an AlertDialog on the attached activity with a message and, for dialog type 4, Yes and No
 * buttons whose answer goes to a ResultCallback. When a timeout is given, a background thread
 * waits until the deadline and then cancels the dialog, which reports false just as a user cancel
 * does. Click and cancel handlers clear the deadline and the dialog reference under the object's
 * lock, so the timer thread finds nothing left to cancel. With no activity attached nothing is
 * shown and no callback ever fires.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class DialogHelper implements Runnable, DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {
    private volatile long deadline;
    private ResultCallback listener;
    private AlertDialog dialog;

    /*
    * Construction
    */
    public DialogHelper(int dialogType, String message, int timeout) {
        this(null, dialogType, message, timeout);
    }

    /**
     * Only a confirmation keeps the listener, so other types never notify; an unknown type gets no
     * title or icon.
     */
    public DialogHelper(ResultCallback listener, int dialogType, String message, int timeout) {
        String title = null;

        if (AppHost.activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AppHost.activity);
            builder.setCancelable(true);
            builder.setOnCancelListener(this);
            builder.setMessage(message);

            // 1 = warning, 3 = error, 4 = confirmation
            switch (dialogType) {
                case 4:
                    this.listener = listener;
                    title = "Confirm";
                    builder.setTitle(title);
                    builder.setIcon(android.R.drawable.ic_menu_help);
                    builder.setPositiveButton("Yes", this);
                    builder.setNegativeButton("No", this);
                    break;
                case 3:
                    title = "Error";
                    builder.setTitle(title);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    break;
                case 1:
                    title = "Warning";
                    builder.setTitle(title);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    break;
            }
            dialog = builder.create();
            dialog.setOwnerActivity(AppHost.activity);
            // The timeout is in milliseconds; zero or less leaves the dialog open until it is
            // dismissed.
            if (timeout > 0) {
                deadline = System.currentTimeMillis() + timeout;
                new Thread(this).start();
            }
            dialog.show();
        }
    }

    private void notifyResult(boolean result) {
        if (listener != null)
            listener.onConfirmResult(result);
    }

    /*
    * Event handlers
     */

    @Override
    public void onCancel(DialogInterface dialog) {
        synchronized (this) {
            this.deadline = 0;
            this.dialog = null;
        }
        notifyResult(false);
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        boolean result;
        synchronized (this) {
            deadline = 0;
            this.dialog = null;
            // Yes gives true; No or any other button gives false.
            result = button == DialogInterface.BUTTON_POSITIVE;
        }
        notifyResult(result);
    }

    @Override
    public void run() {
        // Polls every 10 ms; a click or cancel sets the deadline to 0 and ends the loop early.
        while (System.currentTimeMillis() < deadline)
            AppHost.sleep(10);
        synchronized (this) {
            Dialog dialog = this.dialog;
            // Cancelling runs onCancel, which reports false to the listener.
            if (dialog != null)
                dialog.cancel();
        }
    }

    public interface ResultCallback {
        void onConfirmResult(boolean response);
    }

}
