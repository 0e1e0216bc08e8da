/*
 * Combines three NumberPickers (AM/PM, hour 1 to 12 and minute 00 to 59) into a 12-hour time
 * picker that reads and writes 24-hour values. getHour converts the shown hour using the AM/PM
 * picker, and setHour splits a 24-hour value into a mark and a 12-hour hour. setHour and setMin
 * ignore values out of range. The pickers wrap around and block their inner text fields from
 * taking focus, so values change by scrolling.
 */
package norraren.app.futurepia.messenger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

import norraren.app.futurepia.messenger.R;

public class FPTimePicker extends LinearLayout {
    NumberPicker hourPicker;
    NumberPicker minPicker;
    NumberPicker markPicker;
    /**
     * Used only to call fromOrdinal; the current mark is always read from markPicker.
     */
    private TimeMark timeMark = TimeMark.AM;

    public FPTimePicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    /**
     * Examples: AM 12 becomes 0, AM 5 stays 5, PM 12 stays 12 and PM 3 becomes 15.
     */
    private int convertTo24Hour(int hour) {
        TimeMark timeMark = getTimeMark();
        if (timeMark == TimeMark.AM) {
            if (hour == 12) {
                hour = 0;
            }
        } else {
            if (hour != 12) {
                hour += 12;
            }
        }

        return hour;
    }

    /**
     * Reverse of convertTo24Hour without the mark: 0 becomes 12, 15 becomes 3, and 1 to 12 are
     * unchanged.
     */
    private int convertTo12Hour(int hour) {
        if (hour == 0) {
            hour = 12;
        } else if (hour > 12){
            hour -= 12;
        }

        return hour;
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_time_picker, this, true);

        markPicker = findViewById(R.id.picker_mark);
        markPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        hourPicker = findViewById(R.id.picker_hour);
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        minPicker = findViewById(R.id.picker_min);
        minPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        String[] timeMarks = {TimeMark.AM.name(), TimeMark.PM.name()};

        String[] aryHour = getAryHour();
        String[] aryMin = getAryMinute();

        // The mark picker holds the ordinals 0 and 1, shown as AM and PM.
        setupPicker(markPicker, TimeMark.AM.ordinal(), TimeMark.PM.ordinal(), timeMarks);
        setupPicker(hourPicker, 1, 12, aryHour);
        setupPicker(minPicker, 0, 59, aryMin);
    }

    private void setupPicker(NumberPicker numberPicker, int min, int max, String[] values) {
        numberPicker.setMinValue(min);
        numberPicker.setMaxValue(max);
        // Labels line up one per value in min..max: 2 marks, 12 hours and 60 minutes.
        numberPicker.setDisplayedValues(values);
        numberPicker.setWrapSelectorWheel(true);
    }

    private String[] getAryHour() {
        String[] values = new String[12];
        for (int i = 0; i < 12; i++) {
            values[i] = String.valueOf(i + 1);
        }

        return values;
    }

    private String[] getAryMinute() {
        String[] values = new String[60];
        for (int i = 0; i <= 59; i++) {
            values[i] = String.format(Locale.getDefault(), "%02d", i);
        }

        return values;
    }

    private TimeMark getTimeMark() {
        return timeMark.fromOrdinal(markPicker.getValue());
    }

    public int getHour() {
        return convertTo24Hour(hourPicker.getValue());
    }

    public int getMin() {
        return minPicker.getValue();
    }

    public void setHour(int value) {
        if (value >= 0 && value < 24) {
            if (hourPicker != null) {
                // For example, 0 shows AM 12 and 13 shows PM 1.
                markPicker.setValue(value >= 12 ? TimeMark.PM.ordinal() : TimeMark.AM.ordinal());
                hourPicker.setValue(convertTo12Hour(value));
            }
        }
    }

    public void setMin(int value) {
        if (value >= 0 && value <= 59) {
            if (minPicker != null) {
                minPicker.setValue(value);
            }
        }
    }

    private enum TimeMark {
        AM,
        PM;

        /**
         * An unknown index falls back to AM.
         */
        public TimeMark fromOrdinal(int index) {
            TimeMark[] marks = TimeMark.values();
            for (TimeMark mark : marks) {
                if (mark.ordinal() == index) {
                    return mark;
                }
            }

            return TimeMark.AM;
        }
    }
}
