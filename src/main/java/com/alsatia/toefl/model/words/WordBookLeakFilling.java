/*
 * Holds word book statistics together with view state and writes them to a React Native map.
 * WordBookObject.setLeakFilling replaces WordBookStat and copies the book ID and status in from
 * its home book.
 */
package com.alsatia.toefl.model.words;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.Serializable;

public class WordBookLeakFilling implements Serializable {

    public WordBookStat WordBookStat;
    public String       userWordBookID;
    public int          currStatus;
    public String       error;
    public boolean      Judgment;
    public int          currentStarLevel;
    public String       currentInitial;
    public boolean      HiddenRightBtn;

    /**
     * Defaults: error is empty, Judgment and HiddenRightBtn are false, currentStarLevel is -1 and
     * currentInitial is "a-b"; userWordBookID stays null and currStatus 0 until set.
     */
    public WordBookLeakFilling() {
        this.WordBookStat = new WordBookStat();
        this.error = "";
        this.Judgment = false;
        this.currentStarLevel = -1;
        this.currentInitial = "a-b";
        this.HiddenRightBtn = false;
    }

    public WritableMap toWritableMap() {
        WritableMap writableMap = new WritableNativeMap();

        //wordBookStat
        WritableNativeMap wordBookStatMap = new WritableNativeMap();
        // Only F1, F2 and F3 are read, through getWordBookStat, into a "WordBookStat" sub-map, so
        // WordBookStat must be non-null here.
        wordBookStatMap.putInt("F1",WordBookStat.getWordBookStat().getF1());
        wordBookStatMap.putInt("F2",WordBookStat.getWordBookStat().getF2());
        wordBookStatMap.putInt("F3",WordBookStat.getWordBookStat().getF3());
        writableMap.putMap("WordBookStat", wordBookStatMap);

        writableMap.putString("userWordBookID", userWordBookID);
        writableMap.putString("error", error);
        writableMap.putBoolean("Judgment", Judgment);
        writableMap.putInt("currentStarLevel", currentStarLevel);
        writableMap.putString("currentInitial", currentInitial);
        writableMap.putBoolean("HiddenRightBtn", HiddenRightBtn);


        return writableMap;
    }

}
