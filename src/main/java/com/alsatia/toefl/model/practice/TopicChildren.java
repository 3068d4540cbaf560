/*
 * A sub-topic of a Topics entry, with an id, a name and an in-memory checked flag for filter
 * selection.
 */
package com.alsatia.toefl.model.practice;

public class TopicChildren {
    private String id;
    private String sysTopicName;
    private transient boolean checked;

    public String getId() {
        return id;
    }

    public String getSysTopicName() {
        return sysTopicName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
