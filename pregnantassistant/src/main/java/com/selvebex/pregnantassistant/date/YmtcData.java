/*
 * Carries one post record so it can be passed between Android components in a Parcel. The record
 * holds ids, text, city, timestamps, per-user flags, counters, a picture string and display
 * fields. writeToParcel writes the fields in a fixed order. CREATOR.createFromParcel reads them
 * back in that same order into an instance made with the no-argument constructor, so the two
 * sequences must stay aligned field for field. Booleans travel as ints, 1 for true and 0 for
 * false, and the remaining methods are plain accessors with no validation.
 */
package com.selvebex.pregnantassistant.date;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 妈妈帖
 */
public class YmtcData implements Parcelable {
	private int id;
	private int postId;// 大家帖id
	private int uuid;// 用户id
	private String content;// 内容
	private String city;// 所在城市
	private String createTime;// 创建时间
	private String deleteTime;// 删除时间
	private boolean deleted;// 贴子被删除过
	private boolean commented;// 用户评论过
	private boolean ratinged;// 用户赞过
	private boolean fired;// 帖子精华
	private int ratings;// 服务后赞的数目
	private int comments;
	/**
	 * All picture URLs are kept in one String, which this class neither splits nor checks.
	 */
	private String picUrls;
	private int type;
	private boolean isRecommend;

	private String buttonName;

	/**
	 * Android looks up this public static field named CREATOR to rebuild instances when
	 * unparceling; its reads mirror writeToParcel.
	 */
	public static final Creator<YmtcData> CREATOR = new Creator<YmtcData>() {

		@Override
		public YmtcData[] newArray(int size) {
			return new YmtcData[size];
		}

		@Override
		public YmtcData createFromParcel(Parcel in) {
			// The instance starts from the empty constructor, so each field is set only by the
			// reads below, and a read taken out of order shifts every later field.
			YmtcData i = new YmtcData();
			i.id = in.readInt();
			i.postId = in.readInt();
			i.uuid = in.readInt();
			i.content = in.readString();
			i.city = in.readString();
			i.createTime = in.readString();
			i.deleteTime = in.readString();
			// Any int other than 1 decodes as false, so only writeToParcel's 1/0 encoding
			// round-trips a true value.
			i.deleted = in.readInt() == 1;
			i.commented = in.readInt() == 1;
			i.ratinged = in.readInt() == 1;
			i.fired = in.readInt() == 1;
			i.ratings = in.readInt();
			i.comments = in.readInt();
			i.picUrls = in.readString();
			i.type = in.readInt();
			// Same 1/0 decoding as the earlier flags.
			i.isRecommend = in.readInt() == 1 ? true : false;
			i.buttonName = in.readString();
			return i;
		}
	};

	@Override
	public int describeContents() {
		// Only ints and strings are written, with no file descriptors, so no special content flags
		// are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the parcel layout and must match createFromParcel one to one: a new
		// field needs its write and its read inserted at the same position in both.
		dest.writeInt(this.id);
		dest.writeInt(this.postId);
		dest.writeInt(this.uuid);
		dest.writeString(this.content);
		dest.writeString(this.city);
		dest.writeString(this.createTime);
		dest.writeString(this.deleteTime);
		// Booleans are written with writeInt as 1 or 0 because createFromParcel compares the read
		// value against 1.
		dest.writeInt(this.deleted ? 1 : 0);
		dest.writeInt(this.commented ? 1 : 0);
		dest.writeInt(this.ratinged ? 1 : 0);
		dest.writeInt(this.fired ? 1 : 0);
		dest.writeInt(this.ratings);
		dest.writeInt(this.comments);
		dest.writeString(this.picUrls);
		dest.writeInt(this.type);
		dest.writeInt(this.isRecommend ? 1 : 0);
		dest.writeString(this.buttonName);
	}

	/**
	 * Returns the same CREATOR instance, for callers that prefer a getter over the field.
	 */
	public static Creator<YmtcData> getCreator() {
		return CREATOR;
	}

	public YmtcData() {
	}

	/**
	 * Sets every field, including id.
	 */
	public YmtcData(int id, int postId, int uuid, String content, String city,
			String createTime, String deleteTime, boolean deleted,
			boolean commented, boolean ratinged, boolean fired, int ratings,
			int comments, String picUrls, int type, boolean isRecommend,
			String buttonName) {
		this.id = id;
		this.postId = postId;
		this.uuid = uuid;
		this.content = content;
		this.city = city;
		this.createTime = createTime;
		this.deleteTime = deleteTime;
		this.deleted = deleted;
		this.commented = commented;
		this.ratinged = ratinged;
		this.fired = fired;
		this.ratings = ratings;
		this.comments = comments;
		this.picUrls = picUrls;
		this.type = type;
		this.isRecommend = isRecommend;
		this.buttonName = buttonName;

	}

	/**
	 * Same as the full constructor except that id is not taken, so it keeps its default of 0.
	 */
	public YmtcData(int postId, int uuid, String content, String city,
			String createTime, String deleteTime, boolean deleted,
			boolean commented, boolean ratinged, boolean fired, int ratings,
			int comments, String picUrls, int type, boolean isRecommend,
			String buttonName) {
		this.postId = postId;
		this.uuid = uuid;
		this.content = content;
		this.city = city;
		this.createTime = createTime;
		this.deleteTime = deleteTime;
		this.deleted = deleted;
		this.commented = commented;
		this.ratinged = ratinged;
		this.fired = fired;
		this.ratings = ratings;
		this.comments = comments;
		this.picUrls = picUrls;
		this.type = type;
		this.isRecommend = isRecommend;
		this.buttonName = buttonName;
	}

	public String getButtonName() {
		return buttonName;
	}

	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isRecommend() {
		return isRecommend;
	}

	/**
	 * The setter for isRecommend is named setRecommend, matching the isRecommend getter.
	 */
	public void setRecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
	}

	public String getPicUrls() {
		return picUrls;
	}

	public void setPicUrls(String picUrls) {
		this.picUrls = picUrls;
	}

	public int getPostId() {
		return postId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(String deleteTime) {
		this.deleteTime = deleteTime;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isCommented() {
		return commented;
	}

	public void setCommented(boolean commented) {
		this.commented = commented;
	}

	public boolean isRatinged() {
		return ratinged;
	}

	public void setRatinged(boolean ratinged) {
		this.ratinged = ratinged;
	}

	public boolean isFired() {
		return fired;
	}

	public void setFired(boolean fired) {
		this.fired = fired;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public int getRatings() {
		return ratings;
	}

	public void setRatings(int ratings) {
		this.ratings = ratings;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

}
