/*
 * Carries one message record so it can cross component boundaries in a Parcel. The record is tied
 * to a post and a message list and holds a user id, text, creation time, type, an int value and a
 * read flag. writeToParcel and CREATOR.createFromParcel use the same field order, and isRead
 * travels as 1 or 0. Instances built with the seven-argument constructor keep id at 0 and isRead
 * false.
 */
package com.selvebex.pregnantassistant.date;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 妈妈帖--消息
 */
public class YmtcMessageData implements Parcelable {
	private int id;
	private int postId;
	private int messageListId; //评论所属的消息列表
	private int uuid;
	private String content;
	private String createTime;
	private int type;
	private int values;
	/**
	 * Starts unread; only the full constructor, setRead or unparceling change it.
	 */
	private boolean isRead = false;

	public static final Creator<YmtcMessageData> CREATOR = new Creator<YmtcMessageData>() {

		@Override
		public YmtcMessageData[] newArray(int size) {
			return new YmtcMessageData[size];
		}

		@Override
		public YmtcMessageData createFromParcel(Parcel in) {
			// Reads must follow writeToParcel's order exactly; one misplaced read corrupts every
			// later field.
			YmtcMessageData i = new YmtcMessageData();
			i.id = in.readInt();
			i.postId = in.readInt();
			i.messageListId = in.readInt();
			i.uuid = in.readInt();
			i.content = in.readString();
			i.createTime = in.readString();
			i.type = in.readInt();
			i.values = in.readInt();
			// Decodes 1 as true and any other int as false.
			i.isRead = in.readInt() ==1;
			return i;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order defines the parcel layout that createFromParcel mirrors.
		dest.writeInt(this.id);
		dest.writeInt(this.postId);
		dest.writeInt(this.messageListId);
		dest.writeInt(this.uuid);
		dest.writeString(this.content);
		dest.writeString(this.createTime);
		dest.writeInt(this.type);
		dest.writeInt(this.values);
		// Written as 1 or 0 to match the comparison against 1 on the read side.
		dest.writeInt(this.isRead ? 1:0);
	}

	public static Creator<YmtcMessageData> getCreator() {
		return CREATOR;
	}

	public YmtcMessageData() {
	}

	public YmtcMessageData(int id, int postId, int messageListId, int uuid, String content,
			String createTime, int type, int values, boolean isRead) {
		this.id = id;
		this.postId = postId;
		this.messageListId = messageListId;
		this.uuid = uuid;
		this.content = content;
		this.createTime = createTime;
		this.type = type;
		this.values = values;
		this.isRead = isRead;
	}

	/**
	 * Omits id and isRead, which stay 0 and false.
	 */
	public YmtcMessageData(int postId, int messageListId, int uuid, String content,
			String createTime, int type, int values) {
		this.postId = postId;
		this.messageListId = messageListId;
		this.uuid = uuid;
		this.content = content;
		this.createTime = createTime;
		this.type = type;
		this.values = values;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPostId() {
		return postId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	public int getMessageListId() {
		return messageListId;
	}

	public void setMessageListId(int messageListId) {
		this.messageListId = messageListId;
	}

	public int getUuid() {
		return uuid;
	}

	public void setUuid(int uuid) {
		this.uuid = uuid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getValues() {
		return values;
	}

	public void setValues(int values) {
		this.values = values;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

}
