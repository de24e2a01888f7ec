/*
 * Receiver that keeps a SocketClientTask reference and reads the broadcast result code, but takes
 * no action for any code it receives.
 */
package com.evrevo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class EmptyResultReceiver extends BroadcastReceiver {
    final SocketClientTask service;

    EmptyResultReceiver(SocketClientTask task) {
        this.service = task;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (this.getResultCode()) {
            default: {
                break;
            }
        }
    }
}
