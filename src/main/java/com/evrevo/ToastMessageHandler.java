/*
 * Shows a toast on the main thread for each message whose what is 1, taking the text from obj and
 * the duration from arg1, and cancels the toast already showing first.
 */
package com.evrevo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

class ToastMessageHandler extends Handler {
    final smlNpsService service;

    ToastMessageHandler(smlNpsService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            if (smlNpsService.toast != null) {
                smlNpsService.toast.cancel();
            }
            smlNpsService.toast = Toast.makeText(service, (String) msg.obj, msg.arg1);
            smlNpsService.toast.show();
        }
    }
}
