/*
 * Names the six backup time ranges and computes each one's start instant. resolve stores the start
 * in the constant's startTime and returns that same constant, so getTimeMillis reflects the most
 * recent resolve call. Before any call, and for ALL_DATA after every call, the value is -1. Enum
 * constants are single shared instances, so the stored value is seen by every user of that
 * constant.
 */
package com.evrevo.backup;

import java.util.Calendar;

public enum RangePeriod {
    ALL_DATA, LAST_2YEARS, LAST_12MONTHS, LAST_6MONTHS, LAST_3MONTHS, LAST_30DAYS;

    long startTime = -1;

    public long getTimeMillis() {
        return startTime;
    }

    /**
     * Each start comes from FileUtils.shiftDate(null, field, amount), e.g. LAST_6MONTHS shifts
     * Calendar.MONTH by -6 and LAST_30DAYS shifts Calendar.DATE by -30.
     */
    public RangePeriod resolve() {
        long timeMillis = -1;
        switch (this) {
            case LAST_2YEARS:
                Calendar yearCalendar = FileUtils.shiftDate(null, Calendar.YEAR, -2);
                timeMillis = yearCalendar.getTimeInMillis();
                break;
            case LAST_12MONTHS:
                Calendar yearCalendar1 = FileUtils.shiftDate(null, Calendar.YEAR, -1);
                timeMillis = yearCalendar1.getTimeInMillis();
                break;
            case LAST_6MONTHS:
                Calendar monthCalendar = FileUtils.shiftDate(null, Calendar.MONTH, -6);
                timeMillis = monthCalendar.getTimeInMillis();
                break;
            case LAST_3MONTHS:
                Calendar monthCalendar1 = FileUtils.shiftDate(null, Calendar.MONTH, -3);
                timeMillis = monthCalendar1.getTimeInMillis();
                break;
            case LAST_30DAYS:
                Calendar date = FileUtils.shiftDate(null, Calendar.DATE, -30);
                timeMillis = date.getTimeInMillis();
                break;

            default:
                break;
        }

        startTime = timeMillis;
        return this;

    }
}
