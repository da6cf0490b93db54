/*
 * Mutable holder for one activity record, kept entirely as strings. It is filled either through
 * the seven-argument constructor, through setActiveSaveBean, or field by field.
 */
package com.lorbelia.databean;

/**
 * 保存数据到服务器
 */
public class ActiveSaveBean {
    /**
     * stepCount : 3000
     * activeTime : 60
     * calory : 50
     * distance : 2
     * sportDate : 2015-03-13 12:00:00
     * mode : 45
     */
    public String stepCount;
    public String activeTime;
    public String calory;
    public String distance;
    public String sportDate;
    public String mode;
	/**
	 * Has no single setter; it is set only through the seven-argument constructor,
	 * setActiveSaveBean, or direct field access.
	 */
	public String offset;
    public void setStepCount(String stepCount) {
        this.stepCount = stepCount;
    }
    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }
    public void setCalory(String calory) {
        this.calory = calory;
    }
    public void setDistance(String distance) {
        this.distance = distance;
    }
    public void setSportDate(String sportDate) {
        this.sportDate = sportDate;
    }
    public void setMode(String mode) {
        this.mode = mode;
    }
	public ActiveSaveBean(){}
	public ActiveSaveBean(String stepCount, String activeTime, String calory, String distance, String sportDate, String mode, String offset) {
		this.stepCount = stepCount;
		this.activeTime = activeTime;
		this.calory = calory;
		this.distance = distance;
		this.sportDate = sportDate;
		this.mode = mode;
		this.offset = offset;
	}
	/**
	 * Lets one instance be refilled for another record. Arguments come in the same order as the
	 * constructor's.
	 */
	public void setActiveSaveBean(String stepCount, String activeTime, String calory, String distance, String sportDate, String mode, String offset) {
		this.stepCount = stepCount;
		this.activeTime = activeTime;
		this.calory = calory;
		this.distance = distance;
		this.sportDate = sportDate;
		this.mode = mode;
		this.offset = offset;
	}
	@Override
	public String toString() {
		// Leaves out offset and prints mode without quotes, so the logged form does not show every
		// field.
		return "ActiveSaveBean{" + "stepCount='" + stepCount + '\'' + ", activeTime='" + activeTime + '\'' + ", calory='" + calory + '\'' + ", distance='" + distance + '\'' + ", sportDate='" + sportDate + '\'' + ", mode=" + mode + '}';
	}
}
