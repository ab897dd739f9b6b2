/*
 * Handles an accessory-list HTTP response and asks AnimationFileManager to fetch animation files
 * for the entries it accepts. An entry is used only if the response succeeds, the accessory has
 * type 2, its config is non-null and its subType passes
 * IKtvAnimationInfo.isSupportedAnimationType; each such entry leads to one downloadIfMissing call.
 */
package com.obtalin.manager;

import com.http.Response;
import com.obtalin.ktv.data.IKtvAnimationInfo;
import com.obtalin.model.Accessory;
import com.obtalin.util.AppUtils;
import com.task.HttpJsonTask;

import java.util.ArrayList;

import org.json.JSONObject;

public final class AnimationAccessoryHandler implements HttpJsonTask.HttpResponseHandler {
    public final AnimationFileManager manager;

    public AnimationAccessoryHandler(AnimationFileManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onResponse(int taskId, int statusCode, JSONObject json) {
        Response resp = new Response(json);
        if (resp.isSuccess()) {
            ArrayList<Accessory> list = Accessory.listFromJson(json.optJSONArray("data"));
            if (!AppUtils.isEmpty(list)) {

                for (Accessory acc : list) {
                    if (acc != null) {
                        if (acc.type == 2) {
                            JSONObject config = acc.config;
                            if (config != null) {
                                // A missing subType becomes -1, which then goes through the same
                                // support check as any other value.
                                int animType = config.optInt("subType", -1);
                                if (IKtvAnimationInfo.isSupportedAnimationType(animType)) {
                                    String downloadUrl = config.optString("url");
                                    // Passes 1 as the first argument, where GiftAnimationHandler
                                    // passes 0 for its gifts.
                                    this.manager.downloadIfMissing(1, animType, acc.id, downloadUrl);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
