package com.selvebex.pregnantassistant.data;

/**
 * An item of the user's hospital bag (dcb table), or a category title row of the bag's list
 * (content = the category name, listType = the title type).
 */
public class DcbData {
	private int id;
	private long uuid;
	private int type;
	private String content;
	private String count;
	private boolean isChecked;
	private int listType;

	public DcbData(long uuid, int type, String content, String count, boolean isChecked) {
		this.uuid = uuid;
		this.type = type;
		this.content = content;
		this.count = count;
		this.isChecked = isChecked;
	}

	public DcbData(int id, int uuid, int type, String content, String count, boolean isChecked) {
		this(uuid, type, content, count, isChecked);
		this.id = id;
	}

	public DcbData(String content, int listType) {
		this.content = content;
		this.listType = listType;
	}

	public int getId() {
		return id;
	}

	public long getUuid() {
		return uuid;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getCount() {
		return count;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public int getListType() {
		return listType;
	}

	public void setListType(int listType) {
		this.listType = listType;
	}
}
