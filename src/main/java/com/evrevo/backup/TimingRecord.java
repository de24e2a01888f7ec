/*
 * Wraps a RangePeriod with a counter and turns one record, or a list of them, into JSON objects
 * with Name, CalcTime and Count.
 */
package com.evrevo.backup;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimingRecord {
    private static final String TAG = ("[MSDG]" + TimingRecord.class.getSimpleName());
    int count = 0;
    public RangePeriod phase = null;
    long calcTime = -1;

    public TimingRecord(RangePeriod rt) {
        this.phase = rt;
        // calcTime keeps the period's time as of construction, while toJson reads the time from
        // the period again.
        this.calcTime = rt.getTimeMillis();
    }

    public long getCalcTime() {
        return this.calcTime;
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("Name", this.phase.name());
            jo.put("CalcTime", this.phase.getTimeMillis());
            jo.put("Count", this.count);
            return jo;
        } catch (Exception e) {
            // A JSON error yields null, which toJsonArray skips.
            return null;
        }
    }

    public static JSONArray toJsonArray(List list) {
        JSONArray ja = new JSONArray();
        // A null list gives an empty array, and every element must be a TimingRecord or the cast
        // throws ClassCastException.
        if (list != null) {
            for (TimingRecord tr : (List<TimingRecord>) list) {
                JSONObject jo = tr.toJson();
                if (jo != null) {
                    ja.put(jo);
                }
            }
        }
        return ja;
    }
}
