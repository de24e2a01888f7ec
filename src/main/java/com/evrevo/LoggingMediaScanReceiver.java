/*
 * Logs the action of every intent it receives at level 1, and sets the shared
 * SocketClientTask.isMediaScanDone flag once the media scanner reports it has finished.
 */
package com.evrevo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LoggingMediaScanReceiver extends BroadcastReceiver {
	LoggingMediaScanReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NpsLogger.log(1, "intent : " + intent.getAction());
		if ("android.intent.action.MEDIA_SCANNER_FINISHED".equals(intent.getAction())) {
			SocketClientTask.isMediaScanDone = true;
		}
	}
}
