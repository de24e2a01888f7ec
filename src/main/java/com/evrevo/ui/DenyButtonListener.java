/*
 * Negative-button handler for the id 12 permission dialog. It logs the choice, stores the deny
 * label as the service result, then finishes the hosting activity.
 */
package com.evrevo.ui;

import android.content.DialogInterface;

import com.evrevo.NpsLogger;
import com.evrevo.smlNpsService;

class DenyButtonListener implements DialogInterface.OnClickListener
{
	final PermissionDialogFragment fragment;

	DenyButtonListener(PermissionDialogFragment fragment)
	{
		this.fragment = fragment;
	}
	public void onClick( DialogInterface dialog, int id )	
	{		
		NpsLogger.log(1, "Deny");
		smlNpsService.setResultValue(evrevoDialogActivity.denyLabel);

		// Finish Activity
		evrevoDialogActivity activity = (evrevoDialogActivity)fragment.getActivity();
		// The host is cast without a check, so the fragment must still be attached to an
		// evrevoDialogActivity when the button is pressed.
		activity.finish();
	}
}
