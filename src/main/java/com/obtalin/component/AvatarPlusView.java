/*
 * FrameLayout with two children: headView, circle-cropped and centred, and frameView, stretched
 * over the whole area on top. onMeasure forces a square of the smaller given size and sizes the
 * head to HEAD_RATIO of it. A tap opens the user's page only when uid is positive.
 */
package com.obtalin.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.obtalin.R;
import com.obtalin.util.IntentHelper;

/**
 * Round avatar with an optional frame image (avatar box, accessory) drawn around it; the avatar
 * fills the inner part so the frame's border stays outside it.
 */
public class AvatarPlusView extends FrameLayout {
    /**
     * Example: a 100 px view gets a 74 px head, leaving 13 px each side for the frame.
     */
    private static final float HEAD_RATIO = 0.74f;

    public int uid;
    private String name;
    private final ImageView headView;
    private final ImageView frameView;

    public AvatarPlusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headView = new ImageView(context);
        headView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The 0×0 size is only a start; onMeasure sets the real size before every measure pass.
        addView(headView, new LayoutParams(0, 0, Gravity.CENTER));
        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Added after the head, so it draws over it.
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (uid > 0) {
                // A null name is passed as an empty string.
                IntentHelper.startUserInfoActivity(uid, name == null ? "" : name);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        LayoutParams lp = (LayoutParams) headView.getLayoutParams();
        // The cast truncates: a size of 99 gives 73.26, so 73.
        lp.width = lp.height = (int) (size * HEAD_RATIO);
        int square = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        // Both specs are EXACTLY, so the view is square even when the parent offers a rectangle.
        super.onMeasure(square, square);
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void loadAvatar(RequestManager manager, String url) {
        manager.load(url).circleCrop().placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar).into(headView);
    }

    /** Shows the frame at url; an empty url removes it. */
    public void loadAvatarFrame(RequestManager manager, String url) {
        if (TextUtils.isEmpty(url)) {
            // Clearing cancels any pending load, so a late image can't bring back a removed frame.
            manager.clear(frameView);
            frameView.setImageDrawable(null);
            return;
        }
        manager.load(url).into(frameView);
    }
}
