/*
 * Holds one diary entry and passes it between Android components as a Parcelable. writeToParcel
 * writes id, uuid, path, time and content in that order, and CREATOR reads them back in the same
 * order through the five-argument constructor.
 */
package com.selvebex.pregnantassistant.date;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A diary entry (yqrj table): its user, picture paths (JSON {"path":[...]} or ""), time (ms, as text)
 * and text.
 */
public class YmrjData implements Parcelable {
	private int id;
	private int uuid;
	private String path;
	private String time;
	private String content;

	public static final Parcelable.Creator<YmrjData> CREATOR = new Parcelable.Creator<YmrjData>() {
		@Override
		public YmrjData createFromParcel(Parcel in) {
			// The read order must match writeToParcel exactly, so adding or reordering a field
			// means changing both places.
			return new YmrjData(in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public YmrjData[] newArray(int size) {
			return new YmrjData[size];
		}
	};

	/**
	 * Leaves id at its default of 0.
	 */
	public YmrjData(int uuid, String path, String time, String content) {
		this.uuid = uuid;
		this.path = path;
		this.time = time;
		this.content = content;
	}

	public YmrjData(int id, int uuid, String path, String time, String content) {
		this(uuid, path, time, content);
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public int getUuid() {
		return uuid;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Only path and content have setters. id, uuid and time cannot change after construction.
	 */
	public void setPath(String path) {
		this.path = path;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(uuid);
		dest.writeString(path);
		dest.writeString(time);
		dest.writeString(content);
	}
}
