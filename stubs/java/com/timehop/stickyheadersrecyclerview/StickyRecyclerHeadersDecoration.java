// Stand-in for timehop StickyHeadersRecyclerView's decoration (the served 0.4.3 is built on the support-v7
// RecyclerView; this one is on androidx, vertical lists only). Each section's header is drawn above its first item,
// and the header of the topmost section stays pinned at the top until the next header pushes it up.
package com.timehop.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the library's decoration, this one ignores a reversed layout, always taking position 0 as
 * the top, and offers no findHeaderPositionUnder or getHeaderView.
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
    @SuppressWarnings("rawtypes")
    private final StickyRecyclerHeadersAdapter adapter;
    private final Map<Long, View> headers = new HashMap<>();

    @SuppressWarnings("rawtypes")
    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        this.adapter = adapter;
    }

    public void invalidateHeaders() {
        headers.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsSection(position)) {
            // Only the header's height is reserved here; the library also adds the header's top
            // and bottom margins.
            outRect.top = header(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int top = parent.getPaddingTop();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || headerId(position) < 0) {
                continue;
            }
            View header = header(parent, position);
            int y = child.getTop() - header.getHeight();
            if (i == 0) {
                y = Math.max(top, y);
                View next = i + 1 < parent.getChildCount() ? parent.getChildAt(i + 1) : null;
                int nextPos = next == null ? RecyclerView.NO_POSITION : parent.getChildAdapterPosition(next);
                if (nextPos != RecyclerView.NO_POSITION && startsSection(nextPos)) {
                    y = Math.min(y, next.getTop() - header(parent, nextPos).getHeight() - header.getHeight());
                }
            } else if (!startsSection(position)) {
                continue;
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), y);
            header.draw(canvas);
            canvas.restore();
        }
    }

    /** The adapter's header id, or -1 for a position it no longer holds (its list was swapped under old rows). */
    private long headerId(int position) {
        return position < adapter.getItemCount() ? adapter.getHeaderId(position) : -1;
    }

    private boolean startsSection(int position) {
        long id = headerId(position);
        return id >= 0 && (position == 0 || adapter.getHeaderId(position - 1) != id);
    }

    @SuppressWarnings("unchecked")
    private View header(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        View header = headers.get(id);
        if (header == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            header = holder.itemView;
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(ViewGroup.getChildMeasureSpec(widthSpec, 0, header.getLayoutParams().width),
                    ViewGroup.getChildMeasureSpec(heightSpec, 0, header.getLayoutParams().height));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            if (width > 0) {
                headers.put(id, header);
            }
        }
        return header;
    }
}
