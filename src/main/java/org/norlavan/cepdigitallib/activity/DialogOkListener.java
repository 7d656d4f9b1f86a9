/*
 * Neutral Ok handler for LibraryMessageDialog messages other than types 10 and 17; it only cancels
 * the dialog, leaving the activity running.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener {
    final LibraryMessageDialog dialog;

    DialogOkListener(LibraryMessageDialog libraryMessageDialog) {
        dialog = libraryMessageDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.getDialog().cancel();

    }
}
