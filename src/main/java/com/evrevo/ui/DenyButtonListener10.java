/*
 * Negative-button handler for the id 10 permission dialog. It logs, stores the deny label as the
 * service result and finishes the hosting evrevoDialogActivity, in the same order as the id 11 and
 * id 12 handlers.
 */
package com.evrevo.ui;

import android.content.DialogInterface;

import com.evrevo.NpsLogger;
import com.evrevo.smlNpsService;

class DenyButtonListener10 implements DialogInterface.OnClickListener
{
	final PermissionDialogFragment fragment;
	DenyButtonListener10(PermissionDialogFragment fragment)
	{
		this.fragment = fragment;
	}
	public void onClick( DialogInterface dialog, int id )	
	{		
		NpsLogger.log(1, "DENY");		
		smlNpsService.setResultValue(evrevoDialogActivity.denyLabel);

		evrevoDialogActivity activity = (evrevoDialogActivity)fragment.getActivity();
		activity.finish();
	}
}
