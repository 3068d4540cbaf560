/*
 * Supplies a list of TopicChildren to SizerSingleLayerAdapter with single selection: a click
 * checks only that child and reports its position to an optional listener.
 */
package com.alsatia.toefl.ui.sizer;

import com.alsatia.toefl.model.practice.TopicChildren;

import java.util.ArrayList;
import java.util.List;

public class ClassifySizerTwoCallback implements SizerSingleLayerAdapter.SizerCallback {

    /**
     * setData keeps the caller's list itself, so the checked flags are shared with the caller.
     */
    private List<TopicChildren> mTpoRangs = new ArrayList<>();
    private TweSizerResults mResults;
    public void setSizerResults(TweSizerResults results){
        mResults = results;
    }

    public void setData(List<TopicChildren> tpoRangs) {
        mTpoRangs = tpoRangs;
    }

    @Override
    public String getItemText(int position) {
        return mTpoRangs.get(position).getSysTopicName();
    }

    @Override
    public boolean getChecked(int position) {
        return mTpoRangs.get(position).isChecked();
    }

    @Override
    public void onClickCallback(int position) {
        // All other children are unchecked, so after clicking position 1 of 3 only index 1 is
        // checked.
        for(int i = 0; i < mTpoRangs.size(); i++){
            if(i == position){
                mTpoRangs.get(i).setChecked(true);
            }else {
                mTpoRangs.get(i).setChecked(false);
            }
        }
        if(mResults != null){
            // Only the index is reported, so the listener must read the item from its own copy of
            // the same list.
            mResults.results(position);
        }
    }

    @Override
    public List getData() {
        return mTpoRangs;
    }

    public interface TweSizerResults{
        void results(int position);
    }
}
