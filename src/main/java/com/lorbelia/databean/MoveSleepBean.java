/*
 * Response holder for sleep data. Each SleepList keeps only totalSleepTime, so the state and start
 * and end times in the sample have no field here to land in.
 */
package com.lorbelia.databean;

import java.util.List;

/**
 * 活动获取
 */
public class MoveSleepBean {
    /**
     * TagCode : 1030003
     * sleepList : [{"sleepState":0,"startSleepTime":"2015-03-13 12:00:00","endSleepTime":"2015-03-13 13:00:00","totalSleepTime":60},{"sleepState":1,"startSleepTime":"2015-03-13 12:00:00","endSleepTime":"2015-03-13 13:00:00","totalSleepTime":60},{"sleepState":0,"startSleepTime":"2015-03-13 12:00:00","endSleepTime":"2015-03-13 13:00:00","totalSleepTime":0}]
     */
    public String TagCode;
    public List<SleepList> sleepList;

    /**
     * A non-static inner class, so each instance is tied to an enclosing MoveSleepBean.
     */
    public class SleepList {
        public String totalSleepTime;
    }
}
