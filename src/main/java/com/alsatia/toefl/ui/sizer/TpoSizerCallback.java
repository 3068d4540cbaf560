/*
 * Supplies TPO ranges to SizerSingleLayerAdapter with single selection: a click checks only that
 * range and passes it to an optional listener.
 */
package com.alsatia.toefl.ui.sizer;

import com.alsatia.toefl.model.practice.PracticeListObj;

import java.util.ArrayList;
import java.util.List;

public class TpoSizerCallback implements SizerSingleLayerAdapter.SizerCallback {


    private SizerResults mResults;
    public void setSizerResults(SizerResults results){
        mResults = results;
    }

    /**
     * setData stores the caller's list itself, so checked flags set by clicks are shared with the
     * caller.
     */
    private List<PracticeListObj.TpoRangs> mTpoRangs = new ArrayList<>();
    public void setData(List<PracticeListObj.TpoRangs> tpoRangs) {
        mTpoRangs = tpoRangs;
    }

    @Override
    public String getItemText(int position) {
        return mTpoRangs.get(position).getName();
    }

    @Override
    public boolean getChecked(int position) {
        return mTpoRangs.get(position).isChecked();
    }

    @Override
    public void onClickCallback(int position) {
        // All other ranges are unchecked, so clicking position 2 of 5 leaves only index 2 checked.
        for(int i = 0; i < mTpoRangs.size(); i++){
            if(i == position){
                mTpoRangs.get(i).setChecked(true);
            }else {
                mTpoRangs.get(i).setChecked(false);
            }
        }
        // Without a listener, a click only updates the checked flags.
        if(mResults != null){
            mResults.results(mTpoRangs.get(position));
        }
    }

    @Override
    public List getData() {
        return mTpoRangs;
    }

    public interface SizerResults{
        void results(PracticeListObj.TpoRangs values);
    }
}
