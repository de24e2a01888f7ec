/*
 * Handler that drives evrevoUserAuthActivity by message code. Code 0 finishes the activity and
 * code 1 shows dialog 1. Code 2 resets the password step: it shows the first_password prompt,
 * enables the password field, and disables and dims the right button.
 */
package com.evrevo.ui;

import android.os.Handler;
import android.os.Message;

import com.evrevo.R;

class UserAuthHandler extends Handler {
    final evrevoUserAuthActivity activity;

    UserAuthHandler( evrevoUserAuthActivity activity ) {
        this.activity = activity;
    }

    public void handleMessage( Message msg ) {
        super.handleMessage( msg );
        switch ( msg.what ) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.showDialog( 1 );
                break;
            case 2:
                activity.m_SecondTextView.setText( R.string.first_password );
                activity.m_RightButton.setEnabled( false );
                activity.m_PasswordEdit.setEnabled( true );
                activity.m_RightButton.setTextColor( activity.getResources().getColor( R.color.ButtonDim ) );
                break;
        }
        // After any code, messages with the same code still queued on the activity's static
        // handler are dropped, so a burst of identical requests runs once.
        evrevoUserAuthActivity.handler.removeMessages( msg.what );
    }
}
