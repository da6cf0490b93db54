/*
 * Plain record for one sleep row: a long row ID plus date, minutes, mode and pet id, all held as
 * strings.
 */
package com.lorbelia.databean;

/**
 * 睡眠表
 */
public class ObjectSleepInfo {
    /**
     * Only ID is numeric; Minutes and the other strings must be parsed by callers before any
     * arithmetic.
     */
    private long ID;
    private String Date;
    private String Minutes;
    private String Mode;
    private String PetID;
    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getMinutes() {
        return Minutes;
    }

    public void setMinutes(String Minutes) {
        this.Minutes = Minutes;
    }

    public String getMode() {
        return Mode;
    }

    public void setMode(String Mode) {
        this.Mode = Mode;
    }

    public String getPetID() {
        return PetID;
    }

    public void setPetID(String petID) {
        this.PetID = petID;
    }

    /**
     * Prints every field, pet id included, and puts PetID right after ID.
     */
    @Override
    public String toString() {
        return "ObjectSleepInfo{" +
                "ID=" + ID + ",PetID=" + PetID +  "', Date='" + Date + '\'' + ", Minutes='" + Minutes + '\'' +
                ", Mode='" + Mode + '\'' +
                '}';
    }

}
