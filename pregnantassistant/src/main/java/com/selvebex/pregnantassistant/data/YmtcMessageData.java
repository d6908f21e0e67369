/*
 * Carries one message tied to a post and passes it between Android components as a Parcelable.
 * Each message holds two ids, text, a creation time, a type, an integer value and a read flag.
 * writeToParcel and CREATOR handle all nine fields in the same order, so a round trip through a
 * Parcel keeps every field.
 */
package com.selvebex.pregnantassistant.data;

import android.os.Parcel;
import android.os.Parcelable;

public class YmtcMessageData implements Parcelable {
	private int id;
	private long postId;
	private long messageId;
	private int uuid;
	private String content;
	private String createTime;
	private int type;
	private int values;
	/**
	 * Starts false, so the seven-argument constructor yields an unread message.
	 */
	private boolean isRead = false;

	public YmtcMessageData() {
	}

	public YmtcMessageData(int id, long postId, long messageId, int uuid,
			String content, String createTime, int type, int values,
			boolean isRead) {
		super();
		this.id = id;
		this.postId = postId;
		this.messageId = messageId;
		this.uuid = uuid;
		this.content = content;
		this.createTime = createTime;
		this.type = type;
		this.values = values;
		this.isRead = isRead;
	}

	/**
	 * Leaves id at 0 and isRead at false, unlike the nine-argument form.
	 */
	public YmtcMessageData(long postId, long messageId, int uuid,
			String content, String createTime, int type, int values) {
		super();
		this.postId = postId;
		this.messageId = messageId;
		this.uuid = uuid;
		this.content = content;
		this.createTime = createTime;
		this.type = type;
		this.values = values;
	}

	public boolean isRead() {
		return isRead;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Field order here must match createFromParcel exactly. postId and messageId are longs, so
		// reading either with readInt would shift every value after it.
		dest.writeInt(this.id);
		dest.writeLong(this.postId);
		dest.writeLong(this.messageId);
		dest.writeInt(this.uuid);
		dest.writeString(this.content);
		dest.writeString(this.createTime);
		dest.writeInt(this.type);
		dest.writeInt(this.values);
		// The read flag goes out as 1 or 0, and createFromParcel treats only 1 as true.
		dest.writeInt(this.isRead ? 1 : 0);
	}

	public final static Parcelable.Creator<YmtcMessageData> CREATOR = new Parcelable.Creator<YmtcMessageData>() {

		@Override
		public YmtcMessageData[] newArray(int size) {
			return new YmtcMessageData[size];
		}

		@Override
		public YmtcMessageData createFromParcel(Parcel in) {

			// Every field, including isRead, is overwritten from the parcel in the written order,
			// so the rebuilt message matches the sender's.
			YmtcMessageData ymtcData = new YmtcMessageData();

			ymtcData.id = in.readInt();
			ymtcData.postId = in.readLong();
			ymtcData.messageId = in.readLong();
			ymtcData.uuid = in.readInt();
			ymtcData.content = in.readString();
			ymtcData.createTime = in.readString();
			ymtcData.type = in.readInt();
			ymtcData.values = in.readInt();
			ymtcData.isRead = in.readInt() == 1;
			return ymtcData;
		}
	};

	public static Parcelable.Creator<YmtcMessageData> getCreator() {
		return CREATOR;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getPostId() {
		return postId;
	}

	public void setPostId(long postId) {
		this.postId = postId;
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

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

}
