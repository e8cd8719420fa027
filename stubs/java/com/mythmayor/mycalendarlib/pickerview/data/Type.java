// Stand-in for the date-time picker's wheel sets: which of year, month, day, hour, minute are shown.
package com.mythmayor.mycalendarlib.pickerview.data;

public enum Type {
    /** Year, month, day, hour and minute. */
    ALL,
    YEAR_MONTH_DAY,
    HOURS_MINS,
    MONTH_DAY_HOUR_MIN,
    YEAR_MONTH
}
