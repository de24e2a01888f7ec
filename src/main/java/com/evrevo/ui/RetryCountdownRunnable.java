/*
 * Writes the activity's current countdownSeconds into its second text view as a retry message;
 * touching the view requires the UI thread.
 */
package com.evrevo.ui;

class RetryCountdownRunnable implements Runnable {

    final evrevoUserAuthActivity activity;

    RetryCountdownRunnable(evrevoUserAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.m_SecondTextView.setText("Try again in " + activity.countdownSeconds + " seconds.");
    }
}
