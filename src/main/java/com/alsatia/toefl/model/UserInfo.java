package com.alsatia.toefl.model;

/**
 * The user's study profile: the plan (target score as an index of target_score_list, exam date in
 * seconds), the course page, and the name and avatar shown on the Me tab. Stored as JSON under the
 * preference "user_info".
 */
public class UserInfo {
    private String userName;
    private String avatar;
    private int targetScore = -1;
    private int examDate;
    private int examDays;
    private int showCourse;
    private String courseUrl;

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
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

    /** Sets the exam date in seconds, 0 for none, and the days left to it. */
    public void setExamDate(int examDate) {
        this.examDate = examDate;
        this.examDays = examDate > 0 ? (int) ((examDate * 1000L - System.currentTimeMillis()) / 86400000L) : -1;
    }

    /** Days left to the exam; negative when none is planned. */
    public int getExamDays() {
        return examDays;
    }

    public int getShowCourse() {
        return showCourse;
    }

    public String getCourseUrl() {
        return courseUrl;
    }
}
