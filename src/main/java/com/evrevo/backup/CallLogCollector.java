/*
 * Counts the rows returned by the call log content provider and reports that number as a
 * statistic. toJson pairs the name from getName with the result of getCount, and getCount closes
 * the cursor on every path.
 */
package com.evrevo.backup;

import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

class CallLogCollector extends StatCollector {
  final CategoryCollector collector;

  CallLogCollector (CategoryCollector collector) {
    super(collector);
    this.collector = collector;
  }

  @Override
  protected JSONObject toJson () {
    return new StatItem(getName(), this.getCount()).toJson();
  }

  @Override
  protected String getName () {
    return "Calllog";
  }

  @Override
  protected int getCount () {
    Cursor cursor = null;
    int count = 0;
    System.currentTimeMillis();

    try {
      cursor = this.collector.context.getContentResolver()
          .query(Uri.parse("content://logs/call"), null, null, null, null);
      if (cursor != null) {
        count = cursor.getCount();
      }
    } catch (Exception e) {
      // A failed query reports zero instead of throwing, so toJson still produces an entry.
      count = 0;
    } finally {
      if (cursor != null) {
        cursor.close();
      }

    }

    return count;
  }
}
