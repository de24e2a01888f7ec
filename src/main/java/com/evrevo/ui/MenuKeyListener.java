/*
 * Key listener that swallows the menu key: returning true marks it as handled, so the dialog does
 * nothing further with it, while every other key passes through.
 */
package com.evrevo.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyListener implements DialogInterface.OnKeyListener
{
	final evrevoUserAuthActivity activity;
	MenuKeyListener( evrevoUserAuthActivity activity ) {
		this.activity = activity;
	}

	public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )	
	{
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			return true;
		}
		return false;
	}
}
