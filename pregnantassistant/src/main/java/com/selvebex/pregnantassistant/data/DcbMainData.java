package com.selvebex.pregnantassistant.data;

/** An item of a hospital-bag category (Constants.DCB_*) and whether the user's bag holds it. */
public class DcbMainData {
	private String title;
	private String content;
	private String numbers;
	private String ratings;
	private boolean isAlreadyAdd;

	public DcbMainData(String title, String content, String numbers, String ratings, boolean isAlreadyAdd) {
		this.title = title;
		this.content = content;
		this.numbers = numbers;
		this.ratings = ratings;
		this.isAlreadyAdd = isAlreadyAdd;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getNumbers() {
		return numbers;
	}

	/** A float, as text. */
	public String getRatings() {
		return ratings;
	}

	public boolean getIsAlreadyAdd() {
		return isAlreadyAdd;
	}

	public void setIsAlreadyAdd(boolean isAlreadyAdd) {
		this.isAlreadyAdd = isAlreadyAdd;
	}
}
