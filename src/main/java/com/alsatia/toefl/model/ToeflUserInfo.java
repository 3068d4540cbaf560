package com.alsatia.toefl.model;

/**
 * The answers of the first-run study-info steps, sent as they are to saveExamPlanInfo.
 */
public class ToeflUserInfo {
    /** 0 senior school, 1 university, 2 employed. */
    private int identity;
    /** 1 when the user has taken the exam. */
    private int takenExam;
    /** An index of history_score_list; -1 for none. */
    private int examScore = -1;
    /** 1 when the user has registered for an exam. */
    private int regExam;
    /** An index of target_score_list; -1 for none. */
    private int targetScore = -1;
    /** In seconds; 0 for none. */
    private int examDate;

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public int getTakenExam() {
        return takenExam;
    }

    public void setTakenExam(int takenExam) {
        this.takenExam = takenExam;
    }

    public void setExamScore(int examScore) {
        this.examScore = examScore;
    }

    public void setRegExam(int regExam) {
        this.regExam = regExam;
    }

    public int getTargetScore() {
        return targetScore;
    }

    public void setTargetScore(int targetScore) {
        this.targetScore = targetScore;
    }

    public int getExamDate() {
        return examDate;
    }

    public void setExamDate(int examDate) {
        this.examDate = examDate;
    }
}
