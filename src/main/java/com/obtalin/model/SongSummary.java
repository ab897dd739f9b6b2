/*
 * Holds one sung song's data and moves it between server JSON, a local recording, Android parcels
 * and the media session. toObject, which the JSON constructor calls, fills the fields from a
 * server object and falls back across differing key names. The recording constructor fills only
 * the name, id, file path and video flag, plus the artist and icon when they are given.
 * writeToParcel and CREATOR must handle the same fields in the same order, and toMediaDescription
 * relies on that by putting the object itself into the description extras.
 */
package com.obtalin.model;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaDescriptionCompat;

import com.obtalin.family.model.PopularityInfo;
import com.obtalin.family.model.WealthInfo;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.template.IJsonToObject;
import com.obtalin.videoclips.model.MaterialInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌曲概述
 * 
 */
public class SongSummary implements IShareModel, IJsonToObject,Parcelable{
    /**
     * Starts at -1 and stays there for summaries built from a recording; toObject sets it from
     * "uid", which gives 0 when the key is missing.
     */
    public int userId = -1;//演唱者UID
    /**
     * Also -1 until set; toObject gives 0 when "id" is missing.
     */
    public long songId = -1;//歌曲唯一标志
    public String songName = "";//歌曲名称
    public String singerNick = "";//演唱者昵称
    public String photo = "";//封面URL
    /**
     * toObject fills this from the same "photo" key as photo, which is also headUrl's last
     * fallback.
     */
    public String coverPhoto;//歌曲封面
    public int listenCount = 0;//收听人次
    public int length;//时长
    public String mp3Path;//歌曲文件地址
    public long createTime;//演唱时间
    public String desc;//歌曲描述
    public long melodyId;//歌曲旋律
    public int commentCount;//评论数
    public int praiseCount;//点赞数
    public String device;//设备型号
    public String place;//演唱地点
    public String lyric;//歌词
    public String headUrl;//演唱者头像
    public boolean isDeleted;
    public Accessory accessory;
    public String originalArtist;// 歌曲原作者
    public int singWithMic;
    public int eqIndex;
    public int chorusCount;
    public boolean isChorus;
    public int chorusSourceId;
    public int chorusCreator;
    public boolean isVideo;

    public int songType;
    public int logoType;
    /**
     * In milliseconds: the extendData offset in seconds times 1000, plus the JSON startTime.
     */
    public int lyricTimeOffset;

    /**
     * toObject reads packetNum only when this is true, so otherwise packetNum keeps its earlier
     * value.
     */
    public boolean hasPacket;
    public int packetNum;
    public int showType;
    public int singerLevel;
    public int popularLevel;
    public int giftCount;

    public int shareCount;

    public boolean isShort;
    public MaterialInfo materialInfo;
    public boolean isFan;
    public WealthInfo wealthInfo;
    public PopularityInfo popularityInfo;

    //分享之后将时间戳加入分享链接用
    public long shareTimestamp;

    /**
     * Null when the JSON has no label object, or when any of its three keys fails to read or
     * parse.
     */
    public LabelInfo label;
    public long topTime;

    public int startTime;
    public int endTime;
    /**麦克风音量*/
    public float micVolume;
    /**音乐音量*/
    public float musicVolume;
    /**音调或pitch*/
    public int musicPitch;
    /**合唱信息json*/
    public String chorusInfo;
    /**合唱合作者id*/
    public int partnerId;
    /**
     * These three are not written to a Parcel, so a copy made through CREATOR has them at 0 or
     * false; accessory is not written either and comes back null.
     */
    public int ownerUid;
    public int shareLimit;
    public boolean pauseOnStop;

    public SongSummary() {
    }

    /**
     * recordModel 1 or 3 marks the recording as video. A null songInfo leaves singerNick and photo
     * as empty strings, and every field not set here keeps its default.
     */
    public SongSummary(SingRecordData recordData, SongInfo songInfo) {
        this.songName = recordData.musicName;
        this.songId = recordData.musicID;
        this.mp3Path = recordData.finalMp3Path;
        this.isVideo = recordData.recordModel == 1
                || recordData.recordModel == 3;
        if(songInfo != null) {
            this.singerNick = songInfo.artist;
            this.photo = songInfo.icon;
        }
    }

