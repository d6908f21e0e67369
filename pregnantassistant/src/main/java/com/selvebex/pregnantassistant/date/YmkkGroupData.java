/*
 * Parcelable group holding a name, an int type and a list of YmkkSubClassData. It is written as
 * name, type and then the list as a parcelable array, and CREATOR reads it back in that same
 * order. The no-argument and two-argument constructors leave the list null, so it must be set with
 * setDatas before writeToParcel, which calls toArray on it.
 */
package com.selvebex.pregnantassistant.date;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class YmkkGroupData implements Parcelable{
	
	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<YmkkGroupData> CREATOR = new Creator() {
		
		@Override
		public YmkkGroupData[] newArray(int size) {
			return new YmkkGroupData[size];
		}
		
		@Override
		public YmkkGroupData createFromParcel(Parcel in) {
			YmkkGroupData ymkkGroupData = new YmkkGroupData();
			ymkkGroupData.groupName = in.readString();
			ymkkGroupData.groupType = in.readInt();
			ArrayList<YmkkSubClassData> list = new ArrayList<YmkkSubClassData>();
			// Elements are rebuilt with YmkkSubClassData's class loader and cast back one by one.
			// An empty stored list yields an empty, non-null list.
			Parcelable[] pars = in.readParcelableArray(YmkkSubClassData.class.getClassLoader());
			for(int i =0;i < pars.length;i++){
				 list.add((YmkkSubClassData)pars[i]);
			}
			ymkkGroupData.datas = list;
			return ymkkGroupData;
		}
	};

	public YmkkGroupData(){
	
	}
	public YmkkGroupData(String groupName, int groupType, ArrayList<YmkkSubClassData> datas) {
		super();
		this.groupName = groupName;
		this.groupType = groupType;
		this.datas = datas;
	}
	public YmkkGroupData(String groupName, int groupType) {
		super();
		this.groupName = groupName;
		this.groupType = groupType;
	}
	
	private String groupName;
	private int groupType;
	/**
	 * Package-private, unlike the other two fields, so code in the same package can reach it
	 * directly.
	 */
	ArrayList<YmkkSubClassData> datas;
	
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public ArrayList<YmkkSubClassData> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<YmkkSubClassData> datas) {
		this.datas = datas;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(groupName);
		dest.writeInt(groupType);
		// Copies the list into an array of its own size so each element is written with its class
		// name, which readParcelableArray on the reading side depends on.
		dest.writeParcelableArray(datas.toArray(new YmkkSubClassData[datas.size()]), flags);
	}

}
