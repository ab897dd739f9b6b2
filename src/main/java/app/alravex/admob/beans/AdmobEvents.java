/*
 * Event and data types for the ad flow: a marker for finished initialization, a reward event, and
 * the server payload that identifies one ad view.
 */
package app.alravex.admob.beans;

import org.json.JSONException;
import org.json.JSONObject;

public interface AdmobEvents {
    class AdmobInitCompleted {}

    class AdmobUserEarnedReward {
        public final AdPayloadInfo payloadInfo;

        public AdmobUserEarnedReward(AdPayloadInfo payloadInfo) {
            this.payloadInfo = payloadInfo;
        }
    }

    interface AdmobError {}

    class AdPayloadInfo {
        public final String uid;
        public final String payload;
        public final String rewardMsg;
        /**
         * Starts false and is the only mutable field, so code holding the payload can mark that a
         * reward was given.
         */
        public boolean rewardGranted = false;

        public AdPayloadInfo(String uid, String payload, String rewardMsg) {
            this.uid = uid;
            this.payload = payload;
            this.rewardMsg = rewardMsg;
        }

        /**
         * uid and payload are required, and getString throws JSONException if either is absent.
         * rewardMsg falls back to an empty string.
         */
        public static AdPayloadInfo fromJson(JSONObject json) throws JSONException {
            String uid = json.getString("uid");
            String payload = json.getString("payload");
            String rewardMsg = json.optString("rewardMsg");
            return new AdPayloadInfo(uid, payload, rewardMsg);
        }
    }

}
