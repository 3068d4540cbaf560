/*
 * Abstract base of practice questions. Subclasses hold the parsed fields behind these accessors,
 * so answer pages can show any question type the same way. Each subclass decides in isRight
 * whether the user's answer is correct, and only the checked flag is kept here.
 */
package com.alsatia.toefl.model;

import java.util.List;

/**
 * A practice question, reading's or listening's. Subclasses hold the fields; "checked" marks the
 * number being viewed on an answer page.
 */
public abstract class Question {
    /**
     * transient, so field-based serializers that skip such fields leave it out; it is page state
     * only.
     */
    private transient boolean checked;

    public abstract int getQuestType();

    public abstract void setQuestType(int questType);

    public abstract String getQuestText();

    public abstract void setQuestText(String questText);

    public abstract List<ChoiceData> getQuestChoices();

    public abstract void setQuestChoices(List<ChoiceData> questChoices);

    public abstract String getInstructions();

    public abstract void setInstructions(String instructions);

    public abstract List<String> getTableFillingTips();

    public abstract void setTableFillingTips(List<String> tableFillingTips);

    public abstract String getSysAnswer();

    public abstract void setSysAnswer(String sysAnswer);

    public abstract String getAnalysis();

    public abstract void setAnalysis(String analysis);

    public abstract String getUserAnswer();

    public abstract void setUserAnswer(String userAnswer);

    public abstract boolean isRight();

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
