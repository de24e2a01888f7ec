/*
 * Counts calendar events and tasks through the calendar content provider and reports their sum as
 * a StatItem named Schedule. The two queries run independently, so a failure in one still keeps
 * the other's count.
 */
package com.evrevo.backup;

import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

class ScheduleItem extends StatCollector {
	final CategoryCollector collector;

	ScheduleItem(CategoryCollector collector) {
		super(collector);
		this.collector = collector;
	}

	@Override
	protected String getName() {
		return "Schedule";
	}

	@Override
	protected JSONObject toJson() {
		return new StatItem(getName(), getCount()).toJson();
	}

	@Override
	protected int getCount() {
		int count = 0;
		int task = 0;

		System.currentTimeMillis();

		Cursor cursor = null;
		try {
			Uri uri = Uri.parse("content://com.android.calendar/events");
			// Counts only events of calendar 1 that are not deleted and have no contact_id.
			String selection = "calendar_id=1 AND deleted=0 AND contact_id is null";
			cursor = collector.context.getContentResolver().query(uri, null, selection, null, null);
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		try {
			Uri uri = Uri.parse("content://com.android.calendar/syncTasks");

			// Tasks are limited to the non-deleted rows of the account named 'My task'.
			String selection = "accountName='My task' AND deleted=0";
			cursor = collector.context.getContentResolver().query(uri, null, selection, null, null);
			if (cursor != null)
				task = cursor.getCount();
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// For example, 5 matching events and 2 tasks give 7; a query that fails or returns no
		// cursor adds 0.
		return count + task;
	}
}
