/*
 * Alert dialog for the SignUp screen that turns a numeric message code into a validation or result
 * message. The code passes through the arguments bundle, so onCreateDialog rebuilds the same
 * message when the fragment is recreated through the empty constructor. Each code gets an Ok
 * button that only closes the dialog, except 14, whose button closes it and ends SignUp with
 * result 14.
 */
package org.norlavan.cepdigitallib.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class InvalidDataDialog extends DialogFragment {
    private int messageCode;
    SignUp activity;

    /**
     * Used when the framework recreates the fragment; fields are then filled only in
     * onCreateDialog.
     */
    public InvalidDataDialog() {
    }

    public InvalidDataDialog(SignUp signUp, int messageCode) {
        activity = signUp;
        this.messageCode = messageCode;
        Bundle arguments = new Bundle();
        arguments.putInt("messageCode", messageCode);
        setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Host activity and code are reread here rather than taken from the constructor; a host
        // other than SignUp makes the cast throw ClassCastException.
        activity = (SignUp) getActivity();
        messageCode = getArguments().getInt("messageCode");
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());

        builder.setNeutralButton("Ok", new SignUpOkListener(this));
        // A code with no case, for example 8, gives a dialog with the Ok button but no message
        // text.
        switch (messageCode) {
            case 1:
                builder.setMessage("The first name field is required");
                break;
            case 2:
                builder.setMessage("The last name field is required");
                break;
            case 21:
                builder.setMessage("The church field is rfequired");
                break;
            case 22:
                builder.setMessage("The zone field is required");
                break;
            case 20:
                builder.setMessage("The title field is required");
                break;
            case 3:
                builder.setMessage("The email field is required");
                break;
            case 7:
                builder.setMessage("Enter an appropriate email address");
                break;
            case 9:
                builder.setMessage("The email has already been used. \n If you forgot your password, request for it.");
                break;
            case 4:
                builder.setMessage("The password field is required");
                break;
            case 5:
                builder.setMessage("The phone number field is required");
                break;
            case 6:
                builder.setMessage("The country field is required");
                break;
            case 14:
                builder.setMessage("Your account has been created successfully, and has been sent for verification. \n "
                        + "You will receieve a notification on the verification of your account within the next 24 hours. \nThank you for using the Bookshelf App!");
                // Replaces the SignUpOkListener set above, so only code 14 finishes SignUp.
                builder.setNeutralButton("Ok", new SignUpSuccessListener(this));
                break;


        }
        return builder.create();
    }
}
