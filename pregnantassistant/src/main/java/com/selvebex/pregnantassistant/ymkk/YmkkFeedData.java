/*
 * Holds one entry of a content feed (article, video, ad, pregnancy notice or tool card) and builds
 * such entries from server JSON and from database cursor rows. The JSON path sends every object
 * through getBaseDataFromJSONObject, which reads each field with defaults and picks a layout from
 * the type and style values. The two public JSON builders add one level of related entries taken
 * from subContentList. The two cursor readers copy stored columns row by row, logging column read
 * errors instead of failing the row, and close the cursor when they finish. Only the cache reader
 * also restores the channel id.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.database.Cursor;
import android.text.TextUtils;

import com.selvebex.pregnantassistant.settings.UserConfig;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YmkkFeedData {

	/**
	 * Fixed action URIs. The parsers in this class copy the action field as raw text and never
	 * compare it with these values.
	 */
	public static final String ACTION_OPEN_VIDEO = "adding://adco/video";
	public static final String ACTION_OPEN_ARTICAL = "adding://adco/content";
	public static final String ACTION_OPEN_ARTICAL_PUSH = "adding://adm";
	public static final String ACTION_OPEN_WEBVIEW = "adding://adco/webview";

	public static final String ACTION_OPEN_PRENGNANCY_UTIL = "adding://adco/adTool";
	public static final String ACTION_OPEN_YMTC = "adding://lfm";

	/**
	 * Values of the JSON type field. getBaseDataFromJSONObject branches only on 4, 5, 6 and 8, and
	 * it stores every parsed value as the feed type, including values not listed here.
	 */
	public static final int FEED_TYPE_VIDEO = 1;
	public static final int FEED_TYPE_ARTICAL = 2;
	public static final int FEED_TYPE_ARTICAL_UNION = 7;
	public static final int FEED_TYPE_NOTIFICATION = 3;
	public static final int FEED_TYPE_AD = 4;
	public static final int FEED_TYPE_PRENGNANCY_NOTIFICATION = 5;

	public static final int FEED_TYPE_PRENGNANCY_UTILS = 6;
	public static final int FEED_TYPE_AD_TP = 8;
	/** 数据来源是推荐内容 */
	public static final int FEED_SOURCE_RECOMMEND = 1;
	/** 数据来源是订阅信息流 */
	public static final int FEED_SOURCE_RSS = 2;

	/**
	 * Values of the layout type. The JSON style field is stored as given, 0 is used when style is
	 * empty, and types 5, 6 and 8 override it with 6, 5 and 8 respectively.
	 */
	public static final int LAYOUT_TYPE_PURE_TEXT = 1;
	public static final int LAYOUT_TYPE_MULTI_PICTURE = 2;
	public static final int LAYOUT_TYPE_SINGLE_BIG_PICTURE = 4;

	public static final int LAYOUT_TYPE_SINGLE_SMALL_PICTURE = 3;

	public static final int LAYOUT_TYPE_PREGNANCY_UTILS = 5;
	public static final int LAYOUT_TYPE_SINGLE_BIG_PICTURE_AD = 8;
	
	public static final int LAYOUT_TYPE_PREGNANCY_NOTIFICATION = 6;
	public static final int LAYOUT_TYPE_SIMPLE_SINGLE_SMALL_PICTURE = 0;
	/**
	 * Ad style, type and position codes are kept as strings. The parsers copy adStyle and posType
	 * as raw text without checking them against these values.
	 */
	public static final String FEED_AD_STYLE_BANNER = "2";
	public static final String FEED_AD_STYLE_FEED = "1";
	public static final String FEED_AD_TYPE_ADDING = "2";
	public static final String FEED_AD_TYPE_GDT = "1";
	public static final String FEED_AD_POS_TYPE_BANNER = "2";
	public static final String FEED_AD_POS_TYPE_NATIVE = "1";

	/**
	 * Parsed from isRss and set to 0 when that field is empty.
	 */
	private int mIsRss;
	private long mMediaId;
	private int mMediaType;
	/**
	 * Filled from timeCost in JSON or from the cost_time column, and 0 when the value is missing.
	 */
	private long mTimeCost;
	private String mMediaLogoUrl;
	private String mLabel;

	private String mTitleString;
	private String mDescriptionString;
	private String mMediaSourceName;
	/**
	 * Created with the object and never replaced, so it is never null. Both parsers append to it
	 * through addImageUrl.
	 */
	private ArrayList<String> mImageUrls = new ArrayList<String>();

	/**
	 * Set to 0 when the JSON says the comment count is hidden, whatever commentCount holds.
	 */
	private int mCommentsCount;

	/**
	 * Backing field for getLikedCount and setLikedCount, which is why it has no accessor under its
	 * own name.
	 */
	private int mCollectsCount;

	private long mCollectId;

	/**
	 * The JSON path copies this from UserConfig when parsing, not from the JSON. The cursor
	 * readers take it from the uuid column and fall back to 0.
	 */
	private long mAddingId;

	private long mContentId;

	/** 文章的发表时间 */
	private long mPublishTime;

	private String mContent;

	/**
	 * The JSON path fills this from the nurl field; the cursor readers fill it from content_url.
	 */
	private String mContentUrl;

	private String mShareTitle;

	/**
	 * The JSON path fills this from wurl; the cursor readers fill it from share_url.
	 */
	private String mShareUrl;

	/**
	 * Raw action text from the action field or the action_command column.
	 */
	private String mActionCommand;

	/** 内容的布局类型 */
	private int mLayoutType = LAYOUT_TYPE_SINGLE_SMALL_PICTURE;

	/** 内容来源类型 */
	private int mFeedType = FEED_TYPE_ARTICAL;

	/**
	 * Stays -1 until it is set. The JSON path sets it only for type 4 entries, using 0 when adId
	 * is empty.
	 */
	private int mAdID = -1;

	/**
	 * None of the builders in this class fill this field; only its setter writes it.
	 */
	private NativeADDataRef mNativeADDataRef;

	/**
	 * None of the builders in this class set this flag, so it stays false unless a caller sets it.
	 */
	private boolean mIsError = false;

	/**
	 * Only getCacheDataListFromCursor fills this; entries built from JSON or by the collection
	 * reader keep 0.
	 */
	private int mChannelId;

	/**
	 * @return the mIsError
	 */
	public boolean isIsError() {
		return mIsError;
	}

	/**
	 * @param mIsError
	 *            the mIsError to set
	 */
	public void setIsError(boolean mIsError) {
		this.mIsError = mIsError;
	}

	/**
	 * @return the mIsRss
	 */
	public int getIsRss() {
		return mIsRss;
	}

	/**
	 * @param mIsRss
	 *            the mIsRss to set
	 */
	public void setIsRss(int mIsRss) {
		this.mIsRss = mIsRss;
	}

	/**
	 * @return the mMediaId
	 */
	public long getMediaId() {
		return mMediaId;
	}

	/**
	 * @param mMediaId
	 *            the mMediaId to set
	 */
	public void setMediaId(long mMediaId) {
		this.mMediaId = mMediaId;
	}

	/**
	 * @return the mMediaType
	 */
	public int getMediaType() {
		return mMediaType;
	}

	/**
	 * @param mMediaType
	 *            the mMediaType to set
	 */
	public void setMediaType(int mMediaType) {
		this.mMediaType = mMediaType;
	}

	/**
	 * @return the mTimeCost
	 */
	public long getTimeCost() {
		return mTimeCost;
	}

	/**
	 * @param mTimeCost
	 *            the mTimeCost to set
	 */
	public void setTimeCost(long mTimeCost) {
		this.mTimeCost = mTimeCost;
	}

	/**
	 * @return the mMediaLogoUrl
	 */
	public String getMediaLogoUrl() {
		return mMediaLogoUrl;
	}

	/**
	 * @param mMediaLogoUrl
	 *            the mMediaLogoUrl to set
	 */
	public void setMediaLogoUrl(String mMediaLogoUrl) {
		this.mMediaLogoUrl = mMediaLogoUrl;
	}

	/**
	 * @return the mLabel
	 */
	public String getLabel() {
		return mLabel;
	}

	/**
	 * @param mLabel
	 *            the mLabel to set
	 */
	public void setLabel(String mLabel) {
		this.mLabel = mLabel;
	}

	/**
	 * @return the mAdID
	 */
	public int getAdID() {
		return mAdID;
	}

	/**
	 * @param adID
	 *            the mAdID to set
	 */
	public void setAdID(int adID) {
		this.mAdID = adID;
	}

	/**
	 * @return the mCollectId
	 */
	public long getCollectId() {
		return mCollectId;
	}

	/**
	 * @param collectId
	 *            the mCollectId to set
	 */
	public void setCollectId(long collectId) {
		this.mCollectId = collectId;
	}

	/**
	 * @return the mAddingId
	 */
	public long getAddingId() {
		return mAddingId;
	}

	/**
	 * @param addingId
	 *            the mAddingId to set
	 */
	public void setAddingId(long addingId) {
		this.mAddingId = addingId;
	}

	/** 相关内容列表 */
	private ArrayList<YmkkFeedData> mRelatedFeedData = null;

	/** 内容来源 默认为1 */
	private int mSource = FEED_SOURCE_RECOMMEND;

	public void setLayoutType(int layoutType) {
		this.mLayoutType = layoutType;
	}

	public int getLayoutType() {
		return mLayoutType;
	}

	public void setFeedType(int feedType) {
		this.mFeedType = feedType;
	}

	public int getFeedType() {
		return mFeedType;
	}

	public void setPublishTime(long publishTime) {
		this.mPublishTime = publishTime;
	}

	public long getPublishTime() {
		return mPublishTime;
	}

	public void setContentId(long contentId) {
		this.mContentId = contentId;
	}

	public long getContentId() {
		return mContentId;
	}

	public void setTitle(String mTitle) {
		this.mTitleString = mTitle;
	}

	public String getTitle() {
		return mTitleString;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public String getContent() {
		return mContent;
	}

	public void setActionCommand(String mActionCommand) {
		this.mActionCommand = mActionCommand;
	}

	public String getActionCommand() {
		return mActionCommand;
	}

	public void setContentUrl(String url) {
		this.mContentUrl = url;
	}

	public String getContentUrl() {
		return mContentUrl;
	}

	public String getShareTitle() {
		return mShareTitle;
	}

	public void setShareTitle(String mShareTitle) {
		this.mShareTitle = mShareTitle;
	}

	public void setShareUrl(String mShareUrl) {
		this.mShareUrl = mShareUrl;
	}

	public String getShareUrl() {
		return mShareUrl;
	}

	public void setDescription(String mDescription) {
		this.mDescriptionString = mDescription;
	}

	public String getDescription() {
		return mDescriptionString;
	}

	public void setMediaSourceName(String mSourceName) {
		this.mMediaSourceName = mSourceName;
	}

	public String getMediaSourceName() {
		return mMediaSourceName;
	}

	/**
	 * Returns the internal list itself, so changes made by the caller change this entry. The
	 * pregnancy branch relies on this to copy URLs in with addAll.
	 */
	public ArrayList<String> getImageUrls() {
		return mImageUrls;
	}

	/**
	 * No filtering happens here. The JSON path skips empty URLs before calling this, but the
	 * cursor readers add every piece of the split string.
	 */
	public void addImageUrl(String url) {
		this.mImageUrls.add(url);
	}

	public int getCommentsCount() {
		return mCommentsCount;
	}

	public void setCommentsCount(int mCommentsCount) {
		this.mCommentsCount = mCommentsCount;
	}

	/**
	 * Reads mCollectsCount, which the JSON path fills from collectCount, or sets to 0 when
	 * collectCountVisiable is 0 or less.
	 */
	public int getLikedCount() {
		return mCollectsCount;
	}

	public void setLikedCount(int mLikedCount) {
		this.mCollectsCount = mLikedCount;
	}

	/**
	 * @return the mRelatedFeedData
	 */
	public ArrayList<YmkkFeedData> getRelatedFeedData() {
		return mRelatedFeedData;
	}

	/**
	 * @param mRelatedFeedData
	 *            the mRelatedFeedData to set
	 */
	public void setRelatedFeedData(ArrayList<YmkkFeedData> mRelatedFeedData) {
		this.mRelatedFeedData = mRelatedFeedData;
	}

	/**
	 * @return the channelId
	 */
	public int getChannelId() {
		return mChannelId;
	}

	/**
	 * @param channelId
	 *            the channelId to set
	 */
	public void setChannelId(int channelId) {
		this.mChannelId = channelId;
	}

	/**
	 * @return the source
	 */
	public int getSource() {
		return mSource;
	}

	/**
	 * @param source
	 *            the source to set
	 */
	public void setSource(int source) {
		this.mSource = source;
	}

	/**
	 * These start as empty strings, so they are never null on new objects. The JSON path
	 * overwrites them with optString results.
	 */
	private String mAdAgId = "";
	private String mPosId = "";
	private String mPosType = "";
	private String mAdStyle = "";

	public String getAdAgId() {
		return mAdAgId;
	}

	public void setAdAgId(String mAdAgId) {
		this.mAdAgId = mAdAgId;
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

	public String getAdStyle() {
		return mAdStyle;
	}

	public void setAdStyle(String mAdStyle) {
		this.mAdStyle = mAdStyle;
	}

	public NativeADDataRef getNativeADDataRef() {
		return mNativeADDataRef;
	}

	public void setNativeADDataRef(NativeADDataRef mNativeADDataRef) {
		this.mNativeADDataRef = mNativeADDataRef;
	}

	/**
	 * Filled from the wdescription field on the JSON path only.
	 */
	private String mWdescription = "";

	public String getWdescription() {
		return mWdescription;
	}

	public void setWdescription(String mWdescription) {
		this.mWdescription = mWdescription;
	}

	/**
	 * Parses the fields shared by top-level and related entries. Each numeric field uses a default
	 * when the string is empty. Any non-numeric text makes Integer, Long or Float.valueOf throw
	 * NumberFormatException, and malformed images text makes new JSONArray throw JSONException;
	 * both propagate to the caller. The result is a YmkkPregnancyData for type 5 and a plain
	 * YmkkFeedData for every other type.
	 */
	private static YmkkFeedData getBaseDataFromJSONObject(JSONObject object)
			throws JSONException {
		YmkkFeedData data = new YmkkFeedData();

		// Stamps each parsed entry, including related ones, with the current user's adding id from
		// UserConfig rather than a value from the JSON.
		data.setAddingId(UserConfig.getUserData().getAddingId());
		// An empty or missing type becomes 0, which matches no branch below, so the style value
		// alone decides the layout.
		int feedType = Integer.valueOf(TextUtils.isEmpty(object
				.optString("type")) ? "0" : object.optString("type"));
		// optString gives the text of the value whether images holds an array or a string with
		// array text, and that text is then parsed as a JSON array. Empty elements are dropped, so
		// ["a","","b"] yields two URLs.
		String imgList = object.optString("images");
		if (!TextUtils.isEmpty(imgList)) {
			JSONArray urlArray = new JSONArray(imgList);
			if (urlArray != null) {
				for (int i = 0; i < urlArray.length(); i++) {
					String url = urlArray.getString(i);
					if (!TextUtils.isEmpty(url)) {
						data.addImageUrl(url);
					}
				}
			}
		}

		// A missing style gives layout 0 rather than the field default of 3; style "2" gives
		// layout 2.
		if (TextUtils.isEmpty(object.optString("style"))) {
			data.setLayoutType(YmkkFeedData.LAYOUT_TYPE_SIMPLE_SINGLE_SMALL_PICTURE);
		} else {
			int layoutType = Integer.valueOf(object.optString("style"));
			data.setLayoutType(layoutType);
		}
		// Only types 4, 5, 6 and 8 get special handling. For example, type "5" with style "2"
		// first sets layout 2 on the original object, then that object is replaced and the new one
		// gets layout 6.
		if (feedType == FEED_TYPE_AD) {
			int adId = Integer.valueOf(TextUtils.isEmpty(object
					.optString("adId")) ? "0" : object.optString("adId"));
			data.setAdID(adId);
		} else if (feedType == FEED_TYPE_PRENGNANCY_NOTIFICATION) {
			// The object built so far is replaced here. The adding id and image URLs set above are
			// carried over, and the layout type is set again below.
			YmkkFeedData baseData = data;
			data = new YmkkPregnancyData();
			data.setAddingId(baseData.getAddingId());
			data.getImageUrls().addAll(baseData.getImageUrls());
			// Each pregnancy value defaults to 0 when its field is empty. Length and weight parse
			// as floats and week, day and last day as ints.
			float length = Float.valueOf(TextUtils.isEmpty(object
					.optString("pregNoticeLength")) ? "0" : object
					.optString("pregNoticeLength"));
			((YmkkPregnancyData) data).setLength(length);
			// The description is also set later by the common code through data.setDescription
			// with the same field value.
			String description = object.optString("description");
			((YmkkPregnancyData) data).setDescription(description);
			float weight = Float.valueOf(TextUtils.isEmpty(object
					.optString("pregNoticeWeight")) ? "0" : object
					.optString("pregNoticeWeight"));
			((YmkkPregnancyData) data).setWeight(weight);
			int pregWeek = Integer.valueOf(TextUtils.isEmpty(object
					.optString("pregNoticeWeek")) ? "0" : object
					.optString("pregNoticeWeek"));
			((YmkkPregnancyData) data).setWeek(pregWeek);
			int pregDay = Integer.valueOf(TextUtils.isEmpty(object
					.optString("pregNoticeDay")) ? "0" : object
					.optString("pregNoticeDay"));
			((YmkkPregnancyData) data).setDay(pregDay);
			int pregLastDay = Integer.valueOf(TextUtils.isEmpty(object
					.optString("pregLastDay")) ? "0" : object
					.optString("pregLastDay"));
			((YmkkPregnancyData) data).setLastDay(pregLastDay);
			data.setLayoutType(LAYOUT_TYPE_PREGNANCY_NOTIFICATION);
		} else if (feedType == FEED_TYPE_PRENGNANCY_UTILS) {
			// Types 6 and 8 ignore the style field and force their own layout.
			data.setLayoutType(LAYOUT_TYPE_PREGNANCY_UTILS);
		} else if (feedType == FEED_TYPE_AD_TP) {
			data.setLayoutType(LAYOUT_TYPE_SINGLE_BIG_PICTURE_AD);
		}
		// This runs after the branch, so the replaced pregnancy object also gets the type.
		data.setFeedType(feedType);
		// contentId, mediaId and timeCost are parsed as long, so server ids above the int range
		// keep their value.
		long contentId = Long
				.valueOf(TextUtils.isEmpty(object.optString("contentId")) ? "0"
						: object.optString("contentId"));
		data.setContentId(contentId);
		int isRss = Integer
				.valueOf(TextUtils.isEmpty(object.optString("isRss")) ? "0"
						: object.optString("isRss"));
		data.setIsRss(isRss);
		int mediaType = Integer.valueOf(TextUtils.isEmpty(object
				.optString("mediaType")) ? "0" : object.optString("mediaType"));
		data.setMediaType(mediaType);
		long mediaId = Long.valueOf(TextUtils.isEmpty(object
				.optString("mediaId")) ? "0" : object.optString("mediaId"));
		data.setMediaId(mediaId);
		String label = object.optString("label");
		data.setLabel(label);
		String mediaLogoUrl = object.optString("mediaLogoUrl");
		data.setMediaLogoUrl(mediaLogoUrl);
		long timeCost = Long
				.valueOf(TextUtils.isEmpty(object.optString("timeCost")) ? "0"
						: object.optString("timeCost"));
		data.setTimeCost(timeCost);

		String title = object.optString("title");
		data.setTitle(title);
		String description = object.optString("description");
		data.setDescription(description);
		// 服务端返回秒，转换为毫秒
		long publishTime = Long.valueOf(TextUtils.isEmpty(object
				.optString("publishTime")) ? "0" : object
				.optString("publishTime"));
		// The factor of 1000 is applied in long arithmetic. For example, publishTime "1500000000"
		// becomes 1500000000000, a value that would overflow an int. An empty field stays 0.
		publishTime = publishTime * 1000;
		data.setPublishTime(publishTime);
		String mediaSourceName = "";
		// Ad entries show the sponsor name; all other types use the media name.
		if (feedType == FEED_TYPE_AD) {
			mediaSourceName = object.optString("sponsorName");
		} else {
			mediaSourceName = object.optString("mediaName");
		}
		data.setMediaSourceName(mediaSourceName);
		String content = object.optString("content");
		data.setContent(content);
		// The server field names map onto different setters: nurl to the content URL, wurl to the
		// share URL and wtitle to the share title.
		String nurl = object.optString("nurl");
		data.setContentUrl(nurl);
		String wurl = object.optString("wurl");
		data.setShareUrl(wurl);
		String shareTitle = object.optString("wtitle");
		data.setShareTitle(shareTitle);
		String action = object.optString("action");
		data.setActionCommand(action);
		// collectId 解析
		long collectId = Long
				.valueOf(TextUtils.isEmpty(object.optString("collectId")) ? "0"
						: object.optString("collectId"));
		data.setCollectId(collectId);
		// 评论数量
		int visiable = Integer.valueOf(TextUtils.isEmpty(object
				.optString("commentCountVisiable")) ? "1" : object
				.optString("commentCountVisiable"));
		// A missing visibility flag defaults to "1", so the count is shown. For example,
		// commentCountVisiable "0" with commentCount "12" stores 0.
		if (visiable > 0) {
			int commentCount = Integer
					.valueOf(TextUtils.isEmpty(object.optString("commentCount")) ? "0"
							: object.optString("commentCount"));
			data.setCommentsCount(commentCount);
		} else {
			data.setCommentsCount(0);
		}
		// wdescription 解析
		String wdescription = object.optString("wdescription");
		data.setWdescription(wdescription);

		// 感兴趣数量
		visiable = Integer.valueOf(TextUtils.isEmpty(object
				.optString("collectCountVisiable")) ? "1" : object
				.optString("collectCountVisiable"));
		// Same rule as for comments: a missing collectCountVisiable counts as visible, and 0 or
		// less stores a like count of 0.
		if (visiable > 0) {
			int likeCount = Integer
					.valueOf(TextUtils.isEmpty(object.optString("collectCount")) ? "0"
							: object.optString("collectCount"));
			data.setLikedCount(likeCount);
		} else {
			data.setLikedCount(0);
		}

		// A missing source defaults to 1, and 0 or negative values are raised to 1. For example,
		// "-3" becomes 1 and "2" stays 2.
		int source = Integer.valueOf(TextUtils.isEmpty(object
				.optString("source")) ? "1" : object.optString("source"));
		if (source <= 0) {
			source = 1;
		}
		data.setSource(source);

		/** 解析广告相关数据 **/
		String adAgId = object.optString("adAgId");
		// The ad fields are stored as raw strings. Missing keys give empty strings because
		// optString returns "" for absent names.
		data.setAdAgId(adAgId);
		String posId = object.optString("posId");
		data.setPosId(posId);

		String posType = object.optString("posType");
		data.setPosType(posType);

		String adStyle = object.optString("adStyle");
		data.setAdStyle(adStyle);
		// The declared type is YmkkFeedData, but for type 5 the object is a YmkkPregnancyData and
		// callers can cast it.
		return data;
	}

	/**
	 * 从JSONObject创建数据
	 */
	public static YmkkFeedData getDataFromJSONObject(JSONObject object) {
		// If base parsing throws, this fresh empty entry is returned instead of null, with all
		// fields at their defaults.
		YmkkFeedData data = new YmkkFeedData();
		try {
			data = getBaseDataFromJSONObject(object);

			// Related entries go through the base parser only, so a subContentList nested inside a
			// related entry is ignored; nesting stops at one level.
			String str = object.optString("subContentList");
			if (!TextUtils.isEmpty(str)) {
				JSONArray jsonArray = new JSONArray(str);
				// An empty array leaves the related list null rather than an empty list.
				if (jsonArray != null && jsonArray.length() > 0) {
					ArrayList<YmkkFeedData> relatedArticals = new ArrayList<YmkkFeedData>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						YmkkFeedData relatedData = getBaseDataFromJSONObject(jsonObject);
						relatedArticals.add(relatedData);
					}
					data.setRelatedFeedData(relatedArticals);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 从JSONArray创建数据列表
	 */
	public static ArrayList<YmkkFeedData> getDataListFromJSONArray(
			JSONArray jsonArray) {
		// A null array gives an empty list, never null.
		ArrayList<YmkkFeedData> result = new ArrayList<YmkkFeedData>();
		if (jsonArray != null) {
			// One try covers the whole loop, so the first item that fails ends parsing. Entries
			// added before it stay in the result and later ones are dropped.
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					// Repeats the logic of getDataFromJSONObject inline, so each item gets the
					// same one-level related list.
					YmkkFeedData articleData = getBaseDataFromJSONObject(object);

					String subContentList = object.optString("subContentList");
					if (!TextUtils.isEmpty(subContentList)) {
						JSONArray jsonArray2 = new JSONArray(subContentList);
						if (jsonArray2 != null && jsonArray2.length() > 0) {
							ArrayList<YmkkFeedData> relatedArticals = new ArrayList<YmkkFeedData>();
							for (int j = 0; j < jsonArray2.length(); j++) {
								JSONObject jsonObject = jsonArray2
										.getJSONObject(j);
								YmkkFeedData relatedData = getBaseDataFromJSONObject(jsonObject);
								relatedArticals.add(relatedData);
							}
							articleData.setRelatedFeedData(relatedArticals);
						}
					}
					// An item is added only after its related entries have all parsed.
					result.add(articleData);
				}
			} catch (JSONException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 从Cursor查询的结果集中创建对象ArrayList<YmkkFeedData>，并关闭cursor
	 */
	public static ArrayList<YmkkFeedData> getCollectionDataListFromCursor(
			Cursor cursor) {
		// Always returns a list, which is empty for a null or empty cursor.
		ArrayList<YmkkFeedData> result = new ArrayList<YmkkFeedData>();
		if (cursor != null) {
			try {
				// moveToFirst returns false for an empty result set, so the loop body never runs.
				if (cursor.moveToFirst()) {
					do {
						// Fields whose column read fails keep their defaults: 0 for numbers, null
						// for strings, layout 3, type 2.
						YmkkFeedData artical = new YmkkFeedData();
						try {
							// The content id is read as a long, so stored ids above the int range
							// keep their value.
							artical.setContentId(cursor.getLong(cursor
									.getColumnIndex("content_id")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						try {
							// Each column is read in its own try. A failure with
							// IllegalArgumentException or IllegalStateException is logged, and the
							// row is still added with the other fields.
							artical.setCollectId(cursor.getLong(cursor
									.getColumnIndex("collect_id")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						try {
							artical.setAddingId(cursor.getLong(cursor
									.getColumnIndex("uuid")));
						} catch (IllegalArgumentException e) {
							// Falls back to 0 when the uuid column cannot be read.
							artical.setAddingId(0);
							e.printStackTrace();
						} catch (IllegalStateException e) {
							artical.setAddingId(0);
							e.printStackTrace();
						}
						try {
							artical.setContentId(cursor.getLong(cursor
									.getColumnIndex("content_id")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						try {
							artical.setContent(cursor.getString(cursor
									.getColumnIndex("content")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						try {
							artical.setContentUrl(cursor.getString(cursor
									.getColumnIndex("content_url")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						try {
							artical.setShareUrl(cursor.getString(cursor
									.getColumnIndex("share_url")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						try {
							artical.setActionCommand(cursor.getString(cursor
									.getColumnIndex("action_command")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						try {
							artical.setTitle(cursor.getString(cursor
									.getColumnIndex("title")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						try {
							artical.setDescription(cursor.getString(cursor
									.getColumnIndex("description")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						try {
							artical.setMediaSourceName(cursor.getString(cursor
									.getColumnIndex("media_source")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						try {
							String imageUrlString = cursor
									.getString(cursor
											.getColumnIndex("image_urls"));
							// The column holds URLs joined by commas. For example, "u1,u2" adds
							// two URLs, while an empty string adds one empty URL because split
							// returns a single empty element.
							String[] arrString = imageUrlString.split(",");
							for (String imagUrl : arrString) {
								artical.addImageUrl(imagUrl);
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						try {
							// Layout and feed type are stored as saved, with no check against the
							// constants.
							artical.setLayoutType(cursor.getInt(cursor
									.getColumnIndex("layout_type")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						try {
							artical.setFeedType(cursor.getInt(cursor
									.getColumnIndex("feed_type")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						try {
							// The saved value is used as is; the ×1000 step from the JSON path is
							// not applied here.
							artical.setPublishTime(cursor.getLong(cursor
									.getColumnIndex("publish_time")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						try {
							artical.setTimeCost(cursor.getLong(cursor
									.getColumnIndex("cost_time")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						try {
							artical.setMediaLogoUrl(cursor.getString(cursor
									.getColumnIndex("media_logo_url")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						try {
							artical.setMediaId(cursor.getLong(cursor
									.getColumnIndex("media_id")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						// Every row reached is added, even when some of its columns failed.
						result.add(artical);
					} while (cursor.moveToNext());
				}
			} finally {
				// The cursor is closed even when an exception other than the two caught types
				// leaves the loop, so callers must not use it after this call.
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 从Cursor查询的结果集中创建对象ArrayList<YmkkFeedData>，并关闭cursor
	 */
	public static ArrayList<YmkkFeedData> getCacheDataListFromCursor(
			Cursor cursor) {
		// Reads the same columns as getCollectionDataListFromCursor, plus channel_id.
		ArrayList<YmkkFeedData> result = new ArrayList<YmkkFeedData>();
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						YmkkFeedData artical = new YmkkFeedData();
						try {
							artical.setContentId(cursor.getLong(cursor
									.getColumnIndex("content_id")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						try {
							artical.setCollectId(cursor.getLong(cursor
									.getColumnIndex("collect_id")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						try {
							artical.setAddingId(cursor.getLong(cursor
									.getColumnIndex("uuid")));
						} catch (IllegalArgumentException e) {
							// Falls back to 0 when the uuid column cannot be read.
							artical.setAddingId(0);
							e.printStackTrace();
						} catch (IllegalStateException e) {
							artical.setAddingId(0);
							e.printStackTrace();
						}
						try {
							artical.setContentId(cursor.getLong(cursor
									.getColumnIndex("content_id")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						try {
							artical.setContent(cursor.getString(cursor
									.getColumnIndex("content")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						try {
							artical.setContentUrl(cursor.getString(cursor
									.getColumnIndex("content_url")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						try {
							artical.setShareUrl(cursor.getString(cursor
									.getColumnIndex("share_url")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						try {
							artical.setActionCommand(cursor.getString(cursor
									.getColumnIndex("action_command")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						try {
							artical.setTitle(cursor.getString(cursor
									.getColumnIndex("title")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						try {
							artical.setDescription(cursor.getString(cursor
									.getColumnIndex("description")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						try {
							artical.setMediaSourceName(cursor.getString(cursor
									.getColumnIndex("media_source")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						try {
							String imageUrlString = cursor
									.getString(cursor
											.getColumnIndex("image_urls"));
							// Same comma split as in the collection reader: an empty stored string
							// produces one empty URL entry.
							String[] arrString = imageUrlString.split(",");
							for (String imagUrl : arrString) {
								artical.addImageUrl(imagUrl);
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						try {
							artical.setLayoutType(cursor.getInt(cursor
									.getColumnIndex("layout_type")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						try {
							artical.setFeedType(cursor.getInt(cursor
									.getColumnIndex("feed_type")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						try {
							// publish_time is copied without the ×1000 conversion that the JSON
							// path applies.
							artical.setPublishTime(cursor.getLong(cursor
									.getColumnIndex("publish_time")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						try {
							artical.setTimeCost(cursor.getLong(cursor
									.getColumnIndex("cost_time")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						try {
							artical.setMediaLogoUrl(cursor.getString(cursor
									.getColumnIndex("media_logo_url")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						try {
							artical.setMediaId(cursor.getLong(cursor
									.getColumnIndex("media_id")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						try {
							// This column is read only in the cache reader. Entries from the
							// collection reader keep channel id 0.
							artical.setChannelId(cursor.getInt(cursor
									.getColumnIndex("channel_id")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						result.add(artical);
					} while (cursor.moveToNext());
				}
			} finally {
				// The cursor is closed after the loop or on an uncaught exception, so it must not
				// be reused.
				cursor.close();
			}
		}
		return result;
	}
}
