package org.norlavan.cepdigitallib.activity;

import android.content.DialogInterface;

class SignUpOkListener implements DialogInterface.OnClickListener {
    final InvalidDataDialog dialog;

    SignUpOkListener(InvalidDataDialog invaliddatadialog) {
        dialog = invaliddatadialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.getDialog().cancel();
    }
}
