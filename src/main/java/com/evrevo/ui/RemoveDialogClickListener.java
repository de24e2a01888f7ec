/*
 * Dialog button handler that only removes dialog 1, leaving the activity open and the shared auth
 * data unchanged.
 */
package com.evrevo.ui;

import android.content.DialogInterface;

class RemoveDialogClickListener implements android.content.DialogInterface.OnClickListener {

    final evrevoUserAuthActivity activity;

    RemoveDialogClickListener(evrevoUserAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.removeDialog(1);
    }
}
