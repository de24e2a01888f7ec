/*
 * Handler bound to the main looper that passes each message's what code to startUiDialog, so the
 * dialog starts on the UI thread.
 */
package com.evrevo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class DialogMessageHandler extends Handler {
    final smlNpsService service;

    DialogMessageHandler(smlNpsService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.startUiDialog(msg.what);
    }
}
