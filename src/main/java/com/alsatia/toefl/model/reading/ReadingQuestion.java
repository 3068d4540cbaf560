/*
 * Reading question with its fields and the user's answer. isRight compares the answer string with
 * sysAnswer, using letters for the picked options and "|" between the groups of a table question.
 */
package com.alsatia.toefl.model.reading;

import com.alsatia.toefl.model.ChoiceData;
import com.alsatia.toefl.model.Question;

import java.util.List;

/**
 * A reading question. Types: 0 single and 1 multiple choice, 2 pick three, 3 insert a sentence,
 * 4 a table of two groups ("AB|CDE").
 */
public class ReadingQuestion extends Question {
    private String sysReadingQuestID;
    private String userReadingQuestID;
    private int questType;
    private String questText;
    private List<ChoiceData> questChoices;
    private String instructions;
    private List<String> tableFillingTips;
    private String squarePassages;
    private String sysAnswer;
    private String analysis;
    private String userAnswer;

    public String getSysReadingQuestID() {
        return sysReadingQuestID;
    }

    public String getUserReadingQuestID() {
        return userReadingQuestID;
    }

    /** The paragraph with the ■ positions a sentence can go in. */
    public String getSquarePassages() {
        return squarePassages;
    }

    @Override
    public int getQuestType() {
        return questType;
    }

    @Override
    public void setQuestType(int questType) {
        this.questType = questType;
    }

    @Override
    public String getQuestText() {
        return questText;
    }

    @Override
    public void setQuestText(String questText) {
        this.questText = questText;
    }

    @Override
    public List<ChoiceData> getQuestChoices() {
        return questChoices;
    }

    @Override
    public void setQuestChoices(List<ChoiceData> questChoices) {
        this.questChoices = questChoices;
    }

    @Override
    public String getInstructions() {
        return instructions;
    }

    @Override
    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    @Override
    public List<String> getTableFillingTips() {
        return tableFillingTips;
    }

    @Override
    public void setTableFillingTips(List<String> tableFillingTips) {
        this.tableFillingTips = tableFillingTips;
    }

    @Override
    public String getSysAnswer() {
        return sysAnswer;
    }

    @Override
    public void setSysAnswer(String sysAnswer) {
        this.sysAnswer = sysAnswer;
    }

    @Override
    public String getAnalysis() {
        return analysis;
    }

    @Override
    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    @Override
    public String getUserAnswer() {
        return userAnswer;
    }

    @Override
    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    /**
     * Right when every pick is in the answer: for a table, each group's picks in that group; an
     * inserted sentence must sit at the one right place.
     */
    @Override
    public boolean isRight() {
        // A null on either side is false. Equal length is required first, so missing or extra
        // picks fail before any letter is checked; e.g. "AB" against "ABC" is false.
        if (userAnswer == null || sysAnswer == null || userAnswer.length() != sysAnswer.length()) {
            return false;
        }
        // An inserted sentence has one right place, so only an exact match counts.
        if (questType == 3) {
            return userAnswer.equals(sysAnswer);
        }
        // The pipe is escaped because split takes a regular expression, and a bare | would split
        // between every character. An answer without a pipe gives a single group.
        String[] userGroups = userAnswer.split("\\|");
        String[] sysGroups = sysAnswer.split("\\|");
        if (userGroups.length != sysGroups.length) {
            return false;
        }
        // Order inside a group does not matter. With sysAnswer "AB|CDE", the answer "BA|EDC"
        // splits into "BA" and "EDC", every letter is found in its own group, and the result is
        // true. "AC|BDE" fails because C is not in "AB".
        for (int g = 0; g < userGroups.length; g++) {
            for (char c : userGroups[g].toCharArray()) {
                if (sysGroups[g].indexOf(c) < 0) {
                    return false;
                }
            }
        }
        return true;
    }
}
