/*
 * Generic RecyclerView adapter over dataList, with an optional header view at position 0 and an
 * optional footer view at the last position. Adapter positions map to data indexes by subtracting
 * one when a header exists; getItemViewType, bindViewHolder, the click handlers and removeItem all
 * apply this shift. Subclasses give a layout for each view type and bind items through
 * Holder.findView, which caches view lookups. setData and appendData choose between a full refresh
 * and a range insert, and grid or staggered layouts make the header and footer span the full
 * width.
 */
package com.obtalin.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.obtalin.AppApplication;
import com.obtalin.activity.BaseActivity;
import com.obtalin.component.ultraptr.mvc.IDataAdapter;
import com.obtalin.component.ultraptr.mvc.ILoadViewFactory;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter
        implements IDataAdapter<List<T>>, ILoadViewFactory.IFooterSupport {

    public List<T> dataList = new ArrayList<>();
    public FragmentActivity activity;
    public OnRecyclerItemClickListener itemClickListener;
    public View footerView;
    public View headerView;
    public RequestManager glideManager;
    public Fragment fragment;

    /**
     * bindViewHolder and the grid span lookup treat these two values as header and footer wherever
     * they come from, so getItemType has to return other values.
     */
    private static final int TYPE_HEADER = 999;
    private static final int TYPE_NORMAL = 1000;
    private static final int TYPE_FOOTER = 1001;

    public BaseRecyclerAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public BaseRecyclerAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public abstract int getLayoutRes(int viewType);

    public abstract void bindItem(Holder holder, T item, int position, int viewType);

    /**
     * Default type for data rows; the position here is already a data index, because
     * getItemViewType removes the header shift first.
     */
    public int getItemType(int position) {
        return TYPE_NORMAL;
    }

    @Override
    public void setData(final List<T> data, boolean clear) {
        if (clear && !dataList.isEmpty()) {
            dataList.clear();
            notifyDataSetChanged();
        }
        appendData(data);
    }

    /**
     * Ignores null or empty input. The first batch into an empty list triggers a full refresh, and
     * later batches are announced as a range inserted just before the footer. Example: a header, a
     * footer and 3 items make 5 rows, so 2 new items are inserted at position 4 and the footer
     * moves to 6.
     */
    public void appendData(List<T> data) {
        if (!AppUtils.isNonEmpty(data)) return;
        int lastDataCount = getDataCount();
        if (lastDataCount == 0) {
            dataList.addAll(data);
            notifyDataSetChanged();
        } else {
            // Read before addAll so that the count still reflects the old data.
            int position = getItemCount();
            if (footerView != null) {
                position--;
            }
            dataList.addAll(data);
            notifyItemRangeInserted(position, data.size());
        }
    }

    public final int getDataCount() {
        if (dataList == null) return 0;
        return dataList.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Holder holder;
        // Header and footer reuse the single views held in the fields; every other type inflates
        // the layout from getLayoutRes.
        if (headerView != null && viewType == TYPE_HEADER) {
            holder = new Holder(headerView);
        } else if (footerView != null && viewType == TYPE_FOOTER) {
            holder = new Holder(footerView);
        } else {
            holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(viewType), parent, false));
        }
        return holder;
    }

    @Override
    public final void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Header and footer rows take all grid columns, and data rows take one.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    return (type == TYPE_HEADER || type == TYPE_FOOTER) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Staggered grids have no span lookup, so the header and footer views are marked full span
     * through their layout params when they attach.
     */
    public void onViewAttachedToWindow(@NonNull Holder holder) {
        super.onViewAttachedToWindow(holder);
        if (headerView != null || footerView != null) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams &&
                    (holder.itemView == headerView || holder.itemView == footerView)) {
                StaggeredGridLayoutManager.LayoutParams layoutParams1 =
                        (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                layoutParams1.setFullSpan(true);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        onViewAttachedToWindow((Holder) holder);
    }

    @Override
    public boolean isEmpty() {
        return dataList.isEmpty();
    }

    public final void bindViewHolder(@NonNull final Holder holder, final int position, List<Object> payloads) {
        int itemType = getItemViewType(position);
        // Header and footer are prebuilt views with nothing to bind.
        if (itemType == TYPE_HEADER || itemType == TYPE_FOOTER) {
            return;
        }

        int tmpPos = position;
        if (headerView != null) {
            tmpPos--;
        }

        final int finalTmpPos = tmpPos;
        // The position is read from the holder at click time, so it stays right after inserts or
        // removals above the row. NO_POSITION (-1), or the header's 0 after the shift, gives a
        // negative value and is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    int position = holder.getBindingAdapterPosition();
                    if (headerView != null) {
                        position--;
                    }

                    if (position >= 0) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    int position = holder.getBindingAdapterPosition();
                    if (headerView != null) {
                        position--;
                    }

                    if (position >= 0) {
                        return itemClickListener.onItemLongClick(position);
                    }
                }
                return false;
            }
        });
        // A position outside dataList yields null and leaves the row unbound.
        T item = getItem(finalTmpPos);
        if (item == null) return;

        if (payloads == null) {
            bindItem(holder, item, finalTmpPos, itemType);
        } else {
            bindItem(holder, item, finalTmpPos, itemType);
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindViewHolder((Holder) holder, position, null);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindViewHolder((Holder) holder, position, payloads);
    }


    @Override
    public final int getItemViewType(int position) {
        // Example with a header, a footer and 3 items: position 0 is the header, 4 is the footer,
        // and 1 to 3 go to getItemType as 0 to 2.
        if (headerView != null && position == 0) {
            return TYPE_HEADER;
        }

        if (footerView != null) {
            if (position + 1 == getItemCount()) {
                return TYPE_FOOTER;
            }
        }

        if (headerView != null && position > 0) {
            position--;
        }
        return getItemType(position);
    }

    /**
     * Swaps the backing list without any notify call. The caller's list itself is kept, so the
     * caller's later changes to it show here too, and null becomes a new empty list.
     */
    public void replaceData(List<T> list) {
        if (list == null) {
            dataList = new ArrayList<>();
        } else if (list != dataList) {
            dataList = list;
        }
    }

    @Override
    public int getItemCount() {
        int count = getDataCount();
        if (headerView != null) {
            count++;
        }

        if (footerView != null) {
            count++;
        }
        return count;
    }

    public T getItem(int position) {
        if (dataList == null || position < 0 || position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public final void addFooter(View view) {
        if (view == null) {
            return;
        }
        int orgCount = getItemCount();
        footerView = view;
        if (orgCount == getItemCount()) {
            notifyItemChanged(getItemCount() - 1);
        } else {
            notifyItemInserted(getItemCount() - 1);
        }
    }

    /**
     * Takes a data index and adds one for the header to get the adapter position to notify.
     */
    public final void removeItem(int position) {
        if (position >= 0 && position < dataList.size()) {
            dataList.remove(position);
            if (headerView != null) {
                position = position + 1;
            }
            notifyItemRemoved(position);
        }
    }

    /**
     * Lazily picks one RequestManager and keeps it: from the fragment first, then the activity,
     * then ActivityManager's top activity, and finally the application context.
     */
    public final RequestManager getGlideManager() {
        if (glideManager == null) {
            if (fragment != null) {
                glideManager = Glide.with(fragment);
            } else if (activity != null) {
                glideManager = Glide.with(activity);
            } else {
                BaseActivity activity1 = ActivityManager.getInstance().getTopActivity();
                if (activity1 != null) {
                    glideManager = Glide.with(activity1);
                } else {
                    glideManager = Glide.with(AppApplication.getAvalibleContext());
                }
            }
        }
        return glideManager;
    }

    /**
     * Listener base with an empty click handler and a long-click handler that always returns
     * false, so long presses are never consumed.
     */
    public static class SimpleRecyclerItemClickListener implements OnRecyclerItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
        }

        @Override
        public final boolean onItemLongClick(int position) {
            return false;
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final SparseArray<View> views;

        public Holder(View itemView) {
            super(itemView);
            views = new SparseArray<>();
        }

        /**
         * Looks up a child view once and caches it by id. A missing view returns null and is not
         * cached, so the next call searches again.
         */
        public final <V extends View> V findView(int resId) {
            View view = views.get(resId);
            if (view == null) {
                view = itemView.findViewById(resId);
                if (view != null) {
                    views.put(resId, view);
                }
            }
            return (V) view;
        }
    }
}
