/*
 * Builds the revoke dialog. newInstance puts the id in the arguments bundle, and onCreateDialog
 * reads it back, takes the content view from the host's createRevokeView and attaches a
 * RevokeKeyListener. The dialog has no buttons and ignores outside touches, which leaves its
 * content view and the keys handled by the listener as the ways it ends.
 */
package com.evrevo.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Revoke dialog hosted by evrevoPermissionRevorkActivity. Only id 13 builds a dialog; any other id
 * returns null.
 */
public class PermissionRevokeDialogFragment extends DialogFragment {

    static PermissionRevokeDialogFragment newInstance( int id ) {
        PermissionRevokeDialogFragment frag = new PermissionRevokeDialogFragment();
        Bundle args = new Bundle();
        args.putInt( "id", id );
        frag.setArguments( args );
        return frag;
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        int id = getArguments().getInt( "id" );
        evrevoPermissionRevorkActivity activity = (evrevoPermissionRevorkActivity) getActivity();
        Dialog dialog = null;

        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        switch ( id ) {
            case 13:
                builder.setView( activity.createRevokeView( 13 ) );
                builder.setOnKeyListener( new RevokeKeyListener( this ) );
                try {
                    dialog = builder.create();
                    dialog.setCanceledOnTouchOutside( false );
                } catch ( Exception e ) {
                    // On a failed create the trace is printed and null is returned.
                    e.printStackTrace();
                }
                break;
        }
        return dialog;
    }
}
