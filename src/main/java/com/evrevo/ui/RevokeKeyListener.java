/*
 * Key listener for the revoke dialog. A key-down of home, back or app switch logs a cancel,
 * finishes the host activity and then calls the static closeActivity; other keys do nothing here.
 */
package com.evrevo.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.evrevo.NpsLogger;

class RevokeKeyListener implements DialogInterface.OnKeyListener {
    final PermissionRevokeDialogFragment revokeDialogFragment;

    RevokeKeyListener( PermissionRevokeDialogFragment fragment ) {
        this.revokeDialogFragment = fragment;
    }

    public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
        if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
            // The cast runs on every key-down, so a host other than an
            // evrevoPermissionRevorkActivity throws even for keys that are ignored.
            evrevoPermissionRevorkActivity activity = (evrevoPermissionRevorkActivity) revokeDialogFragment.getActivity();
            switch ( keyCode ) {
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_APP_SWITCH: {
                    NpsLogger.log(1, "User Cancel");
                    activity.finish();
                    evrevoPermissionRevorkActivity.closeActivity();
                }
                    break;
            }
        }
        return false;
    }
}
