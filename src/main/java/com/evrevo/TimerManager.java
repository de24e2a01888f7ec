/*
 * Keeps one java.util.Timer per backup category, so each category's timeout can be armed and
 * disarmed on its own. startTimer maps a category name to its field, creates a fresh Timer and
 * schedules an NpsTimeoutTask for that name after the given delay in milliseconds. stopTimer
 * cancels the Timer held for the name, which discards its pending task. The accepted names are the
 * same seventeen strings that NpsTimeoutTask.run recognizes, compared case-sensitively. Both
 * methods log any other name and otherwise ignore it.
 */
package com.evrevo;

import com.evrevo.xml.BackupAppTable;

import java.util.Timer;

public class TimerManager implements BackupAppTable {
	/**
	 * Each field stays null until its first startTimer. After that it holds the latest Timer for
	 * its category, even once that Timer is cancelled.
	 */
	private Timer alarmTimer;
	private Timer calllogTimer;
	private Timer dbMessageTimer;
	private Timer homescreenTimer;
	private Timer jsonMessageTimer;
	private Timer locationServiceTimer;
	private Timer lockscreenTimer;
	private Timer lifetimesTimer;
	private Timer nmemoTimer;
	private Timer samsungNotesTimer;
	private Timer radioTimer;
	private Timer rcsMessageTimer;
	private Timer ringtoneTimer;
	private Timer shealth2Timer;
	private Timer shealthTimer;
	private Timer wallpaperTimer;
	private Timer wifiTimer;

	/**
	 * A new Timer is created on every call, because a cancelled Timer throws IllegalStateException
	 * when asked to schedule, and each Timer runs its own background thread. A second start for
	 * the same name replaces the field, so stopTimer then reaches only the newest timer. A
	 * negative time makes schedule throw IllegalArgumentException, and 0 fires as soon as the
	 * thread runs. Example: startTimer("DBMessage", 60000, true) arms a task that, unless stopped
	 * within 60 s, runs the DBMessage branch and skips setTimeoutResult.
	 */
	public void startTimer(String name, long time, boolean sendResult) {
		NpsLogger.log(2, "startTimer : " + name + ", " + time + ", " + sendResult);
		if ("calllog".equals(name)) {
			this.calllogTimer = new Timer();
			this.calllogTimer.schedule(new NpsTimeoutTask(name, sendResult), time);
		} else if ("alarm".equals(name)) {
			this.alarmTimer = new Timer();
			this.alarmTimer.schedule(new NpsTimeoutTask(name, sendResult), time);
		} else if ("wallpaper".equals(name)) {
			this.wallpaperTimer = new Timer();
			this.wallpaperTimer.schedule(new NpsTimeoutTask(name, sendResult), time);
		} else if ("shealth".equals(name)) {
			this.shealthTimer = new Timer();
			this.shealthTimer.schedule(new NpsTimeoutTask(name, sendResult), time);
		} else if ("shealth2".equals(name)) {
			this.shealth2Timer = new Timer();
			this.shealth2Timer.schedule(new NpsTimeoutTask(name, sendResult), time);
		} else if ("locationservicevzw".equals(name)) {
			this.locationServiceTimer = new Timer();
			this.locationServiceTimer.schedule(new NpsTimeoutTask(name, sendResult), time);
		} else if ("wifi".equals(name)) {
			this.wifiTimer = new Timer();
			this.wifiTimer.schedule(new NpsTimeoutTask(name, sendResult), time);
		} else if ("lockscreen".equals(name)) {
			this.lockscreenTimer = new Timer();
			this.lockscreenTimer.schedule(new NpsTimeoutTask(name, sendResult), time);
		} else if ("ringtone".equals(name)) {
			this.ringtoneTimer = new Timer();
			this.ringtoneTimer.schedule(new NpsTimeoutTask(name, sendResult), time);
		} else if ("homescreen".equals(name)) {
			this.homescreenTimer = new Timer();
			this.homescreenTimer.schedule(new NpsTimeoutTask(name, sendResult), time);
		} else if ("radio".equals(name)) {
			this.radioTimer = new Timer();
			this.radioTimer.schedule(new NpsTimeoutTask(name, sendResult), time);
		} else if ("lifetimes".equals(name)) {
			this.lifetimesTimer = new Timer();
			this.lifetimesTimer.schedule(new NpsTimeoutTask(name, sendResult), time);
		} else if ("nmemo".equals(name)) {
			this.nmemoTimer = new Timer();
			this.nmemoTimer.schedule(new NpsTimeoutTask(name, sendResult), time);
		} else if ("samsungnotes".equals(name)) {
			this.samsungNotesTimer = new Timer();
			this.samsungNotesTimer.schedule(new NpsTimeoutTask(name, sendResult), time);
		} else if ("DBMessage".equals(name)) {
			this.dbMessageTimer = new Timer();
			this.dbMessageTimer.schedule(new NpsTimeoutTask(name, sendResult), time);
		} else if ("JsonMessage".equals(name)) {
			this.jsonMessageTimer = new Timer();
			this.jsonMessageTimer.schedule(new NpsTimeoutTask(name, sendResult), time);
		} else if ("RCSMessage".equals(name)) {
			this.rcsMessageTimer = new Timer();
			this.rcsMessageTimer.schedule(new NpsTimeoutTask(name, sendResult), time);
		}
	}

