// Stand-in for the date-time picker's wheel sets: the app shows them all.
package com.mythmayor.mycalendarlib.pickerview.data;

public enum Type {
    /** Year, month, day, hour and minute. */
    ALL
}
