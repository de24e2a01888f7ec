/*
 * Counts SMS and MMS messages on the device and reports the total together with cumulative counts
 * for six age windows. getCount queries the SMS provider and then the MMS provider, dropping MMS
 * rows that the pending table lists. It tallies each row into the newest window it falls in, then
 * turns these tallies into running totals stored in periodCounts. toJson must call getCount before
 * serializing periodCounts, because that list is only refilled there. Below API 19 nothing is
 * queried and the count is zero.
 */
package com.evrevo.backup;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MessageCollector extends StatCollector {
    /**
     * Six TimingRecords ordered oldest window first (all data, 2y, 12m, 6m, 3m, 30d); each holds a
     * cumulative count after getCount, and the list stays empty until getCount has run on API 19
     * or above.
     */
    private List periodCounts = new ArrayList();

    MessageCollector(CategoryCollector host) {
        super(host);
    }

    @Override
    protected String getName() {
        return "Message";
    }

    @Override
    protected JSONObject toJson() {
        // Runs first because it refills periodCounts; the total also decides DataExist, since
        // StatItem(name, item) marks data only when the total is above zero.
        int total = getCount();
        JSONArray periodObjs = TimingRecord.toJsonArray(periodCounts);
        JSONObject obj = new StatItem(getName(), total).toJson();
        if (obj != null) {
            // Skipped when StatItem.toJson returned null after a JSON error, so this method can
            // return null.
            obj = FileUtils.putArray(obj, "MessagePeriod", periodObjs);
        }
        return obj;
    }

    @Override
    protected int getCount() {
        int count = 0;
        long start = System.currentTimeMillis();
        // Returns before periodCounts is cleared, so older results, or an empty list, stay in
        // place for toJson.
        if (Build.VERSION.SDK_INT < 19) {
            return count;
        }
        String[] projection = new String[]{"_id", "date"};

        TimingRecord allRecord = new TimingRecord(RangePeriod.ALL_DATA.resolve());
        TimingRecord record2y = new TimingRecord(RangePeriod.LAST_2YEARS.resolve());
        // The second-based cutoffs serve the MMS loop, whose date column is in seconds; the SMS
        // loop compares its millisecond dates directly with getCalcTime.
        long t2y = record2y.getCalcTime() / 1000;   // 2y基准时间(单位秒)
        TimingRecord record12m = new TimingRecord(RangePeriod.LAST_12MONTHS.resolve());
        long t12m = record12m.getCalcTime() / 1000; // 12m基准时间(单位秒)
        TimingRecord record6m = new TimingRecord(RangePeriod.LAST_6MONTHS.resolve());
        long t6m = record6m.getCalcTime() / 1000;   // 6m基准时间(单位秒)
        TimingRecord record3m = new TimingRecord(RangePeriod.LAST_3MONTHS.resolve());
        long t3m = record3m.getCalcTime() / 1000;   // 3m基准时间(单位秒)
        TimingRecord record30d = new TimingRecord(RangePeriod.LAST_30DAYS.resolve());
        long t30d = record30d.getCalcTime() / 1000; // 30d基准时间(单位秒)

        long ts = System.currentTimeMillis();
        Cursor cursor = null;
        // A query or read failure ends this loop silently and keeps whatever was tallied so far;
        // the finally block closes the cursor.
        try {
            String format = "thread_id != %d AND type >= %d AND type <= %d AND type != %d AND type != %d AND hidden=0";
            // Excludes thread_id Long.MAX_VALUE, type values outside 0..6, the type values 3 and
            // 5, and hidden rows.
            String selection = String.format(format, Long.MAX_VALUE, 0, 6, 3, 5);

            cursor = host.context.getContentResolver().query(Uri.parse("content://sms"), projection, selection,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long t = cursor.getLong(1);
                    // The chain puts each row in the newest window whose start it reaches, so each
                    // message lands in exactly one bucket here; the running totals come later.
                    if (t >= record30d.getCalcTime()) {
                        record30d.count++;
                    } else if (t >= record3m.getCalcTime()) {
                        record3m.count++;
                    } else if (t >= record6m.getCalcTime()) {
                        record6m.count++;
                    } else if (t >= record12m.getCalcTime()) {
                        record12m.count++;
                    } else if (t >= record2y.getCalcTime()) {
                        record2y.count++;
                    } else {
                        allRecord.count++;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        long ts2 = System.currentTimeMillis();
        try {
            // Only retrieve the docs that are not hidden (hidden != true)
            String format = "thread_id != %d AND msg_box >= %d AND msg_box <= %d AND msg_box != %d AND hidden=0";
            // Same pattern on msg_box: values must lie in 0..4, must not be 3, and the row must
            // not be hidden.
            String selection = String.format(format, Long.MAX_VALUE, 0, 4, 3);

            cursor = host.context.getContentResolver().query(Uri.parse("content://mms"), projection, selection,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // 需要排除正在发送状态的彩信发件
                final int MSG_ID = 0;
                final int DATE = 1;
                // Fetched only once the MMS cursor has rows; it is empty below API 19 or when the
                // pending query fails.
                List pendingMmsList = getPendingMmsIds();

                do {
                    long msgId = cursor.getLong(MSG_ID);

                    // indexOf boxes msgId to a Long, which matches the Long values in the list; a
                    // matched ID is removed so later lookups scan a shorter list, and continue
                    // still advances the cursor because in a do-while it jumps to the loop
                    // condition.
                    int index = pendingMmsList.indexOf(msgId);
                    if (index >= 0) {
                        pendingMmsList.remove(index);
                        continue;
                    }

                    long t = cursor.getLong(DATE); // 秒级
                    if (t >= t30d) {
                        record30d.count++;
                    } else if (t >= t3m) {
                        record3m.count++;
                    } else if (t >= t6m) {
                        record6m.count++;
                    } else if (t >= t12m) {
                        record12m.count++;
                    } else if (t >= t2y) {
                        record2y.count++;
                    } else {
                        allRecord.count++;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // 累加结果, 全部记录 + 2y + 12m + 6m + 3m + 30d
        periodCounts.clear();
        // Order matters: the suffix sum below adds each newer window into the one before it, so
        // all data must come first and 30d last.
        periodCounts.add(allRecord);
        periodCounts.add(record2y);
        periodCounts.add(record12m);
        periodCounts.add(record6m);
        periodCounts.add(record3m);
        periodCounts.add(record30d);
        // Walks from the 3m record (index 4) back to all data, adding the already-summed next
        // entry; e.g. bucket counts 5, 4, 0, 1, 3, 2 (all data to 30d) become 15, 10, 6, 6, 5, 2.
        for (int i = periodCounts.size() - 2; i >= 0; i--) {
            TimingRecord record = (TimingRecord) periodCounts.get(i);
            int current = record.count;
            current += ((TimingRecord) periodCounts.get(i + 1)).count;
            record.count = current;
        }

        // After the sums, the all-data record holds every counted SMS and MMS row.
        count = allRecord.count;

        return count;
    }

    /**
     * Returns, as Long values, the msg_id of each pending-table row whose err_type is 10, skipping
     * IDs of zero or below; the list is empty below API 19 or when the query fails.
     */
    public List getPendingMmsIds() {
        Cursor cursor = null;

        List pduList = new ArrayList();
        if (Build.VERSION.SDK_INT < 19) {
            return pduList;
        }

        long ts = System.currentTimeMillis();
        String err_type = String.format("err_type == %d", 10);
        Uri mmsPendingUri = Uri.parse("content://mms-sms/pending");
        Uri.Builder uriBuilder = mmsPendingUri.buildUpon();
        uriBuilder.appendQueryParameter("protocol", "mms");
        Uri queryUri = uriBuilder.build();
        try {
            cursor = host.context.getContentResolver().query(queryUri,
                    new String[]{"msg_id"}, err_type, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long msgId = cursor.getLong(cursor.getColumnIndex("msg_id"));
                    if (msgId > 0) {
                        pduList.add(msgId);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return pduList;
    }
}
