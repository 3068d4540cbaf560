package com.alsatia.toefl.model.practice;

import java.util.ArrayList;
import java.util.List;

/**
 * One passage or task of a paper, with the user's progress in it.
 */
public class QuestItems {
    private String id;
    private String name;
    private int difficulty;
    private List<TopicChildren> sysTopics = new ArrayList<>();
    private int finishedStatus;
    private int currQuestIdx;
    private int totalQuest;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** 0 easy, 1 medium, 2 hard. */
    public int getDifficulty() {
        return difficulty;
    }

    public List<TopicChildren> getSysTopics() {
        return sysTopics;
    }

    /** 0 not started, 1 under way, 2 finished. */
    public int getFinishedStatus() {
        return finishedStatus;
    }

    /** The 1-based number of the next question. */
    public int getCurrQuestIdx() {
        return currQuestIdx;
    }

    public int getTotalQuest() {
        return totalQuest;
    }
}
