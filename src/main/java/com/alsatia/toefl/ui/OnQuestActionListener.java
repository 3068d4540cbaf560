/*
 * Callbacks from question pages for page selection and for moving to the next page.
 */
package com.alsatia.toefl.ui;

public interface OnQuestActionListener {

    public void onPageSelected(int position);

    public void onNext();
}
