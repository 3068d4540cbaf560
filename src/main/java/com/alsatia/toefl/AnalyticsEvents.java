/*
 * String ids for analytics events; the values, not the constant names, are what gets recorded, so
 * changing a value starts counting under a new id.
 */
package com.alsatia.toefl;

/**
 * The analytics event ids.
 */
public class AnalyticsEvents {
    public static final String SITUATION = "situation";
    public static final String SITUATION_REAL = "situation_real";
    public static final String SITUATION_EXPERIENCE = "situation_experience";
    public static final String SITUATION_BANNER = "situation_banner";
    public static final String HOME_COURSE = "home_course";
    public static final String WRITING_EDIT = "writing_edit";
    public static final String WRITING_FINISH = "writing_finish";
    public static final String LISTENING_FINISH = "listening_finish";
    public static final String READING_FINISH = "reading_finish";
}
