/*
 * Static helpers shared across the app: dp-to-pixel conversion under several aliases, a cached
 * screen width, and small string, number and JSON conversions. Apart from the cached screen size
 * fields they keep no state.
 */
package com.obtalin.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.obtalin.AppApplication;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Locale;

public class Util {
    public static int cachedScreenWidth;
    public static int cachedScreenHeight;

    public static int dp2px(Resources resources, float dp) {
        // Adding 0.5 before the int cast rounds positive values to nearest: 15dp at density 1.5 is
        // 22.5 + 0.5 = 23px; negative values truncate toward zero.
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dp2px(context.getResources(), dp);
    }

    public static int dpToPxContext(Context context, float dp) {
        return dp2px(context.getResources(), dp);
    }

    public static int dpToPx(Resources resources, float dp) {
        return dp2px(resources, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context.getResources(), dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context.getResources(), dp);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        // Read once from whatever context the app can supply, then reused until the field is set
        // back to 0 or below.
        if (cachedScreenWidth <= 0) {
            cachedScreenWidth = getDisplayMetrics(AppApplication.getAvalibleContext()).widthPixels;
        }
        return cachedScreenWidth;
    }

    public static boolean isEmptyString(String s) {
        return s == null || s.trim().length() == 0;
    }

    //数量显示：超过一万显示为 1.2w
    public static String formatCount(int count, String prefix) {
        // For example 9999 gives prefix + "9999", 12345 gives 1.2345 and so "1.2w", -15000 gives
        // "-1.5w"; Locale.US keeps the dot as the decimal separator.
        if (Math.abs(count) < 10000) {
            return prefix + count;
        }
        return prefix + String.format(Locale.US, "%.1fw", count / 10000f);
    }

    //中文等非ASCII字符按两个字节计算
    public static int getByteLength(String s) {
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            // Each UTF-16 char above 0x7F counts 2, so "ab中" is 4, and a character outside the
            // BMP, being two chars, counts 4; s must not be null.
            len += s.charAt(i) > 0x7F ? 2 : 1;
        }
        return len;
    }

    /**
     * {1, 2, 3} gives "1,2,3"; null or an empty array gives emptyText.
     */
    public static String joinInts(int[] values, String emptyText) {
        if (values == null || values.length == 0) {
            return emptyText;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    public static float[] parseFloatArray(String s) {
        if (isEmptyString(s)) {
            return null;
        }
        // split drops trailing empty parts, so "1,2," yields [1.0, 2.0], while "1,,2" has an empty
        // middle part that fails to parse and makes the result null.
        String[] parts = s.split(",");
        float[] values = new float[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                values[i] = Float.parseFloat(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            // One bad part discards the whole array, so null stands for both blank input and a
            // parse failure.
            return null;
        }
        return values;
    }

    public static ArrayList<String> parseStringList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optString gives each element's string form, or an empty string where there is no
                // value.
                list.add(array.optString(i));
            }
        }
        return list;
    }

    public static long tryGetLongData(String s, long defValue) {
        try {
            // Catches the NullPointerException of a null s as well as bad text: " 42 " gives 42,
            // "4.2" gives defValue.
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return defValue;
        }
    }
}
