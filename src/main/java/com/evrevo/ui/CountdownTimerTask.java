/*
 * Timer tick for the retry countdown. Each run calls postUiUpdate and then decrements
 * countdownSeconds. Once the count drops below 1, it stops the countdown and sends message 2 to
 * the activity's handler.
 */
package com.evrevo.ui;

import java.util.TimerTask;

class CountdownTimerTask extends TimerTask {

    final evrevoUserAuthActivity activity;

    CountdownTimerTask(evrevoUserAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        activity.postUiUpdate();

        activity.countdownSeconds--;
        if (activity.countdownSeconds < 1) {  // countdown finished
            activity.stopCountdown();
            evrevoUserAuthActivity.handler.sendEmptyMessage(2);
        }
    }
}
