/*
 * One page of a practice list, parsed through Body so that getData returns the inner object. It
 * holds the papers, an int flag saying whether more pages follow, and the TPO range, difficulty
 * and topic values the list can be filtered by.
 */
package com.alsatia.toefl.model.practice;

import com.alsatia.toefl.model.Body;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a practice list, with the filters it can be narrowed by.
 */
public class PracticeListObj extends Body<PracticeListObj> {
    private int hasMoreData;
    private ArrayList<Papers> papers = new ArrayList<>();
    private List<TpoRangs> tpoRangs = new ArrayList<>();
    private List<Difficulties> difficulties = new ArrayList<>();
    private List<Topics> topics = new ArrayList<>();

    public int getHasMoreData() {
        return hasMoreData;
    }

    public ArrayList<Papers> getPapers() {
        return papers;
    }

    public List<TpoRangs> getTpoRangs() {
        return tpoRangs;
    }

    public List<Difficulties> getDifficulties() {
        return difficulties;
    }

    public List<Topics> getTopics() {
        return topics;
    }

    /** A filter value: its id is sent, its name shown. */
    public static class Filter {
        private String id;
        private String name;
        /**
         * transient: selection state kept in memory only and changed through setChecked.
         */
        private transient boolean checked;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * TpoRangs and Difficulties add nothing to Filter; they give the two filter lists separate
     * element types.
     */
    public static class TpoRangs extends Filter {
    }

    public static class Difficulties extends Filter {
    }
}
