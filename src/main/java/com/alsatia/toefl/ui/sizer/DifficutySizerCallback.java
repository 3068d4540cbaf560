/*
 * Supplies difficulty levels to SizerSingleLayerAdapter with single selection: a click checks only
 * that level and passes the level object to an optional listener.
 */
package com.alsatia.toefl.ui.sizer;

import com.alsatia.toefl.model.practice.PracticeListObj;

import java.util.ArrayList;
import java.util.List;

public class DifficutySizerCallback implements SizerSingleLayerAdapter.SizerCallback {


    private SizerResults mResults;
    public void setSizerResults(SizerResults results){
        mResults = results;
    }

    /**
     * setData stores the caller's list itself, so checked flags set by clicks are visible outside.
     */
    private List<PracticeListObj.Difficulties> mDifficulties = new ArrayList<>();
    public void setData(List<PracticeListObj.Difficulties> tpoRangs) {
        mDifficulties = tpoRangs;
    }

    @Override
    public String getItemText(int position) {
        return mDifficulties.get(position).getName();
    }

    @Override
    public boolean getChecked(int position) {
        return mDifficulties.get(position).isChecked();
    }

    @Override
    public void onClickCallback(int position) {
        // Every other level is unchecked, so after clicking index 0 of 3 only the first level is
        // checked.
        for(int i = 0; i < mDifficulties.size(); i++){
            if(i == position){
                mDifficulties.get(i).setChecked(true);
            }else {
                mDifficulties.get(i).setChecked(false);
            }
        }
        // Without a listener, a click only updates the checked flags.
        if(mResults != null){
            mResults.results(mDifficulties.get(position));
        }
    }

    @Override
    public List getData() {
        return mDifficulties;
    }

    public interface SizerResults{
        void results(PracticeListObj.Difficulties values);
    }
}