    /**
     * Overwrites shareTimestamp with the current time on every call. The uid is appended twice:
     * once as uid and once as the start of shareId, with the timestamp directly after it. For
     * songId 7, uid 42 and a time of 1000, the tail reads 7?from=shareLink&uid=42&shareId=421000.
     */
    public String buildShareLink(){
        shareTimestamp = System.currentTimeMillis();
        return new StringBuffer().append("https://app.example/song/").append(songId)
                .append("?from=shareLink&uid=")
                .append(UserInfoManager.getInstance().myUid)
                .append("&shareId=")
                .append(UserInfoManager.getInstance().myUid)
                .append(shareTimestamp).toString();
    }

    /**
     * Keys missing from the JSON get the opt defaults (0, false or an empty string). A few fields
     * noted below keep their earlier value instead, so a reused instance can carry data across
     * calls.
     */
    @Override
    public void toObject(JSONObject jsonObject) {
        userId = jsonObject.optInt("uid");
        songId = jsonObject.optLong("id");
        songName = jsonObject.optString("name");
        mp3Path = jsonObject.optString("mp3");
        createTime = jsonObject.optLong("createTime");
        desc = jsonObject.optString("desc");
        // Read as an int and widened to long.
        melodyId = jsonObject.optInt("melodyId");
        commentCount = jsonObject.optInt("commentCount");
        praiseCount = jsonObject.optInt("praiseCount");
        isFan = jsonObject.optBoolean("isFan");
        singWithMic = jsonObject.optInt("singWithMic");

        // The nick comes from the nested singer object if present, else from "nickname", else from
        // "nick". The two level fields are set only in the singer case.
        JSONObject singer = jsonObject.optJSONObject("singer");
        if (singer != null) {
            singerNick = singer.optString("nick");
            headUrl = singer.optString("head", null);
            singerLevel = singer.optInt("level", 0);
            popularLevel = singer.optInt("popularLevel", 0);
        } else if(jsonObject.has("nickname")) {
            singerNick = jsonObject.optString("nickname");
        } else {
            singerNick = jsonObject.optString("nick");
        }

        // headUrl falls back from singer.head to the top-level head and then to photo. The last
        // optString returns an empty string, not null, when photo is missing, so headUrl is
        // non-null after this. With no singer object, a headUrl already set on this instance is
        // kept.
        if(headUrl == null) {
            headUrl = jsonObject.optString("head", null);
        }
        if(headUrl == null) {
            headUrl = jsonObject.optString("photo");
        }
        giftCount = jsonObject.optInt("giftCount");
        shareCount = jsonObject.optInt("shareCount");

        photo = jsonObject.optString("photo");
        listenCount = jsonObject.optInt("listen");
        place = jsonObject.optString("place");
        device = jsonObject.optString("device");
        lyric = jsonObject.optString("lyric");
        isDeleted = jsonObject.optBoolean("isDel", false);
        originalArtist = jsonObject.optString("originalArtist");
        length = jsonObject.optInt("length");
        JSONObject labelObj = jsonObject.optJSONObject("label");
        LabelInfo labelInfo = null;
        if(labelObj != null){
            // getString throws on a missing key and Color.parseColor throws on an unknown color
            // string; either case drops the whole label rather than keeping a partial one. The
            // text color goes into type and the background color into order.
            try {
                labelInfo = new LabelInfo();
                labelInfo.text = labelObj.getString("text");
                labelInfo.type = Color.parseColor(labelObj.getString("textColor"));
                labelInfo.order = Color.parseColor(labelObj.getString("bgColor"));
            } catch (Exception e) {
                e.printStackTrace();
                labelInfo = null;
            }
        }
        label = labelInfo;
        topTime = jsonObject.optLong("top");
        String mode = jsonObject.optString("mode", null);

        isChorus = jsonObject.optInt("isChorus") == 1;
        // Only the exact mode "video" sets this; a missing or any other mode leaves it false.
        isVideo = mode == null ? false : mode.equals("video");

        chorusSourceId = jsonObject.optInt("chorusSourceId");
        chorusCreator = jsonObject.optInt("chorusCreator");
        // chorusNumber wins whenever the key exists, even with value 0; partnerCount is used only
        // when chorusNumber is absent.
        if (jsonObject.has("chorusNumber")) {
            chorusCount = jsonObject.optInt("chorusNumber");
        } else {
            chorusCount = jsonObject.optInt("partnerCount");
        }

        hasPacket = jsonObject.optBoolean("hasPacket", false);
        if (hasPacket) {
            packetNum = jsonObject.optInt("packetNum", 0);
        }
        eqIndex = jsonObject.optInt("eqIndex");
        logoType = jsonObject.optInt("logoType");
        if(jsonObject.has("extendData")){
            String extendData = jsonObject.optString("extendData");
            // The substring check skips JSON parsing unless extendData mentions the key. The cast
            // truncates, so an offset of 1.2345 seconds becomes 1234.
            if(extendData.contains("LyricTimeOffset")){
                try {
                    JSONObject extendObj = new JSONObject(extendData);
                    if(extendObj.has("LyricTimeOffset")){
                        lyricTimeOffset = (int)(extendObj.optDouble("LyricTimeOffset")*1000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        showType = jsonObject.optInt("showType");
        // startTime is added to whatever the field already holds, which is 0 on a new instance.
        // For example, 1500 from extendData plus a startTime of 2000 gives 3500.
        lyricTimeOffset += jsonObject.optInt("startTime", 0);
        songType = jsonObject.optInt("songType");
        isShort = jsonObject.optInt("isShort") == 1;
        //歌曲截取
        startTime = jsonObject.optInt("startTime");
        endTime = jsonObject.optInt("endTime");
        // optDouble returns NaN for a missing key, so in that case these volumes become NaN
        // floats.
        micVolume = (float) jsonObject.optDouble("micVol");
        musicVolume = (float) jsonObject.optDouble("musicVol");
        musicPitch = jsonObject.optInt("musicPitch");
        chorusInfo = jsonObject.optString("chorusInfo");
        partnerId = jsonObject.optInt("partner");
        ownerUid = jsonObject.optInt("ownerUid");
        shareLimit = jsonObject.optInt("shareLimit");

        // has() checks only that the key exists; the value goes to jsonToObject as optJSONObject
        // returns it.
        if(jsonObject.has("materialInfo")){
            JSONObject materialObj = jsonObject.optJSONObject("materialInfo");
            materialInfo = new MaterialInfo();
            materialInfo.jsonToObject(materialObj);
        }

        coverPhoto = jsonObject.optString("photo");

        JSONObject designation = jsonObject.optJSONObject("designation");
        if(designation != null) {
            // isNull is true both for a missing key and for an explicit JSON null, so each info
            // object is built only when a value is present.
            if (!designation.isNull("popularity")) {
                popularityInfo = new PopularityInfo();
                popularityInfo.jsonToObject(designation.optJSONObject("popularity"));
            }
            if (!designation.isNull("wealth")) {
                wealthInfo = new WealthInfo();
                wealthInfo.jsonToObject(designation.optJSONObject("wealth"));
            }
        }
        accessory = Accessory.fromJson(jsonObject.optJSONObject("songBox"));
    }

    /**
     * Same as the no-argument constructor followed by toObject.
     */
    public SongSummary(JSONObject jsonObject) {
        toObject(jsonObject);
    }

    /**
     * The media id is songId as text, and a null head or mp3 path becomes Uri.EMPTY instead of
     * being parsed. The summary itself rides in the extras under "SongSummary" next to an int
     * flag, so it is parcelled with the description.
     */
    public MediaDescriptionCompat toMediaDescription() {
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        builder.setMediaId(String.valueOf(songId));
        builder.setTitle(songName);
        builder.setSubtitle(singerNick);
        builder.setIconUri(headUrl == null ? Uri.EMPTY : Uri.parse(headUrl));
        builder.setMediaUri(mp3Path == null ? Uri.EMPTY : Uri.parse(mp3Path));

        Bundle extras = new Bundle();
        extras.putParcelable("SongSummary", this);
        extras.putInt("com.taldalio.dplayer.MEDIA_FLAG", 2);
        builder.setExtras(extras);
        return builder.build();
    }


    /**
     * CREATOR reads the fields back one by one in this exact order; changing a write here without
     * the matching read shifts every later value. Booleans go out as one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.userId);
        dest.writeLong(this.songId);
        dest.writeString(this.songName);
        dest.writeString(this.singerNick);
        dest.writeString(this.photo);
        dest.writeInt(this.listenCount);
        dest.writeInt(this.length);
        dest.writeString(this.mp3Path);
        dest.writeLong(this.createTime);
        dest.writeString(this.desc);
        dest.writeLong(this.melodyId);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.praiseCount);
        dest.writeString(this.device);
        dest.writeString(this.place);
        dest.writeString(this.lyric);
        dest.writeString(this.headUrl);
        dest.writeByte(this.isDeleted ? (byte) 1 : (byte) 0);
        dest.writeString(this.originalArtist);
        dest.writeInt(this.singWithMic);
        dest.writeInt(this.eqIndex);
        dest.writeInt(this.chorusCount);
        dest.writeByte(this.isChorus ? (byte) 1 : (byte) 0);
        dest.writeInt(this.chorusSourceId);
        dest.writeInt(this.chorusCreator);
        dest.writeByte(this.isVideo ? (byte) 1 : (byte) 0);
        dest.writeInt(this.logoType);
        dest.writeInt(this.lyricTimeOffset);
        dest.writeInt(this.songType);
        dest.writeByte(this.hasPacket ? (byte) 1 : (byte) 0);
        dest.writeInt(this.packetNum);
        dest.writeInt(this.showType);
        dest.writeLong(this.shareTimestamp);
        dest.writeByte(this.isShort ? (byte) 1 : (byte) 0);
        // writeParcelable records the class name, or a null marker, before the nested object's
        // data, and CREATOR reads these back with the matching class loader.
        dest.writeParcelable(this.materialInfo, flags);
        dest.writeString(this.coverPhoto);
        dest.writeParcelable(this.wealthInfo, flags);
        dest.writeParcelable(this.popularityInfo, flags);
        dest.writeInt(this.singerLevel);
        dest.writeInt(this.popularLevel);
        dest.writeInt(this.giftCount);
        dest.writeInt(this.shareCount);
        dest.writeByte(this.isFan ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.label, flags);
        dest.writeLong(this.topTime);
        dest.writeInt(this.startTime);
        dest.writeInt(this.endTime);
        dest.writeFloat(this.micVolume);
        dest.writeFloat(this.musicVolume);
        dest.writeInt(this.musicPitch);
        dest.writeString(this.chorusInfo);
        dest.writeInt(this.partnerId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SongSummary> CREATOR = new Creator<SongSummary>() {
        // Mirrors writeToParcel step for step; any byte other than 0 reads back as true.
        public SongSummary createFromParcel(Parcel source) {
            SongSummary songSummary = new SongSummary();
            songSummary.userId = source.readInt();
            songSummary.songId = source.readLong();
            songSummary.songName = source.readString();
            songSummary.singerNick = source.readString();
            songSummary.photo = source.readString();
            songSummary.listenCount = source.readInt();
            songSummary.length = source.readInt();
            songSummary.mp3Path = source.readString();
            songSummary.createTime = source.readLong();
            songSummary.desc = source.readString();
            songSummary.melodyId = source.readLong();
            songSummary.commentCount = source.readInt();
            songSummary.praiseCount = source.readInt();
            songSummary.device = source.readString();
            songSummary.place = source.readString();
            songSummary.lyric = source.readString();
            songSummary.headUrl = source.readString();
            songSummary.isDeleted = source.readByte() != 0;
            songSummary.originalArtist = source.readString();
            songSummary.singWithMic = source.readInt();
            songSummary.eqIndex = source.readInt();
            songSummary.chorusCount = source.readInt();
            songSummary.isChorus = source.readByte() != 0;
            songSummary.chorusSourceId = source.readInt();
            songSummary.chorusCreator = source.readInt();
            songSummary.isVideo = source.readByte() != 0;
            songSummary.logoType = source.readInt();
            songSummary.lyricTimeOffset = source.readInt();
            songSummary.songType = source.readInt();
            songSummary.hasPacket = source.readByte() != 0;
            songSummary.packetNum = source.readInt();
            songSummary.showType = source.readInt();
            songSummary.shareTimestamp = source.readLong();
            songSummary.isShort = source.readByte() != 0;
            songSummary.materialInfo = source.readParcelable(MaterialInfo.class.getClassLoader());
            songSummary.coverPhoto = source.readString();
            songSummary.wealthInfo = source.readParcelable(WealthInfo.class.getClassLoader());
            songSummary.popularityInfo = source.readParcelable(PopularityInfo.class.getClassLoader());
            songSummary.singerLevel = source.readInt();
            songSummary.popularLevel = source.readInt();
            songSummary.giftCount = source.readInt();
            songSummary.shareCount = source.readInt();
            songSummary.isFan = source.readByte() != 0;
            songSummary.label = source.readParcelable(LabelInfo.class.getClassLoader());
            songSummary.topTime = source.readLong();
            songSummary.startTime = source.readInt();
            songSummary.endTime = source.readInt();
            songSummary.micVolume = source.readFloat();
            songSummary.musicVolume = source.readFloat();
            songSummary.musicPitch = source.readInt();
            songSummary.chorusInfo = source.readString();
            songSummary.partnerId = source.readInt();
            return songSummary;
        }

        public SongSummary[] newArray(int size) {
            return new SongSummary[size];
        }
    };
}
