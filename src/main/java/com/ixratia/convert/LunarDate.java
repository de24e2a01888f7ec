/*
 * Converts a lunar calendar date into the matching solar date, stored in the year, month and day
 * fields that the getters read. setSolarDate takes a year from 1881 to 2100, a zero-based month, a
 * day and a leap-month flag. It adds month lengths from LunarTable to get a day count from a fixed
 * base, then walks that count forward through solar years and months. Devices that report one of
 * four sales codes go through setSolarDateDirect instead, which repeats the same steps with the
 * CHINA-suffixed tables. Output months are zero-based, and out-of-range input throws
 * IllegalArgumentException.
 */
package com.ixratia.convert;

import android.os.SystemProperties;

public final class LunarDate {
    /**
     * Days before each zero-based month of a 365-day year, with entry 12 holding the year length
     * as the upper bound for the month loops. The LEAP table below is the same for a 366-day year.
     */
    static int[] CUMULATIVE_DAYS;
    static int[] CUMULATIVE_DAYS_LEAP;
    private int day;
    private int month;
    private int year;

    public LunarDate() {}
    
    public int getYear() {
        return this.year;
    }

    public int getMonth() {
        return this.month;
    }

    public int getDay() {
        return this.day;
    }

    static {
        CUMULATIVE_DAYS = new int[]{0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365};
        CUMULATIVE_DAYS_LEAP = new int[]{0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335, 366};
    }

    private boolean isLeapYear(int year) {
        // Gregorian rule: a year is common if it is not divisible by 4, or if it is a century not
        // divisible by 400. So 1900 gives false and 2000 gives true.
        if (year%4 > 0||(year%100 < 1&&year%400 > 0)) {
            return false;
        }
        return true;
    }

    /**
     * Both conversion methods choose this table from the input lunar year, not from the solar year
     * computed later.
     */
    private int[] getCumulativeDays(int year) {
        if(isLeapYear(year))
            return CUMULATIVE_DAYS_LEAP;
        return CUMULATIVE_DAYS;
    }

    public void setSolarDate(int year, int month, int day, boolean isLeap) {
        String str = SystemProperties.get("ro.csc.sales_code");
        if ("CHN".equals(str)||"CHU".equals(str)||"CMCC".equals(str)||"CTC".equals(str)) {
            setSolarDateDirect(year, month, day, isLeap);
            return;
        }
        // Month must be 0 to 11 and day 1 to 30.
        if (year < 1881||year > 2100||month < 0||month > 11||day < 1||day > 30) {
            throw new IllegalArgumentException("The date " + year + "/" + month + "/" + day + " is out of range.");
        }
        int[] cumulativeDays = getCumulativeDays(year);
        int i = year - 1881;
        // Each year has 14 table entries; entry 13 holds the leap month, or 127 when there is none.
        int leap = i * 14;

        int lunarNewYearDate = LunarTable.NEW_YEAR_DAY_OFFSETS[i];
        byte leapMonth = LunarTable.MONTH_DAYS[leap + 13];
        int daysBeforeSolarMonth;
        int index = 0;

        // With no leap month, the lengths of the months before the requested one are summed.
        if (leapMonth == Byte.MAX_VALUE) {
            while (index < month) {
                lunarNewYearDate += LunarTable.MONTH_DAYS[leap + index];
                index++;
            }
        } else if (isLeap&&month + 1 == leapMonth) {
            for (index = 0; index < leapMonth; index++) {
                lunarNewYearDate += LunarTable.MONTH_DAYS[index + leap];
            }
        } else {
            daysBeforeSolarMonth = month;
            if (month + 1 > leapMonth) {
                daysBeforeSolarMonth = month + 1;
            }
            for (index = 0; index < daysBeforeSolarMonth; index++) {
                lunarNewYearDate += LunarTable.MONTH_DAYS[index + leap];
            }
        }
        // Offset 0 is 30 January 1881, with months zero-based. Offsets above 335 count from 1
        // January 1882 (offset 336), offsets 2 to 335 count from 1 February 1881, and offsets 0 or
        // 1 just add to day 30 of month 0.
        daysBeforeSolarMonth = (lunarNewYearDate + day) - 1;
        this.day = 30;
        this.month = 0;
        this.year = 1881;
        if (daysBeforeSolarMonth > 335) {
            this.year = 1882;
            this.month = 0;
            this.day = 1;
            daysBeforeSolarMonth -= 336;
            int daysOfYear = 365;
            // Whole years are removed here. daysOfYear starts at 365 for 1882 and is reset for
            // each new year. Example: offset 366 leaves 30, which stays in 1882, and the month
            // loop then gives month 0, day 31.
            while (daysBeforeSolarMonth >= daysOfYear) {
                daysBeforeSolarMonth -= daysOfYear;
                this.year++;
                if (isLeapYear(this.year)) {
                	daysOfYear = 366;
                } else {
                	daysOfYear = 365;
                }
            }
            // The month advances while the remaining days reach the next month's cumulative start.
            while (daysBeforeSolarMonth >= cumulativeDays[this.month + 1]) {
                this.month++;
            }
            this.day += daysBeforeSolarMonth - cumulativeDays[this.month];
        } else if (daysBeforeSolarMonth > 1) {
            this.year = 1881;
            this.month = 1;
            this.day = 1;
            // Adding 29 lines the count up with cumulativeDays. For example, offset 2 becomes 31,
            // the start of month 1, which gives day 1.
            daysBeforeSolarMonth += 29;
            while (daysBeforeSolarMonth >= cumulativeDays[this.month + 1]) {
                this.month++;
            }
            this.day += daysBeforeSolarMonth - cumulativeDays[this.month];
        } else {
            this.day += daysBeforeSolarMonth;
        }
    }

