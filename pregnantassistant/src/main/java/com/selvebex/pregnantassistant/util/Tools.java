package com.selvebex.pregnantassistant.util;

/**
 * A tool of the home's tool bar: its id, icon, whether it carries the "recommended" tip (non-zero: the
 * stage's recommendations; the user's own choices carry 0) and its name (a string resource).
 */
public class Tools {

	private int id;

	private int resourse;

	private int visible;

	private int detail;

	public Tools(int id, int resourse, int visible, int detail) {
		this.id = id;
		this.resourse = resourse;
		this.visible = visible;
		this.detail = detail;
	}

	public int getId() {
		return id;
	}

	public int getResourse() {
		return resourse;
	}

	public void setResourse(int resourse) {
		this.resourse = resourse;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public int getDetail() {
		return detail;
	}
}
