package com.obtalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obtalin.R;
import com.obtalin.activity.GiftListActivity;
import com.obtalin.model.gson.GiftInfo;
import com.obtalin.util.BaseHolder;
import com.obtalin.util.Util;

import java.util.List;

public class MyGiftListAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder> {
    public List<GiftInfo> gifts;
    public final GiftListActivity activity;

    /**
     * The list is held by reference, not copied. Changes made by the caller show up after
     * notifyDataSetChanged.
     */
    public MyGiftListAdapter(GiftListActivity activity, List gifts) {
        super(activity);
        this.activity = activity;
        this.gifts = gifts;
    }

    /**
     * Description:  the task of this method is to create ViewHolder Object.
     *
     * @param parent   the ViewGroup that the ViewHolder will attach.
     * @param viewType the type of the view.
     * @return the ViewHolder you constructed.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout params in the row's root element are
        // dropped, so the row gets RecyclerView's default sizing.
        return new GiftItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_gift, null));
    }

    /**
     * Description:   this Method is called when the bindViewHolder method of the view adapter is called by framework,
     * the task of this Method is update the item view when the data of list if changed.
     *
     * @param holder   the ViewHolder need to update.
     * @param position the position of data list.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder this adapter creates is a BaseHolder, so this cast holds for all view
        // types.
        BaseHolder baseHolder = (BaseHolder) holder;
        baseHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        return gifts == null ? 0 : gifts.size();
    }

    public final class GiftItemHolder extends BaseHolder {
        public final ImageView icon;
        public final TextView name, count;

        public GiftItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_display);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            count = (TextView) itemView.findViewById(R.id.tv_count);
        }

        @Override
        public void bind(int position) {
            final GiftInfo info;
            info = gifts == null ? null : gifts.get(position);
            if (info != null) {
                name.setText(info.name);
                // The count is formatted with an empty suffix and then placed into the
                // multi_number template.
                String value = String.format(getString(R.string.multi_number), Util.formatCount(info.qty, ""));
                count.setText(value);
                // The icon field is a relative name joined onto the fixed image path. A null icon
                // becomes the text "null" in the URL.
                Glide.with(activity).load(com.obtalin.url.URLConst.base() + "/image/tool/" + info.icon).into(icon);
            }
        }
    }
}
