/*
 * Carries the current word book's IDs, type, status, word count, test type and progress, and turns
 * them into a React Native map. WordBookObject keeps one as home and copies its UserWordBookID and
 * CurrStatus into the task and leak-filling models, so home must be set before those copies are
 * made.
 */
package com.alsatia.toefl.model.words;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.Serializable;

public class WordBookInfo implements Serializable {

    /**
     * Each field is named exactly like its key in toWritableMap; the ints default to 0 and the
     * strings to null until set.
     */
    public String UserID;
    public String UserWordBookID;
    public int    WordBookType;
    public String WordBookName;
    public int    CurrStatus;
    public int    TotalWords;
    public String TimeMark;
    public int    TestType;
    public int    Progress;


    /**
     * Builds a two-level map: all nine fields go into an inner map, and the returned map holds
     * only that map under "currentBook", for example {"currentBook": {"UserID": ..., "Progress":
     * 0}} for a fresh object.
     */
    public WritableMap toWritableMap() {
        WritableMap writableMap = new WritableNativeMap();
        WritableMap homeMap = new WritableNativeMap();
        homeMap.putString("UserID", getUserID());
        homeMap.putString("UserWordBookID", getUserWordBookID());
        homeMap.putInt("WordBookType", getWordBookType());
        homeMap.putString("WordBookName", getWordBookName());
        homeMap.putInt("CurrStatus", getCurrStatus());
        homeMap.putInt("TotalWords", getTotalWords());
        homeMap.putString("TimeMark", getTimeMark());
        homeMap.putInt("TestType", getTestType());
        homeMap.putInt("Progress", getProgress());

        writableMap.putMap("currentBook", homeMap);
        return writableMap;
    }

    /**
     * The getters and setters read and write the public fields directly, with no checks.
     */
    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getUserWordBookID() {
        return UserWordBookID;
    }

    public void setUserWordBookID(String userWordBookID) {
        UserWordBookID = userWordBookID;
    }

    public int getWordBookType() {
        return WordBookType;
    }

    public void setWordBookType(int wordBookType) {
        WordBookType = wordBookType;
    }

    public String getWordBookName() {
        return WordBookName;
    }

    public void setWordBookName(String wordBookName) {
        WordBookName = wordBookName;
    }

    public int getCurrStatus() {
        return CurrStatus;
    }

    public void setCurrStatus(int currStatus) {
        CurrStatus = currStatus;
    }

    public int getTotalWords() {
        return TotalWords;
    }

    public void setTotalWords(int totalWords) {
        TotalWords = totalWords;
    }

    public String getTimeMark() {
        return TimeMark;
    }

    public void setTimeMark(String timeMark) {
        TimeMark = timeMark;
    }

    public int getTestType() {
        return TestType;
    }

    public void setTestType(int testType) {
        TestType = testType;
    }

    public int getProgress() {
        return Progress;
    }

    public void setProgress(int progress) {
        Progress = progress;
    }
}
