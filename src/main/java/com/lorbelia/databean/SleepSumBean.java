/*
 * Response holder for sleep data: a TagCode, a time string and a list of state and time pairs.
 * setPetId and getPetId read and write the TagCode field.
 */
package com.lorbelia.databean;

import java.util.List;

/**
 * 睡眠获取
 */
public class SleepSumBean {
    /**
     * TagCode : 1030003
     * sleepList : [{"sleepState":0,"sleepTime":60},{"sleepState":1,"sleepTime":60},{"sleepState":0,"sleepTime":60}]
     * SleepTime : 2015-03-13 12:00:00
     */
    public String TagCode;
    public String SleepTime;
    public List<SleepList> sleepList;

    /**
     * Writes into TagCode; there is no separate pet-id field.
     */
    public void setPetId(String petId) {
        this.TagCode = petId;
    }
    public String getPetId() {
        return TagCode;
    }
    public void setSleepTime(String sleepTime) {
        this.SleepTime = sleepTime;
    }
    public String getSleepTime() {
        return SleepTime;
    }
    /**
     * A non-static inner class holding each segment's state and time as strings.
     */
    public class SleepList {
        public String sleepState;
        public String sleepTime;
    }

}
