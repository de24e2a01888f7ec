/*
 * Builds the allow/deny permission dialog. newInstance stores the dialog id in the arguments
 * bundle, and onCreateDialog reads it back to take a content view from the host activity and
 * attach a matched set of deny, allow and back-key listeners. Ids 10, 11 and 12 each get their own
 * listener classes, and any other id yields a null dialog. Each of those listeners finishes the
 * host activity, so closing the dialog that way also ends the activity.
 */
package com.evrevo.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.evrevo.R;

/**
 * Allow/deny prompt hosted by evrevoDialogActivity. The cast in onCreateDialog fails with any
 * other host.
 */
public class PermissionDialogFragment extends DialogFragment{

    /**
     * The id travels in the arguments rather than in a field because the framework restores the
     * arguments bundle when it recreates the fragment.
     */
    static PermissionDialogFragment newInstance( int id ) {
        PermissionDialogFragment frag = new PermissionDialogFragment();
        Bundle args = new Bundle();
        args.putInt( "id", id );
        frag.setArguments( args );
        return frag;
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        int id = getArguments().getInt( "id" );
        evrevoDialogActivity activity = (evrevoDialogActivity) getActivity();
        Dialog dialog = null;

        // The builder takes the host activity as its context, and each case asks createDialogView
        // for the view that matches the same id.
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        switch ( id ) {
            case 10:
                builder.setView( activity.createDialogView( 10 ) );
                builder.setNegativeButton( R.string.Btn_Deny, new DenyButtonListener10( this ) );
                builder.setPositiveButton( R.string.Btn_Allow, new AllowButtonListener10( this ) );
                builder.setOnKeyListener( new CancelKeyListener10( this ) );
                try {
                    dialog = builder.create();
                    // Touches outside the dialog do not dismiss it, which leaves the two buttons
                    // and the back key as the ways the user closes it.
                    dialog.setCanceledOnTouchOutside( false );
                } catch ( Exception e ) {
                    // If create throws, the trace is printed and dialog stays null, and that null
                    // is what the method returns.
                    e.printStackTrace();
                }
                break;

            case 11:
                builder.setView( activity.createDialogView( 11 ) );
                builder.setNegativeButton( R.string.Btn_Deny, new DenyButtonListener11( this ) );
                builder.setPositiveButton( R.string.Btn_Allow, new AllowButtonListener11( this ) );
                builder.setOnKeyListener( new CancelKeyListener11( this ) );
                try {
                    dialog = builder.create();
                    dialog.setCanceledOnTouchOutside( false );
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                break;

            case 12:
                builder.setView( activity.createDialogView( 12 ) );
                builder.setNegativeButton( R.string.Btn_Deny, new DenyButtonListener( this ) );
                builder.setPositiveButton( R.string.Btn_Allow, new AllowButtonListener( this ) );
                builder.setOnKeyListener( new CancelKeyListener( this ) );
                try {
                    dialog = builder.create();
                    dialog.setCanceledOnTouchOutside( false );
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                break;
        }
        return dialog;
    }
}
