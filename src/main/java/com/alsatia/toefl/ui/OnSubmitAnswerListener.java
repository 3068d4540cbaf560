/*
 * Callback reporting a submitted answer, or an error.
 */
package com.alsatia.toefl.ui;

public interface OnSubmitAnswerListener {
    void onSubmitSuccess(int answer);
    void onError();
}
