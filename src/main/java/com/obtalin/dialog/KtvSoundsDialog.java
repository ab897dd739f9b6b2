/*
 * Shows the room's sound effects as a four-column grid in a full-width dialog docked at the
 * bottom. Each cell shows the effect's name, plus its icon loaded through the dialog's Glide
 * manager. The data is taken once, when the content view is created, from the hosting
 * KtvLiveActivity's presenter's soundPoolManager. Taps go to a SoundItemClickListener that holds
 * this dialog.
 */
package com.obtalin.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.ktv.KtvLiveActivity;
import com.obtalin.ktv.beans.KtvSoundEffect;

/**
 * The room's sound effects; a tap plays one for the whole room (see SoundItemClickListener).
 */
public class KtvSoundsDialog extends BaseCustomDialog {
    public BaseRecyclerAdapter<KtvSoundEffect> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The grid fills the screen width, takes only the height its rows need, and sits at the
        // bottom edge.
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        gravity = Gravity.BOTTOM;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_ktv_sounds, container, false);
    }

    @Override
    public void onContentViewCreated(@NonNull View contentView) {
        RecyclerView list = findView(R.id.list);
        list.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        adapter = new BaseRecyclerAdapter<KtvSoundEffect>(this) {
            @Override
            public int getLayoutRes(int viewType) {
                return R.layout.item_ktv_sound;
            }

            @Override
            public void bindItem(Holder holder, KtvSoundEffect item, int position, int viewType) {
                ((TextView) holder.findView(R.id.tv_name)).setText(item.name);
                // Each cell looks up its name and icon views by id in the item_ktv_sound layout.
                getGlideManager().load(item.icon).into((ImageView) holder.findView(R.id.icon));
            }
        };
        // The listener is attached before the adapter goes on the list, so no tap can arrive
        // without it.
        adapter.itemClickListener = new SoundItemClickListener(this);
        list.setAdapter(adapter);
        // In any other host, or while the presenter or its effect list is still null, no data is
        // set and the grid stays empty; nothing in this class loads it later.
        if (getActivity() instanceof KtvLiveActivity) {
            KtvLiveActivity activity = (KtvLiveActivity) getActivity();
            if (activity.presenter != null && activity.presenter.soundPoolManager.effects != null) {
                adapter.setData(activity.presenter.soundPoolManager.effects, true);
            }
        }
    }
}
