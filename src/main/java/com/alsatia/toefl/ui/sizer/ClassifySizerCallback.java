/*
 * Supplies a list of Topics to SizerSingleLayerAdapter and keeps a single selection: clicking a
 * row checks only that topic and hands it to an optional results listener.
 */
package com.alsatia.toefl.ui.sizer;

import com.alsatia.toefl.model.practice.Topics;

import java.util.ArrayList;
import java.util.List;

public class ClassifySizerCallback implements SizerSingleLayerAdapter.SizerCallback {

    /**
     * setData stores the caller's list itself, so checked flags changed here are visible to the
     * caller.
     */
    private List<Topics> mTopics = new ArrayList<>();
    private TweSizerResults mResults;
    public void setSizerResults(TweSizerResults results){
        mResults = results;
    }

    public void setData(List<Topics> tpoRangs) {
        mTopics = tpoRangs;
    }

    @Override
    public String getItemText(int position) {
        return mTopics.get(position).getSysTopicName();
    }

    @Override
    public boolean getChecked(int position) {
        return mTopics.get(position).isChecked();
    }

    @Override
    public void onClickCallback(int position) {
        // Every other topic is unchecked, so after a click at position 2 of 4 only index 2 is
        // checked.
        for(int i = 0; i < mTopics.size(); i++){
            if(i == position){
                mTopics.get(i).setChecked(true);
            }else {
                mTopics.get(i).setChecked(false);
            }
        }
        // The listener is optional; without it, clicks only change the checked flags.
        if(mResults != null){
            mResults.results(mTopics.get(position));
        }
    }

    @Override
    public List getData() {
        return mTopics;
    }

    public interface TweSizerResults{
        void results(Topics topics);
    }
}
