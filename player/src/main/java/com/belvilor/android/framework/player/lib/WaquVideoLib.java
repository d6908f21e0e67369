/*
 * Public entry point that passes a ParamBuilder's parameter list to a shared VideoWebAPI and
 * returns the parsed videos.
 */
package com.belvilor.android.framework.player.lib;

import com.belvilor.android.framework.player.model.Video;

import java.util.List;

public class WaquVideoLib {

	private VideoWebAPI mApi;
	
	private static WaquVideoLib mLib;

	private WaquVideoLib() {
		mApi = new VideoWebAPI();
	}
	
	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static WaquVideoLib getInstance() {
		if (mLib == null) {
			mLib = new WaquVideoLib();
		}
		return mLib;
	}

	public List<Video> getVideoList(ParamBuilder builder) {
		return mApi.getVideoList(builder.getParamList());
	}

	public Video getVideoInfo(ParamBuilder builder) {
		return mApi.getVideoInfo(builder.getParamList());
	}

}
