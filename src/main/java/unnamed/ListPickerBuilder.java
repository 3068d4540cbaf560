/*
 * Collects the settings of a single-wheel list picker: its layout, a hook to wire that layout, the
 * text size, the background and whether a tap outside closes it. build hands them all to
 * ListPickerView.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;

/**
 * Builds a ListPickerView. Its layout holds a NumberPicker with the id "options1".
 */
public class ListPickerBuilder {
    final Context context;
    final OptionSelectListener listener;
    int layoutRes;
    CustomLayoutListener customListener;
    /**
     * 0, the default, keeps the wheel's own size; ListPickerView applies only values above 0.
     */
    int contentTextSize;
    /**
     * By default a tap outside the layout closes the picker.
     */
    boolean outSideCancelable = true;
    int bgColor = Color.TRANSPARENT;

    public ListPickerBuilder(Context context, OptionSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public ListPickerBuilder setLayoutRes(int layoutRes, CustomLayoutListener customListener) {
        this.layoutRes = layoutRes;
        this.customListener = customListener;
        return this;
    }

    /** In sp. */
    public ListPickerBuilder setContentTextSize(int size) {
        this.contentTextSize = size;
        return this;
    }

    public ListPickerBuilder setOutSideCancelable(boolean cancelable) {
        this.outSideCancelable = cancelable;
        return this;
    }

    public ListPickerBuilder setBgColor(int color) {
        this.bgColor = color;
        return this;
    }

    /**
     * The item type is inferred where build is called, since the builder itself has no type
     * parameter.
     */
    public <T> ListPickerView<T> build() {
        return new ListPickerView<>(this);
    }
}
