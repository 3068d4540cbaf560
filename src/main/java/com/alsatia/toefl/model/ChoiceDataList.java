/*
 * One row of a grid question, holding its own options, so checking an option in one row does not
 * mark the same option in another row.
 */
package com.alsatia.toefl.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a yes/no grid: its statement, its own copy of the options, and the row's answer.
 */
public class ChoiceDataList {
    private final List<ChoiceData> list = new ArrayList<>();
    private String tips;
    private String userAnswer;
    private String sysAnswer;

    public ChoiceDataList(List<ChoiceData> choices) {
        for (ChoiceData choice : choices) {
            // Only tag and text are copied, so every copy starts unchecked and not marked right.
            list.add(new ChoiceData(choice.getChoiceTag(), choice.getChoiceText()));
        }
    }

    public List<ChoiceData> getList() {
        return list;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public void setSysAnswer(String sysAnswer) {
        this.sysAnswer = sysAnswer;
    }

    public boolean isRightChoice() {
        // False while no answer is given; a null sysAnswer also gives false.
        return userAnswer != null && userAnswer.equals(sysAnswer);
    }
}
