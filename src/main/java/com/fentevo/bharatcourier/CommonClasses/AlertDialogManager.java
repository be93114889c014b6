/*
 * Builds and shows a non-cancellable alert dialog with an OK button and an optional second button,
 * each running an optional callback after closing the dialog. showDialog fixes the labels to OK
 * and CANCEL and delegates to showDialogWithButtonName.
 */
package com.fentevo.bharatcourier.CommonClasses;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a message dialog that only its buttons close. Each button closes the dialog and then calls
 * its listener; a null listener just closes it.
 */
public class AlertDialogManager {
    /**
     * A dialog needs a context that can show windows, such as an activity.
     */
    private Context context;

    public AlertDialogManager(Context context) {
        this.context = context;
    }

    public void showDialog(String title, String message, boolean showNegativeButton,
                           ICustomClickListener positive, ICustomClickListener negative) {
        showDialogWithButtonName("OK", "CANCEL", title, message, showNegativeButton, positive, negative);
    }

    public void showDialogWithButtonName(String positiveName, String negativeName, String title, String message,
                                         boolean showNegativeButton, final ICustomClickListener positive,
                                         final ICustomClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing before the callback lets the callback finish the activity or
                        // open another dialog.
                        dialog.dismiss();
                        if (positive != null) {
                            positive.onClick();
                        }
                    }
                });
        // When the flag is false the negative listener is never used.
        if (showNegativeButton) {
            builder.setNegativeButton(negativeName, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (negative != null) {
                        negative.onClick();
                    }
                }
            });
        }
        builder.show();
    }
}
