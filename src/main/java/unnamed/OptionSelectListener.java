/*
 * Receives up to three wheel indexes and the picker's content view.
 */
package unnamed;

import android.view.View;

public interface OptionSelectListener {
    void onOptionsSelect(int options1, int option2, int option3, View v);
}
