/*
 * Static helpers over the app's content-provider tables, each taking the caller's ContentResolver
 * and grouped by table: check-ups, hospital bag, belly record, diary, read forum messages,
 * collected videos, feed cache and channels, contractions, fetal movements and check results.
 * Writes build a ContentValues from a data object or from arguments, then insert, update or delete
 * either by _id or by matching columns. Reads walk a Cursor into a list or a single value and
 * close it. Several adds first call exists to skip a duplicate, and updateYmkkChannelDataTime
 * updates first and inserts only when no row changed. No state is kept between calls.
 */
package com.selvebex.pregnantassistant.provider;

import java.util.ArrayList;
import java.util.Calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.selvebex.pregnantassistant.data.CjrlData;
import com.selvebex.pregnantassistant.data.DcbData;
import com.selvebex.pregnantassistant.data.TdInfo;
import com.selvebex.pregnantassistant.date.GsData;
import com.selvebex.pregnantassistant.date.DxjlData;
import com.selvebex.pregnantassistant.date.YmkkData;
import com.selvebex.pregnantassistant.date.YmrjData;
import com.selvebex.pregnantassistant.date.YmtcMessageData;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.ymkk.YmkkChannelData;

/** The reads and writes of the app's tables (see {@link Provider}) through the ContentResolver. */
public class ProviderUtil {

	/**
	 * Selection on the provider's _id column; its one placeholder is filled by the id string that
	 * each by-id update or delete passes.
	 */
	private static final String BY_ID = "_id=?";

	/** Whether a row of the table matches. */
	private static boolean exists(ContentResolver cr, Uri uri, String selection, String[] args) {
		// A null cursor counts as no match, so a failed query lets the caller's insert go ahead;
		// the cursor is only counted, never read, and is closed before returning.
		Cursor c = cr.query(uri, null, selection, args, null);
		if (c == null) {
			return false;
		}
		boolean found = c.getCount() > 0;
		c.close();
		return found;
	}

	// ------------ cjrl: the check-up calendar ------------

	/**
	 * Adds a check-up. Returns its _id, or -1 when that user already has a check-up on that day (or the
	 * insert failed).
	 */
	public static long addCjrlData(ContentResolver cr, CjrlData data) {
		// Truncates the check-up time to midnight of its day in the device's time zone, and the
		// duplicate test then covers start up to start plus CommonUtil.dayTimeInMillis. Check-ups
		// at 09:15 and 21:40 of one date therefore share one window, and the second add returns
		// -1.
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(Long.valueOf(data.getTime()));
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long start = day.getTimeInMillis();
		if (exists(cr, Provider.CjrlColumns.CONTENT_URI, "uuid=? AND time>=? AND time<?", new String[] {
				String.valueOf(data.getUuid()), String.valueOf(start), String.valueOf(start + CommonUtil.dayTimeInMillis) })) {
			return -1;
		}
		ContentValues v = new ContentValues();
		v.put(Provider.CjrlColumns.UUID, data.getUuid());
		// The time is stored as given, not the midnight value, so the row keeps the exact hour.
		v.put(Provider.CjrlColumns.TIME, data.getTime());
		Uri row = cr.insert(Provider.CjrlColumns.CONTENT_URI, v);
		// ContentUris.parseId reads the new row id from the returned Uri's last path segment; a
		// null Uri means the provider gave back no row.
		return row == null ? -1 : ContentUris.parseId(row);
	}

	/** Changes a check-up's values (its "time"). */
	public static int updateCjrlDataFalse(ContentResolver cr, String id, ContentValues values) {
		// The values go to the provider unchanged, so the caller chooses the columns; returns the
		// number of rows changed, 0 when no row has that _id.
		return cr.update(Provider.CjrlColumns.CONTENT_URI, values, BY_ID, new String[] { id });
	}

	public static int deleteCjrlData(ContentResolver cr, String id) {
		// Returns the number of rows removed, 0 when the id is unknown.
		return cr.delete(Provider.CjrlColumns.CONTENT_URI, BY_ID, new String[] { id });
	}

