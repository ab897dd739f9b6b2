/*
 * Base RecyclerView adapter for a grid of user avatars. Subclasses implement mapAvatarIndex to
 * turn a list position into a uid. Binding resets each row to the default drawable, then loads the
 * avatar URL from SimpleUserManager's cache or builds one from the uid, and attaches the shared
 * listener. Every row is inflated from the same ktv_avatar_item layout.
 */
package com.obtalin.ktv.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerViewAdapter;
import com.obtalin.component.AvatarView;
import com.obtalin.ktv.IAvatarAdapter;
import com.obtalin.ktv.SimpleUserManager;
import com.obtalin.ktv.beans.SimpleUserInfo;
import com.obtalin.ktv.fragments.KtvLiveFragment;
import com.obtalin.ktv.utils.KtvChatUtils;
import com.obtalin.util.ImageUtil;

public abstract class BaseAvatarAdapter<T> extends BaseRecyclerViewAdapter implements IAvatarAdapter  {
    public final LayoutInflater inflater;
    /**
     * Stored once from the constructor so subclasses and layout code can read the grid's column
     * count.
     */
    public final int spanCount;
    /**
     * Read at bind time, so a listener assigned later reaches only rows bound after that.
     */
    public AvatarView.Listener listener;

    public BaseAvatarAdapter(KtvLiveFragment fragment, int spanCount) {
        super(fragment);
        inflater = LayoutInflater.from(fragment.getContext());
        this.spanCount = spanCount;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AvatarHolder avatarHolder = (AvatarHolder) holder;
        // The mapped value is treated as a uid: it is passed to setUid, the cache lookup and the
        // fallback URL builder.
        int avatarIndex = mapAvatarIndex(position);
        // Resetting first keeps a recycled holder from showing the previous user's face while the
        // new image loads.
        avatarHolder.avatar.setImageResource(R.drawable.default_avatar);
        {
            AvatarView avatarView = avatarHolder.avatar;
            avatarView.setUid(avatarIndex);
            RequestManager manager = getGlideManager();
            int none = KtvChatUtils.NONE;
            SimpleUserInfo userInfo = SimpleUserManager.getInstance().getCachedUserInfo(avatarIndex);
            // A cached SimpleUserInfo supplies the URL; on a cache miss ImageUtil derives one from
            // the uid alone.
            avatarView.loadAvatar(manager, userInfo != null ? userInfo.avatarUrl : ImageUtil.getUserImageUrl(avatarIndex));
            avatarView.setListener(listener);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.ktv_avatar_item, parent, false);
        return new AvatarHolder(rootView);
    }

    public static class AvatarHolder extends RecyclerView.ViewHolder {
        public final AvatarView avatar;
        public AvatarHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
        }
    }
}
