/*
 * Helpers for chat rendering and for storing a user's tile icons in JSON. appendNickname adds a
 * row of icon images scaled to the text height, then a yellow clickable nickname, to a span
 * builder. toStringArray and putStringArray convert icon URL lists between JSON arrays and the
 * String[] kept on SimpleUserInfo.
 */
package com.obtalin.ktv.utils;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import com.obtalin.component.simplifyspan.SimplifySpanBuilder;
import com.obtalin.component.simplifyspan.unit.BaseSpecialUnit;
import com.obtalin.component.simplifyspan.unit.ClickableUnit;
import com.obtalin.component.simplifyspan.unit.TextUnit;
import com.obtalin.component.simplifyspan.unit.UrlImageUnit;
import com.obtalin.ktv.SimpleUserManager;
import com.obtalin.ktv.adapter.KtvChatAdapter;
import com.obtalin.ktv.beans.SimpleUserInfo;
import com.obtalin.util.Constants;
import com.obtalin.util.Util;

import app.ktv.nickname.NickNameSpanClickListener;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class KtvChatUtils {

    public static final int NONE = 0;

    /**
     * Needs a non-null user; icons are drawn only when showTileIcons is set and the user has tile
     * icons.
     */
    public static void appendNickname(SimplifySpanBuilder ssb, TextView tv, SimpleUserInfo ui,
                                      KtvChatAdapter.OnNickNameClickListener listener,
                                      boolean showTileIcons) {
        if (showTileIcons) {
            if (ui.tileIcons != null) {
                String[] icons = ui.tileIcons;
                int dpToPxContext = Util.dpToPxContext(tv.getContext(), 2.0f);
                Paint.FontMetrics fontMetrics2 = tv.getPaint().getFontMetrics();
                UrlImageUnit unit = null;
                for (String url : icons) {
                    // Icon height is 85% of the text's line height from ascent to descent: ascent
                    // -20 and descent 5 give 25 px, so 21 px after truncation.
                    unit = new UrlImageUnit(url, 0, (int) (0.85f * (fontMetrics2.descent - fontMetrics2.ascent)));
                    unit.gravity = BaseSpecialUnit.GRAVITY_BOTTOM;
                    unit.marginRight = dpToPxContext;
                    ssb.append(unit);
                }
                // The last icon gets a wider 3.5 dp gap, setting the nickname apart from the icon
                // row.
                if (unit != null) {
                    unit.marginRight = Util.dpToPxContext(tv.getContext(), 3.5f);
                }
            }
        }

        String nickName = ui.nickname;
        // An empty nickname falls back to the user id when it is positive, otherwise to a single
        // space so the unit still has text.
        if (TextUtils.isEmpty(nickName)) {
            if (ui.userId > 0) {
                nickName = String.valueOf(ui.userId);
            } else {
                nickName = " ";
            }
        }
        nickName = Constants.truncateWithEllipsis(nickName);

        TextUnit nickUnit = new TextUnit(nickName);
        nickUnit.textColor = Color.parseColor("#FFF95D");
        nickUnit.gravity = 2;
        // Clicks on the nickname reach NickNameSpanClickListener together with the listener and
        // this user.
        nickUnit.clickableUnit = new ClickableUnit(new NickNameSpanClickListener(listener, ui));
        ssb.append(nickUnit);
    }

    /**
     * Null in gives null out; otherwise elements are copied in order through optString.
     */
    public static String[] toStringArray(JSONArray jsonArray) {
        if (jsonArray != null) {
            int size = jsonArray.length();
            String[] result = new String[size];
            for (int i = 0; i < size; i++) {
                result[i] = jsonArray.optString(i);
            }
            return result;
        }
        return null;
    }

    public static void putUserTileIcons(int userId, JSONObject json) {
        putStringArray(json, userId, "userTileIcons");
    }

    /**
     * Does nothing if SimpleUserManager has no such user or the user has no icons; otherwise
     * writes the icons, in order, as a JSON array under key. A JSON error is printed and json is
     * left without the new array.
     */
    public static void putStringArray(JSONObject json, int userId, String key) {
        SimpleUserInfo ui = SimpleUserManager.getInstance().getUserInfo(userId);
        if (ui == null || ui.tileIcons == null) {
            return;
        }
        String[] tileIcons = ui.tileIcons;
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < tileIcons.length; i++) {
                jsonArray.put(i, tileIcons[i]);
            }
            json.put(key, jsonArray);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Matches an @-mention: "@" followed by one or more characters other than U+2005, ending at a
     * U+2005 space; group 1 holds the name.
     */
    private static final Pattern MP = Pattern.compile("@([^\\u2005]+)\\u2005");

    private static final int COLOR_FFF95D = Color.parseColor("#FFF95D");
}
