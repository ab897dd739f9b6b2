/*
 * Holds static text helpers and builders for preference keys tied to a user and a game. The key
 * builders read the current TokenInfo from AppData.instance, so they return a key only while a
 * user with a positive uid is present. truncateWithEllipsis calls removeNewlines to flatten the
 * text before it measures its length.
 */
package com.obtalin.util;

import android.text.TextUtils;

import com.obtalin.AppData;
import com.obtalin.family.net.utils.OkhttpExecutor;
import com.obtalin.model.TokenInfo;

public class Constants {
    public static OkhttpExecutor okhttpExecutor;
    /**
     * Null and empty input come back unchanged. Only line-feed characters are removed, so a
     * carriage return from a CRLF line ending stays in the text.
     */
    public static String removeNewlines(String inputText) {
        return TextUtils.isEmpty(inputText) ? inputText : inputText.replace("\n", "");
    }

    /**
     * Joins uid, gameId and a suffix with underscores and hashes the result with md5String. For
     * example, uid 42 and gameId 7 hash "42_7_KEY_DISABLE_BANNED". Returns null when there is no
     * token or the uid is not positive, so callers must handle null.
     */
    public static String getDisableBannedKey(int gameId){
        AppData appData = AppData.instance;
        TokenInfo tokenInfo = appData.tokenInfo;
        if (tokenInfo != null&& tokenInfo.uid>0){
            return com.utils.Utils.md5String(appData.tokenInfo.uid+"_"+gameId+"_KEY_DISABLE_BANNED");
        } else {
            return  null;
        }
    }
    /**
     * Uses the same scheme as getDisableBannedKey with a different suffix, so the three keys for
     * one user and game differ before hashing.
     */
    public static String getDisableJoinRoomTimeKey(int gameId){
        AppData appData = AppData.instance;
        TokenInfo tokenInfo = appData.tokenInfo;
        if (tokenInfo != null&& tokenInfo.uid>0){
            return com.utils.Utils.md5String(appData.tokenInfo.uid+"_"+gameId+"_KEY_DISABLE_JOIN_ROOM_TIME");
        } else {
            return  null;
        }
    }

    public static String getDisableSingActionUpTimeKey(int gameId){
        AppData appData = AppData.instance;
        TokenInfo tokenInfo = appData.tokenInfo;
        if (tokenInfo != null&& tokenInfo.uid>0){
            return com.utils.Utils.md5String(appData.tokenInfo.uid+"_"+gameId+"_KEY_DISABLE_SING_ACTION_UP_TIME");
        } else {
            return  null;
        }
    }

    /**
     * Removes newlines first, then caps the text at 24 characters plus "...". A 30-character line
     * becomes its first 24 characters followed by the ellipsis, 27 characters in all.
     */
    public static String truncateWithEllipsis(String inputText) {
        if (!TextUtils.isEmpty(inputText)) {
            inputText = removeNewlines(inputText);
            if (inputText.length() > 24) {
                inputText = inputText.substring(0, 24) + "...";
            }
        }
        return inputText;
    }
}
