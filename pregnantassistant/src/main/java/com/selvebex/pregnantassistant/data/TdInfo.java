package com.selvebex.pregnantassistant.data;

/** A fetal-movement count (td table): its time "yyyy-MM-dd HH:mm:ss" and the count. */
public class TdInfo {
	private String time;
	private int value;

	public TdInfo(String time, int value) {
		this.time = time;
		this.value = value;
	}

	public String getTime() {
		return time;
	}

	public int getValue() {
		return value;
	}
}
