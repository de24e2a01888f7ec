/*
 * Key listener for the id 12 permission dialog. On the down event of the back key it logs, calls
 * setDialogActive(true) on the service and finishes the hosting activity, without storing a
 * result.
 */
package com.evrevo.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.evrevo.NpsLogger;
import com.evrevo.smlNpsService;

class CancelKeyListener implements DialogInterface.OnKeyListener
{
	final PermissionDialogFragment fragment;
	CancelKeyListener( PermissionDialogFragment fragment ) {
		this.fragment = fragment;
	}
	public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )	
	{
		if(event.getAction()==KeyEvent.ACTION_DOWN){
			switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
			{
				NpsLogger.log(1, "User Cancel");
				smlNpsService.setDialogActive(true);

				evrevoDialogActivity activity = (evrevoDialogActivity)fragment.getActivity();
				activity.finish();
			}
			break;
			}
		}
		// Returning false leaves every key, back included, to the dialog's own handling as well.
		return false;
	}
}
