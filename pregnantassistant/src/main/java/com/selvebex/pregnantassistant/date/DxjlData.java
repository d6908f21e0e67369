package com.selvebex.pregnantassistant.date;

/** A belly photo (dxjl table): its user, time (ms, as text), image URI and note. */
public class DxjlData {
	private int id;
	private int uuid;
	private String time;
	private String uri;
	private String content;

	public DxjlData(int uuid, String time, String uri, String content) {
		this.uuid = uuid;
		this.time = time;
		this.uri = uri;
		this.content = content;
	}

	public DxjlData(int id, int uuid, String time, String uri, String content) {
		this(uuid, time, uri, content);
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public int getUuid() {
		return uuid;
	}

	public String getTime() {
		return time;
	}

	public String getUri() {
		return uri;
	}

	public String getContent() {
		return content;
	}
}
