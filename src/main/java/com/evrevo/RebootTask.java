/*
 * Timer task that, when it runs, asks the PowerManager from the app context to reboot the device
 * with a fixed reason string.
 */
package com.evrevo;

import android.os.PowerManager;

import java.util.TimerTask;

class RebootTask extends TimerTask {
	final SocketClientTask service;

	RebootTask(SocketClientTask task) {
		this.service = task;
	}

	@Override
	public void run() {
		((PowerManager) smlNpsService.appContext.getSystemService("power")).reboot("Setting is Changed!!!");
	}
}
