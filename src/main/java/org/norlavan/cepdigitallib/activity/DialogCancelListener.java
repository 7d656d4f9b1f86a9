/*
 * Negative-button handler for LibraryMessageDialog that cancels the dialog held by the fragment
 * and leaves LibraryItemDetail open underneath.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener{
    final LibraryMessageDialog dialog;
    DialogCancelListener(LibraryMessageDialog libraryMessageDialog) {
        dialog = libraryMessageDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
       dialog.getDialog().cancel();

    }
}
