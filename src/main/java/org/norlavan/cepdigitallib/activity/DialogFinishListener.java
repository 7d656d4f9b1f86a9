package org.norlavan.cepdigitallib.activity;

import android.content.DialogInterface;

class DialogFinishListener implements DialogInterface.OnClickListener{
    final LibraryMessageDialog dialog;
    DialogFinishListener(LibraryMessageDialog librarymessagedialog) {
        dialog = librarymessagedialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
       dialog.getDialog().cancel();
       dialog.detail.finish();
    }
}
