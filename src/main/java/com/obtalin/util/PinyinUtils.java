/*
 * Maps a section index to the label shown for it. Index -30 always gives "#". Any other index is
 * looked up in the bopomofo table when the locale_tw resource flag is true, and in the Latin table
 * when it is false. Both tables have 28 slots: "*" at 0, letter slots 1 to 26 and "#" at 27. So
 * apart from -30, only 0 to 27 are valid, and any other value throws
 * ArrayIndexOutOfBoundsException.
 */
package com.obtalin.util;

import android.content.Context;
import android.content.res.Resources;

import com.obtalin.AppApplication;
import com.obtalin.R;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class PinyinUtils {

    /**
     * Lines up slot by slot with latinIndexes, so one index gives the matching label in either
     * table.
     */
    public static final Character[] bopomofoIndexes = {
            '*',
            '\u311A', '\u3105', '\u3118',
            '\u3109', '\u311C', '\u3108',
            '\u310D', '\u310F', '\u310C',
            '\u3110', '\u310E', '\u310C',
            '\u3107', '\u310B', '\u311B',
            '\u3106', '\u3111', '\u3116',
            '\u3119', '\u310A', 'U',
            'V', '\u3128', '\u3112',
            '\u3127', '\u3117', '#',
    };

    public static final Character[] latinIndexes = {
            '*',
            'A', 'B', 'C',
            'D', 'E', 'F',
            'G', 'H', 'I',
            'J', 'K', 'L',
            'M', 'N', 'O',
            'P', 'Q', 'R',
            'S', 'T', 'U',
            'V', 'W', 'X',
            'Y', 'Z', '#',
    };

    /**
     * A single shared format for the whole class; the static block below sets it to output pinyin
     * without tones.
     */
    public static final HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();

    static {
        pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static String getIndexLabel(int index) {
        Context context = AppApplication.getAvalibleContext();

        Resources res = context.getResources();
        String indexLabel = null;
        // Checked before any array access because -30 lies outside both tables.
        if (-30 == index) {
            indexLabel = "#";
        } else {
            if (res.getBoolean(R.bool.locale_tw)) {
                indexLabel = String.valueOf(bopomofoIndexes[index]);
            } else {
                // Example: index 3 gives "C" and index 27 gives "#" when locale_tw is false.
                indexLabel = String.valueOf(latinIndexes[index]);
            }
        }

        return indexLabel;
    }
}