	/** The earliest check-up from tomorrow on (ms), the one the reminders are set for; 0 when none. */
	public static long getFirstCjrlDataLongTime(ContentResolver cr) {
		// The bound is the start of today from CommonUtil.getToadyLongTime plus
		// CommonUtil.dayTimeInMillis, which leaves today's remaining check-ups out; sorting by
		// time ascending puts the earliest in the first row.
		Cursor c = cr.query(Provider.CjrlColumns.CONTENT_URI, null, "time>=?",
				new String[] { String.valueOf(CommonUtil.getToadyLongTime() + CommonUtil.dayTimeInMillis) }, "time asc");
		try {
			// time is read as a string and parsed; the finally closes the cursor even when that
			// parse throws.
			return c != null && c.moveToFirst() ? Long.valueOf(c.getString(c.getColumnIndex("time"))) : 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	// ------------ dcb: the hospital bag ------------

	/** Puts an item in the user's bag, unchecked; an item the bag holds already stays as it is. */
	public static void addDcb(ContentResolver cr, DcbData data) {
		// Matching on user, category and title makes the title the item's key within a category;
		// an existing row keeps its count and checked state, since nothing is updated.
		if (exists(cr, Provider.DcbColumns.CONTENT_URI, "uuid=? AND type=? AND content=?", new String[] {
				String.valueOf(data.getUuid()), String.valueOf(data.getType()), data.getContent() })) {
			return;
		}
		ContentValues v = new ContentValues();
		v.put(Provider.DcbColumns.UUID, data.getUuid());
		v.put(Provider.DcbColumns.TYPE, data.getType());
		v.put(Provider.DcbColumns.CONTENT, data.getContent());
		v.put(Provider.DcbColumns.COUNT, data.getCount());
		// The flag is stored as 1 or 0, the same form setDcbIschecked writes.
		v.put(Provider.DcbColumns.ISCHECKED, data.isChecked() ? 1 : 0);
		cr.insert(Provider.DcbColumns.CONTENT_URI, v);
	}

	/** Takes the item (same user, type and title) out of the bag. */
	public static void deleteDcb(ContentResolver cr, DcbData data) {
		// Deletes every row matching the three columns, so any duplicates of the item all go; the
		// _id overload below removes a single row.
		cr.delete(Provider.DcbColumns.CONTENT_URI, "uuid=? AND type=? AND content=?", new String[] {
				String.valueOf(data.getUuid()), String.valueOf(data.getType()), data.getContent() });
	}

	public static void deleteDcb(ContentResolver cr, String id) {
		cr.delete(Provider.DcbColumns.CONTENT_URI, BY_ID, new String[] { id });
	}

	/** The titles of the user's bag items of one category. */
	public static ArrayList<String> getDcbByType(ContentResolver cr, String type, String uuid) {
		ArrayList<String> list = new ArrayList<String>();
		// Only the content column is projected, hence index 0 below; rows come in the provider's
		// default order, and a null cursor gives an empty list.
		Cursor c = cr.query(Provider.DcbColumns.CONTENT_URI, new String[] { Provider.DcbColumns.CONTENT },
				"type=? AND uuid=?", new String[] { type, uuid }, null);
		if (c != null) {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
			c.close();
		}
		return list;
	}

	public static void setDcbIschecked(ContentResolver cr, String id, boolean checked) {
		ContentValues v = new ContentValues();
		v.put(Provider.DcbColumns.ISCHECKED, checked ? 1 : 0);
		// Changes only the flag of the row with that _id; its other columns stay.
		cr.update(Provider.DcbColumns.CONTENT_URI, v, BY_ID, new String[] { id });
	}

	// ------------ dxjl: the belly record ------------

	public static void addDxjl(ContentResolver cr, DxjlData data) {
		// No duplicate check, so each call adds a row.
		ContentValues v = new ContentValues();
		v.put(Provider.DxjlColumns.UUID, data.getUuid());
		v.put(Provider.DxjlColumns.TIME, data.getTime());
		v.put(Provider.DxjlColumns.URI, data.getUri());
		v.put(Provider.DxjlColumns.CONTENT, data.getContent());
		cr.insert(Provider.DxjlColumns.CONTENT_URI, v);
	}

	public static void deleteDxjl(ContentResolver cr, String id) {
		cr.delete(Provider.DxjlColumns.CONTENT_URI, BY_ID, new String[] { id });
	}

	// ------------ yqrj: the diary ------------

	public static void addYmrj(ContentResolver cr, YmrjData data) {
		ContentValues v = new ContentValues();
		v.put(Provider.YmrjColumns.UUID, data.getUuid());
		v.put(Provider.YmrjColumns.TIME, data.getTime());
		v.put(Provider.YmrjColumns.CONTENT, data.getContent());
		v.put(Provider.YmrjColumns.PATH, data.getPath());
		cr.insert(Provider.YmrjColumns.CONTENT_URI, v);
	}

	/** Replaces an entry's text and pictures; its time stays. */
	public static void updataYmqj(ContentResolver cr, String id, YmrjData data) {
		// Only content and path are put, so the row's uuid is kept as well; an unknown id updates
		// nothing.
		ContentValues v = new ContentValues();
		v.put(Provider.YmrjColumns.CONTENT, data.getContent());
		v.put(Provider.YmrjColumns.PATH, data.getPath());
		cr.update(Provider.YmrjColumns.CONTENT_URI, v, BY_ID, new String[] { id });
	}

	public static void deleteYmqj(ContentResolver cr, String id) {
		cr.delete(Provider.YmrjColumns.CONTENT_URI, BY_ID, new String[] { id });
	}

	// ------------ ymtc_message: forum messages read ------------

	/** Marks a message ("messageid") read, once. */
	public static void addYmtcMessageInfo(ContentResolver cr, ContentValues values) {
		// The duplicate test reads the MESSAGEID entry of values, so values must hold it; values
		// are then inserted exactly as given.
		if (exists(cr, Provider.YmtcMessageColumns.CONTENT_URI, "messageid=?",
				new String[] { values.getAsString(Provider.YmtcMessageColumns.MESSAGEID) })) {
			return;
		}
		cr.insert(Provider.YmtcMessageColumns.CONTENT_URI, values);
	}

	/** The message ids of the list that are marked read. */
	public static ArrayList<Integer> findYmtcMessageInfo(ContentResolver cr, ArrayList<YmtcMessageData> datas) {
		ArrayList<Integer> read = new ArrayList<Integer>();
		// Loads every stored message id once, with no user filter, and then checks each message of
		// the list against them; a null cursor gives an empty result.
		Cursor c = cr.query(Provider.YmtcMessageColumns.CONTENT_URI, new String[] { Provider.YmtcMessageColumns.MESSAGEID },
				null, null, null);
		if (c != null) {
			ArrayList<Integer> stored = new ArrayList<Integer>();
			while (c.moveToNext()) {
				stored.add(c.getInt(0));
			}
			c.close();
			// Iterates a copy of datas, and the result follows its order, so a message listed
			// twice appears twice; ArrayList.contains is linear, so the cost is the product of
			// both sizes.
			for (YmtcMessageData data : new ArrayList<YmtcMessageData>(datas)) {
				if (stored.contains(data.getMessageListId())) {
					read.add(data.getMessageListId());
				}
			}
		}
		return read;
	}

	// ------------ ymkk_collection: collected videos ------------

	public static void addYmkkCollection(ContentResolver cr, YmkkData data) {
		// No duplicate check on id, so adding the same video twice stores two rows, and
		// deleteYmkkCollection then removes both.
		ContentValues v = new ContentValues();
		v.put(Provider.YmkkCollectionColumns.ID, data.getId());
		v.put(Provider.YmkkCollectionColumns.WID, data.getWid());
		v.put(Provider.YmkkCollectionColumns.TITLE, data.getTitle());
		v.put(Provider.YmkkCollectionColumns.PICURL, data.getPicUrl());
		v.put(Provider.YmkkCollectionColumns.DESCRIPTION, data.getDescription());
		v.put(Provider.YmkkCollectionColumns.VIDEOURL, data.getVideoUrl());
		v.put(Provider.YmkkCollectionColumns.SUBTYPE, data.getSubType());
		v.put(Provider.YmkkCollectionColumns.SUBNAME, data.getSubName());
		// Duration, create time and issue time are stored as strings, which getYmkkCollections
		// reads back with getLong; the two booleans become 1 or 0.
		v.put(Provider.YmkkCollectionColumns.DURATION, String.valueOf(data.getDuration()));
		v.put(Provider.YmkkCollectionColumns.CREATETIME, String.valueOf(data.getCreateTime()));
		v.put(Provider.YmkkCollectionColumns.ISISSUE, data.isIssue() ? 1 : 0);
		v.put(Provider.YmkkCollectionColumns.ISSUETIME, String.valueOf(data.getIssueTime()));
		v.put(Provider.YmkkCollectionColumns.PLAYCOUNT, data.getPlayCount());
		v.put(Provider.YmkkCollectionColumns.DELETED, data.isDeleted() ? 1 : 0);
		v.put(Provider.YmkkCollectionColumns.GROUPTYPE, data.getGroupType());
		v.put(Provider.YmkkCollectionColumns.GROUPNAME, data.getGroupName());
		cr.insert(Provider.YmkkCollectionColumns.CONTENT_URI, v);
	}

	/** Removes the video with that id (YmkkData.getId()) from the collection. */
	public static void deleteYmkkCollection(ContentResolver cr, String id) {
		// Matches the video's own id column, not the provider's _id.
		cr.delete(Provider.YmkkCollectionColumns.CONTENT_URI, "id=?", new String[] { id });
	}

	/** The collected videos, newest first. */
	public static ArrayList<YmkkData> getYmkkCollections(ContentResolver cr) {
		ArrayList<YmkkData> list = new ArrayList<YmkkData>();
		// Columns are looked up by literal names that must equal the ones addYmkkCollection
		// writes; every video read here is marked collected, since it came from the collection.
		Cursor c = cr.query(Provider.YmkkCollectionColumns.CONTENT_URI, null, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				YmkkData data = new YmkkData();
				data.setId(c.getInt(c.getColumnIndex("id")));
				data.setWid(c.getString(c.getColumnIndex("wid")));
				data.setTitle(c.getString(c.getColumnIndex("title")));
				data.setPicUrl(c.getString(c.getColumnIndex("picurl")));
				data.setDescription(c.getString(c.getColumnIndex("description")));
				data.setVideoUrl(c.getString(c.getColumnIndex("videourl")));
				data.setSubType(c.getInt(c.getColumnIndex("subtype")));
				data.setSubName(c.getString(c.getColumnIndex("subname")));
				data.setDuration(c.getLong(c.getColumnIndex("duration")));
				data.setCreateTime(c.getLong(c.getColumnIndex("createtime")));
				data.setIssue(c.getInt(c.getColumnIndex("isissue")) != 0);
				data.setIssueTime(c.getLong(c.getColumnIndex("issuetime")));
				data.setPlayCount(c.getInt(c.getColumnIndex("playcount")));
				data.setDeleted(c.getInt(c.getColumnIndex("deleted")) != 0);
				data.setGroupType(c.getInt(c.getColumnIndex("grouptype")));
				data.setGroupName(c.getString(c.getColumnIndex("groupname")));
				data.setCollected(true);
				list.add(data);
			}
			c.close();
		}
		return list;
	}

	/** The same list, each video marked collected when the collection holds its id. */
	public static ArrayList<YmkkData> getYmkkCollectionsState(ContentResolver cr, ArrayList<YmkkData> datas) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// Reads only the id column; when the query returns null the id list stays empty and every
		// video is marked not collected.
		Cursor c = cr.query(Provider.YmkkCollectionColumns.CONTENT_URI, new String[] { "id" }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				ids.add(c.getInt(0));
			}
			c.close();
		}
		// The objects of datas are changed in place and the same list is returned, so callers
		// holding it see the new flags.
		for (YmkkData data : datas) {
			data.setCollected(ids.contains(data.getId()));
		}
		return datas;
	}

	// ------------ ymkk feed cache and channels ------------

	/** Drops the cached feed of one channel for that user. */
	public static void clearYmkkFeedCache(ContentResolver cr, int channelId, long addingId) {
		// The user is matched through the uuid column using the adding id; rows of other channels
		// or users stay.
		cr.delete(Provider.YmkkFeedCacheColumns.CONTENT_URI, "channel_id=? AND uuid=?",
				new String[] { String.valueOf(channelId), String.valueOf(addingId) });
	}

	/** Records when the channel was last requested (seconds), adding the channel when new. */
	public static void updateYmkkChannelDataTime(ContentResolver cr, YmkkChannelData data) {
		ContentValues v = new ContentValues();
		v.put(Provider.YmkkChannelColumns.LAST_REQUESTTIME, data.getLast_request_time());
		String[] args = new String[] { String.valueOf(data.getChannel_id()) };
		// Update first: when no row has the channel id, the id is added to the values and a row is
		// inserted holding just the id and the time. For example, an unknown channel 5 gives an
		// update count of 0, then an insert with channel_id 5; for a known channel, its stored
		// name is left alone by the update.
		if (cr.update(Provider.YmkkChannelColumns.CONTENT_URI, v, "channel_id=?", args) == 0) {
			v.put(Provider.YmkkChannelColumns.CHANNEL_ID, data.getChannel_id());
			cr.insert(Provider.YmkkChannelColumns.CONTENT_URI, v);
		}
	}

	// ------------ gs: the contraction timer ------------

	public static void addGs(ContentResolver cr, GsData data) {
		// Straight insert of the data object's four fields, with no duplicate check.
		ContentValues v = new ContentValues();
		v.put(Provider.GsColumns.UUID, data.getUuid());
		v.put(Provider.GsColumns.TIME, data.getTime());
		v.put(Provider.GsColumns.CHIXUSHIJIAN, data.getChixushijian());
		v.put(Provider.GsColumns.JIANGESHIJIAN, data.getJiangeshijian());
		cr.insert(Provider.GsColumns.CONTENT_URI, v);
	}

	// ------------ td: fetal movements ------------

	/** value movements at time (ms). */
	public static void addTd(ContentResolver cr, int uuid, long time, int value) {
		ContentValues v = new ContentValues();
		v.put(Provider.TdColumns.UUID, uuid);
		// time is stored as a string of ms; getTdInfosOfDay filters on it by range and reads it
		// back with getLong.
		v.put(Provider.TdColumns.TIME, String.valueOf(time));
		v.put(Provider.TdColumns.VALUE, value);
		cr.insert(Provider.TdColumns.CONTENT_URI, v);
	}

	/**
	 * The movements of the day that starts at dayStart (ms), summed per hour: one TdInfo for each hour
	 * that has any, time "yyyy-MM-dd HH:00:00", earliest first.
	 */
	public static ArrayList<TdInfo> getTdInfosOfDay(ContentResolver cr, long dayStart) {
		// One counter per hour of the day, indexed by Calendar.HOUR_OF_DAY.
		int[] hours = new int[24];
		Cursor c = cr.query(Provider.TdColumns.CONTENT_URI, null, Provider.TdColumns.TIME + ">=? AND "
				+ Provider.TdColumns.TIME + "<?", new String[] { String.valueOf(dayStart),
				String.valueOf(dayStart + CommonUtil.dayTimeInMillis) }, null);
		if (c != null) {
			Calendar calendar = Calendar.getInstance();
			while (c.moveToNext()) {
				// The hour is taken in the device's time zone, and values of rows in the same hour
				// add up: rows at 09:05 with 2 and 09:40 with 3 make hours[9] equal 5.
				calendar.setTimeInMillis(c.getLong(c.getColumnIndex(Provider.TdColumns.TIME)));
				hours[calendar.get(Calendar.HOUR_OF_DAY)] += c.getInt(c.getColumnIndex(Provider.TdColumns.VALUE));
			}
			c.close();
		}
		ArrayList<TdInfo> list = new ArrayList<TdInfo>();
		String day = CommonUtil.LongTime2StringTime("yyyy-MM-dd", dayStart);
		for (int h = 0; h < 24; h++) {
			// Hours summing to 0 or less are skipped, and the loop order makes the list earliest
			// first; 5 at hour 9 yields a TdInfo of the dayStart date plus " 09:00:00" with 5.
			if (hours[h] > 0) {
				list.add(new TdInfo(day + String.format(" %02d:00:00", h), hours[h]));
			}
		}
		return list;
	}

	// ------------ cjda: the check archive ------------

	/** A check result at time (ms): its type and value, value1 the second value ("" for none). */
	public static void addCjda(ContentResolver cr, int uuid, long time, int type, String value, String value1) {
		ContentValues v = new ContentValues();
		v.put(Provider.CjdaColumns.UUID, uuid);
		// As with td, the time is kept as a string of ms.
		v.put(Provider.CjdaColumns.TIME, String.valueOf(time));
		v.put(Provider.CjdaColumns.TYPE, type);
		v.put(Provider.CjdaColumns.VALUE, value);
		v.put(Provider.CjdaColumns.VALUE1, value1);
		cr.insert(Provider.CjdaColumns.CONTENT_URI, v);
	}

	/** The stored feed channels, in their order; empty when none. */
	public static ArrayList<YmkkChannelData> getYmkkChannelList(ContentResolver cr) {
		ArrayList<YmkkChannelData> list = new ArrayList<YmkkChannelData>();
		// The try is entered only once the cursor is known to be non-null, so the finally always
		// has a cursor to close.
		Cursor cursor = cr.query(Provider.YmkkChannelColumns.CONTENT_URI, null, null, null,
				Provider.YmkkChannelColumns.DEFAULT_SORT_ORDER);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					YmkkChannelData data = new YmkkChannelData();
					// getColumnIndexOrThrow throws IllegalArgumentException when a column is
					// absent, and the finally still closes the cursor.
					data.setChannel_id(cursor.getInt(cursor.getColumnIndexOrThrow(Provider.YmkkChannelColumns.CHANNEL_ID)));
					data.setChannel_name(cursor.getString(cursor.getColumnIndexOrThrow(Provider.YmkkChannelColumns.CHANNEL_NAME)));
					data.setLast_request_time(cursor.getString(cursor.getColumnIndexOrThrow(Provider.YmkkChannelColumns.LAST_REQUESTTIME)));
					list.add(data);
				}
			} finally {
				cursor.close();
			}
		}
		return list;
	}
}
