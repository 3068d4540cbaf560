/*
 * Fills a platform NumberPicker with the text of a list's items and reports the chosen index.
 * setPicker must run before the picker is shown with data; returnData sends the wheel's value to
 * the listener.
 */
package unnamed;

import android.os.Build;
import android.util.TypedValue;
import android.widget.NumberPicker;

import com.alsatia.toefl.R;

import java.util.List;

/**
 * Picks one item of a list on a wheel.
 */
public class ListPickerView<T> extends PickerView {
    private final NumberPicker wheel;
    private final OptionSelectListener listener;

    ListPickerView(ListPickerBuilder builder) {
        super(builder.context, builder.layoutRes, builder.customListener, builder.bgColor, builder.outSideCancelable);
        listener = builder.listener;
        wheel = (NumberPicker) content.findViewById(R.id.options1);
        // Blocking descendants keeps the wheel's inner text field from taking focus, so the value
        // cannot be typed and no keyboard opens.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // NumberPicker.setTextSize exists from API 29 on. The size is converted from sp to pixels
        // with the screen's density.
        if (builder.contentTextSize > 0 && Build.VERSION.SDK_INT >= 29) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize,
                    builder.context.getResources().getDisplayMetrics()));
        }
    }

    public void setPicker(List<T> items) {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        // The old labels are cleared before the range changes, so the new range is never paired
        // with the previous list's shorter label array. For three items the range becomes 0 to 2
        // and the labels are set afterwards.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setWrapSelectorWheel(false);
    }

    @Override
    public void returnData() {
        // The value is the index into the list last given to setPicker. This picker has one wheel,
        // so the second and third options are always 0.
        listener.onOptionsSelect(wheel.getValue(), 0, 0, content);
    }
}
