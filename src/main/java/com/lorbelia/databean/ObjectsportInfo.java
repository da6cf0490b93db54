/*
 * Plain record for one activity row: a long row ID, then date, offset, step count, active time,
 * calories, distance, mode and pet id, every one of them a String. Callers convert to numbers
 * themselves, and the getters and setters only store and return values without checking them.
 */
package com.lorbelia.databean;

/**
 * 活动表
 * THDB_ID int,
 * DB_sportDate text not null,
 * DB_offset text not null,
 * DB_stepCount text not null,
 * DB_activeTime text not null,
 * DB_calory text not null,
 * DB_distance text not null,
 * DB_mode text not null,
 * DB_userId text not null
 */
public class ObjectsportInfo {
    /**
     * The only numeric field; all the measurements below stay as text exactly as they were set.
     */
    private long ID;
    private String sportDate;
    /**
     * Kept next to sportDate; it is stored and returned unchanged with no parsing here.
     */
    private String offset;
    private String stepCount;
    private String activeTime;
    private String calory;
    private String distance;
    private String mode;
    /**
     * Links the row to a pet by its string id.
     */
    private String PetID;

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getSportDate() {
        return sportDate;
    }

    public void setSportDate(String sportDate) {
        this.sportDate = sportDate;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getStepCount() {
        return stepCount;
    }

    public void setStepCount(String stepCount) {
        this.stepCount = stepCount;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public String getCalory() {
        return calory;
    }

    public void setCalory(String calory) {
        this.calory = calory;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getPetID() {
        return PetID;
    }

    public void setPetID(String petID) {
        this.PetID = petID;
    }

    /**
     * Includes all nine fields, so it can be compared with ObjectSleepInfo output in logs.
     */
    @Override
    public String toString() {
        return "ObjectsportInfo{" +
                "ID=" + ID + ", sportDate='" + sportDate + '\'' + ", offset='" + offset + '\'' + ", stepCount='" + stepCount + '\'' +
                ", activeTime='" + activeTime + '\'' +
                ", calory='" + calory + '\'' +
                ", distance='" + distance + '\'' +
                ", mode='" + mode + '\'' +
                ", PetID='" + PetID + '\'' +
                '}';
    }

}
