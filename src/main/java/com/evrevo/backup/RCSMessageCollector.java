/*
 * Counts RCS chat and file-transfer entries and reports the total with cumulative counts for six
 * age windows. It does this only when the carrier code, the RCS feature settings and the backup
 * methods all allow it. hasData combines those three checks, and getCount queries both IM
 * providers into shared buckets and stores running totals in periodCounts. toJson reads that list
 * after calling getCount. Size is never reported.
 */
package com.evrevo.backup;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.sec.android.app.CscFeature;
import com.evrevo.smlModelDefine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class RCSMessageCollector extends StatCollector {
    /**
     * Oldest window first, cumulative after getCount, and untouched when getCount returns early.
     */
    private List periodCounts = new ArrayList();

    RCSMessageCollector(CategoryCollector host) {
        super(host);
    }

    @Override
    protected String getName() {
        return "RCSMessage";
    }

    @Override
    protected JSONObject toJson() {
        // This must precede the next line because getCount refills periodCounts.
        int total = getCount();
        JSONArray periodObjs = TimingRecord.toJsonArray(periodCounts);

        // hasData is evaluated again here; size -1 keeps Size out of the JSON, and the count is
        // written only when above zero.
        JSONObject obj = new StatItem(getName(), hasData(), total, -1).toJson();
        if (obj != null) {
            obj = FileUtils.putArray(obj, "MessagePeriod", periodObjs);
        }
        return obj;
    }

    @Override
    protected boolean hasData() {
        // A null method list counts as no RCS support.
        String[] bnrMethods = smlModelDefine.getBnrMethods();
        boolean rcsSupport = false;
        if (bnrMethods != null) {
            for (int i = 0; i < bnrMethods.length; i++) {
                if ("rcs_bnr_support".equals(bnrMethods[i])) {
                    rcsSupport = true;
                    break;
                }
            }
        }

        // All three conditions must hold for data to be reported or counted.
        return (isCarrierSupported() && isRcsEnabled() && rcsSupport);
    }

    @Override
    protected int getCount() {
        int count = 0;
        // Early returns leave periodCounts as it was, so toJson may serialize an empty or older
        // list.
        if (Build.VERSION.SDK_INT < 23) {
            return count;
        }
        if (!hasData()) {
            return count;
        }
        TimingRecord allRecord = new TimingRecord(RangePeriod.ALL_DATA.resolve());
        TimingRecord record2y = new TimingRecord(RangePeriod.LAST_2YEARS.resolve());
        // All date comparisons below use these second-based cutoffs, for both providers.
        long t2y = record2y.getCalcTime() / 1000; // 2y基准时间(单位秒)
        TimingRecord record12m = new TimingRecord(RangePeriod.LAST_12MONTHS.resolve());
        long t12m = record12m.getCalcTime() / 1000; // 12m基准时间(单位秒)
        TimingRecord record6m = new TimingRecord(RangePeriod.LAST_6MONTHS.resolve());
        long t6m = record6m.getCalcTime() / 1000; // 6m基准时间(单位秒)
        TimingRecord record3m = new TimingRecord(RangePeriod.LAST_3MONTHS.resolve());
        long t3m = record3m.getCalcTime() / 1000; // 3m基准时间(单位秒)
        TimingRecord record30d = new TimingRecord(RangePeriod.LAST_30DAYS.resolve());
        long t30d = record30d.getCalcTime() / 1000; // 30d基准时间(单位秒)

        String[] projection = new String[] { "_id", "date" };
        long ts = System.currentTimeMillis();
        Cursor cursor = null;
        final String SELECTION = String.format("service_type >= 1 AND service_type <= 3");
        final String[] IM_URIS = { "content://im/chat/", "content://im/ft/" };
        // An exception from either provider ends both loops and keeps the counts already tallied;
        // finally closes the last cursor.
        try {
            for (String uriString : IM_URIS) {
                // Closes the chat cursor before the file-transfer query replaces it.
                if (cursor != null) {
                    cursor.close();
                }
                cursor = host.context.getContentResolver().query(Uri.parse(uriString),
                        projection, SELECTION, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Rows from both URIs go into the same buckets, each in the newest window its
                    // date reaches.
                    do {
                        long t = cursor.getLong(1);
                        if (t >= t30d) { // 秒级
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
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // 累加结果, 全部记录 + 2y + 12m + 6m + 3m + 30d
        periodCounts.clear();
        periodCounts.add(allRecord);
        periodCounts.add(record2y);
        periodCounts.add(record12m);
        periodCounts.add(record6m);
        periodCounts.add(record3m);
        periodCounts.add(record30d);
        // Suffix sum from the 3m entry back to all data; e.g. bucket counts 1, 0, 2, 0, 3, 4 (all
        // data to 30d) become 10, 9, 9, 7, 7, 4.
        for (int i = periodCounts.size() - 2; i >= 0; i--) {
            TimingRecord record = (TimingRecord) periodCounts.get(i);
            int current = record.count;
            current += ((TimingRecord) periodCounts.get(i + 1)).count;
            record.count = current;
        }
        count = allRecord.count;
        return count;
    }

    public boolean isCarrierSupported() {
        // equals is called on the literals, so a null code cannot throw; only the nine listed
        // codes return true.
        String carrierName = SystemProperties.get("ro.csc.sales_code");
        return ("SKC".equals(carrierName) || "SKT".equals(carrierName) || "SKO".equals(carrierName)
                || "LGT".equals(carrierName) || "LUC".equals(carrierName) || "LUO".equals(carrierName)
                || "TMB".equals(carrierName) || "TMK".equals(carrierName) || "ATT".equals(carrierName));
    }

    public boolean isRcsEnabled() {
        String conf = CscFeature.getInstance().getString("CscFeature_IMS_ConfigRcsFeatures");
        boolean enableStatus = CscFeature.getInstance().getEnableStatus("CscFeature_Message_EnableCpm");
        // TextUtils.isEmpty treats null and empty alike, so either a non-empty RCS configuration
        // string or the enabled flag is enough.
        return (!TextUtils.isEmpty(conf) || enableStatus);
    }
}
