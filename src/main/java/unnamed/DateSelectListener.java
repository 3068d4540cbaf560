/*
 * Receives the picked date and the picker's content view.
 */
package unnamed;

import android.view.View;

import java.util.Date;

public interface DateSelectListener {
    void onDateSelect(Date date, View v);
}
