// Stand-in for the date-time picker's result callback.
package com.mythmayor.mycalendarlib.pickerview.listener;

import com.mythmayor.mycalendarlib.pickerview.TimePickerDialog;

public interface OnDateSetListener {

    /**
     * Called when "sure" is pressed.
     *
     * @param millseconds the picked time (seconds and milliseconds zero)
     * @param month       1 to 12
     */
    void onDateSet(TimePickerDialog timePickerView, long millseconds, int year, int month, int day, int hour);
}
