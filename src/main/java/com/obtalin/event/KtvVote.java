/*
 * Vote events and results for KTV rooms, mostly plain public-field holders that callers fill in.
 * KtvVoteUser is the only class here with logic: parseList turns a JSON array of user entries into
 * KtvVoteUser objects. KtvVoteStart and KtvVoteEnd take their values through constructors, while
 * the result and config classes are filled field by field.
 */
package com.obtalin.event;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public interface KtvVote {

    class KtvOpenVoteRes {
        public int code;
    }

    class KtvCloseVoteRes {
        public int code;
    }

    class KtvVoteHistory {
        public long time;
        public int voteId;
        public int type;
        public String title;
        public String result;
        public int count;
    }

    class KtvVoteUser {
        public int userId;
        public String nickname;
        public String headUrl;
        public int voteCount;

        /**
         * Returns an empty list when array is null. Each entry is read with opt accessors, so a
         * missing key gives 0 or an empty string instead of throwing; for example {"uid":7} yields
         * userId 7, nickname "", headUrl "" and voteCount 0.
         */
        public static ArrayList parseList(JSONArray array) {
            ArrayList list = new ArrayList<>();
            if (array != null) {
                final int size = array.length();
                for (int i = 0; i < size; i++) {
                    // A non-object element yields null here, so the field reads below throw, the
                    // catch sets vote to null, and that entry is left out of the list.
                    JSONObject obj = array.optJSONObject(i);
                    KtvVoteUser vote = null;
                    try {
                        vote = new KtvVoteUser();
                        vote.userId = obj.optInt("uid");
                        vote.nickname = obj.optString("nick");
                        vote.headUrl = obj.optString("head");
                        vote.voteCount = obj.optInt("vote");
                    } catch (Exception e) {
                        e.printStackTrace();
                        vote = null;
                    }

                    // Only entries read without an exception are added, so the list can be shorter
                    // than the array.
                    if (vote != null) {
                        list.add(vote);
                    }
                }
            }
            return list;
        }
    }

    class KtvVoteDetail {
        public int voteId;
        public String title;
        public String description;
        public int type;
        public int status;
        public ArrayList options;
        public int totalVotes;
        public ArrayList results;
        public int endTime;
        public ArrayList users;
    }

    class KtvVoteConfigRes {
        public int duration;
        public int interval;
        public int minVotes;
        public int maxVotes;
        public ArrayList types;
        public String message;
        public int code, type, status, count;
        public ArrayList options;
        public String title;

        public KtvVoteConfigRes() {
            throw null;
        }

        public KtvVoteConfigRes(int unused) {
        }
    }

    class KtvVoteRes {
        public int code;
    }

    /** 投票开始 */
    class KtvVoteStart {
        public int voteId;
        public int type;
        public String title;
        public long startTime;

        /**
         * Values are stored as given, with no range checks on the id, type or start time.
         */
        public KtvVoteStart(int voteId, int type, String title, long startTime) {
            this.startTime = startTime;
            this.voteId = voteId;
            this.type = type;
            this.title = title;
        }
    }

    /** 投票结束 */
    class KtvVoteEnd {
        public final long voteId;
        public final int result;

        public KtvVoteEnd(int id, int result, long voteId) {
            this.voteId = voteId;
            this.result = result;
        }
    }
}
