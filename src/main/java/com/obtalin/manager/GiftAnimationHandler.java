/*
 * Reads a successful response's "data" array as GiftInfo objects. For each non-null gift whose
 * giftType passes IKtvAnimationInfo.isSupportedAnimationType, it calls
 * AnimationFileManager.downloadIfMissing with the gift's id and fileResource.
 */
package com.obtalin.manager;

import com.http.Response;
import com.obtalin.ktv.data.IKtvAnimationInfo;
import com.obtalin.model.gson.GiftInfo;
import com.obtalin.util.AppUtils;
import com.task.HttpJsonTask;

import java.util.List;

import org.json.JSONObject;

public final class GiftAnimationHandler implements HttpJsonTask.HttpResponseHandler {
    public final AnimationFileManager manager;

    public GiftAnimationHandler(AnimationFileManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onResponse(int taskId, int statusCode, JSONObject json) {
        Response resp = new Response(json);
        if (resp.isSuccess()) {
            List<GiftInfo> list = resp.getList(GiftInfo.class, "data");
            if (!AppUtils.isEmpty(list)) {
                for (GiftInfo it : list) {
                    if (it != null) {
                        if (IKtvAnimationInfo.isSupportedAnimationType(it.giftType)) {
                            // The first argument is 0 here, where AnimationAccessoryHandler passes
                            // 1; the gift type is used as the animation type.
                            this.manager.downloadIfMissing(0, it.giftType, it.id, it.fileResource);
                        }

                    }
                }
            }
        }
    }
}
