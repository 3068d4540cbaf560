/*
 * Adapts the double-layer sizer's OneSizerCallback to a SizerResults passed in at construction and
 * forwards each call unchanged. Every method uses that object, so it must not be null.
 */
package com.alsatia.toefl.ui.sizer;

import com.alsatia.toefl.model.practice.Topics;

import java.util.List;

public class ClassifySizerOneCallback implements PracticeSizerDoubleLayer.OneSizerCallback {

    private SizerResults mResults;


    public ClassifySizerOneCallback(SizerResults results) {
        this.mResults = results;
    }

    @Override
    public void onOneResults(Topics value) {
        // A first-layer pick is reported as onAllResults.
        mResults.onAllResults(value);
    }

    @Override
    public void onTwoResults(Topics value, int position) {
        mResults.onTwoResults(value,position);
    }

    @Override
    public List<Topics> getData() {
        // The data is asked from SizerResults on each call, not cached here.
        return mResults.initData();
    }

    public interface SizerResults{
        List<Topics> initData();
        void onAllResults(Topics values);
        void onTwoResults(Topics values, int position);
    }
}
