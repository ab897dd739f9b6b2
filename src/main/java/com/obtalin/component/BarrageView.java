/*
 * Keeps the lane bookkeeping for comments flying across the view. It holds an on/off switch read
 * from and saved to the shared preferences, the rows that are free, the latest text per row and a
 * use count per row. release cancels every animator and empties all row state. onFlightEnd runs
 * when one text's flight ends: it removes the text, lowers its row's count, returns the row to
 * freeRows once nothing uses it, and queues the text for reuse. Each row collection is guarded by
 * its own lock.
 */
package com.obtalin.component;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.obtalin.Configure;
import com.obtalin.R;

import app.alravex.utils.FaceSpanDecoder;
import app.alravex.utils.MessageSpanDecoder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Lane area for comments flying right to left. The screen adds texts to rows (lanes); the state
 * here is which rows are free, the newest text per row, how often each row was used, the running
 * animators and texts that can be reused.
 */
public class BarrageView extends FrameLayout {
    public boolean barrageOn;
    public boolean stopped;
    public boolean isFirst = true;
    public int lineSpacing;
    public int rowCount;
    public final List<Integer> freeRows = new ArrayList<>();
    public final SparseArray<TextView> rowViews = new SparseArray<>();
    public final SparseArray<Integer> rowUseCounts = new SparseArray<>();
    public final List<ObjectAnimator> animators = new ArrayList<>();
    public final LinkedList<WeakReference<TextView>> recycledViews = new LinkedList<>();
    public final MessageSpanDecoder textHelper;

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts from the stored switch, which is on when nothing has been saved yet.
        barrageOn = Configure.getInstance().prefs.getBoolean("barrage_switch", true);
        // Gap between rows: 6 dp in pixels, e.g. 12 px at density 2.
        lineSpacing = (int) (6 * getResources().getDisplayMetrics().density);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.fontsize_m));
        MessageSpanDecoder.Builder builder = new MessageSpanDecoder.Builder(paint.getFontMetricsInt());
        builder.spanDecoders.add(new FaceSpanDecoder());
        textHelper = builder.build();
    }

    /** How many comments one batch may show: one per row. */
    public int getColumn() {
        // Never below 1, so callers get one slot while rowCount is still 0.
        return Math.max(1, rowCount);
    }

    /** Switches the comments on or off (remembered); off clears what is flying. */
    public void setIsBarrageOn(boolean on) {
        barrageOn = on;
        Configure.getInstance().prefs.putBoolean("barrage_switch", on);
        if (!on) {
            release();
            removeAllViews();
        }
    }

    /** Ends every flight and forgets the rows, so the next comment lays the rows out anew. */
    public void release() {
        // Iterates a copy, so animators can shrink during the loop without a concurrent
        // modification error; onFlightEnd removes from it.
        for (ObjectAnimator animator : new ArrayList<>(animators)) {
            animator.cancel();
        }
        animators.clear();
        synchronized (freeRows) {
            freeRows.clear();
            // isFirst is set under the freeRows lock, so onFlightEnd cannot return a row into the
            // pool while it is being cleared.
            isFirst = true;
        }
        synchronized (rowViews) {
            rowViews.clear();
        }
        synchronized (rowUseCounts) {
            rowUseCounts.clear();
        }
    }

    /** A text finished its flight: it leaves, its row is freed once unused, and it can be reused. */
    public void onFlightEnd(ObjectAnimator animator, TextView textView) {
        animators.remove(animator);
        removeView(textView);
        Object tag = textView.getTag();
        // Only texts tagged with their row index count toward a row, and while stopped no row
        // bookkeeping is done. The text is still queued for reuse below.
        if (tag instanceof Integer && !stopped) {
            int row = (Integer) tag;
            int uses;
            synchronized (rowUseCounts) {
                // A row with no recorded count is treated as used once, so it drops to 0 and is
                // freed. A count of 2 becomes 1, and the row stays taken.
                uses = rowUseCounts.get(row, 1) - 1;
                rowUseCounts.put(row, uses);
            }
            if (uses <= 0) {
                synchronized (rowViews) {
                    rowViews.remove(row);
                }
                synchronized (freeRows) {
                    // A row goes back only after the first layout, only if it is below rowCount,
                    // and only once, so freeRows holds no duplicates.
                    if (!isFirst && row < rowCount && !freeRows.contains(row)) {
                        freeRows.add(row);
                    }
                }
            }
        }
        // A weak reference lets the text be collected if nothing takes it from the pool.
        recycledViews.add(new WeakReference<>(textView));
    }
}
