/* Part of the local server (stubs) that stands in for the app's servers on this machine; see LocalServer. */
package com.selvebex.localserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The audio course: class info, the replay timeline (the messages after the cursor; a live replay gives at
 * most two new ones a request), the course page whose links open a replay in the app, and the audio clips
 * (short WAV tones) and slides (one-colour PNGs) those messages point at.
 */
class MusicRoutes {

	static final JSONObject data = Data.load("music.json");

	static final String MEDIA = "http://media.example/robot/replay/";

	static JSONObject replay(String id) throws Exception {
		JSONArray replays = data.getJSONArray("replays");
		for (int i = 0; i < replays.length(); i++) {
			if (replays.getJSONObject(i).getString("replayId").equals(id)) {
				return replays.getJSONObject(i);
			}
		}
		return null;
	}

	static void register() {
		LocalServer.route("/robot/replay/getPublishedReplay", r -> {
			JSONObject replay = replay(r.param("replayId"));
			if (replay == null) {
				return Reply.json(new JSONObject().put("code", 404).put("message", "no such replay"));
			}
			int audio = 0, ppt = 0, comments = 0;
			JSONArray units = replay.getJSONArray("units");
			for (int i = 0; i < units.length(); i++) {
				int type = units.getJSONObject(i).getInt("type");
				audio += type == 6 ? 1 : 0;
				ppt += type == 4 ? 1 : 0;
				comments += type == 2 ? 1 : 0;
			}
			return Reply.json(new JSONObject().put("replayId", replay.getString("replayId"))
					.put("mode", replay.getInt("mode")).put("createTime", replay.getLong("createTime"))
					.put("audioCount", audio).put("pptCount", ppt).put("commentCount", comments)
					.put("settings", new JSONObject().put("skinColor", replay.getString("skinColor"))
							.put("pptCover", MEDIA + "image?color=" + replay.getString("cover"))
							.put("logo", new JSONObject().put("url", MEDIA + "image?color=" + replay.getString("logo"))))
					.put("script", new JSONObject().put("topic", replay.getString("topic"))
							.put("speakerName", replay.getString("speakerName"))));
		});
		LocalServer.route("/replayTimeline", r -> {
			JSONObject replay = replay(r.param("replayId"));
			String cursor = r.param("lastKeyMessageId");
			JSONArray list = new JSONArray();
			if (replay == null) {
				return Reply.json(new JSONObject().put("mode", 0).put("lastKeyMessageId", cursor).put("messageUnitList", list));
			}
			boolean live = replay.getInt("mode") != 3;
			long after = cursor == null || cursor.isEmpty() ? 0 : Long.parseLong(cursor);
			JSONArray units = replay.getJSONArray("units");
			int timestamp = 0;
			for (int i = 0; i < units.length(); i++) {
				JSONObject u = units.getJSONObject(i);
				int duration = u.getInt("type") == 6 ? u.getInt("duration") * 1000 : 0;
				if (u.getLong("id") > after && !(live && list.length() == 2)) {
					list.put(unit(u, timestamp, duration, i));
					cursor = String.valueOf(u.getLong("id"));
				}
				timestamp += duration;
			}
			return Reply.json(new JSONObject().put("mode", replay.getInt("mode")).put("lastKeyMessageId", cursor == null ? "" : cursor)
					.put("messageUnitList", list));
		});
		LocalServer.route("/course", r -> {
			StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>课堂</title>"
					+ "<meta name=\"description\" content=\"PowerNote 孕期课堂\"></head><body><h3>课堂</h3>\n"
					+ "<script>function openReplay(id){window.HTMLOUT.pugPageAndPerformActivity('adding://putPage?value='"
					+ "+encodeURIComponent(JSON.stringify({targetReplayId:id,targetReplayToken:''}))+'&callback=null',"
					+ "'adding://performActivity?name=openReplay&callback=null');return false;}</script>\n");
			JSONArray replays = data.getJSONArray("replays");
			for (int i = 0; i < replays.length(); i++) {
				JSONObject replay = replays.getJSONObject(i);
				String id = replay.getString("replayId");
				page.append("<p><a href=\"adding://putPage?value=%7B%22targetReplayId%22%3A%22").append(id)
						.append("%22%7D&callback=null\" onclick=\"return openReplay('").append(id).append("')\">")
						.append(replay.getString("topic")).append(" · ").append(replay.getString("speakerName"))
						.append(replay.getInt("mode") == 3 ? " (回放)" : " (直播)").append("</a></p>\n");
			}
			return Reply.html(page.append("</body></html>").toString());
		});
		LocalServer.route("/robot/replay/audio", r -> new Reply(200, "audio/wav", wav(r.intParam("seconds", 1))));
		LocalServer.route("/robot/replay/image", r -> new Reply(200, "image/png", png(Integer.parseInt(r.param("color"), 16))));
	}

	static JSONObject unit(JSONObject u, int timestamp, int duration, int index) throws Exception {
		long id = u.getLong("id");
		int type = u.getInt("type");
		JSONObject message = new JSONObject().put("originalMessageId", id).put("type", type)
				.put("fromNickname", u.getString("from")).put("time", 1450000000L + timestamp / 1000);
		if (type == 6) {
			String url = MEDIA + "audio?messageId=" + id + "&index=" + index + "&seconds=" + u.getInt("duration");
			message.put("content", new JSONObject().put("url", url).put("data", url)
					.put("duration", u.getInt("duration")).put("durationInMS", duration));
		} else if (type == 4) {
			String url = MEDIA + "image?color=" + u.getString("image");
			message.put("content", new JSONObject().put("url", url).put("data", url).put("duration", 0).put("durationInMS", 0));
		} else {
			message.put("content", u.getString("text"));
		}
		JSONObject item = new JSONObject().put("timestamp", timestamp).put("duration", duration)
				.put("unitTimestamp", timestamp).put("message", message);
		JSONArray none = new JSONArray(), one = new JSONArray().put(item);
		return new JSONObject().put("trackMap", new JSONObject().put("audio", type == 6 ? one : none)
				.put("ppt", type == 4 ? one : none).put("comments", one));
	}

	/** A tone of the given length: 8 kHz, 8-bit mono WAV. */
	static byte[] wav(int seconds) throws IOException {
		int n = 8000 * seconds;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("RIFF");
		out.writeInt(Integer.reverseBytes(36 + n));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(8000));
		out.writeInt(Integer.reverseBytes(8000));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 8));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(n));
		for (int i = 0; i < n; i++) {
			out.writeByte((int) (128 + 60 * Math.sin(i * 2 * Math.PI * 440 / 8000)));
		}
		return bytes.toByteArray();
	}

	/** A 32x32 PNG of one colour. */
	static byte[] png(int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < 32; y++) {
			raw.write(0);
			for (int x = 0; x < 32; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		byte[] buf = new byte[8192];
		byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", new byte[] {0, 0, 0, 32, 0, 0, 0, 32, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return bytes.toByteArray();
	}

	static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
		out.writeInt(body.length);
		out.writeBytes(type);
		out.write(body);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("ISO-8859-1"));
		crc.update(body);
		out.writeInt((int) crc.getValue());
	}
}
