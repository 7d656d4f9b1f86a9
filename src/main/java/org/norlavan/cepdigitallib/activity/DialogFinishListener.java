/*
 * Button handler for LibraryMessageDialog type 17 that cancels the dialog and then finishes the
 * LibraryItemDetail activity stored in the fragment's detail field.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.DialogInterface;

class DialogFinishListener implements DialogInterface.OnClickListener{
    final LibraryMessageDialog dialog;
    DialogFinishListener(LibraryMessageDialog libraryMessageDialog) {
        dialog = libraryMessageDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
       dialog.getDialog().cancel();
       dialog.detail.finish();
    }
}
