/*
 * Counts live raw contacts per account and reports both the total and a per-account breakdown.
 * getCount queries non-deleted raw contacts, skips rows that match the preloaded-phone rule, one
 * excluded account type, or a null name or type, and tallies the rest into contacts. Rows are
 * merged into an existing entry when indexOf finds an equal AccountCount. toJson serializes that
 * list under the key Account beside the total, so it relies on getCount having just refilled the
 * list.
 */
package com.evrevo.backup;

import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ContactCollector extends StatCollector {
  final CategoryCollector collector;
  /**
   * Per-account tallies, cleared and rebuilt on each getCount call, so they are only current right
   * after one.
   */
  List<AccountCount> contacts = new ArrayList<>();

  ContactCollector (CategoryCollector collector) {
    super(collector);
    this.collector = collector;
  }

  @Override
  protected String getName () {
    return "Contact";
  }

  @Override
  protected JSONObject toJson () {
    // getCount must run first because it clears and refills contacts, which the account array is
    // built from.
    int cnt = this.getCount();
    JSONArray accounts = AccountCount.toJsonArray(this.contacts);
    JSONObject ret = new StatItem(this.getName(), cnt).toJson();
    return ret != null ? FileUtils.putArray(ret, "Account", accounts) : ret;
  }

  @Override
  protected int getCount () {
    Cursor cursor = null;
    int total = 0;
    System.currentTimeMillis();
    this.contacts.clear();
    System.currentTimeMillis();

    try {
      String[] projection;
      // data_set is requested only on API 14 and later; on older devices the projection has two
      // columns, which the preloaded check below detects by its length.
      if (Build.VERSION.SDK_INT >= 14) {
        projection = new String[]{"account_name", "account_type", "data_set"};
      } else {
        projection = new String[]{"account_name", "account_type"};
      }

      cursor = this.collector.context.getContentResolver()
          .query(ContactsContract.RawContacts.CONTENT_URI, projection, "deleted=0", null, null);
      if (cursor != null && cursor.moveToFirst()) {
        int nameIdx = cursor.getColumnIndex("account_name");
        int typeIdx = cursor.getColumnIndex("account_type");

        do {
          String accountName = cursor.getString(nameIdx);
          String accountType = cursor.getString(typeIdx);
          // Preloaded phone contacts carry a data set and the local phone account; they are not counted
          if (projection.length <= 2 || (cursor.isNull(2) ? null : cursor.getString(2)) == null || !"vnd.sec.contact.phone".equalsIgnoreCase(accountName) || !"vnd.sec.contact.phone".equalsIgnoreCase(accountType)) {
            // Rows with a null account name or type are dropped, as are rows with the excluded
            // account type.
            if (!"com.tencent.mm.account".equalsIgnoreCase(accountType) && accountName != null && accountType != null) {
              AccountCount foundAt = new AccountCount(accountName, accountType);
              // Example: three kept rows with the same name and type give one entry with count 3,
              // because the first starts at 1 and each later one increments it.
              int idx = this.contacts.indexOf(foundAt);
              if (idx >= 0) {
                this.contacts.get(idx).count++;
              } else {
                foundAt.count = 1;
                this.contacts.add(foundAt);
              }
            }
          } else {
            Log.d(CategoryCollector.TAG, "Contact getCount(), it is preloaded contact");
          }
        } while (cursor.moveToNext());
      }

      AccountCount ac;
      // The total is the sum of the per-account counts, which equals the number of rows kept.
      for (Iterator<AccountCount> iterator = this.contacts.iterator(); iterator.hasNext(); total += ac.count) {
        ac = iterator.next();
      }

      return total;
    } catch (Exception e) {
      // Summing happens only after the scan, so an exception while reading the cursor returns 0,
      // while contacts may hold a partial tally.
      return total;
    } finally {
      if (cursor != null) {
        cursor.close();
      }

    }

  }
}
