package com.alsatia.toefl.model.practice;

import java.util.ArrayList;

/**
 * One paper of a practice list (a TPO) with its passages or tasks.
 */
public class Papers {
    private String sysPaperID;
    private String sysPaperName;
    private ArrayList<QuestItems> sysReadingPassages = new ArrayList<>();

    public String getSysPaperID() {
        return sysPaperID;
    }

    public String getSysPaperName() {
        return sysPaperName;
    }

    /** The paper's items, for every module. */
    public ArrayList<QuestItems> getSysReadingPassages() {
        return sysReadingPassages;
    }
}
