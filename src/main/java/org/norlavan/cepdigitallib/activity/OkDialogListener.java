/*
 * Neutral Ok handler for MessageDialog types other than 10; it cancels the dialog and leaves
 * ProductDiscount as it is.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.DialogInterface;

class OkDialogListener implements DialogInterface.OnClickListener{
    final MessageDialog dialog;
    OkDialogListener(MessageDialog messageDialog) {
        dialog = messageDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
       dialog.getDialog().cancel();

    }
}
