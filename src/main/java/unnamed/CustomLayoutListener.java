package unnamed;

import android.view.View;

/** Wires the views of a picker's own layout, such as its OK button. */
public interface CustomLayoutListener {
    void customLayout(View v);
}
