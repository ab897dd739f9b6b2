/*
 * Supplies a bubble background for chat messages: subclasses give a URL through getBackgroundUrl,
 * and setBackground loads it with Glide into the view's background, showing a fixed drawable while
 * it loads.
 */
package com.obtalin.ktv.beans.msg;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import app.alravex.glide.DrawableBackgroundViewTarget;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.util.Executors;
import com.obtalin.R;

/**
 * 气泡背景
 */

public abstract class KtvChatBoxData implements IKtvChatData {

    /**
     * 获取背景URL
     */
    public abstract String getBackgroundUrl();

    @Override
    public final boolean setBackground(TextView view, RequestManager rm) {
        String bgUrl = getBackgroundUrl();
        // An empty or null URL loads nothing and returns false, so the caller keeps whatever
        // background the view already has.
        if (!TextUtils.isEmpty(bgUrl)) {
            // Memory cache is skipped and only the source data is kept on disk.
            RequestBuilder<Drawable> builder = rm.load(bgUrl)
                    .placeholder(R.drawable.ktv_chat_normal_bg)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.DATA);

            DrawableBackgroundViewTarget target = new DrawableBackgroundViewTarget(view);
            target.ignoreSize = true;

            builder.into(target);
            return true;
        }

        return false;
    }
}
