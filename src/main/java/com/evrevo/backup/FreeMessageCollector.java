/*
 * Sums the message_count column over every row of a messaging threads provider and reports that
 * sum as a count statistic through toJson. The cursor is closed on every path.
 */
package com.evrevo.backup;

import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

class FreeMessageCollector extends StatCollector {
  final CategoryCollector collector;

  FreeMessageCollector (CategoryCollector collector) {
    super(collector);
    this.collector = collector;
  }

  @Override
  protected String getName () {
    return "FreeMessage";
  }

  @Override
  protected JSONObject toJson () {
    return new StatItem(this.getName(), this.getCount()).toJson();
  }

  @Override
  protected int getCount () {
    Cursor cursor = null;
    int count = 0;
    System.currentTimeMillis();

    try {
      cursor = this.collector.context.getContentResolver().query(Uri.parse("content://mms-sms/im-threads"), new String[]{"message_count"}, null, null, null);
      if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
        do {
          // Each row is one thread, so the result counts messages, not threads; rows with counts 3
          // and 5 give 8.
          count += cursor.getInt(0);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      // On failure the partial sum gathered so far is returned.
      return count;
    } finally {
      if (cursor != null) {
        cursor.close();
      }

    }

    return count;
  }
}
