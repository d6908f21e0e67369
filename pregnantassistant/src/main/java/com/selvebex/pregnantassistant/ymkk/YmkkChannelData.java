package com.selvebex.pregnantassistant.ymkk;

/** A feed channel (ymkk_channel table): its id, name and when it was last requested (seconds, as text). */
public class YmkkChannelData {
	private int channel_id;
	private String channel_name;
	private String last_request_time;

	public int getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(int channel_id) {
		this.channel_id = channel_id;
	}

	public String getChannel_name() {
		return channel_name;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}

	public String getLast_request_time() {
		return last_request_time;
	}

	public void setLast_request_time(String last_request_time) {
		this.last_request_time = last_request_time;
	}
}
