/*
 * Holds the server endpoints for syncing four kinds of records (fetal movement, sport, pregnancy
 * info and sport goal) and reads the device ID when constructed. Each kind has six endpoints:
 * get_remote_synctime, send_begin, send_handle, send_commit, recv_handle and recv_commit. The
 * device ID is kept in cid alongside the application Context.
 */
package com.selvebex.pregnantassistant.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SyncUtils {

	TimeTransfer mTf = new TimeTransfer();

	/**
	 * These are the fetal-movement endpoints. The sport, pregnantInfo and sportGoal groups below
	 * use the same six path names under their own segment.
	 */
	private String UrlSyncTime = "http://api.sync-service.example/sync/fetalMovement/get_remote_synctime";
	private String UrlgetSendId = "http://api.sync-service.example/sync/fetalMovement/send_begin";
	private String UrlSendHandle = "http://api.sync-service.example/sync/fetalMovement/send_handle";
	private String UrlCommit = "http://api.sync-service.example/sync/fetalMovement/send_commit";
	private String UrlSportsendID = "http://api.sync-service.example/sync/sport/send_begin";
	private String UrlSportSyncTime = "http://api.sync-service.example/sync/sport/get_remote_synctime";
	private String UrlSendHandleSport = "http://api.sync-service.example/sync/sport/send_handle";
	private String UrlSendSportCommit = "http://api.sync-service.example/sync/sport/send_commit";
	private String UrlSyncduedate = "http://api.sync-service.example/sync/fetalMovement/recv_handle";
	private String UrlFetalrecv_commit = "http://api.sync-service.example/sync/fetalMovement/recv_commit";
	private String UrlSportSync = "http://api.sync-service.example/sync/sport/recv_handle";
	private String UrlSport_commit = "http://api.sync-service.example/sync/sport/recv_commit";
	private String pregnantInfoUrl = "http://api.sync-service.example/sync/pregnantInfo/get_remote_synctime";
	private String pregnantInfoSendBegin = "http://api.sync-service.example/sync/pregnantInfo/send_begin";
	private String pregnantInfoSendHadle = "http://api.sync-service.example/sync/pregnantInfo/send_handle";
	private String pregnantInfoSendCommit = "http://api.sync-service.example/sync/pregnantInfo/send_commit";
	private String pregnantInforecv_handle = "http://api.sync-service.example/sync/pregnantInfo/recv_handle";
	private String pregnantInforecv_commit = "http://api.sync-service.example/sync/pregnantInfo/recv_commit";
	// SportGoal
	private String sportGoalUrl = "http://api.sync-service.example/sync/sportGoal/get_remote_synctime";
	private String sportGoalSendBeginUrl = "http://api.sync-service.example/sync/sportGoal/send_begin";
	private String sportGoalSendHandle = "http://api.sync-service.example/sync/sportGoal/send_handle";
	private String sportGoalSendCommit = "http://api.sync-service.example/sync/sportGoal/send_commit";
	private String sportGoalrecv_handle = "http://api.sync-service.example/sync/sportGoal/recv_handle";
	private String sportGoalrecv_commit = "http://api.sync-service.example/sync/sportGoal/recv_commit";

	ToastUtils tu = new ToastUtils();

	private Context appContext;

	/**
	 * getDeviceId needs the READ_PHONE_STATE permission and throws SecurityException without it,
	 * so the app must hold that permission before this runs. appContext must also be non-null.
	 */
	public SyncUtils(Context appContext) {
		super();
		this.appContext = appContext;
		TelephonyManager tm = (TelephonyManager) appContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 获取用户设备的ID
		cid = tm.getDeviceId();

	}

	/**
	 * The constructor assigns this field even though it is declared afterwards. Java permits this
	 * because field order does not matter to constructor code.
	 */
	private String cid;

	public void syncDueData() {

	}

}
