/*
 * Full-screen pager for chat photos. instantiateItem reuses or inflates a page view and shows its
 * progress indicator. It then starts a Glide load, from the local path in content when that file
 * exists and from url otherwise. ImageLoadListener hides the progress indicator. On failure it
 * shows the failure view, and on success it attaches zoom handling whose tap closes the screen.
 * destroyItem detaches the page, clears its Glide request and drops its cache entry.
 */
package com.obtalin.im.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.obtalin.R;
import com.obtalin.component.photoview.PhotoViewAttacher;
import com.obtalin.im.PhotoBrowseActivity;
import com.obtalin.im.model.ChatInfo;

import java.io.File;
import java.util.List;

/**
 * Pager of chat photos; each page view is cached by position while the page is attached and
 * dropped from the cache when the page is destroyed.
 */
public class PhotoBrowseAdapter extends PagerAdapter {
    public final PhotoBrowseActivity activity;
    public final List<ChatInfo> items;
    public final SparseArray<View> viewCache;

    public PhotoBrowseAdapter(PhotoBrowseActivity activity, List items) {
        this.activity = activity;
        this.items = items;
        this.viewCache = new SparseArray<>();
    }

    @Override
    public final int getCount() {
        // A null list yields zero pages.
        return items == null ? 0 : items.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison suffices.
        return view == object;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
        // Clearing cancels any pending load for the page's ImageView and releases its image, so a
        // late result does not land in a detached page.
        Glide.with(this.activity).clear((ImageView) ((View)object).findViewById(R.id.img_display));
        viewCache.remove(position);
    }

    @NonNull
    @Override
    public final Object instantiateItem(@NonNull ViewGroup container, int position) {
        Context context = container.getContext();
        View view;
        SparseArray<View> viewCache = this.viewCache;
        view = viewCache.get(position);
        if (view == null) {
            // Inflated without a root, so the view gets its layout params from the container when
            // addView runs.
            view = LayoutInflater.from(context).inflate(R.layout.item_photo_browse, null);
            viewCache.put(position, view);
        }

        ChatInfo photoInfo = items.get(position);

        String url = photoInfo.content;

        // 已经下载下来直接显示
        File file = new File(url);

        // The progress indicator is shown before every load, and the listener hides it on either
        // outcome.
        view.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        if (file.exists()) {
            ((RequestBuilder) Glide.with(this.activity).load(new File(url)).dontAnimate())
                    .listener(new ImageLoadListener<Drawable>(view))
                    .into((ImageView)view.findViewById(R.id.img_display));
        } else {
            ((RequestBuilder) Glide.with(this.activity).load(photoInfo.url).dontAnimate())
                    .listener(new ImageLoadListener<Drawable>(view))
                    .into((ImageView)view.findViewById(R.id.img_display));
        }

        container.addView(view);
        return view;
    }

    /**
     * Holds the page view so the callbacks can toggle the progress and failure indicators on that
     * page.
     */
    public static final class ImageLoadListener<T> implements RequestListener<Drawable> {
        public final View view;

        public ImageLoadListener(View view) {
            this.view = view;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
            View view = this.view;
            view.findViewById(R.id.img_faiture).setVisibility(View.VISIBLE);
            view.findViewById(R.id.progress).setVisibility(View.GONE);
            // Returning false lets Glide continue with its default failure handling on the target.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
            View view = this.view;
            view.findViewById(R.id.img_faiture).setVisibility(View.GONE);
            view.findViewById(R.id.progress).setVisibility(View.GONE);

            ImageView imageView = view.findViewById(R.id.img_display);
            // A new attacher is created on each successful load, with a PhotoTapListener that
            // finishes the hosting activity on tap.
            PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
            attacher.viewTapListener = new PhotoTapListener();
            attacher.update();
            return false;
        }
    }
}
