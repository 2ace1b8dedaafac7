/*
 * Checks DateRangeHelper built on a fixed now: the default range is the current Monday-to-Sunday
 * week, and getWeeksOfYear lists a year's weeks newest first, cut off at the current week for the
 * current year.
 */
package com.veldedor.logging;

import static org.junit.Assert.assertEquals;

import com.veldedor.model.WeeklyDates;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateRangeHelperTest {

    /**
     * clear() zeroes every field first, so nothing of the real current time leaks in; months are
     * the 0-based Calendar constants.
     */
    private static Date at(int year, int month, int day, int hour, int minute, int second, int millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millis);
        return calendar.getTime();
    }

    @Test
    public void weeksRunMondayToSundayAndStopAtToday() {
        // Wednesday 13 March 2024
        DateRangeHelper helper = new DateRangeHelper(at(2024, Calendar.MARCH, 13, 15, 30, 0, 0));

        ArrayList<Date> current = helper.getDefaultRange();
        assertEquals(at(2024, Calendar.MARCH, 11, 0, 0, 0, 0), current.get(0));
        assertEquals(at(2024, Calendar.MARCH, 17, 23, 59, 59, 999), current.get(1));

        // 1 January 2024 is a Monday; the list runs newest first up to the current week.
        ArrayList<WeeklyDates> thisYear = helper.getWeeksOfYear(2024);
        // The Mondays from 1 January to 11 March are 1, 8, 15, 22, 29 January, 5, 12, 19, 26
        // February and 4, 11 March: 11 weeks.
        assertEquals(11, thisYear.size());
        assertEquals(current, thisYear.get(0).getDateRange());
        assertEquals(at(2024, Calendar.JANUARY, 1, 0, 0, 0, 0), thisYear.get(10).getDateRange().get(0));

        // A past year has every week whose Monday is in it; Sunday 1 January 2023 belongs to 2022.
        ArrayList<WeeklyDates> lastYear = helper.getWeeksOfYear(2023);
        // 2023's Mondays run from 2 January to 25 December: 52 weeks, the newest ending on Sunday
        // 31 December.
        assertEquals(52, lastYear.size());
        assertEquals(at(2023, Calendar.DECEMBER, 31, 23, 59, 59, 999), lastYear.get(0).getDateRange().get(1));
        assertEquals(at(2023, Calendar.JANUARY, 2, 0, 0, 0, 0), lastYear.get(51).getDateRange().get(0));
        // 2022's newest week starts on Monday 26 December and ends in the next year.
        assertEquals(at(2023, Calendar.JANUARY, 1, 23, 59, 59, 999),
                helper.getWeeksOfYear(2022).get(0).getDateRange().get(1));
    }
}
