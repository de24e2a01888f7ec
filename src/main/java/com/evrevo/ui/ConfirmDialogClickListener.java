/*
 * Confirms an auth dialog. It marks the shared auth data as confirmed, sends that object to the
 * service's event handler as message 4, removes dialog 1 and finishes the auth screen.
 */
package com.evrevo.ui;

import android.content.DialogInterface;
import android.os.Message;

import com.evrevo.smlNpsService;

class ConfirmDialogClickListener implements android.content.DialogInterface.OnClickListener {

    final evrevoUserAuthActivity activity;

    ConfirmDialogClickListener(evrevoUserAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        // The message carries this same object rather than a copy, so the flag must be set before
        // it is sent.
        evrevoUserAuthActivity.authData.setConfirmed(true);
        Message myMessage = smlNpsService.eventHandler.obtainMessage();
        myMessage.what = 4;
        myMessage.obj = evrevoUserAuthActivity.authData;
        smlNpsService.eventHandler.sendMessage(myMessage);
        activity.removeDialog(1);
        evrevoUserAuthActivity.finishActivity();
    }
}
