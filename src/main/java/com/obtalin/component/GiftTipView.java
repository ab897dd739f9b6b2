/*
 * Runs up to two on-screen gift combos. Waiting keys sit in pendingKeys with their data in
 * pendingGifts. fillSlots promotes up to two keys into activeQueues and gives each active queue
 * one of two slots, with a DTask on the executor. Each DTask pops its queue's head and hands it to
 * the main-thread handler, which binds or merges it into the matching GiftTipItemView. Once the
 * queue stays empty, the DTask frees its slot and refills. Shared collections are changed under
 * lock, and detaching stops the workers and clears the structures.
 */
package com.obtalin.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.alravex.utils.FaceSpanDecoder;
import app.alravex.utils.MessageSpanDecoder;

import com.obtalin.R;
import com.obtalin.ktv.beans.gson.KtvGiftInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GiftTipView extends LinearLayout {
    /**
     * Worker for one slot. It pops one gift at a time and posts it to the handler, pausing 1 s
     * while more are queued and 3 s after the last one. A row therefore stays up 3 s without new
     * gifts before its slot is freed.
     */
    public class DTask implements Runnable {
        public final int slot;

        public DTask(int slot) {
            this.slot = slot;
        }

        @Override
        public final void run() {
            while (!detached) {
                final String key;
                synchronized (lock) {
                    key = slotKeys.get(slot);
                }
                // An empty key means the slot was cleared, for example by onDetachedFromWindow.
                if (TextUtils.isEmpty(key)) {
                    break; // Finish current task
                }

                final List<KtvGiftInfo> list;
                synchronized (lock) {
                    list = activeQueues.get(key);
                    // The queue is still empty after the 3 s wait: release the key and slot, tell
                    // the handler to reset the row, and let fillSlots start the next pending key.
                    if (list == null || list.size() == 0) {
                        // refresh view
                        activeQueues.remove(key);
                        slotKeys.remove(slot);

                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.arg1 = slot;
                        handler.sendMessage(message);

                        // fillSlots takes the same lock, which this thread already holds, so the
                        // call does not block.
                        fillSlots();
                        break;
                    }
                    KtvGiftInfo removed = list.remove(0);
                    if (removed != null) {
                        Message message = handler.obtainMessage();
                        message.what = 0;
                        message.arg1 = slot;
                        message.obj = removed;
                        handler.sendMessage(message);
                    }
                }

                // determine wait duration
                if (list.size() > 0) {
                    try {
                        Thread.sleep(1000); // 1 sec
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Thread.sleep(3000); // 3 sec
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Guards the pending, active and slot structures and the item-view bindings across the worker
     * threads and the main thread.
     */
    public final Object lock = new Object();

    public List<String> pendingKeys;
    public Map<String, KtvGiftInfo> pendingGifts;

    /**
     * Maps each active combo key to its queue of gifts not yet shown; fillSlots only adds while
     * fewer than two entries exist.
     */
    public Map<String, List<KtvGiftInfo>> activeQueues;
    public ArrayList itemViews;

    /**
     * Maps slot index 0 or 1 to the key its DTask serves; a missing entry means the slot is free.
     */
    public SparseArray<String> slotKeys;

    public ExecutorService executor;
    /**
     * The handler is built on the creating thread's Looper, so binds and resets run there; what 0
     * shows a gift and what 1 resets a row.
     */
    public final Handler handler =  new Handler(new Handler.Callback() {
        @Override
        public final boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    synchronized (lock) {
                        // Slot 0 maps to item view 1 and slot 1 to item view 0.
                        int index = Math.max(0, 1 - msg.arg1);
                        KtvGiftInfo removed = (KtvGiftInfo) msg.obj;
                        final ITipItemView v = (ITipItemView) itemViews.get(index);

                        KtvGiftInfo last = v.getBindData();
                        // A row already showing data adds the popped count to its bound info and
                        // rebinds that object, for example 3 + 2 = 5; an empty row binds the
                        // popped gift as a first show.
                        if (last != null) {
                            last.count += removed.count;
                            v.setBindData(last);
                        } else {
                            v.setBindData(removed);
                        }
                    }
                    break;
                case 1:
                    synchronized (lock) {
                        int index = Math.max(0, 1 - msg.arg1);
                        final ITipItemView v = (ITipItemView) itemViews.get(index);
                        v.reset();
                    }
                    break;
            }
            return false;
        }
    });

    public boolean detached;

    public GiftTipView(Context context) {
        super(context);
        setup();
    }

    public GiftTipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /**
     * Builds a key from the sender uid, the gift id and each receiver's string form followed by
     * '|'; for example uid 7, gift 3 and no receivers give "7_3_".
     */
    public static String keyOf(KtvGiftInfo g) {
        StringBuilder sb = new StringBuilder();
        sb.append(g.uid);
        sb.append('_');
        sb.append(g.giftId);
        sb.append('_');
        if (g.receivers != null) {
            for (int i = 0, length = g.receivers.length; i < length; ++i) {
                sb.append(g.receivers[i]);
                sb.append('|');
            }
        }
        return sb.toString();
    }

    /**
     * Returns the lowest free slot of 0 and 1, or 0 when both are taken.
     */
    private int getBestIndex() {
        for (int i = 0; i < 2; ++i) {
            if (slotKeys.indexOfKey(i) < 0) {
                return i;
            }
        }
        return 0;
    }

    public final void setup() {
        setOrientation(VERTICAL);
        pendingKeys = Collections.synchronizedList(new ArrayList<String>());
        pendingGifts = Collections.synchronizedMap(new HashMap<String, KtvGiftInfo>());
        activeQueues = Collections.synchronizedMap(new HashMap<String, List<KtvGiftInfo>>());
        itemViews = new ArrayList<>();
        slotKeys = new SparseArray<>();

        final int fontSize = getResources().getDimensionPixelSize(R.dimen.fontsize_m);

        MessageSpanDecoder.Builder builder = new MessageSpanDecoder.Builder(fontSize);
        FaceSpanDecoder faceSpanDecoder = new FaceSpanDecoder();
        builder.spanDecoders.add(faceSpanDecoder);

        // Both rows share one decoder.
        MessageSpanDecoder spanDecoder = builder.build();

        // add flipper item
        for (int i = 0; i < 2; ++i) {
            GiftTipItemView item = new GiftTipItemView(getContext(), spanDecoder);
            item.setVisibility(INVISIBLE);
            itemViews.add(item);
            addView(item);
        }
    }

    public final void fillSlots() {
        synchronized (lock) {
            // confirm activeQueues size
            while (activeQueues.size() < 2 && pendingKeys.size() > 0) {
                String key = pendingKeys.remove(0);
                if (!TextUtils.isEmpty(key) && pendingGifts.containsKey(key)) {
                    KtvGiftInfo giftInfo = pendingGifts.remove(key);
                    List<KtvGiftInfo> infos = Collections.synchronizedList(new ArrayList<KtvGiftInfo>());
                    infos.add(giftInfo);
                    activeQueues.put(key, infos);
                }
            }

            // confirm whether a dispatcher is needed
            if (slotKeys.size() < 2 && activeQueues.size() > 0) {
                Set<Map.Entry<String, List<KtvGiftInfo>>> set = activeQueues.entrySet();
                for (Map.Entry<String, List<KtvGiftInfo>> entry : set) {
                    String key = entry.getKey();
                    if (slotKeys.indexOfValue(key) >= 0) {
                        continue;
                    }
                    int index = getBestIndex();
                    slotKeys.put(index, key);
                    {
                        if (executor == null) {
                            // Pool of processor-count-plus-one threads, created lazily and dropped
                            // on detach.
                            executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
                        }
                        DTask dTask = new DTask(index);
                        executor.execute(dTask);
                    }
                }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        synchronized (lock) {
            detached = false;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clean all data
        synchronized (lock) {
            // shutdownNow interrupts sleeping workers; the flag and the cleared slotKeys end their
            // loops.
            detached = true;
            if (executor != null && !executor.isShutdown()) {
                executor.shutdownNow();
                executor = null;
            }
            if (pendingGifts != null) {
                pendingGifts.clear();
            }
            if (activeQueues != null) {
                activeQueues.clear();
            }
            if (pendingKeys != null) {
                pendingKeys.clear();
            }
            if (slotKeys != null) {
                slotKeys.clear();
            }
        }
    }
}
