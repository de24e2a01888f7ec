/*
 * Groups one run's results: summary and details start as new objects, other fields null.
 */
package com.evrevo.backup;

public class ResultBundle {
    public SmsData summary = new SmsData();
    public MmsData details = new MmsData();
    public MmsColumnIndexes textStats;
    public MediaStats mediaStats;
    public RangeCounts rangeCounts;
}
