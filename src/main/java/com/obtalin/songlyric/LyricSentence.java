/*
 * Holds one timed lyric line with its words and a type, and moves it between Android components
 * through Parcelable. writeToParcel and CREATOR.createFromParcel must use the same field order:
 * text, flagged byte, start, end, typed word list, type. toJson turns a sentence list into two
 * JSON arrays of "{start,end}" ranges, grouping consecutive sentences of the same type.
 * appendRange writes each finished range.
 */
package com.obtalin.songlyric;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LyricSentence implements Parcelable {

    public static final Creator<LyricSentence> CREATOR;
    public int endTime;
    public boolean flagged;
    public int startTime;
    public String text;
    public int type;
    /**
     * Raw list of LyricWord, written to and read from the parcel as a typed list.
     */
    public ArrayList words;

    public LyricSentence() {
        super();
        this.flagged = false;
    }

    /**
     * Leaves every field at its default value, and createFromParcel fills them in afterwards.
     */
    public LyricSentence(int i) {
    }

    /**
     * Skips a range whose start is negative or equals its end. Otherwise type 1 goes to creator
     * and every other type to chorus, and the buffer is emptied for reuse.
     */
    public static void appendRange(int rangeStart, int rangeEnd, int type, JSONArray creator, JSONArray chorus,
            StringBuffer buffer) {
        if (rangeStart >= 0 && rangeStart != rangeEnd) {
            buffer.append("{");
            buffer.append(rangeStart);
            buffer.append(",");
            buffer.append(rangeEnd);
            buffer.append("}");
            if (type == 1) {
                creator.put(buffer.toString());
            } else {
                chorus.put(buffer.toString());
            }

            buffer.delete(0, buffer.length());
        }
    }

    /**
     * Returns null for a null list. For example, types 1, 1, 0 spanning 1000–2000, 2000–3000 and
     * 3000–4000 give creator ["{1000,3000}"] and chorus ["{3000,4000}"].
     */
    public static JSONObject toJson(ArrayList list) {
        if (list == null) {
            return null;
        }

        JSONArray creator = new JSONArray();
        JSONArray chorus = new JSONArray();
        StringBuffer buffer = new StringBuffer();
        int rangeEnd = -1;
        int lastType = -1;
        Iterator iterator = list.iterator();
        int rangeStart = -1;
        while (iterator.hasNext()) {
            LyricSentence sentence = (LyricSentence) iterator.next();
            int type = sentence.type;
            // A type 2 sentence closes the open range without opening one of its own, so the next
            // sentence opens a new range whatever its type.
            if (type == 2) {
                LyricSentence.appendRange(rangeStart, rangeEnd, lastType, creator, chorus, buffer);
                lastType = 0;
                rangeStart = -1;
                continue;
            }

            if (type != lastType) {
                LyricSentence.appendRange(rangeStart, rangeEnd, lastType, creator, chorus, buffer);
                rangeStart = sentence.startTime;
            } else if (rangeStart <= 0) {
                rangeStart = sentence.startTime;
            }

            lastType = sentence.type;
            rangeEnd = sentence.endTime;
        }

        // The last open range is written only if it starts above 0 and ends after it starts.
        if (rangeStart > 0) {
            if (rangeEnd > rangeStart) {
                LyricSentence.appendRange(rangeStart, rangeEnd, lastType, creator, chorus, buffer);
            }
        }

        JSONObject object = new JSONObject();
        try {
            object.put("creator", creator);
            object.put("chorus", chorus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    static {
        CREATOR = new Parcelable.Creator() {

            @Override
            public final Object createFromParcel(Parcel parcel) {
                LyricSentence sentence = new LyricSentence(0);
                sentence.flagged = false;
                sentence.text = parcel.readString();
                sentence.flagged = (parcel.readByte() != 0 ? true : false);
                sentence.startTime = parcel.readInt();
                sentence.endTime = parcel.readInt();
                sentence.words = parcel.createTypedArrayList(LyricWord.CREATOR);
                sentence.type = parcel.readInt();
                return sentence;
            }

            @Override
            public final Object[] newArray(int size) {
                return new LyricSentence[size];
            }
        };
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.text);
        // The boolean is stored as one byte and read back as true when nonzero.
        byte flaggedByte = this.flagged ? ((byte) 1) : 0;
        parcel.writeByte(flaggedByte);
        parcel.writeInt(this.startTime);
        parcel.writeInt(this.endTime);
        parcel.writeTypedList(this.words);
        parcel.writeInt(this.type);
    }
}
