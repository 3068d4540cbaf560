/*
 * A top-level topic filter with its sub-topics; checked, like each child's flag, is transient
 * selection state held only in memory.
 */
package com.alsatia.toefl.model.practice;

import java.util.ArrayList;
import java.util.List;

public class Topics {
    private String id;
    private String sysTopicName;
    /**
     * Starts as an empty list.
     */
    private List<TopicChildren> children = new ArrayList<>();
    private transient boolean checked;

    public String getId() {
        return id;
    }

    public String getSysTopicName() {
        return sysTopicName;
    }

    public List<TopicChildren> getChildren() {
        return children;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
