/*
 * Broadcast receiver that hands the intent's integer "status" extra to the service's
 * updateDsState, passing -1 when the extra is absent.
 */
package com.evrevo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScopeStatusReceiver extends BroadcastReceiver {
    final smlNpsService service;

    ScopeStatusReceiver(smlNpsService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.updateDsState(intent.getIntExtra("status", -1));
    }
}
