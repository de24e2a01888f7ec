/*
 * Positive-button handler for the id 11 permission dialog. It logs, stores the allow label as the
 * service result and finishes the hosting evrevoDialogActivity, in the same order as the other
 * allow handlers.
 */
package com.evrevo.ui;

import android.content.DialogInterface;

import com.evrevo.NpsLogger;
import com.evrevo.smlNpsService;

class AllowButtonListener11 implements DialogInterface.OnClickListener
{
	final PermissionDialogFragment fragment;
	AllowButtonListener11(PermissionDialogFragment fragment)
	{
		this.fragment = fragment;
	}
	public void onClick( DialogInterface dialog, int id )	
	{
		NpsLogger.log(1, "ALLOW");		
		smlNpsService.setResultValue(evrevoDialogActivity.allowLabel);

		evrevoDialogActivity activity = (evrevoDialogActivity)fragment.getActivity();
		activity.finish();
	}

}
