/*
 * Response holder for activity data: TagCode, a time string and a list of SportListBean entries.
 * setPetId and getPetid read and write the TagCode field, so the "pet id" and TagCode share one
 * slot.
 */
package com.lorbelia.databean;

import java.util.List;

/**
 * 活动获取
 */
public class ActiveSumBean {
    /**
     * TagCode : 1030003
     * sportList : [{"stepCount":"3000","activeTime":"60","calory":"50","distance":"2","sportDate":"2015-03-13 12:00:00","mode":45},{"stepCount":"3000","activeTime":"60","calory":"50","distance":"2","sportDate":"2015-03-13 12:00:00","mode":45},{"stepCount":"3000","activeTime":"60","calory":"50","distance":"2","sportDate":"2015-03-13 12:00:00","mode":45}]
     * ActiveATime : 2015-03-13 12:00:00
     */
    public String TagCode;
    public String ActiveATime;
    public List<SportListBean> sportList;
    /**
     * Stores into TagCode; no separate pet-id field exists.
     */
    public void setPetId(String Petid) {
        this.TagCode = Petid;
    }
    public String getPetid() {
        return TagCode;
    }
    public void setActiveATime(String activeATime) {
        this.ActiveATime = activeATime;
    }
    public String getActiveATime() {
        return ActiveATime;
    }
    @Override
    public String toString() {
        return "ActiveSumBean{" + "TagCode='" + TagCode + '\'' + ", sportList=" + sportList + ", ActiveATime='" + ActiveATime + '\'' + '}';
    }
    /**
     * A non-static inner class, so creating one with new needs an enclosing ActiveSumBean
     * instance.
     */
    public class SportListBean {
        /**
         * stepCount : 3000
         * activeTime : 60
         * calory : 50
         * distance : 2
         * mode : 45
         */
        public String mode;
		/**
		 * Holds offset, which the sample above does not list.
		 */
		public String offset;
        public String stepCount;
        public String activeTime;
        public String calory;
        public String distance;

    }
}
