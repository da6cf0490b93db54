/*
 * Record for one pet: a long row ID, the pet's details, its paired Bluetooth device name and
 * address, the owning user and a state, all as strings. It implements Parcelable so it can travel
 * in an Intent or Bundle. writeToParcel and the Parcel constructor must handle the fields in
 * exactly the same order, or values shift into the wrong fields when read back.
 */
package com.lorbelia.databean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 宠物数据表
 * ID//主键ID
 * name//姓名
 * type//类型
 * weight//体重
 * img//URL
 * sex//性别
 * birthday//出生日期
 * devName//蓝牙名称
 * devAddress//蓝牙地址
 * UserID//用户ID
 */
public class ObjectPetInfo implements Parcelable{
    /**
     * ID is the long row key; PetID is a separate string and is not derived from it.
     */
    private long ID;
    private String PetName;
    private String PetType;
    private String PetWeight;
    private String PetHeadImg;
    private String PetSex;
    private String PetBirthday;
    private String PetDevName;
    private String PetDevAddress;
    private String PetID;
    private String UserID;
    /**
     * PetState is carried through both parcel methods but is not printed by toString.
     */
    private String PetState;


    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getPetName() {
        return PetName;
    }

    public void setPetName(String PetName) {
        this.PetName = PetName;
    }

    public String getPetType() {
        return PetType;
    }

    public void setPetType(String PetType) {
        this.PetType = PetType;
    }

    public String getPetWeight() {
        return PetWeight;
    }

    public void setPetWeight(String PetWeight) {
        this.PetWeight = PetWeight;
    }

    public String getPetHeadImg() {
        return PetHeadImg;
    }

    public void setPetHeadImg(String PetHeadImg) {
        this.PetHeadImg = PetHeadImg;
    }

    public String getPetSex() {
        return PetSex;
    }

    public void setPetSex(String PetSex) {
        this.PetSex = PetSex;
    }

    public String getPetBirthday() {
        return PetBirthday;
    }

    public void setPetBirthday(String PetBirthday) {
        this.PetBirthday = PetBirthday;
    }
    public String getPetState() {
        return PetState;
    }

    public void setPetState(String petState) {
        this.PetState = petState;
    }
    public String getPetDevName() {
        return PetDevName;
    }

    public void setPetDevName(String PetDevName) {
        this.PetDevName = PetDevName;
    }

    public String getPetDevAddress() {
        return PetDevAddress;
    }

    public void setPetDevAddress(String PetDevAddress) {
        this.PetDevAddress = PetDevAddress;
    }

    public String getPetID() {
        return PetID;
    }

    public void setPetID(String petID) {
        this.PetID = petID;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        this.UserID = userID;
    }

    public ObjectPetInfo() {

    }

    /**
     * The parameter order differs from the field order: after petWeight come petID, petDevAddress,
     * petDevName, petBirthday, petSex, then petHeadImg. Every one of these is a String, so a
     * swapped argument still compiles; passing an address where petID belongs silently stores it
     * as the pet id.
     */
    public ObjectPetInfo(long ID, String petName, String petType, String petWeight, String petID, String petDevAddress,String petDevName,String petBirthday, String petSex, String petHeadImg,String UserID,String PetState) {
        this.ID = ID;
        PetName = petName;
        PetType = petType;
        PetWeight = petWeight;
        this.UserID = UserID;
        PetID = petID;
        PetDevAddress = petDevAddress;
        PetDevName = petDevName;
        PetBirthday = petBirthday;
        PetSex = petSex;
        PetHeadImg = petHeadImg;
        this.PetState = PetState;
    }


    /**
     * Omits PetID, UserID and PetState, so two objects that print the same can still differ.
     */
    @Override
    public String toString() {
        return "ObjectPetInfo{" +
                "ID=" + ID + ", PetName='" + PetName + '\'' + ", PetType='" + PetType + '\'' + ", PetWeight='" + PetWeight + '\'' +
                ", PetHeadImg='" + PetHeadImg + '\'' +
                ", PetSex='" + PetSex + '\'' +
                ", PetBirthday='" + PetBirthday + '\'' +
                ", PetDevName='" + PetDevName + '\'' +
                ", PetDevAddress='" + PetDevAddress + '\'' + '}';
    }

    /**
     * Reads one long and then eleven strings in the order writeToParcel writes them. Adding a
     * field means adding it at the same position in both methods.
     */
    protected ObjectPetInfo(Parcel in) {
        ID = in.readLong();
        PetName = in.readString();
        PetType = in.readString();
        PetWeight = in.readString();
        PetHeadImg = in.readString();
        PetSex = in.readString();
        PetBirthday = in.readString();
        PetDevName = in.readString();
        PetDevAddress = in.readString();
        PetID = in.readString();
        UserID = in.readString();
        PetState = in.readString();
    }
    /**
     * Parcelable requires this static CREATOR to rebuild single objects and arrays from a Parcel.
     */
    public static final Creator<ObjectPetInfo> CREATOR = new Creator<ObjectPetInfo>() {
        @Override
        public ObjectPetInfo createFromParcel(Parcel in) {
            return new ObjectPetInfo(in);
        }

        @Override
        public ObjectPetInfo[] newArray(int size) {
            return new ObjectPetInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no special objects such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The long goes first, matching the readLong that begins the Parcel constructor.
        dest.writeLong(ID);
        dest.writeString(PetName);
        dest.writeString(PetType);
        dest.writeString(PetWeight);
        dest.writeString(PetHeadImg);
        dest.writeString(PetSex);
        dest.writeString(PetBirthday);
        dest.writeString(PetDevName);
        dest.writeString(PetDevAddress);
        dest.writeString(PetID);
        dest.writeString(UserID);
        dest.writeString(PetState);
    }
}
