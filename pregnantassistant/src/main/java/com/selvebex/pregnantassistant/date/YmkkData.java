/*
 * Parcelable record holding ids, text and url strings, int and long values, two boolean flags,
 * group fields and a nested list of related YmkkData items, so the whole tree can pass between
 * Android components. writeToParcel writes the fields in a fixed order, and CREATOR reads them
 * back in that same order. Booleans travel as 1 or 0. The nested list travels as a parcelable
 * array whose elements are rebuilt by this same CREATOR. isCollected is set only through
 * setCollected or by unparcelling, since neither constructor takes it.
 */
package com.selvebex.pregnantassistant.date;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class YmkkData implements Parcelable{
	private boolean isCollected;
	
	/**
	 * The reading order here must match the writing order in writeToParcel exactly. A field added
	 * to only one side shifts every later read.
	 */
	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<YmkkData> CREATOR = new Creator() {

		@Override
		public YmkkData[] newArray(int size) {
			return new YmkkData[size];
		}

		@Override
		public YmkkData createFromParcel(Parcel in) {
			YmkkData ymkkData = new YmkkData();
			ymkkData.id = in.readInt();
			ymkkData.wid = in.readString();
			ymkkData.title = in.readString();
			ymkkData.picUrl = in.readString();
			ymkkData.description = in.readString();
			ymkkData.videoUrl = in.readString();
			ymkkData.subType = in.readInt();
			ymkkData.duration = in.readLong();
			ymkkData.createTime = in.readLong();
			// Any nonzero int reads as true; writeToParcel only ever writes 1 or 0.
			ymkkData.isIssue = in.readInt() == 0 ? false : true;
			ymkkData.issueTime = in.readLong();
			ymkkData.playCount = in.readInt();
			ymkkData.deleted = in.readInt() == 0 ? false : true;
			ymkkData.groupType = in.readInt();
			ymkkData.groupName = in.readString();
			ymkkData.subName = in.readString();
			ArrayList<YmkkData> list = new ArrayList<YmkkData>();
			// Each element is rebuilt through this CREATOR using this class's loader, so nesting
			// recurses. An item with two linked items gives an array of length two, and each of
			// those carries its own, possibly empty, list.
			Parcelable[] pars = in.readParcelableArray(YmkkData.class.getClassLoader());
			for(int i =0;i < pars.length;i++){
				list.add((YmkkData)pars[i]);
			}
			ymkkData.linkDatas = list;
			// isCollected is the last value in both methods, so it must stay after the nested
			// array.
			ymkkData.isCollected = in.readInt() == 0 ? false : true;
			return ymkkData;
		}
	};
	
	/**
	 * Starts as an empty list so writeToParcel works on objects built without a list. Setting it
	 * to null makes writeToParcel throw a NullPointerException at toArray.
	 */
	private ArrayList<YmkkData> linkDatas = new ArrayList<YmkkData>();
	
	private int id;  //成员内部id
	private String wid;  //成员的唯一id，ymkkvideo_8
	private String title;
	private String picUrl;
	private String description;
	private String videoUrl;
	private int subType;
	private long duration;
	private long createTime;
	private boolean isIssue;
	private long issueTime;
	
	private int playCount;
	private boolean deleted;
	
	private int groupType;
	private String groupName;
	private String subName;
	public YmkkData(){
		
	}

	/**
	 * Leaves linkDatas as its empty default list and isCollected false.
	 */
	public YmkkData(int id, String wid, String title, String picUrl,
			String description, String videoUrl, int subType, long duration,
			long createTime, boolean isIssue, long issueTime, int playCount,
			boolean deleted, int groupType, String groupName, String subName) {
		super();
		this.id = id;
		this.wid = wid;
		this.title = title;
		this.picUrl = picUrl;
		this.description = description;
		this.videoUrl = videoUrl;
		this.subType = subType;
		this.duration = duration;
		this.createTime = createTime;
		this.isIssue = isIssue;
		this.issueTime = issueTime;
		this.playCount = playCount;
		this.deleted = deleted;
		this.groupType = groupType;
		this.groupName = groupName;
		this.subName = subName;
	}
	
	/**
	 * Stores the given list reference itself, so later changes the caller makes to that list show
	 * up here. A null list makes writeToParcel fail.
	 */
	public YmkkData(int id, String wid, String title, String picUrl,
			String description, String videoUrl, int subType, long duration,
			long createTime, boolean isIssue, long issueTime, int playCount,
			boolean deleted, int groupType, String groupName, String subName,
			ArrayList<YmkkData> linkDatas) {
		this.id = id;
		this.wid = wid;
		this.title = title;
		this.picUrl = picUrl;
		this.description = description;
		this.videoUrl = videoUrl;
		this.subType = subType;
		this.duration = duration;
		this.createTime = createTime;
		this.isIssue = isIssue;
		this.issueTime = issueTime;
		this.playCount = playCount;
		this.deleted = deleted;
		this.groupType = groupType;
		this.groupName = groupName;
		this.subName = subName;
		this.linkDatas = linkDatas;
	}

	
	public boolean isCollected() {
		return isCollected;
	}

	public void setCollected(boolean isCollected) {
		this.isCollected = isCollected;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public boolean isIssue() {
		return isIssue;
	}

	public void setIssue(boolean isIssue) {
		this.isIssue = isIssue;
	}

	public long getIssueTime() {
		return issueTime;
	}

	public void setIssueTime(long issueTime) {
		this.issueTime = issueTime;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public ArrayList<YmkkData> getLinkDatas() {
		return linkDatas;
	}

	public void setLinkDatas(ArrayList<YmkkData> linkDatas) {
		this.linkDatas = linkDatas;
	}

	@Override
	public int describeContents() {
		// No special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(wid);
		dest.writeString(title);
		dest.writeString(picUrl);
		dest.writeString(description);
		dest.writeString(videoUrl);
		dest.writeInt(subType);
		dest.writeLong(duration);
		dest.writeLong(createTime);
		dest.writeInt(isIssue ? 1:0);
		dest.writeLong(issueTime);
		dest.writeInt(playCount);
		dest.writeInt(deleted ? 1 : 0);
		dest.writeInt(groupType);
		dest.writeString(groupName);
		dest.writeString(subName);
		// The list is copied into a YmkkData array of its own size. writeParcelableArray writes
		// the length and then each element with its class name and fields, which is what lets
		// CREATOR read it back as a Parcelable array.
		dest.writeParcelableArray(linkDatas.toArray(new YmkkData[linkDatas.size()]), flags);
		dest.writeInt(isCollected ? 1 : 0);
	}

}
