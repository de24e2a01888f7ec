/*
 * Sets the static SocketClientTask.isMediaScanFinished flag when a media-scanner-finished
 * broadcast arrives. It ignores every other action and never clears the flag.
 */
package com.evrevo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MediaScanReceiver extends BroadcastReceiver {
	MediaScanReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.intent.action.MEDIA_SCANNER_FINISHED".equals(intent.getAction())) {
			SocketClientTask.isMediaScanFinished = true;
		}
	}
}
