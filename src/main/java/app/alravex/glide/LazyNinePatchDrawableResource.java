/*
 * Glide resource that shares one decoded nine-patch holder among several resources by reference
 * count. The constructor increments the holder's count, each get builds a new NinePatchDrawable
 * from the holder's fields, and each resource's first recycle decrements the count; the one that
 * reaches zero clears the holder's fields.
 */
package app.alravex.glide;

import android.graphics.drawable.NinePatchDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

public final class LazyNinePatchDrawableResource implements Resource<NinePatchDrawable> {

    @NonNull public final NinePatchDrawableDecoder.NinePatchHolder holder;
    public boolean recycled;

    public LazyNinePatchDrawableResource(@NonNull NinePatchDrawableDecoder.NinePatchHolder holder) {
        ++holder.refCount;
        this.holder = holder;
        this.recycled = false;
    }

    @NonNull
    @Override
    public Class<NinePatchDrawable> getResourceClass() {
        return NinePatchDrawable.class;
    }

    @NonNull
    @Override
    public NinePatchDrawable get() {
        return new NinePatchDrawable(null, holder.bitmap, holder.chunk, holder.padding, holder.srcName);
    }

    @Override
    public int getSize() {
        return holder.size;
    }

    @Override
    public void recycle() {
        // The flag lets each resource decrement once. Example: two resources on one holder make
        // refCount 2; the first recycle leaves 1 and keeps the bitmap, the second reaches 0 and
        // clears it.
        if (!recycled) {
            recycled = true;
            if ((--holder.refCount) == 0) {
                holder.bitmap = null;
                holder.chunk = null;
                holder.padding = null;
                holder.srcName = null;
            }
        }
    }
}
