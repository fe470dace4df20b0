// Stand-in for the SingleDateAndTimePicker library's widget (not served): pickers for day (today and the next 6), hour and minute.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Three NumberPickers limited to today and the next six days; a set date is rounded down to the
 * minute step (10:37 at step 15 shows 10:30) and clamped into those seven days.
 */
public class SingleDateAndTimePicker extends LinearLayout {

    public interface OnDateChangedListener {
        void onDateChanged(Date date);
    }

    private final Calendar today = Calendar.getInstance();
    private final NumberPicker day;
    private final NumberPicker hour;
    private final NumberPicker minute;
    private int stepMinutes = 1;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        String[] days = new String[7];
        SimpleDateFormat format = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        Calendar cal = (Calendar) today.clone();
        for (int i = 0; i < days.length; i++) {
            days[i] = format.format(cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        day = addPicker(days.length - 1);
        day.setDisplayedValues(days);
        hour = addPicker(23);
        minute = addPicker(59);
        setStepMinutes(1);
    }

    private NumberPicker addPicker(int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMaxValue(max);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void setDefaultDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        hour.setValue(cal.get(Calendar.HOUR_OF_DAY));
        minute.setValue(cal.get(Calendar.MINUTE) / stepMinutes);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Days from today's midnight; rounding absorbs a daylight saving shift.
        long days = Math.round((cal.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
        day.setValue((int) Math.max(0, Math.min(6, days)));
    }

    public void setStepMinutes(int step) {
        Date date = getDate();
        stepMinutes = step;
        String[] labels = new String[60 / step];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.format(Locale.US, "%02d", i * step);
        }
        minute.setDisplayedValues(null);
        minute.setMaxValue(labels.length - 1);
        minute.setDisplayedValues(labels);
        setDefaultDate(date);
    }

    public Date getDate() {
        Calendar cal = (Calendar) today.clone();
        cal.add(Calendar.DAY_OF_MONTH, day.getValue());
        cal.set(Calendar.HOUR_OF_DAY, hour.getValue());
        cal.set(Calendar.MINUTE, minute.getValue() * stepMinutes);
        return cal.getTime();
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        NumberPicker.OnValueChangeListener change = (picker, oldValue, newValue) ->
                listener.onDateChanged(getDate());
        day.setOnValueChangedListener(change);
        hour.setOnValueChangedListener(change);
        minute.setOnValueChangedListener(change);
    }
}
