package com.alsatia.toefl.model.writing;

/**
 * A writing task with the user's draft: questType 1 is independent (no passage, no lecture), any
 * other integrated. costTime is the total in seconds.
 */
public class WritingQuestion {
    private String userWritingID;
    private int questType;
    private String readingText;
    private String questText;
    private String audioUrl;
    private int maxWord;
    private String userAnswer;
    private int costTime;
    private String answerText;
    private int currStatus;

    public String getUserWritingID() {
        return userWritingID;
    }

    public int getQuestType() {
        return questType;
    }

    public String getReadingText() {
        return readingText;
    }

    public String getQuestText() {
        return questText;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getMaxWord() {
        return maxWord;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public int getCostTime() {
        return costTime;
    }

    public void setCostTime(int costTime) {
        this.costTime = costTime;
    }

    /** The model essay. */
    public String getAnswerText() {
        return answerText;
    }

    /** 1 a draft, 2 submitted. */
    public int getCurrStatus() {
        return currStatus;
    }
}
