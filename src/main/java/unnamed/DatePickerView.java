/*
 * Shows a platform DatePicker limited to the builder's range and set to the builder's date, or to
 * now when the builder has none. On confirmation it hands the listener a date that joins the
 * picked day with the builder's time of day.
 */
package unnamed;

import android.widget.DatePicker;

import com.alsatia.toefl.R;

import java.util.Calendar;

/**
 * Picks a day on wheels, within the builder's range.
 */
public class DatePickerView extends PickerView {
    private final DatePicker wheel;
    private final DateSelectListener listener;
    private final Calendar date;

    DatePickerView(DatePickerBuilder builder) {
        super(builder.context, builder.layoutRes, builder.customListener, builder.bgColor, builder.outSideCancelable);
        listener = builder.listener;
        // Cloned so that later changes made here never reach the caller's calendar.
        date = builder.date != null ? (Calendar) builder.date.clone() : Calendar.getInstance();
        wheel = (DatePicker) content.findViewById(R.id.timepicker);
        if (builder.startDate != null) {
            wheel.setMinDate(builder.startDate.getTimeInMillis() - 1000);
        }
        if (builder.endDate != null) {
            wheel.setMaxDate(builder.endDate.getTimeInMillis());
        }
        wheel.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    /** The day picked, at the time of day of the builder's date. */
    @Override
    public void returnData() {
        // A fresh clone on each call keeps the stored date unchanged and carries over its hour,
        // minute and second. Calendar and DatePicker both count months from 0, so the wheel's
        // month passes straight through.
        Calendar picked = (Calendar) date.clone();
        picked.set(wheel.getYear(), wheel.getMonth(), wheel.getDayOfMonth());
        listener.onDateSelect(picked.getTime(), content);
    }
}
