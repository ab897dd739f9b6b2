/*
 * Builds a horizontal list of audio presets in a RecyclerView, ending in a footer tile that starts
 * adding a custom setting. The constructor sizes the list to the measured height of one item,
 * fills the adapter from the subclass's createItems and wires item clicks. Subclasses supply the
 * items, the default item and the reaction to a selection. The selection is a single long id kept
 * in the adapter and matched against each item's durationMs, so checkmarks, lookups and
 * getSelectedItem all compare that field.
 */
package com.obtalin.audio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.model.AudioSettingInfo;
import com.utils.RecyclerViewHelper;

import java.util.ArrayList;

public abstract class AudioSettingController<T extends AudioSettingInfo> {
    public final BaseFragment fragment;
    public final RecyclerView recyclerView;
    public final SettingAdapter<T> adapter;

    public AudioSettingController(BaseFragment fragment, RecyclerView recyclerView, long currSettingId) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        RecyclerViewHelper.setupHorizontalList(recyclerView);
        adapter = new SettingAdapter<T>(fragment);
        // The id is set before any data is loaded, so the first bind already shows the check on
        // the matching item without a separate notify.
        adapter.selectedId = currSettingId;

        View footerView = View.inflate(recyclerView.getContext(), R.layout.item_audio_setting, null);
        ImageView image = footerView.findViewById(R.id.image);
        TextView text = footerView.findViewById(R.id.text);
        image.setImageResource(R.drawable.photo_add_icon);
        text.setText(R.string.audio_setting_add);
        footerView.setOnClickListener(new AddCustomSettingClickListener(AudioSettingController.this));
        // UNSPECIFIED specs let the footer report its natural size before it has a parent; the
        // height read below depends on this measure.
        footerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        adapter.footerView = footerView;
        footerView.getMeasuredWidth();
        int h = footerView.getMeasuredHeight();
        // The list is exactly as tall as one item
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        layoutParams.height = h;
        recyclerView.setLayoutParams(layoutParams);
        adapter.replaceData(createItems());
        adapter.itemClickListener = new SettingItemClickListener(AudioSettingController.this);
        recyclerView.setAdapter(adapter);
    }

    public abstract ArrayList createItems();

    public abstract void onItemSelected(T item);

    /**
     * Falls back to the first item when no item matches the stored id, and makes it the selection
     * so later lookups and checkmarks agree; this expects the list to hold at least one item.
     */
    public final T getSelectedItem() {
        T item = adapter.findSelectedItem();
        if (item == null) {
            item = (T) adapter.getItem(0);
            adapter.setSelectedId(item.durationMs);
        }
        return item;
    }

    public abstract T getDefaultItem();

    public abstract void refresh();

    /**
     * Tracks the selection by a durationMs value rather than by position, so lookups scan the data
     * for that value.
     */
    public static final class SettingAdapter<T extends AudioSettingInfo> extends BaseRecyclerAdapter {
        public long selectedId;

        public SettingAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public final int getLayoutRes(int viewType) {
            return R.layout.item_audio_setting;
        }

        @Override
        public final void bindItem(BaseRecyclerAdapter.Holder holder, Object o, int index, int viewType) {
            AudioSettingInfo item = (AudioSettingInfo) o;
            ImageView image = (ImageView) holder.findView(R.id.image);
            ImageView iconCheckView = (ImageView) holder.findView(R.id.check_icon);
            TextView textView = (TextView) holder.findView(R.id.text);
            // Items above their limit show a fixed custom icon; otherwise the item's type field is
            // passed straight to the image loader as the drawable resource.
            int iconId = item.isAboveLimit() ? R.drawable.reverb_custom : item.type;
            getGlideManager().load(iconId).into(image);
            textView.setText(item.title);
            iconCheckView.setVisibility(item.durationMs == selectedId ? View.VISIBLE : View.GONE);
        }

        public final T findSelectedItem() {
            // An id of zero or below means nothing is selected, so the scan is skipped and null is
            // returned.
            if (selectedId > 0) {
                for (Object o : dataList) {
                    T item = (T) o;
                    if (item.durationMs == selectedId) {
                        return item;
                    }
                }
            }
            return null;
        }

        /**
         * Linear scan that returns the first position whose durationMs equals id, or -1; with
         * duplicate ids the earliest position wins.
         */
        public final int indexOfId(long id) {
            int size = dataList.size();
            for (int i = 0; i < size; i++) {
                if (((AudioSettingInfo) dataList.get(i)).durationMs == id) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Refreshes both the previously checked row and the newly checked one so only one
         * checkmark shows. It returns true only when the new id is found in the list, and setting
         * the same id again does nothing and returns false. Example: changing from 500 to 800
         * notifies the row holding 500 if present, then the row holding 800.
         */
        public final boolean setSelectedId(long selectedId) {
            if (this.selectedId != selectedId) {
                long oldId = this.selectedId;
                this.selectedId = selectedId;
                boolean notified = false;
                if (oldId > 0) {
                    int idx = indexOfId(oldId);
                    if (idx != -1) {
                        notifyItemChanged(idx);
                    }
                }
                int newIdx = indexOfId(this.selectedId);
                if (newIdx != -1) {
                    notifyItemChanged(newIdx);
                    notified = true;
                }
                return notified;
            }
            return false;
        }
    }

}
