/*
 * Translates the result code carried by a received broadcast into the static
 * SocketClientTask.broadcastResult, which other code reads. The stored task reference is not used
 * in onReceive.
 */
package com.evrevo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ResultCodeReceiver extends BroadcastReceiver {
    final SocketClientTask service;

    ResultCodeReceiver(SocketClientTask task) {
        this.service = task;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Activity.RESULT_OK maps to 1. Codes 1 through 4 all map to -2. Any other code
        // leaves broadcastResult unchanged.
        int resultCode = this.getResultCode();
        // RESULT_OK is -1 on Android, so it never clashes with the positive cases. A canceled
        // broadcast reports 0 and so keeps the earlier value.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                SocketClientTask.broadcastResult = 1;
                break;
            }
            case 1: 
            case 2: {
                SocketClientTask.broadcastResult = -2;
                break;
            }
            case 3: 
            case 4: {
                SocketClientTask.broadcastResult = -2;
                break;
            }
        }
    }
}
