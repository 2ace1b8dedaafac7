package com.veldedor.logging;

import com.veldedor.model.WeeklyDates;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Week ranges for the earnings picker. A week runs from Monday 00:00:00.000 to Sunday
 * 23:59:59.999; each range is a list of two dates, the start at index 0 and the end at index 1.
 */
public class DateRangeHelper {

    private final Date now;

    public DateRangeHelper() {
        this(new Date());
    }

    DateRangeHelper(Date now) {
        this.now = now;
    }

    /**
     * The week that holds today.
     */
    public ArrayList<Date> getDefaultRange() {
        Calendar calendar = Calendar.getInstance();
        // Uses the default time zone. Monday is found by walking back, so the locale's first day
        // of week plays no part.
        calendar.setTime(now);
        return weekFrom(startOfWeek(calendar));
    }

    /**
     * The weeks whose Monday falls in the given year and not after today, newest first, so every
     * day belongs to exactly one year's list.
     */
    public ArrayList<WeeklyDates> getWeeksOfYear(int year) {
        ArrayList<WeeklyDates> weeks = new ArrayList<>();
        Calendar monday = Calendar.getInstance();
        // Zeroes the time fields, so each Monday starts at 00:00:00.000.
        monday.clear();
        monday.set(year, Calendar.JANUARY, 1);
        // If January 1 is a Thursday, the first Monday is January 5, and the days before it belong
        // to last year's final week.
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            monday.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The week in progress is kept, since its Monday is not after now.
        while (monday.get(Calendar.YEAR) == year && !monday.getTime().after(now)) {
            weeks.add(0, toWeeklyDates(weekFrom(monday)));
            monday.add(Calendar.DAY_OF_MONTH, 7);
        }
        return weeks;
    }

    private static Calendar startOfWeek(Calendar day) {
        Calendar start = (Calendar) day.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // The time is zeroed first, so a Sunday at 15:30 becomes the Monday six days earlier at
        // 00:00.
        while (start.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            start.add(Calendar.DAY_OF_MONTH, -1);
        }
        return start;
    }

    private static ArrayList<Date> weekFrom(Calendar monday) {
        Calendar end = (Calendar) monday.clone();
        // Seven calendar days, not 168 hours, so a daylight-saving change inside the week still
        // ends at Sunday 23:59:59.999.
        end.add(Calendar.DAY_OF_MONTH, 7);
        end.add(Calendar.MILLISECOND, -1);
        ArrayList<Date> range = new ArrayList<>();
        range.add(monday.getTime());
        range.add(end.getTime());
        return range;
    }

    private static WeeklyDates toWeeklyDates(ArrayList<Date> range) {
        WeeklyDates week = new WeeklyDates();
        week.setDateRange(range);
        return week;
    }
}
