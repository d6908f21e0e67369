package com.selvebex.pregnantassistant.ymkk;

/** A feed item of type 5: the pregnancy notice of the day (baby length and weight, week and day, days left). */
public class YmkkPregnancyData extends YmkkFeedData {
	private float length;
	private float weight;
	private int week;
	private int day;
	private int lastDay;

	public float getLength() {
		return length;
	}

	public void setLength(float length) {
		this.length = length;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getLastDay() {
		return lastDay;
	}

	public void setLastDay(int lastDay) {
		this.lastDay = lastDay;
	}
}
