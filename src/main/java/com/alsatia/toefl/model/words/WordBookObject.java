/*
 * Groups the user, current book, tasks and leak-filling models of one word book. setHome must run
 * before setTasks and setLeakFilling, because both copy the book ID and status from home at call
 * time. A later setHome does not update the values already copied.
 */
package com.alsatia.toefl.model.words;

import java.io.Serializable;

public class WordBookObject implements Serializable {

    public static final int WORD_BOOK_TYPE = 17;
    public static final int CURR_STATUS    = 21;

    public WordBookUser        user        = new WordBookUser();
    public WordBookInfo        home        = new WordBookInfo();
    public WordBookTask        tasks       = new WordBookTask();
    public WordBookLeakFilling leakFilling = new WordBookLeakFilling();

    public void setHome(WordBookInfo home) {
        this.home = home;
    }

    public void setTasks(WordBookTaskList findTask) {
        tasks.tasks = findTask;
        tasks.userWordBookID = home.getUserWordBookID();
        tasks.currStatus = home.getCurrStatus();
    }

    public void setLeakFilling(WordBookStat wordBookStat) {
        leakFilling.WordBookStat = wordBookStat;
        leakFilling.userWordBookID = home.getUserWordBookID();
        leakFilling.currStatus = home.getCurrStatus();
    }
}
