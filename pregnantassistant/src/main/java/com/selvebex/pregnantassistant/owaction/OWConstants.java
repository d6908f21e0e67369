/*
 * Holds the string keys shared between the web page and the native actions. These are the URL
 * scheme, the action names that ADWebViewFactory maps to handler classes, the keys read from or
 * written to a web view's page data, and the broadcast action strings for login results. Changing
 * a value here changes what every page must send, because the handlers look values up by these
 * exact strings.
 */
package com.selvebex.pregnantassistant.owaction;

public class OWConstants {

	/**
	 * The scheme set on each web view that ADWebViewFactory configures.
	 */
	public static final String OW_SCHEME = "adding";
	
	//分享
	public static final String OW_ACTION_SHARE_WB = "shareWeibo";
	public static final String OW_ACTION_SHARE_WX_F = "shareWeixinSession";
	public static final String OW_ACTION_SHARE_WX_T = "shareWeixinTimeline";
	
	/**
	 * Share fields come in pairs, with a temp key beside the regular key for the title,
	 * description and thumbnail. The URL has only one key.
	 */
	public static final String OW_SHAER_TITLE = "shareTitle";
	public static final String OW_SHAER_TEMP_TITLE = "tempShareTitle";
	public static final String OW_SHAER_URL = "shareURL";
	public static final String OW_SHAER_DESCRIPTION = "shareDescription";
	public static final String OW_SHAER_TEMP_DESCRIPTION = "tempShareDescription";
	public static final String OW_SHAER_IMAGEURL = "shareThumbImageURL";
	public static final String OW_SHAER_TEMP_IMAGEURL = "tempShareThumbImageURL";
		
	//登录广播事件
	public static final String BROADCAST_ACTION_LOGIN_SUCCESS = "com.selvebex.pregnantassistant.owaction.BROADCAST_ACTION_LOGIN_SUCCESS";
	/**
	 * Both login broadcast strings begin with the app's package name, which keeps them apart from
	 * other apps' intent actions.
	 */
	public static final String BROADCAST_ACTION_LOGIN_FAILED = "com.selvebex.pregnantassistant.owaction.BROADCAST_ACTION_LOGIN_FAILED";
	
	//search
	public static final String OW_ACTION_SEARCH = "search";
	public static final String OW_SEARCH_Q = "searchQ";
	
	//内容
	public static final String OW_ACTION_OPEN_CONTENT = "openContent";
	public static final String OW_ACTION_OPEN_MEDIA = "openMedia";
	public static final String OW_ACTION_OPEN_TOOL = "openTool";
	public static final String OW_ACTION_OPEN_COMMENT = "openContentComment";
	public static final String OW_ACTION_MEDIA_FOLLOW = "followMedia";
	public static final String OW_ACTION_MEDIA_FOLLOW_RESULT = "followResult";
	/**
	 * OWAdcoInitAction reads follow and commentCount from the page data, and
	 * OWMediaFollowResultAction reports its outcome under follow.
	 */
	public static final String OW_MEDIA_FOLLOW = "follow";
	public static final String OW_COMMENT_NUMBER = "commentCount";
	public static final String OW_CONTENT_ID = "targetContentId";
	public static final String OW_MEDIA_ID = "targetMediaId";
	public static final String OW_TOOL_ID = "targetToolId";
	/**
	 * OWMediaFollowAction reads targetFollow as "0" or "1" and writes the final state back under
	 * this same key.
	 */
	public static final String OW_MEDIA_ISFOLLOW = "targetFollow";
	public static final String OW_REPLAY_ID = "targetReplayId";
	public static final String OW_REPLAY_TOKEN = "targetReplayToken";
	public static final String OW_ACTION_OPEN_REPLAY = "openReplay";
	
	//login
	public static final String OW_ACTION_LOGIN = "login";
	public static final String OW_ACTION_LOGIN_RESULT = "loginResult";
	/**
	 * This has the same text as OW_ACTION_LOGIN_RESULT, so one string serves as both an action
	 * name and a data key.
	 */
	public static final String OW_LOGIN_RESULT = "loginResult";
	public static final String OW_LOGIN_TITLE = "loginTitle";
	
	//adco
	public static final String OW_ACTION_ADCOINIT = "adcoInit";
	public static final String OW_ACTION_SHOW_CONTENTAD = "showContentAd";
	public static final String OW_AD_CONTENT_ID = "adAgId";//成果id
	public static final String OW_AD_CONTENT_POSID = "adPosId";//广告位id
	public static final String OW_AD_CONTENT_POSTYPE = "adPosType";//广告位类型
	public static final String OW_AD_CONTENT_STYLE = "adStyle";//样式
	/**
	 * Size and vertical position of a content ad, given as page-data keys like the other ad fields
	 * above.
	 */
	public static final String OW_AD_CONTENT_WIDTH = "adWidth";
	public static final String OW_AD_CONTENT_HEIGHT = "adHeight";
	public static final String OW_AD_CONTENT_YPOS = "adYPos";
}
