/*
 * Ok handler for InvalidDataDialog validation messages; it only cancels the dialog, so SignUp
 * stays open for the user to correct the field.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.DialogInterface;

class SignUpOkListener implements DialogInterface.OnClickListener {
    final InvalidDataDialog dialog;

    SignUpOkListener(InvalidDataDialog invalidDataDialog) {
        dialog = invalidDataDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.getDialog().cancel();
    }
}
