/*
 * Home tab study data. It extends Body with itself as the payload type, so the parsed answer is an
 * outer HomeData whose getData returns the inner one holding these fields.
 */
package com.alsatia.toefl.model;

import java.util.ArrayList;

/**
 * The home tab's study data, as /home answers it.
 */
public class HomeData extends Body<HomeData> {
    private int hasStudyData;
    private int studyTime;
    private int practiceCount;
    private int wordsCount;
    private String practiceTip;
    private Wordbook wordbook;
    /**
     * Starts as an empty list, so callers can iterate it before any data is set.
     */
    private ArrayList<EnrollActivities> enrollActivities = new ArrayList<>();

    public int getHasStudyData() {
        return hasStudyData;
    }

    /** In seconds. */
    public int getStudyTime() {
        return studyTime;
    }

    public int getPracticeCount() {
        return practiceCount;
    }

    public int getWordsCount() {
        return wordsCount;
    }

    public String getPracticeTip() {
        return practiceTip;
    }

    public Wordbook getWordbook() {
        return wordbook;
    }

    public ArrayList<EnrollActivities> getEnrollActivities() {
        return enrollActivities;
    }

    public static class Wordbook {
        /**
         * Kept as the text that was sent; no number is parsed from it here.
         */
        private String progress;

        public String getProgress() {
            return progress;
        }
    }

    /**
     * One enrolment banner: its id, title, tip text, page URL and an integer type code.
     */
    public static class EnrollActivities {
        private String enrollActivityID;
        private String bannerTitle;
        private String enrollActivityTip;
        private String activityUrl;
        private int activityType;

        public String getEnrollActivityID() {
            return enrollActivityID;
        }

        public String getBannerTitle() {
            return bannerTitle;
        }

        public String getEnrollActivityTip() {
            return enrollActivityTip;
        }

        public String getActivityUrl() {
            return activityUrl;
        }

        public int getActivityType() {
            return activityType;
        }
    }
}
