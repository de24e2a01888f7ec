/*
 * Checks that LunarDate converts a lunar year, zero-based month, day and leap flag into the solar
 * date its getters report, for both conversion methods and for a leap month.
 */
package com.ixratia.convert;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LunarDateTest {

    private static String solar(LunarDate d) {
        // getMonth is zero-based, hence the +1, so lunar new year 2024 reads as 2024-2-10.
        return d.getYear() + "-" + (d.getMonth() + 1) + "-" + d.getDay();
    }

    @Test
    public void lunarNewYearFallsOnTheKnownSolarDays() {
        LunarDate korea = new LunarDate();
        LunarDate china = new LunarDate();

        korea.setSolarDate(2024, 0, 1, false);
        china.setSolarDateDirect(2024, 0, 1, false);
        assertEquals("2024-2-10", solar(korea));
        assertEquals("2024-2-10", solar(china));

        // 1997 is one of the years where the two calendars differ.
        korea.setSolarDate(1997, 0, 1, false);
        china.setSolarDateDirect(1997, 0, 1, false);
        assertEquals("1997-2-8", solar(korea));
        assertEquals("1997-2-7", solar(china));
    }

    @Test
    public void leapMonthFollowsTheMonthOfTheSameNumber() {
        LunarDate date = new LunarDate();

        // With the leap flag set, month index 1 gives the leap second month, which starts on
        // 2023-3-22, before the third month that starts on 2023-4-20.
        date.setSolarDate(2023, 1, 1, true);
        assertEquals("2023-3-22", solar(date));
        date.setSolarDate(2023, 2, 1, false);
        assertEquals("2023-4-20", solar(date));
        date.setSolarDate(1881, 1, 1, false);
        assertEquals("1881-2-28", solar(date));
    }
}
