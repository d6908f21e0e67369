/*
 * Turns the rows of a database cursor into a list of objects, each holding just the int from the
 * messageid column.
 */
package com.selvebex.pregnantassistant.data;

import android.database.Cursor;

import java.util.ArrayList;

public class YmtcMessageStoreData {
	private int mMessageId;

	public void setMessageId(int id) {
		mMessageId = id;
	}

	public int getMessageId() {
		return mMessageId;
	}

	/**
	 * Returns an empty list for a null cursor or one with no rows. A non-null cursor is closed in
	 * finally, so callers must not use it afterwards.
	 */
	public static ArrayList<YmtcMessageStoreData> getDataListFromCursor(
			Cursor data) {
		ArrayList<YmtcMessageStoreData> dataList = new ArrayList<YmtcMessageStoreData>();
		if (data != null) {
			try {

				// 移动到第一条记录
				if (data.moveToFirst()) {
					do {
						YmtcMessageStoreData ymtcMessageStoreData = new YmtcMessageStoreData();
						// If reading the column throws, the exception is only printed and the row
						// is still added with message id 0.
						try {
							ymtcMessageStoreData.setMessageId(data.getInt(data
									.getColumnIndex("messageid")));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						dataList.add(ymtcMessageStoreData);
					} while (data.moveToNext());
				}
			} finally {
				data.close();
			}
		}
		return dataList;
	}

}
