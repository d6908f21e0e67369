package com.selvebex.pregnantassistant.data;

import java.util.ArrayList;

import android.database.Cursor;

/** One check-up of the check-up calendar: its user (uuid) and its day (ms, as text). */
public class CjrlData {
	private int id;
	private long uuid;
	private String time;

	public CjrlData(long uuid, String time) {
		this.uuid = uuid;
		this.time = time;
	}

	public CjrlData(int id, long uuid, String time) {
		this(uuid, time);
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public long getUuid() {
		return uuid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/** The rows of a cjrl cursor (_id, uuid, time). */
	public static ArrayList<CjrlData> getDataListFromCursor(Cursor cursor) {
		ArrayList<CjrlData> list = new ArrayList<CjrlData>();
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			list.add(new CjrlData(cursor.getInt(cursor.getColumnIndex("_id")),
					cursor.getLong(cursor.getColumnIndex("uuid")), cursor.getString(cursor.getColumnIndex("time"))));
		}
		return list;
	}
}
