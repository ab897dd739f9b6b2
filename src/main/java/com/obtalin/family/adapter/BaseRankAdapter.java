/*
 * Adapts a list of items to RecyclerView rows, and subclasses supply the layouts and the holder
 * that fills each row. When more than three items are held, getLogicalType marks out the first
 * three positions. ItemRankHolder.bind then uses that type to set the rank number's visibility,
 * the side margins and the row background. Holders read the adapter's item count when they are
 * built and again at bind, so the adapter should be refreshed after the items change.
 */
package com.obtalin.family.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.adapter.EasyBothAdapter;
import com.obtalin.util.BaseHolder;
import com.obtalin.util.Util;

import java.util.List;

public abstract class BaseRankAdapter<T> extends EasyBothAdapter {
    /**
     * Public and may be null; a null list counts as zero rows, and getItem returns null for it.
     */
    public List<T> items;

    @Override
    public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // View types 0, 1 and 2 map to their own layouts; any other type, including 3, keeps the
        // default layout.
        int layoutResId = getDefaultLayoutRes();
        switch (viewType) {
            case 0:
                layoutResId = getFirstLayoutRes();
                break;
            case 1:
                layoutResId = getSecondLayoutRes();
                break;
            case 2:
                layoutResId = R.layout.item_simple_rank_three;
                break;
        }
        return createItemHolder(parent, viewType, layoutResId);
    }

    public abstract int getDefaultLayoutRes();

    public abstract int getFirstLayoutRes();

    public abstract int getSecondLayoutRes();

    public abstract BaseHolder createItemHolder(ViewGroup parent, int viewType, int layoutResId);

    /**
     * Positions are not range-checked here, so an out-of-range position throws the list's own
     * index exception.
     */
    public final T getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public final int getDataCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    // With four or more items the first three positions get their own layouts
    @Override
    public int getLogicalType(int position) {
        // Example: with five items, positions 0, 1 and 2 return 1, 0 and 2, and positions 3 and 4
        // return 3. With three or fewer items, every position returns 3.
        if (getDataCount() < 4) {
            return 3;
        }
        if (position == 0) {
            return 1;
        } else if (position == 1) {
            return 0;
        } else if (position == 2) {
            return 2;
        }
        return 3;
    }

    @Override
    public final void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders that are not a BaseHolder are left unbound.
        if (holder instanceof BaseHolder) {
            ((BaseHolder) holder).bind(position);
        }
    }

    public BaseRankAdapter(Fragment fragment) {
        super(fragment);
    }

    public BaseRankAdapter(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Shared row holder for rank lists; its adapter reference drives both the margin choice and
     * the per-type styling in bind.
     */
    public static class ItemRankHolder<T> extends BaseHolder {
        public final BaseRankAdapter<T> adapter;
        public final TextView nameView;
        public final TextView contentView;
        public final FrameLayout avatarContainer;
        public final TextView totalView;
        public final TextView numberView;
        public final View dividerView;
        /**
         * Sixteen dp in pixels when the adapter holds more than three items, else zero. It is
         * fixed at construction, so a later change in item count does not update existing holders.
         */
        public final int itemMargin;
        public ItemRankHolder(View itemView, BaseRankAdapter<T> adapter) {
            super(itemView);
            this.adapter = adapter;
            nameView = itemView.findViewById(R.id.tv_name);
            contentView = itemView.findViewById(R.id.tv_content);
            avatarContainer = itemView.findViewById(R.id.ll_avatar);
            totalView = itemView.findViewById(R.id.tv_total);
            numberView = itemView.findViewById(R.id.tv_number);
            dividerView = itemView.findViewById(R.id.divider);
            // isExtended can be overridden and runs here before any subclass constructor body, so
            // overrides must not rely on subclass fields.
            if (isExtended()) {
                itemMargin = Util.dpToPxContext(itemView.getContext(), 16.0F);
            } else {
                itemMargin = 0;
            }
        }

        public void bind(int position) {
            if (adapter == null) {
                return;
            }
            int type = adapter.getLogicalType(position);
            // Any existing layout params must be RecyclerView.LayoutParams; missing params are
            // replaced with full-width, wrap-content ones.
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (params == null) {
                params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Types 0 to 2 hide the rank number and clear the background. Type 0 has no side
            // margins, type 1 has only a left margin and type 2 has only a right one.
            switch (type) {
                case 0:
                    numberView.setVisibility(View.GONE);
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.leftMargin = 0;
                    params.rightMargin = 0;
                    itemView.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 1:
                    numberView.setVisibility(View.GONE);
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.leftMargin = itemMargin;
                    params.rightMargin = 0;
                    itemView.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 2:
                    numberView.setVisibility(View.GONE);
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.leftMargin = 0;
                    params.rightMargin = itemMargin;
                    itemView.setBackgroundColor(Color.TRANSPARENT);
                    break;
                // Numbered rows get both side margins. FamilyAdapter rows skip the background and
                // divider handling below because their holder sets its own background.
                case 3:
                default:
                    numberView.setVisibility(View.VISIBLE);
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.leftMargin = itemMargin;
                    params.rightMargin = itemMargin;
                    int count = adapter == null ? 0 : adapter.getDataCount();
                    if (!(this instanceof FamilyAdapter.ItemHolder)) {
                        // With more than three items, only the last row takes the bottom
                        // background (for six items, position 5). Otherwise the divider is hidden
                        // on the first row only.
                        if (count > 3) {
                            if (position == count - 1) {
                                itemView.setBackgroundResource(R.drawable.item_gift_giving_list_bottom_bg);
                            } else {
                                itemView.setBackgroundResource(R.drawable.item_gift_giving_list_middle_bg);
                            }
                        } else {
                            if (position == 0) {
                                dividerView.setVisibility(View.GONE);
                            } else {
                                dividerView.setVisibility(View.VISIBLE);
                            }
                            itemView.setBackgroundResource(R.drawable.item_gift_giving_list_middle_bg);
                        }
                    }
                    break;
            }
            // Params are applied even when they were just created, so a row that had no params
            // gets them here.
            itemView.setLayoutParams(params);
            // The one-based rank is set for every type, even when the view is hidden; for example,
            // position 0 shows 1.
            numberView.setText(String.valueOf(position + 1));
        }

        public boolean isExtended() {
            if (adapter == null) {
                return false;
            }
            return adapter.getDataCount() > 3;
        }
    }
}
