/*
 * Plain mutable holder for one record: an int uuid, a time string and two further strings,
 * chixushijian and jiangeshijian. These are filled by the four-argument constructor or by the
 * setters. No value is checked or formatted, so nulls and any text are stored as given.
 */
package com.selvebex.pregnantassistant.date;

public class GsData {

	private int uuid;
	private String time;
	
	private String chixushijian;
	private String jiangeshijian;
	/**
	 * Leaves uuid at 0 and all three strings null until the setters run.
	 */
	public GsData() {
		super();
	}
	
	public GsData(int uuid, String time, String chixushijian,
			String jiangeshijian) {
		super();
		this.uuid = uuid;
		this.time = time;
		this.chixushijian = chixushijian;
		this.jiangeshijian = jiangeshijian;
	}

	public int getUuid() {
		return uuid;
	}
	public void setUuid(int uuid) {
		this.uuid = uuid;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getChixushijian() {
		return chixushijian;
	}
	public void setChixushijian(String chixushijian) {
		this.chixushijian = chixushijian;
	}
	public String getJiangeshijian() {
		return jiangeshijian;
	}
	public void setJiangeshijian(String jiangeshijian) {
		this.jiangeshijian = jiangeshijian;
	}
	
	
}
