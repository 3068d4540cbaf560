package unnamed;

import android.content.Context;
import android.graphics.Color;

import java.util.Calendar;

/**
 * Builds a DatePickerView. Its layout holds a DatePicker with the id "timepicker", which shows the
 * year, the month and the day.
 */
public class DatePickerBuilder {
    final Context context;
    final DateSelectListener listener;
    int layoutRes;
    CustomLayoutListener customListener;
    Calendar date;
    Calendar startDate;
    Calendar endDate;
    boolean outSideCancelable = true;
    int bgColor = Color.TRANSPARENT;

    public DatePickerBuilder(Context context, DateSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public DatePickerBuilder setLayoutRes(int layoutRes, CustomLayoutListener customListener) {
        this.layoutRes = layoutRes;
        this.customListener = customListener;
        return this;
    }

    /**
     * Which of year, month, day, hour, minute and second are picked. The platform wheel picks the
     * year, the month and the day; the time of day comes from setDate.
     */
    public DatePickerBuilder setType(boolean[] type) {
        return this;
    }

    public DatePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    /** The platform wheel keeps its own text size. */
    public DatePickerBuilder setContentTextSize(int size) {
        return this;
    }

    public DatePickerBuilder setOutSideCancelable(boolean cancelable) {
        this.outSideCancelable = cancelable;
        return this;
    }

    public DatePickerBuilder setRangeDate(Calendar start, Calendar end) {
        this.startDate = start;
        this.endDate = end;
        return this;
    }

    /** The platform wheel does not wrap round at its range's ends. */
    public DatePickerBuilder setCyclic(boolean cyclic) {
        return this;
    }

    /** The platform wheel places its own labels. */
    public DatePickerBuilder setLabelCentered(boolean centered) {
        return this;
    }

    public DatePickerBuilder setBgColor(int color) {
        this.bgColor = color;
        return this;
    }

    public DatePickerView build() {
        return new DatePickerView(this);
    }
}
