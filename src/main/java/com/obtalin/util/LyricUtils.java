/*
 * Marks each LyricSentence with a role type from segment data. loadLyricCut reads a cached file
 * for a lyric id and hands its JSON to markSentenceRoles, which uses parsePoints to turn the
 * "creator" and "chorus" arrays into time ranges. Sentences of type 3 are left alone and every
 * other sentence first gets a base type. Those lying inside a creator range are then re-marked,
 * and those still at the base type inside a chorus range become 0.
 */
package com.obtalin.util;

import android.graphics.Point;
import android.text.TextUtils;

import com.base64.Base64;
import com.obtalin.AppCacheDir;
import com.obtalin.songlyric.LyricSentence;
import com.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LyricUtils {
    /**
     * 将cuts字符串转化成 Point list
     * {start_time,end_time}
     */
    public static ArrayList<Point> parsePoints(JSONArray cuts) {
        ArrayList<Point> points = new ArrayList<>();
        // Null or empty input yields an empty list, never null.
        if (cuts == null || cuts.length() <= 0) {
            return points;
        }
        int count = cuts.length();
        for (int i=0; i < count ; i++) {
            String element = cuts.optString(i);
            int start;
            int end;
            if (element.startsWith("{") && element.endsWith("}")) {
                // An element such as "{1000,2500}" becomes Point(1000, 2500), with x the start
                // time and y the end time; elements without braces or with fewer than two parts
                // are skipped, and parts after the second are ignored.
                String[] timeStr = element.substring(1, element.length() - 1).split(",");
                if (timeStr.length >= 2) {
                    try {
                        start = Integer.parseInt(timeStr[0].trim());
                        end = Integer.parseInt(timeStr[1].trim());
                        points.add(new Point(start, end));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        return points;
    }

    public static String getLyricCutPath(int lyricId) {
        // The file name is the Base64 form of "<id>.lc", placed in the lyric_cut subdirectory of
        // the files root.
        return AppCacheDir.ensureSubDir(AppCacheDir.filesRootDir, "lyric_cut") + Base64.encode(lyricId + ".lc");
    }

    public static void loadLyricCut(int lyricid, List<LyricSentence> list) {
        File file = new File(getLyricCutPath(lyricid));
        // With no cached file the sentences keep their current types.
        if (!file.exists()) {
            return;
        }

        String fromFile = FileUtils.readText(file);
        markSentenceRoles(fromFile, list, false);
    }

    /**
     * 解析emote，按 creator / chorus 分段标记句子的类型
     * @param emote 分段的 JSON 内容
     * @param sentences 歌词句子
     * @param revert 为 true 时互换待标记类型与人声类型
     */
    public static void markSentenceRoles(String emote, List<LyricSentence> sentences, boolean revert) {
        if (TextUtils.isEmpty(emote) || sentences == null) {
            return;
        }

        int humType;
        ArrayList<Point> manCuts, chorusCuts;
        try {
            JSONObject emoteObj = new JSONObject(emote);
            JSONArray cover_cut = emoteObj.optJSONArray("creator");
            JSONArray chorus_cut = emoteObj.optJSONArray("chorus");

            // 解析人声分段
            manCuts = parsePoints(cover_cut);  // man
            chorusCuts = parsePoints(chorus_cut);  // chorus

            // The base type is 2 normally and 1 when revert is set; manType below is the other of
            // the two.
            humType = revert ? 1 : 2;
        } catch (JSONException e) {
            // Invalid JSON returns before any sentence is changed, while missing keys only give
            // empty range lists.
            return;
        }

        // 标记男女唱段，类型为 3 的句子保持不变
        for (LyricSentence s : sentences) {
            if (s != null && s.type != 3) {
                // If no range matches, this base type is final, as happens for every sentence when
                // both arrays are missing.
                s.type = humType;
            }
        }

        int manType = revert ? 2 : 1;

        // 标记人声分段
        for (LyricSentence s : sentences) {
            if (s == null) {
                continue;
            }
            if (s.type == humType) {
                for (Point p : manCuts) {
                    // Containment is inclusive at both ends: a sentence spanning 1200–2000 lies in
                    // range {1000,2500}, but one spanning 900–2000 does not. With revert false,
                    // the first goes from 2 to 1.
                    if (p != null && s.startTime >= p.x && s.endTime <= p.y) {
                        s.type = manType;
                        break;
                    }
                }
            }
        }

        // 标记合唱分段
        for (LyricSentence s : sentences) {
            if (s == null) {
                continue;
            }
            // Only sentences still at the base type are checked, so a sentence inside both a
            // creator and a chorus range keeps the creator type.
            if (s.type == humType) {
                for (Point p : chorusCuts) {
                    if (p != null && s.startTime >= p.x && s.endTime <= p.y) {
                        s.type = 0;
                        break;
                    }
                }
            }
        }
    }

    public interface Listener {
        void onLyricLoaded(File file);
    }
}
