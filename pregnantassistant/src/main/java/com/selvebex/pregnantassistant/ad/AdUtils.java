/*
 * Each public method names one report type and hands it to report, which builds form fields and
 * posts them synchronously. Content events carry "contentId" and ad events carry "adId". Only
 * contentShare passes a scene; every other method passes -1, which report omits.
 */
package com.selvebex.pregnantassistant.ad;

import android.content.Context;

import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.HttpUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports what the user did with the feed's contents and ads to the ad server. Blocking: the callers run
 * them on worker threads. cid is the channel, position the row's index in the list.
 */
public class AdUtils {

	/**
	 * A single endpoint serves every report type, and the type field tells them apart.
	 */
	private static final String REPORT_URL = "https://api.service.example/adco/v3/report";

	public static void contentView(Context context, int cid, int position, long contentId) {
		report(context, "contentView", cid, position, "contentId", contentId, -1);
	}

	public static void contentClick(Context context, int cid, int position, long contentId) {
		report(context, "contentClick", cid, position, "contentId", contentId, -1);
	}

	public static void contentCollect(Context context, int cid, int position, long contentId) {
		report(context, "contentCollect", cid, position, "contentId", contentId, -1);
	}

	public static void contentCancelCollecting(Context context, int cid, int position, long contentId) {
		// The type sent is "contentCancelCollect", which differs from the method's own name.
		report(context, "contentCancelCollect", cid, position, "contentId", contentId, -1);
	}

	/** scene: SendMessageToWX.Req.WXSceneSession or WXSceneTimeline. */
	public static void contentShare(Context context, int cid, int position, long contentId, int scene) {
		report(context, "contentShare", cid, position, "contentId", contentId, scene);
	}

	public static void adClick(Context context, int cid, int position, int adId) {
		// The int ad id widens to long to fit report's shared id parameter.
		report(context, "adClick", cid, position, "adId", adId, -1);
	}

	public static void adAction(Context context, int cid, int position, int adId) {
		report(context, "adAction", cid, position, "adId", adId, -1);
	}

	public static void adDisplay(Context context, int cid, int position, int adId) {
		report(context, "adDisplay", cid, position, "adId", adId, -1);
	}

	private static void report(Context context, String type, int cid, int position, String idName, long id,
			int scene) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The token is added only when non-empty, so a report without a user token goes out
		// without oauth_token.
		String token = UserConfig.getUserData().getAddingToken();
		if (token != null && token.length() > 0) {
			params.add(new BasicNameValuePair("oauth_token", token));
		}
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("cid", String.valueOf(cid)));
		params.add(new BasicNameValuePair("positionIndex", String.valueOf(position)));
		params.add(new BasicNameValuePair(idName, String.valueOf(id)));
		// -1 means no scene. Any value 0 or above is sent, so a scene of 0 still goes out.
		if (scene >= 0) {
			params.add(new BasicNameValuePair("scene", String.valueOf(scene)));
		}
		// The response is not read, and the caller gets no result either way.
		HttpUtils.httpPost(REPORT_URL, params, context);
	}
}
