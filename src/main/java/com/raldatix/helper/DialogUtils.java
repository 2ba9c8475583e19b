/*
 * Each method builds an AlertDialog, shows it at once, and reports the user's choice through its
 * own listener interface: OK only, Yes/No, or Save/Cancel. In the first two, the dialog is
 * dismissed before the listener runs. In the Save/Cancel dialog, Save leaves the dialog open, and
 * the listener receives it so it can close it.
 */
package com.raldatix.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Alert dialogs with a listener for the user's answer. None of them can be cancelled by a touch
 * outside or by back.
 */
public class DialogUtils {

    /**
     * Called once when OK is pressed.
     */
    public interface AlertMessageListener {
        void onClickOk();
    }

    /**
     * Yes calls onConfirmed and No calls onCanceled; because Back is disabled, one of the two runs
     * for each dialog the user answers.
     */
    public interface ConfirmationDialogListener {
        void onConfirmed();

        void onCanceled();
    }

    /**
     * Receives the dialog itself, because pressing the button does not close it.
     */
    public interface CustomListener {
        void onClickOk(Dialog dialog);
    }

    public static void showOkDialogBox(Activity activity, String message, final AlertMessageListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the callback, so the listener can open
                        // another dialog or finish the activity.
                        dialog.dismiss();
                        // The listener is called without a null check, so a null listener throws
                        // when OK is pressed.
                        listener.onClickOk();
                    }
                })
                .show();
    }

    public static void showCustomDialogBox(Activity activity, String message, final ConfirmationDialogListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Same order as OK: dismiss first, then the callback.
                        listener.onConfirmed();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onCanceled();
                    }
                })
                .show();
    }

    /*end the live video and save it; the listener closes the dialog itself*/
    public static void showendvideoDialogBox(Activity activity, final CustomListener listener) {
        // Both buttons get null handlers: Cancel still closes the dialog by default, and Save's
        // handler is replaced below.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("End Video")
                .setMessage("Do you want to end and save this video?")
                .setCancelable(false)
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", null)
                .show();
        // getButton returns a button only after show(), hence this order. A View click listener
        // replaces the default handler, so Save no longer closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickOk(dialog);
            }
        });
    }
}
