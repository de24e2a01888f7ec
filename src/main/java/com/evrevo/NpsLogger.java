/*
 * Writes a message to the Android log under one fixed tag, prefixed with the app version in
 * brackets. The level chooses info, debug or error output.
 */
package com.evrevo;

import android.util.Log;

public class NpsLogger {
	public static void log(int level, String msg) {
		StackTraceElement[] elements = new Throwable().getStackTrace();
		StringBuffer buffer = new StringBuffer();
		if (elements.length >= 1) {
			StackTraceElement element = elements[1];
			msg = buffer.append("[").append(smlNpsService.getAppVersion()).append("] ").append(msg).toString();
			// Level 4 logs at info only when getProductShip returns "false". Levels outside 1 to 4
			// produce no output at all.
			switch (level) {
				case 1 : {
					Log.i("NPS_EVREVO", msg);
					break;
				}
				case 2 : {
					Log.d("NPS_EVREVO", msg);
					break;
				}
				case 3 : {
					Log.e("NPS_EVREVO", msg);
					break;
				}
				case 4 : {
					if ("false".equals(smlModelDefine.getProductShip())) {
						Log.i("NPS_EVREVO", msg);
					}
					break;
				}
			}
		} else {
			// This path logs at info and adds no version prefix.
			Log.i("NPS_EVREVO", msg);
		}
	}
}