    /**
     * Same conversion using the CHINA-suffixed tables, reached directly or through setSolarDate.
     * Here the day must be at least 1 and, unless isLeap is true, at most 30.
     */
    public void setSolarDateDirect(int year, int month, int day, boolean isLeap) {
        if (year < 1881||year > 2100||month < 0||month > 11) {
            throw new IllegalArgumentException("The date " + year + "/" + month + "/" + day + " is out of range.");
        } else if (day < 1||(day > 30 && !isLeap)) {
            throw new IllegalArgumentException("The date " + year + "/" + month + "/" + day + " is out of range.");
        } else {
            int daysBeforeSolarMonth;
            int[] cumulativeDays = getCumulativeDays(year);

            int i = year - 1881;
            // Each year has 14 table entries; entry 13 holds the leap month, or 127 when there is none.
            int leap = i * 14;

            int lunarNewYearDate = LunarTable.NEW_YEAR_DAY_OFFSETS_CHINA[i];
            byte leapMonth = LunarTable.MONTH_DAYS_CHINA[leap + 13];
            if (leapMonth == Byte.MAX_VALUE) {
                for (int i2 = 0; i2 < month; i2++) {
                    lunarNewYearDate += LunarTable.MONTH_DAYS_CHINA[leap + i2];
                }
            } else if (isLeap&&month + 1 == leapMonth) {
                
            	for (int i3 = 0; i3 < leapMonth; i3++) {
                    lunarNewYearDate += LunarTable.MONTH_DAYS_CHINA[leap + i3];
                }
            } else {
                
            	daysBeforeSolarMonth = month;
                if (month + 1 > leapMonth) {
                    daysBeforeSolarMonth = month + 1;
                }
                for (int i4 = 0; i4 < daysBeforeSolarMonth; i4++) {
                    lunarNewYearDate += LunarTable.MONTH_DAYS_CHINA[leap + i4];
                }
            }
            daysBeforeSolarMonth = (lunarNewYearDate + day) - 1;
            this.day = 30;
            this.month = 0;
            this.year = 1881;
            if (daysBeforeSolarMonth > 335) {
                this.year = 1882;
                this.month = 0;
                this.day = 1;
                daysBeforeSolarMonth -= 336;
                int i5 = 365;
                while (daysBeforeSolarMonth >= i5) {
                    daysBeforeSolarMonth -= i5;
                    this.year++;
                    if (isLeapYear(this.year)) {
                        i5 = 366;
                    } else {
                        i5 = 365;
                    }
                }
                // Each month loop returns as soon as the remaining days fall inside the current
                // month, leaving the fields set.
                while (true) {
                    if (daysBeforeSolarMonth < cumulativeDays[this.month + 1]) {
                        this.day += daysBeforeSolarMonth - cumulativeDays[this.month];
                        return;
                    }
                    this.month++;
                }
            } else if (daysBeforeSolarMonth > 1) {
                this.year = 1881;
                this.month = 1;
                this.day = 1;
                daysBeforeSolarMonth += 29;
                while (true) {
                    if (daysBeforeSolarMonth < cumulativeDays[this.month + 1]) {
                        this.day += daysBeforeSolarMonth - cumulativeDays[this.month];
                        return;
                    }
                    this.month++;
                }
            } else {
                this.day += daysBeforeSolarMonth;
            }
        }
    }
}
