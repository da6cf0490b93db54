/*
 * Pet entry from the server's pet list, made Parcelable so it can be passed between screens.
 * getBirthday trims the stored value to its date part and getAge works out a whole-year age from
 * the current year. The parcel methods write and read the fields in the same order, with superId
 * before cateId, which differs from the constructor's argument order.
 */
package com.lorbelia.databean;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

/**
 * 宠物列表
 */
public class PetList implements Parcelable {
	public int id;
	public String nickName;
	public String categoryName;
	public String cateId;
	public String superId;
	public String weight;// 体重
	public String birthday;
	/**
	 * sex is an int, unlike most other fields, which are strings.
	 */
	public int sex;
	public String headImg;
	public String macAddress;

	/**
	 * Takes cateId before superId, while the parcel methods handle superId first; only the parcel
	 * order must match between writing and reading.
	 */
	public PetList(int id, String nickName, String categoryName, String cateId, String superId, String weight, String birthday, int sex, String headImg, String macAddress) {
		super();
		this.id = id;
		this.nickName = nickName;
		this.categoryName = categoryName;
		this.cateId = cateId;
		this.superId = superId;
		this.weight = weight;
		this.birthday = birthday;
		this.sex = sex;
		this.headImg = headImg;
		this.macAddress = macAddress;
	}

	public int getId() {
		return id;
	}

	public String getNickName() {
		return nickName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getSuperId() {
		return superId;
	}

	public String getCateId() {
		return cateId;
	}

	public String getWeight() {
		return weight;
	}

	public String getBirthday() {
		// Keeps the first ten characters, so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd". A null
		// birthday, or one shorter than ten characters, throws.
		return birthday.subSequence(0, 10).toString();
	}

	public int getSex() {
		return sex;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getMacAddress() {
		return macAddress;
	}

	/**
	 * Subtracts only the year parts. A birthday late last year gives 1, and the same year or a
	 * future year clamps to 0. A birthday whose first part before "-" is not a number makes
	 * parseInt throw.
	 */
	public int getAge() {
		long time = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String timeStr = format.format(time);
		int i = 0;
		// The yyyy-MM-dd pattern always yields dashes, so this branch runs on every call.
		if (timeStr != null && timeStr.contains("-")) {
			String[] newsp = timeStr.split("-");
			String[] msp = birthday.split("-");
			i = Integer.parseInt(newsp[0]) - Integer.parseInt(msp[0]);
			if (i <= 0)
				i = 0;
		}
		return i;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads superId before cateId to mirror writeToParcel; swapping these two lines would exchange
	 * the values.
	 */
	public PetList(Parcel in) {
		id = in.readInt();
		nickName = in.readString();
		categoryName = in.readString();
		superId = in.readString();
		cateId = in.readString();
		weight = in.readString();
		birthday = in.readString();
		sex = in.readInt();
		headImg = in.readString();
		macAddress = in.readString();

	}

	public static final Creator<PetList> CREATOR = new Creator<PetList>() {
		@Override
		public PetList createFromParcel(Parcel in) {
			return new PetList(in);
		}

		@Override
		public PetList[] newArray(int size) {
			return new PetList[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(nickName);
		dest.writeString(categoryName);
		dest.writeString(superId);
		dest.writeString(cateId);
		dest.writeString(weight);
		dest.writeString(birthday);
		dest.writeInt(sex);
		dest.writeString(headImg);
		dest.writeString(macAddress);

	}
}
