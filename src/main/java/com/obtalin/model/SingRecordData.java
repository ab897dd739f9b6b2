/*
 * Carries the settings and file paths of one singing recording between Android components as a
 * Parcelable. Fields start with defaults such as a 44100 sample rate for both music and recording,
 * a recordDuration of 300 and two channels. The Parcel constructor replaces all of these defaults.
 * The constructor and writeToParcel handle thirty-one fields in one fixed order, so a new field
 * must be added at the same position in both.
 */
package com.obtalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.utils.IKeepClazz;

public class SingRecordData implements Parcelable, IKeepClazz {
    /**
     * Allowed values for recordModel. They run 0 to 5 and then jump to 8, so a range check such as
     * recordModel <= 5 would leave out RECORD_MODEL_MTV.
     */
    public static final int RECORD_MODEL_AUDIO = 0;//纯录音
    public static final int RECORD_MODEL_MV = 1;//mv 演唱
    public static final int RECORD_MODEL_CHORUS = 2;//合唱
    public static final int RECORD_MODEL_CHORUS_MV = 3;//视频合唱
    public static final int RECORD_MODEL_FRAGMENT = 4;//片段演唱
    public static final int RECORD_MODEL_FRAGMENT_VIDEO = 5;//片段视频演唱
    public static final int RECORD_MODEL_MTV = 8;//mtv 演唱

    //-------------录音主信息------------------

    /**
     * 录音学唱点歌ID
     */
    public int musicID = 0;
    /**
     * 录音学唱点歌信息
     */
    public String musicName = "";
    /**
     * 录音前点歌Mp3路径
     */
    public String musicFilePath = "";
    /**
     * 录音间奏原始路径
     */
    public String originaPath = "";
    /**
     * 录音间奏音乐采样位
     */
    public int musicSampleRate = 44100;
    /**
     * 录音间奏录音路径
     */
    public String musicSavePath = "";
    /**
     * 录音间奏录音歌词路径
     */
    public String musicLyricPath = "";
    /**
     * 录音采样率
     */
    public int recordSampleRate = 44100;
    /**
     * 录音Mp3路径
     */
    public String recordSavePath = "";
    /**
     * 录音时长
     */
    public int recordDuration = 300;
    /**
     * 最终合成路径
     */
    public String finalMp3Path = "";
    /**
     * 最终视频路径
     */
    public String videoSavePath = "";
    /**
     * 录音得分
     */
    public int recordScore = 0;
    public int headsetOn = 0;
    /**
     * 混响类型
     */
    public int reverbType = 0;
    /**
     * 音调，默认为 0
     */
    public int musicPitch = 0;
    /**
     * 录音间奏音量
     */
    public float musicVolume = 0.0f;
    /**
     * 录音音量
     */
    public float recordVolume = 0.0f;
    /**
     * 0 演唱模式1 MV演唱 2 合唱模式
     */
    public int recordModel = RECORD_MODEL_AUDIO;
    /**
     * mv的文件路径
     */
    public String mtvFilePath = "";
    /**
     * 录音声道
     */
    public int channel = 2;
    /**
     * 是否发起合唱
     */
    public boolean isCreateChorus;
    /**
     * 歌词切片路径
     */
    public String lyricCutPath = "";
    /**
     * 歌词切片信息
     */
    public String lyricCutInfo = "";

    /**
     * 上传状态
     */
    public int uploadStatus = 3;

    public int coin;
    /**
     * 限制码
     */
    public int limitCode;
    /**
     * 开始时间
     */
    public int startTime;
    /**
     * 结束时间
     */
    public int endTime;

    public String extras;

    public String icon;

    public SingRecordData() {
    }

    /**
     * Public so callers can build an instance straight from a Parcel. It reads every field in
     * writeToParcel's order. A string that was written as null comes back as null, not as the
     * empty default declared above.
     */
    public SingRecordData(Parcel in) {
        this.musicID = in.readInt();
        this.musicName = in.readString();
        this.musicFilePath = in.readString();
        this.originaPath = in.readString();
        this.musicSampleRate = in.readInt();
        this.musicSavePath = in.readString();
        this.musicLyricPath = in.readString();
        this.recordSampleRate = in.readInt();
        this.recordSavePath = in.readString();
        this.recordDuration = in.readInt();
        this.finalMp3Path = in.readString();
        this.videoSavePath = in.readString();
        this.recordScore = in.readInt();
        this.headsetOn = in.readInt();
        this.reverbType = in.readInt();
        this.musicPitch = in.readInt();
        // Both volumes are floats and must be read with readFloat to match writeFloat; reading
        // them as ints would shift every field after them.
        this.musicVolume = in.readFloat();
        this.recordVolume = in.readFloat();
        this.recordModel = in.readInt();
        this.mtvFilePath = in.readString();
        this.channel = in.readInt();
        // isCreateChorus travels as one byte, and any nonzero byte reads back as true.
        this.isCreateChorus = in.readByte() != 0;
        this.lyricCutPath = in.readString();
        this.lyricCutInfo = in.readString();
        this.uploadStatus = in.readInt();
        this.coin = in.readInt();
        this.limitCode = in.readInt();
        this.startTime = in.readInt();
        this.endTime = in.readInt();
        this.extras = in.readString();
        this.icon = in.readString();
    }

    /**
     * Android's Parcel code looks up CREATOR to rebuild instances; newArray only allocates an
     * empty array of the requested size.
     */
    public static final Creator<SingRecordData> CREATOR = new Creator<SingRecordData>() {
        @Override
        public SingRecordData createFromParcel(Parcel in) {
            return new SingRecordData(in);
        }

        @Override
        public SingRecordData[] newArray(int size) {
            return new SingRecordData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that the constructor above reads: ints, strings, two
        // floats and one byte in a fixed sequence, with no field names and no version marker.
        dest.writeInt(this.musicID);
        dest.writeString(this.musicName);
        dest.writeString(this.musicFilePath);
        dest.writeString(this.originaPath);
        dest.writeInt(this.musicSampleRate);
        dest.writeString(this.musicSavePath);
        dest.writeString(this.musicLyricPath);
        dest.writeInt(this.recordSampleRate);
        dest.writeString(this.recordSavePath);
        dest.writeInt(this.recordDuration);
        dest.writeString(this.finalMp3Path);
        dest.writeString(this.videoSavePath);
        dest.writeInt(this.recordScore);
        dest.writeInt(this.headsetOn);
        dest.writeInt(this.reverbType);
        dest.writeInt(this.musicPitch);
        dest.writeFloat(this.musicVolume);
        dest.writeFloat(this.recordVolume);
        dest.writeInt(this.recordModel);
        dest.writeString(this.mtvFilePath);
        dest.writeInt(this.channel);
        dest.writeByte(this.isCreateChorus ? (byte) 1 : (byte) 0);
        dest.writeString(this.lyricCutPath);
        dest.writeString(this.lyricCutInfo);
        dest.writeInt(this.uploadStatus);
        dest.writeInt(this.coin);
        dest.writeInt(this.limitCode);
        dest.writeInt(this.startTime);
        dest.writeInt(this.endTime);
        dest.writeString(this.extras);
        dest.writeString(this.icon);
    }
}
