// Stand-in for the date-time picker library's dialog: a DialogFragment built in code with a title,
// five NumberPicker wheels (year, month, day, hour, minute) kept inside [min, max], and cancel/sure.
package com.mythmayor.mycalendarlib.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mythmayor.mycalendarlib.pickerview.data.Type;
import com.mythmayor.mycalendarlib.pickerview.listener.OnDateSetListener;

import java.util.Calendar;
import java.util.Locale;

/**
 * Builder setters write straight into the new dialog's fields, and build() sets the picked time
 * through setCurrentMillSeconds. refreshWheels then gives each wheel its range: a wheel takes the
 * min or max bound only while every wheel before it sits on that bound, and otherwise the field's
 * full calendar range. Each wheel change rebuilds the time from all five wheels, cutting the day
 * to the month's length, and clamps it again. Sure passes the picked millis to the callback.
 */
public class TimePickerDialog extends DialogFragment {

    private static final long MINUTE = 60_000L;
    /** Calendar fields behind the wheels, in wheel order. */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    private String cancelText = "Cancel";
    private String sureText = "Sure";
    private String titleText = "";
    private final String[] units = {"", "", "", "", ""};
    private boolean cyclic;
    private long minMillis = 0L;
    private long maxMillis = 4102444800000L; // 2100-01-01
    private long picked = System.currentTimeMillis();
    /**
     * Nothing reads the type, so every type shows all five wheels. The library instead shows only
     * the wheels that belong to the chosen type.
     */
    private Type type = Type.ALL;
    private int themeColor = 0xFF3790FF;
    private OnDateSetListener callback;
    private NumberPicker[] wheels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = requireContext();
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(ctx);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text(ctx, cancelText, themeColor);
        TextView title = text(ctx, titleText, Color.DKGRAY);
        title.setGravity(Gravity.CENTER);
        TextView sure = text(ctx, sureText, themeColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(sure);
        root.addView(bar);

        LinearLayout row = new LinearLayout(ctx);
        wheels = new NumberPicker[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            final String unit = units[i];
            final boolean pad = i > 0;
            NumberPicker wheel = new NumberPicker(ctx);
            wheel.setFormatter(v -> (pad ? String.format(Locale.US, "%02d", v) : String.valueOf(v)) + unit);
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheel.setOnValueChangedListener((p, oldVal, newVal) -> onWheelChanged());
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            wheels[i] = wheel;
        }
        root.addView(row);

        cancel.setOnClickListener(v -> dismiss());
        sure.setOnClickListener(v -> onSure());
        refreshWheels();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void onDestroyView() {
        wheels = null;
        super.onDestroyView();
    }

    /** Moves the wheels to this time, cut to the minute and clamped into [min, max]. */
    public void setCurrentMillSeconds(long millis) {
        picked = clamp(Math.floorDiv(millis, MINUTE) * MINUTE);
        refreshWheels();
    }

    private void onSure() {
        Calendar c = calendar(picked);
        if (callback != null) {
            callback.onDateSet(this, picked, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                    c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY));
        }
        dismiss();
    }

    private void onWheelChanged() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1, wheels[3].getValue(), wheels[4].getValue());
        c.set(Calendar.DAY_OF_MONTH, Math.min(wheels[2].getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        setCurrentMillSeconds(c.getTimeInMillis());
    }

    /** Sets each wheel's range from the bounds and the wheels before it, then its value. */
    private void refreshWheels() {
        if (wheels == null) {
            return;
        }
        Calendar c = calendar(picked);
        Calendar lo = calendar(lowest());
        Calendar hi = calendar(highest());
        boolean atLo = true;
        boolean atHi = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int value = value(c, i);
            int from = atLo ? value(lo, i) : c.getActualMinimum(FIELDS[i]) + (i == 1 ? 1 : 0);
            int to = atHi ? value(hi, i) : c.getActualMaximum(FIELDS[i]) + (i == 1 ? 1 : 0);
            NumberPicker wheel = wheels[i];
            if (from > wheel.getMaxValue()) {
                wheel.setMaxValue(to);
                wheel.setMinValue(from);
            } else {
                wheel.setMinValue(from);
                wheel.setMaxValue(to);
            }
            wheel.setValue(value);
            wheel.setWrapSelectorWheel(cyclic);
            atLo = atLo && value == from;
            atHi = atHi && value == to;
        }
    }

    /** Wheel value of field i (months 1 to 12). */
    private static int value(Calendar c, int i) {
        return c.get(FIELDS[i]) + (i == 1 ? 1 : 0);
    }

    /** The minimum rounded up to a whole minute. */
    private long lowest() {
        return -Math.floorDiv(-minMillis, MINUTE) * MINUTE;
    }

    /** The maximum cut to a whole minute, never below lowest(). */
    private long highest() {
        return Math.max(lowest(), Math.floorDiv(maxMillis, MINUTE) * MINUTE);
    }

    private long clamp(long millis) {
        return Math.max(lowest(), Math.min(highest(), millis));
    }

    private static Calendar calendar(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    private static TextView text(Context ctx, String s, int color) {
        TextView tv = new TextView(ctx);
        tv.setText(s);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                ctx.getResources().getDisplayMetrics());
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    /** Collects the settings; build() makes the dialog, starting at the current time clamped into [min, max]. */
    public static class Builder {

        private final TimePickerDialog d = new TimePickerDialog();
        private long current = System.currentTimeMillis();

        public Builder setCancelStringId(String text) {
            d.cancelText = text;
            return this;
        }

        public Builder setSureStringId(String text) {
            d.sureText = text;
            return this;
        }

        public Builder setTitleStringId(String text) {
            d.titleText = text;
            return this;
        }

        /** Whether the wheels wrap around at their ends. */
        public Builder setCyclic(boolean cyclic) {
            d.cyclic = cyclic;
            return this;
        }

        public Builder setYearText(String unit) {
            d.units[0] = unit;
            return this;
        }

        public Builder setMonthText(String unit) {
            d.units[1] = unit;
            return this;
        }

        public Builder setDayText(String unit) {
            d.units[2] = unit;
            return this;
        }

        public Builder setHourText(String unit) {
            d.units[3] = unit;
            return this;
        }

        public Builder setMinuteText(String unit) {
            d.units[4] = unit;
            return this;
        }

        public Builder setCurrentMillseconds(long millis) {
            current = millis;
            return this;
        }

        public Builder setMinMillseconds(long millis) {
            d.minMillis = millis;
            return this;
        }

        public Builder setMaxMillseconds(long millis) {
            d.maxMillis = millis;
            return this;
        }

        public Builder setType(Type type) {
            d.type = type == null ? Type.ALL : type;
            return this;
        }

        public Builder setThemeColor(int color) {
            d.themeColor = color;
            return this;
        }

        public Builder setCallBack(OnDateSetListener listener) {
            d.callback = listener;
            return this;
        }

        public TimePickerDialog build() {
            d.setCurrentMillSeconds(current);
            return d;
        }
    }
}