	/**
	 * The null checks cover names that were never started. Cancelling twice is harmless, and a
	 * task already running when cancel is called still completes. The cancelled Timer stays in its
	 * field, so a later startTimer still works by creating a new one.
	 */
	public void stopTimer(String name) {
		NpsLogger.log(2, "stopTimer " + name);
		if ("calllog".equals(name)) {
			if (this.calllogTimer != null) {
				this.calllogTimer.cancel();
			}
		} else if ("alarm".equals(name)) {
			if (this.alarmTimer != null) {
				this.alarmTimer.cancel();
			}
		} else if ("wallpaper".equals(name)) {
			if (this.wallpaperTimer != null) {
				this.wallpaperTimer.cancel();
			}
		} else if ("shealth".equals(name)) {
			if (this.shealthTimer != null) {
				this.shealthTimer.cancel();
			}
		} else if ("shealth2".equals(name)) {
			if (this.shealth2Timer != null) {
				this.shealth2Timer.cancel();
			}
		} else if ("locationservicevzw".equals(name)) {
			if (this.locationServiceTimer != null) {
				this.locationServiceTimer.cancel();
			}
		} else if ("wifi".equals(name)) {
			if (this.wifiTimer != null) {
				this.wifiTimer.cancel();
			}
		} else if ("lockscreen".equals(name)) {
			if (this.lockscreenTimer != null) {
				this.lockscreenTimer.cancel();
			}
		} else if ("ringtone".equals(name)) {
			if (this.ringtoneTimer != null) {
				this.ringtoneTimer.cancel();
			}
		} else if ("homescreen".equals(name)) {
			if (this.homescreenTimer != null) {
				this.homescreenTimer.cancel();
			}
		} else if ("radio".equals(name)) {
			if (this.radioTimer != null) {
				this.radioTimer.cancel();
			}
		} else if ("lifetimes".equals(name)) {
			if (this.lifetimesTimer != null) {
				this.lifetimesTimer.cancel();
			}
		} else if ("nmemo".equals(name)) {
			if (this.nmemoTimer != null) {
				this.nmemoTimer.cancel();
			}
		} else if ("samsungnotes".equals(name)) {
			if (this.samsungNotesTimer != null) {
				this.samsungNotesTimer.cancel();
			}
		} else if ("DBMessage".equals(name)) {
			if (this.dbMessageTimer != null) {
				this.dbMessageTimer.cancel();
			}
		} else if ("JsonMessage".equals(name)) {
			if (this.jsonMessageTimer != null) {
				this.jsonMessageTimer.cancel();
			}
		} else if ("RCSMessage".equals(name)) {
			if (this.rcsMessageTimer != null) {
				this.rcsMessageTimer.cancel();
			}
		}
	}
}
