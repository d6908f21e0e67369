/*
 * A value holder that can be parcelled to pass between components. writeToParcel and CREATOR must
 * handle the same five fields in the same order: int, String, int, int, long. issueTime has no
 * getter, so it is reachable only through the constructor and the parcel.
 */
package com.selvebex.pregnantassistant.date;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video category (sub-class) inside a YmkkGroupData: its group, name, type, the number of its
 * videos and when the latest was issued.
 */
public class YmkkSubClassData implements Parcelable {

	public static final Parcelable.Creator<YmkkSubClassData> CREATOR = new Parcelable.Creator<YmkkSubClassData>() {

		@Override
		public YmkkSubClassData[] newArray(int size) {
			return new YmkkSubClassData[size];
		}

		@Override
		public YmkkSubClassData createFromParcel(Parcel in) {
			// same order as writeToParcel
			return new YmkkSubClassData(in.readInt(), in.readString(), in.readInt(), in.readInt(), in.readLong());
		}
	};

	private int groupType;
	private String subName;
	private int subType;
	private int playCount; // 视频个数
	private long issueTime;

	public YmkkSubClassData(int groupType, String subName, int subType, int playCount, long issueTime) {
		this.groupType = groupType;
		this.subName = subName;
		this.subType = subType;
		this.playCount = playCount;
		this.issueTime = issueTime;
	}

	public int getGroupType() {
		return groupType;
	}

	public String getSubName() {
		return subName;
	}

	public int getSubType() {
		return subType;
	}

	public int getPlayCount() {
		return playCount;
	}

	@Override
	public int describeContents() {
		// The parcel holds no file descriptors, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any field added or reordered here must change identically in createFromParcel, or the
		// fields after it read back wrong.
		dest.writeInt(groupType);
		dest.writeString(subName);
		dest.writeInt(subType);
		dest.writeInt(playCount);
		dest.writeLong(issueTime);
	}
}
