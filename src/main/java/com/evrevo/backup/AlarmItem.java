/*
 * Counts rows from a clock content provider and reports that number as a StatItem named Alarm,
 * reading the provider through the shared collector's Android context.
 */
package com.evrevo.backup;

import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

class AlarmItem extends StatCollector {
	final CategoryCollector collector;

	AlarmItem(CategoryCollector collector) {
		super(collector);
		this.collector = collector;
	}

	@Override
	protected String getName() {
		return "Alarm";
	}

	@Override
	protected JSONObject toJson() {
		return new StatItem(getName(), getCount()).toJson();
	}

	@Override
	protected int getCount() {
		int count = 0;

		System.currentTimeMillis();

		Cursor cursor = null;
		// Every failure path leaves count at 0: a null cursor skips the assignment, and any
		// exception from the query is swallowed; an opened cursor is closed in finally.
		try {
			Uri uri = Uri.parse("content://com.samsung.sec.android.clockpackage/alarm");

			cursor = collector.context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;
	}
}
