/*
 * ImageView that shows a circle-cropped avatar through Glide, with default_avatar as placeholder
 * and error image. uid and name are set apart from loading, and the click handler reads them at
 * tap time. setUid and setName must therefore be called for a tap to open the right page.
 */
package com.obtalin.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.obtalin.R;
import com.obtalin.util.ImageUtil;
import com.obtalin.util.IntentHelper;

/**
 * Round avatar of one user. A tap goes to the listener if one is set, else opens the user's page.
 */
public class AvatarView extends AppCompatImageView {
    private int uid;
    private String name;
    private Listener listener;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setOnClickListener(v -> {
            // A set listener gets every tap with the stored uid and name, even a uid of 0 or a
            // null name.
            if (listener != null) {
                listener.onAvatarClick(uid, name);
            } else if (uid > 0) {
                IntentHelper.startUserInfoActivity(uid, name == null ? "" : name);
            }
        });
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAvatar(RequestManager manager, String url) {
        manager.load(url).circleCrop().placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar).into(this);
    }

    /**
     * Only builds the URL from uid; it does not set the uid used by clicks.
     */
    public void loadAvatar(RequestManager manager, int uid) {
        loadAvatar(manager, ImageUtil.getUserImageUrl(uid));
    }

    public void loadAvatar(String url) {
        // Glide.with(this) ties the request to the lifecycle of the screen holding this view.
        loadAvatar(Glide.with(this), url);
    }

    public interface Listener {
        void onAvatarClick(int uid, String name);
    }
}
