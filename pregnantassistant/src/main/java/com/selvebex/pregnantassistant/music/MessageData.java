/*
 * Holds one replay message and parses it from JSON. getMessagesFromJSONArray walks an array of
 * entries, reads the audio, ppt and comments arrays from each entry's trackMap, turns each element
 * into a MessageData through getMessageFromJSON, and tags it with its track number. Each of the
 * three lists then loses later repeats of an originalMessageId before all three are returned. The
 * selected flag is the only state changed after parsing; CommentsAdapter toggles it to highlight
 * one row.
 */
package com.selvebex.pregnantassistant.music;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageData {
	/**
	 * Track tag set by getMessagesFromJArray: 2 for audio, 3 for ppt, 4 for comments. It is
	 * separate from type, which comes from the message itself.
	 */
	private int messageType;
	private int timestamp;
	private int duration;
	private long originalMessageId;
	private String chatCode;
	private String chatName;
	private String fromNickname;
	private String toNickname;

	// content(originalUrl duration---audio)
	private String url;
	/**
	 * The content object's duration, read only for types other than 2; CommentsAdapter shows it as
	 * seconds.
	 */
	private int durationC;
	private int durationInMS;

	// content(originaldata--ppt)
	private String data;

	private boolean isGroupMessage;
	private boolean isRead;
	private String chat;
	private String toName;

	private boolean isSelected = false; // 是否高亮

	/**
	 * The message's own type; getMessageFromJSON keeps only 6, 2 and 4, and CommentsAdapter
	 * chooses the row layout from it.
	 */
	private int type;

	private long time;

	private boolean isInnerMessage;

	private int uniqTag;

	private String fromName;

	private int unitTimestamp;

	/**
	 * Cuts the id out of data between "messageId=" (10 characters, hence the +10) and "&index", so
	 * "...messageId=123&index=4" prints "id--->123"; empty or null data prints as is.
	 */
	@Override
	public String toString() {
		String text = getData();
		if (!TextUtils.isEmpty(text)) {
			int idStart = text.indexOf("messageId=");
			int idEnd = text.indexOf("&index");
			text = text.substring(idStart + 10, idEnd);
		}
		return "id--->" + text;
	}

	public MessageData() {

	}

	public MessageData(int messageType, int timestamp, int duration, long originalMessageId, String chatCode,
			String chatName, String fromNickname, String toNickname, String url, int durationC, int durationInMS,
			String data, int type, long time, boolean isInnerMessage, boolean isGroupMessage, boolean isRead,
			int uniqTag, String fromName, String chat, String toName, int unitTimestamp) {
		this.messageType = messageType;
		this.timestamp = timestamp;
		this.duration = duration;
		this.originalMessageId = originalMessageId;
		this.chatCode = chatCode;
		this.chatName = chatName;
		this.fromNickname = fromNickname;
		this.toNickname = toNickname;
		this.url = url;
		this.durationC = durationC;
		this.durationInMS = durationInMS;
		this.data = data;
		this.type = type;
		this.time = time;
		this.isInnerMessage = isInnerMessage;
		this.isGroupMessage = isGroupMessage;
		this.isRead = isRead;
		this.uniqTag = uniqTag;
		this.fromName = fromName;
		this.chat = chat;
		this.toName = toName;
		this.unitTimestamp = unitTimestamp;
	}

	/**
	 * Returns [audio, comments, ppt] in that order, not the order the tracks are read. A
	 * JSONException, such as a trackMap missing one of the three arrays, stops parsing and returns
	 * the outer list empty, since the three lists are added only after the loop.
	 */
	public static ArrayList<ArrayList<MessageData>> getMessagesFromJSONArray(JSONArray array) {
		ArrayList<ArrayList<MessageData>> arrayList = new ArrayList<ArrayList<MessageData>>();
		ArrayList<MessageData> audiolist = new ArrayList<MessageData>();
		ArrayList<MessageData> pptlist = new ArrayList<MessageData>();
		ArrayList<MessageData> commentslist = new ArrayList<MessageData>();

		try {
			for (int i = 0; i < array.length(); i++) {

				// Each array element must hold a trackMap object with audio, ppt and comments
				// arrays; getJSONArray throws on a missing one.
				JSONObject trackMap = array.optJSONObject(i).optJSONObject("trackMap");
				JSONArray audio = trackMap.getJSONArray("audio");
				ArrayList<MessageData> audioMessages = new ArrayList<MessageData>();
				if (audio.length() != 0) {
					audioMessages = getMessagesFromJArray(audio, 2);
					audiolist.addAll(audioMessages);
				}

				JSONArray ppt = trackMap.getJSONArray("ppt");
				ArrayList<MessageData> pptMessages = new ArrayList<MessageData>();
				if (ppt.length() != 0) {
					pptMessages = getMessagesFromJArray(ppt, 3);
					pptlist.addAll(pptMessages);
				}

				JSONArray comments = trackMap.getJSONArray("comments");
				ArrayList<MessageData> commentMessages = new ArrayList<MessageData>();
				if (comments.length() != 0) {
					commentMessages = getMessagesFromJArray(comments, 4);
					commentslist.addAll(commentMessages);
				}
			}
			// Removing repeats happens within each track on its own, so the same id may still
			// appear in two different tracks.
			dealData(audiolist);
			dealData(commentslist);
			dealData(pptlist);
			arrayList.add(audiolist);
			arrayList.add(commentslist);
			arrayList.add(pptlist);
			return arrayList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}

	// Drops entries whose originalMessageId already occurred earlier in the list
	private static void dealData(ArrayList<MessageData> list) {
		ArrayList<Long> ids = new ArrayList<Long>();
		ArrayList<MessageData> duplicates = new ArrayList<MessageData>();

		// Keeps the first object for each id and marks every later one. With ids [5, 7, 5, 5], the
		// list becomes [5, 7] with the original first 5.
		for (MessageData data : list) {
			long id = data.getOriginalMessageId();
			if (ids.contains(id)) {
				duplicates.add(data);
			} else {
				ids.add(id);
			}
		}

		Iterator<MessageData> itor = duplicates.iterator();
		while (itor.hasNext()) {
			MessageData data = itor.next();
			// MessageData does not override equals, so remove matches by identity and drops
			// exactly the marked object, never the first one kept.
			list.remove(data);
		}

	}

	/**
	 * Messages that getMessageFromJSON rejects (null) are skipped, and each kept message gets the
	 * given track tag in messageType.
	 */
	public static ArrayList<MessageData> getMessagesFromJArray(JSONArray array, int type) {
		ArrayList<MessageData> list = new ArrayList<MessageData>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			MessageData data = getMessageFromJSON(object);
			if (data != null) {
				data.setMessageType(type);
				list.add(data);
			}
		}
		return list;
	}

	/**
	 * Fills fields in read order. Returns null for a type other than 6, 2 or 4, and returns the
	 * partly filled object if a JSONException is thrown before the end.
	 */
	public static MessageData getMessageFromJSON(JSONObject object) {
		MessageData messageData;
		messageData = new MessageData();
		try {
			int timestamp = object.optInt("timestamp");
			messageData.setTimestamp(timestamp);
			int duration = object.optInt("duration");
			messageData.setDuration(duration);
			int unitTimestamp = object.optInt("unitTimestamp");
			messageData.setUnitTimestamp(unitTimestamp);
			// getJSONObject throws if "message" is absent, leaving only the timestamp, duration
			// and unitTimestamp fields set on the returned object.
			JSONObject message = object.getJSONObject("message");
			long originalMessageId = message.optLong("originalMessageId");
			messageData.setOriginalMessageId(originalMessageId);
			String chatCode = message.optString("chatCode");
			messageData.setChatCode(chatCode);
			String chatName = message.optString("chatName");
			messageData.setChatName(chatName);
			String fromNickname = message.optString("fromNickname");
			messageData.setFromNickname(fromNickname);
			String toNickname = message.optString("toNickname");
			messageData.setToNickname(toNickname);

			int type = message.optInt("type");
			// This check comes after several fields are set, but the rejected object is discarded,
			// so nothing set before it is kept.
			if (type != 6 && type != 2 && type != 4) {
				return null;
			}
			messageData.setType(type);
			long time = message.optLong("time");
			messageData.setTime(time);
			boolean isInnerMessage = message.optBoolean("isInnerMessage");
			messageData.setInnerMessage(isInnerMessage);

			boolean isGroupMessage = message.optBoolean("isGroupMessage");
			messageData.setGroupMessage(isGroupMessage);
			boolean isRead = message.optBoolean("isRead");
			messageData.setRead(isRead);
			int uniqTag = message.optInt("uniqTag");
			messageData.setUniqTag(uniqTag);
			String fromName = message.optString("fromName");
			messageData.setFromName(fromName);
			String chat = message.optString("chat");
			messageData.setChat(chat);
			String toName = message.optString("toName");
			messageData.setToName(toName);
			// Type 2 carries its content as a plain string; other types carry an object with url,
			// duration, durationInMS and data, where data is the image URI that PptHolder loads.
			if (type != 2) {

				// A type other than 2 without a content object throws here, so url, durations and
				// data stay unset on the returned object.
				JSONObject contentObject = message.getJSONObject("content");
				String url = contentObject.optString("url");
				messageData.setUrl(url);
				int durationC = contentObject.optInt("duration");
				messageData.setDurationC(durationC);
				int durationInMS = contentObject.optInt("durationInMS");
				messageData.setDurationInMS(durationInMS);
				String data = contentObject.optString("data");
				messageData.setData(data);

			} else {

				// Stored in data as well, so data means either the text or the content object's
				// data field, depending on type.
				String content = message.optString("content");
				messageData.setData(content);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return messageData;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public long getOriginalMessageId() {
		return originalMessageId;
	}

	public void setOriginalMessageId(long originalMessageId) {
		this.originalMessageId = originalMessageId;
	}

	public String getChatCode() {
		return chatCode;
	}

	public void setChatCode(String chatCode) {
		this.chatCode = chatCode;
	}

	public String getChatName() {
		return chatName;
	}

	public void setChatName(String chatName) {
		this.chatName = chatName;
	}

	public String getFromNickname() {
		return fromNickname;
	}

	public void setFromNickname(String fromNickname) {
		this.fromNickname = fromNickname;
	}

	public String getToNickname() {
		return toNickname;
	}

	public void setToNickname(String toNickname) {
		this.toNickname = toNickname;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getDurationC() {
		return durationC;
	}

	public void setDurationC(int durationC) {
		this.durationC = durationC;
	}

	public int getDurationInMS() {
		return durationInMS;
	}

	public void setDurationInMS(int durationInMS) {
		this.durationInMS = durationInMS;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isInnerMessage() {
		return isInnerMessage;
	}

	public void setInnerMessage(boolean isInnerMessage) {
		this.isInnerMessage = isInnerMessage;
	}

	public boolean isGroupMessage() {
		return isGroupMessage;
	}

	public void setGroupMessage(boolean isGroupMessage) {
		this.isGroupMessage = isGroupMessage;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public int getUniqTag() {
		return uniqTag;
	}

	public void setUniqTag(int uniqTag) {
		this.uniqTag = uniqTag;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getChat() {
		return chat;
	}

	public void setChat(String chat) {
		this.chat = chat;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public int getUnitTimestamp() {
		return unitTimestamp;
	}

	public void setUnitTimestamp(int unitTimestamp) {
		this.unitTimestamp = unitTimestamp;
	}

}
