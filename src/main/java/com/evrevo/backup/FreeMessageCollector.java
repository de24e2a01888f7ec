package com.evrevo.backup;

import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

class FreeMessageCollector extends StatCollector {
  final CategoryCollector context;

  FreeMessageCollector (CategoryCollector context) {
    super(context);
    this.context = context;
  }

  @Override
  protected String getName () {
    return "FreeMessage";
  }

  @Override
  protected JSONObject toJson () {
    return new StatItem(this.getName(), this.getCount()).toJson();
  }

  /**
   * Sums message_count over all thread rows rather than counting rows. A failure partway through
   * returns the partial sum.
   */
  @Override
  protected int getCount () {
    Cursor cursor = null;
    int count = 0;
    System.currentTimeMillis();

    try {
      cursor = this.context.context.getContentResolver().query(Uri.parse("content://mms-sms/im-threads"), new String[]{"message_count"}, null, null, null);
      if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
        do {
          count += cursor.getInt(0);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      return count;
    } finally {
      if (cursor != null) {
        cursor.close();
      }

    }

    return count;
  }
}
