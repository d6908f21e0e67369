/*
 * Holds one feed entry and passes it between Android components as a Parcelable. An entry is
 * either a post, with its text, city, timestamps, flags and counters, or a feed slot that carries
 * ad fields. Constructors or setters fill the fields. writeToParcel writes every field except the
 * native ad reference in a fixed order, and CREATOR rebuilds an instance by reading that same
 * order back. Times and picture URLs are kept as strings exactly as given, and nothing here parses
 * or checks them.
 */
package com.selvebex.pregnantassistant.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.qq.e.ads.nativ.NativeADDataRef;

public class YmtcData implements Parcelable {
	/**
	 * Style codes for mAdStyle. A new instance starts as FEED_AD_STYLE_FEED (1) while
	 * FEED_AD_STYLE_AD is 5, so code that tests a style should compare against these constants and
	 * not assume consecutive values.
	 */
	public final static int FEED_AD_STYLE_FEED = 1;
	public final static int FEED_AD_STYLE_AD = 5;
	/**
	 * These codes are strings, so comparisons against them need equals rather than ==.
	 */
	public final static String FEED_AD_TYPE_GDT = "1";
	public final static String FEED_AD_TYPE_ADDING = "2";
	public final static String FEED_AD_POS_TYPE_NATIVE = "1";
	public final static String FEED_AD_POS_TYPE_BANNER = "2";
	private int id;
	private long postId;
	private int uuid;
	private String content;
	private String city;
	private String createTime;
	private String deleteTime;
	private boolean deleted;
	private boolean commented;
	private boolean ratinged;
	private boolean fired;
	private int ratings;
	private int comments;
	private String picUrls;
	private int type;
	private boolean isRecommend;
	private String buttonName;
	private String htmlBody;
	/**
	 * Ad fields start as empty strings and feed style instead of null. A post built by either
	 * constructor therefore reads as a plain feed item and parcels without null ad strings.
	 */
	private String mAdAgId = "";
	private int mAdStyle = FEED_AD_STYLE_FEED;
	/**
	 * This is the only field left out of writeToParcel. An instance rebuilt by CREATOR has it null
	 * even when the sender had an ad attached.
	 */
	private NativeADDataRef mNativeADDataRef;
	private String mPosId = "";
	private String mPosType = "";

	public YmtcData() {
	}

	/**
	 * Builds a post with its database id. htmlBody stays null and the ad fields keep their
	 * defaults.
	 */
	public YmtcData(int id, long postId, int uuid, String content,
			String city, String createTime, String deleteTime, boolean deleted,
			boolean commented, boolean ratinged, boolean fired, int ratings,
			int comments, String picUrls, int type, boolean isRecommend,
			String buttonName) {
		super();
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
	 * Same as the other constructor but takes htmlBody instead of id, so id stays 0 until setId is
	 * called.
	 */
	public YmtcData(long postId, int uuid, String content, String city,
			String createTime, String deleteTime, boolean deleted,
			boolean commented, boolean ratinged, boolean fired, int ratings,
			int comments, String picUrls, int type, boolean isRecommend,
			String buttonName, String htmlBody) {
		super();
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
		this.htmlBody = htmlBody;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Write order is the wire format: createFromParcel reads in exactly this sequence. Adding,
		// removing or moving a field here needs the same change there, or every later value is
		// read into the wrong field.
		dest.writeInt(this.id);
		dest.writeLong(this.postId);
		dest.writeInt(this.uuid);
		dest.writeString(this.content);
		dest.writeString(this.city);
		dest.writeString(this.createTime);
		dest.writeString(this.deleteTime);
		// Booleans are written as ints, 1 for true and 0 for false.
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
		dest.writeString(this.htmlBody);
		// The four ad string and style fields follow htmlBody. The native ad reference is never
		// written.
		dest.writeString(this.mAdAgId);
		dest.writeInt(this.mAdStyle);
		dest.writeString(this.mPosId);
		dest.writeString(this.mPosType);
	}

	public final static Parcelable.Creator<YmtcData> CREATOR = new Parcelable.Creator<YmtcData>() {

		@Override
		public YmtcData[] newArray(int size) {
			return new YmtcData[size];
		}

		@Override
		public YmtcData createFromParcel(Parcel in) {

			// Starts from the no-arg instance, so the native ad reference, which is not read
			// below, stays null.
			YmtcData ymtcData = new YmtcData();

			ymtcData.id = in.readInt();
			ymtcData.postId = in.readLong();
			ymtcData.uuid = in.readInt();
			ymtcData.content = in.readString();
			ymtcData.city = in.readString();
			ymtcData.createTime = in.readString();
			ymtcData.deleteTime = in.readString();
			// Only a stored 1 counts as true, and any other int, such as 0, gives false.
			ymtcData.deleted = in.readInt() == 1;
			ymtcData.commented = in.readInt() == 1;
			ymtcData.ratinged = in.readInt() == 1;
			ymtcData.fired = in.readInt() == 1;

			ymtcData.ratings = in.readInt();
			ymtcData.comments = in.readInt();
			ymtcData.picUrls = in.readString();
			ymtcData.type = in.readInt();
			ymtcData.isRecommend = in.readInt() == 1;
			ymtcData.buttonName = in.readString();
			ymtcData.htmlBody = in.readString();
			ymtcData.mAdAgId = in.readString();
			ymtcData.mAdStyle = in.readInt();
			ymtcData.mPosId = in.readString();
			ymtcData.mPosType = in.readString();
			return ymtcData;
		}
	};

	/**
	 * Returns the same shared CREATOR instance as the static field.
	 */
	public static Parcelable.Creator<YmtcData> getCreator() {
		return CREATOR;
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

	public void setRecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
	}

	public String getPicUrls() {
		return picUrls;
	}

	public void setPicUrls(String picUrls) {
		this.picUrls = picUrls;
	}

	public long getPostId() {
		return postId;
	}

	public void setPostId(long postId) {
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

	public String getHtmlBody() {
		return htmlBody;
	}

	public void setHtmlBody(String htmlBody) {
		this.htmlBody = htmlBody;
	}

	public String getAdAgId() {
		return mAdAgId;
	}

	public void setAdAgId(String mAdAgId) {
		this.mAdAgId = mAdAgId;
	}

	public int getAdStyle() {
		return mAdStyle;
	}

	public void setAdStyle(int mAdStyle) {
		this.mAdStyle = mAdStyle;
	}

	public NativeADDataRef getNativeADDataRef() {
		return mNativeADDataRef;
	}

	/**
	 * Held only in memory. Parceling this object drops the reference, so a receiver has no ad
	 * until it is set again.
	 */
	public void setNativeADDataRef(NativeADDataRef mNativeADDataRef) {
		this.mNativeADDataRef = mNativeADDataRef;
	}

	public String getPosId() {
		return mPosId;
	}

	public void setPosId(String mPosId) {
		this.mPosId = mPosId;
	}

	public String getPosType() {
		return mPosType;
	}

	public void setPosType(String mPosType) {
		this.mPosType = mPosType;
	}

}
