/*
 * Callback that reports a single on or off state.
 */
package com.alsatia.toefl.ui;

public interface OnToggleListener {

    public void onToggle(boolean isOn);

}
