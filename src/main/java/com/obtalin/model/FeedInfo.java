/*
 * Fills a feed entry from one JSON object through toObject; there is no JSON constructor, so
 * callers create the object and then call it. Most keys use opt reads, so absent ones leave 0,
 * false or an empty string. type picks extra parsing: 2 adds a SongOwner, and 3 replaces url,
 * title, name and photo with share fields. A nested JSON string under "extendData" supplies the
 * lyric time offset.
 */
package com.obtalin.model;

import com.obtalin.template.IJsonToObject;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedInfo implements IJsonToObject {
	public boolean video;
	public boolean chorus;
	public boolean deleted;
	public int type;
	public int feedId;
	public int userId;
	public String nickname;
	public String size;
	public String head;
	public String comment;
	public String url;
	public String photo;
	public String mel;
	public int length;
	public int listenCount;
	public String lyric;
	public String description;
	public String originalArtist;
	public String place;
	public long melodyId;
	public long createTime;
	public long createAt;

	public int commentCount;
	public int praiseCount;
	public String name;
	public String device;
	public int singWithMic;
	public int chorusCreator;
	public int chorusSourceId;   //合唱歌曲ID
	public String chorusInfo;
	public int lyricTimeOffset;
	public int eqIndex;
	public int startTime;
	public int endTime;
	public float musicVolume;
	public float micVolume;
	public int partner;
	public int musicPitch;
	public boolean isShort;
	public Accessory songBox;
	public SongOwner songOwner;
	public boolean hasPacket;
	public int packetNum;

	@Override
	public void toObject(JSONObject json) {
		type = json.optInt("type");
		comment = json.optString("comment");
		userId = json.optInt("uid");
		json.optLong("birthday");
		createTime = json.optLong("createTime");
		createAt = json.optLong("createAt");
		json.optInt("sex");
		praiseCount = json.optInt("praiseCount");
		description = json.optString("desc");
		nickname = json.optString("nickname");
		melodyId = json.optLong("melodyId");
		url = json.optString("mp3");
		commentCount = json.optInt("commentCount");
		photo = json.optString("photo");
		json.optString("sign");
		feedId = json.optInt("id");
		json.optInt("area");
		name = json.optString("name");
		device = json.optString("device");
		length = json.optInt("length");
		head = json.optString("head");
		place = json.optString("place");
		listenCount = json.optInt("listen");
		originalArtist = json.optString("originalArtist");
		lyric = json.optString("lyric");
		deleted = json.optBoolean("isDel");
		singWithMic = json.optInt("singWithMic");
		// The null fallback keeps a missing mode apart from an empty one; only the exact value
		// "video" sets the flag.
		String mode = json.optString("mode", null);
		video = mode != null && mode.equals("video");
		// Only the integer 1 counts as chorus; any other value or a missing key gives false.
		chorus = json.optInt("isChorus") == 1;
		chorusCreator = json.optInt("chorusCreator");
		chorusInfo = json.optString("chorusInfo", null);
		size = json.optString("size", null);
		mel = json.optString("mel");
		chorusSourceId = json.optInt("chorusSourceId");
		eqIndex = json.optInt("eqIndex");
		startTime = json.optInt("startTime");
		endTime = json.optInt("endTime");
		// optDouble returns NaN for a missing key, so absent volumes are NaN rather than 0.
		musicVolume = (float) json.optDouble("musicVol");
		micVolume = (float) json.optDouble("micVol");
		musicPitch = json.optInt("musicPitch");
		partner = json.optInt("partner");

		// Parse SongOwner
		final int MSG_TYPE_PK = 2;
		// Deleted type-2 feeds skip this and keep songOwner unchanged. A non-deleted one needs a
		// "songOwner" object, because without one songOwnerJSON is null and the reads throw.
		if (type == MSG_TYPE_PK && !deleted) {
			JSONObject songOwnerJSON = json.optJSONObject("songOwner");
			SongOwner owner = new SongOwner();
			owner.userId = songOwnerJSON.optInt("uid");
			songOwnerJSON.optInt("sex");
			songOwnerJSON.optInt("area");
			owner.nickname = songOwnerJSON.optString("nickname");
			songOwnerJSON.optString("sign");
			owner.head = songOwnerJSON.optString("head");
			songOwnerJSON.optLong("birthday");
			songOwner = owner;
		}

		final int MSG_TYPE_SHARE = 3;
		// Runs after the common fields, so these values overwrite what came from "mp3",
		// "originalArtist", "name" and "photo".
		if (type == MSG_TYPE_SHARE) {
			url = json.optString("url");
			originalArtist = json.optString("title");
			if (originalArtist == null ||
					originalArtist.length() == 0) {
				// An empty title falls back to the url, so the field is not left empty.
				originalArtist = url;
			}

			name = json.optString("content");
			photo = json.optString("image");
		}

		// Parse lyric time offset
		if (json.has("extendData")) {
			String extendData = json.optString("extendData");
			if (extendData.contains("LyricTimeOffset")) {
				try {
					JSONObject jsonObject = new JSONObject(extendData);
					if (jsonObject.has("LyricTimeOffset")) {
						// The value is scaled by 1000 and truncated, so 1.5 becomes 1500. A parse
						// failure is logged and leaves lyricTimeOffset unchanged.
						this.lyricTimeOffset = (int)(jsonObject.optDouble("LyricTimeOffset") * 1000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		int isShort = json.optInt("isShort");
		this.isShort = isShort == 1;
		this.hasPacket = json.optBoolean("hasPacket", false);
		// packetNum is read only when hasPacket is true; otherwise it keeps its earlier value.
		if (hasPacket) {
			this.packetNum = json.optInt("packetNum");
		}
		songBox = Accessory.fromJson(json.optJSONObject("songBox"));
	}

	/**
	 * A non-static inner class, so each instance is bound to the FeedInfo whose toObject created
	 * it.
	 */
	public class SongOwner {
		public int userId;
		public String nickname;
		public String head;
	}
}
