/*
 * Callback reporting whether an answer selection finished selected.
 */
package com.alsatia.toefl.ui;

public interface OnAnswerSelectedListener {
    void onSelectedFinished(boolean selected);
}
