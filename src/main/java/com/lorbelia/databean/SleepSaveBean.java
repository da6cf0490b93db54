/*
 * Mutable upload record for one sleep segment, holding date, state and time as strings.
 * setSleepSaveBean lets one instance be refilled with new values, using the same argument order as
 * the constructor.
 */
package com.lorbelia.databean;

/**
 * 保存睡眠数据到服务器
 */
public class SleepSaveBean {
    /**
     * sleepDate : 2015-03-14 14:27:00
     * sleepState : 1
     * sleepTime : 100
     */
    public String sleepDate;
    public String sleepState;//状态
    public String sleepTime;
    @Override
    public String toString() {
        return "SleepSaveBean{" + "sleepDate='" + sleepDate + '\'' + ", sleepState='" + sleepState + '\'' + ", sleepTime='" + sleepTime + '\'' + '}';
    }
    public SleepSaveBean(String sleepDate, String sleepState, String sleepTime){
        this.sleepDate = sleepDate;
        this.sleepState = sleepState;
        this.sleepTime = sleepTime;
    }
    public SleepSaveBean(){
    }
    /**
     * Overwrites all three fields at once, so one instance can be reused for successive segments.
     */
    public void setSleepSaveBean(String sleepDate, String sleepState, String sleepTime){
        this.sleepDate = sleepDate;
        this.sleepState = sleepState;
        this.sleepTime = sleepTime;
    }
}
