/*
 * Adapter for the KTV live-room chat list. Each row is a single TextView. The message's chatData
 * sets the row's background and renders its text, with face and @ spans decoded by a decoder built
 * once from the medium font size's metrics. Messages live in a LinkedList that the adapter reads
 * by index; getItemCount reads its size while holding the list's monitor.
 */
package com.obtalin.ktv.adapter;

import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.alravex.glide.DrawableBackgroundViewTarget;
import app.alravex.utils.AtSpanDecoder;
import app.alravex.utils.FaceSpanDecoder;
import app.alravex.utils.MessageSpanDecoder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerViewAdapter;
import com.obtalin.component.simplifyspan.ISpanRecycler;
import com.obtalin.ktv.data.ChatInfo;
import com.obtalin.ktv.fragments.KtvLiveFragment;

import java.util.LinkedList;

public class KtvChatAdapter extends BaseRecyclerViewAdapter {
    public final LayoutInflater inflater;
    /**
     * Metrics of the fontsize_m paint, handed to every render call so spans can be sized to the
     * text line.
     */
    public final Paint.FontMetricsInt fontMetrics;
    public final RequestManager glide;
    /**
     * getItemCount reads the size under this list's monitor, so threads that change it should hold
     * the same lock to keep the count consistent.
     */
    public final LinkedList<ChatInfo> messages;
    public final MessageSpanDecoder spanDecoder;
    /**
     * Not set by the constructor; whoever owns the adapter assigns it, and it is passed through to
     * each render call.
     */
    public KtvLiveFragment fragment;


    public KtvChatAdapter(FragmentActivity activity) {
        super(activity);
        inflater = LayoutInflater.from(activity);
        glide = Glide.with(activity);
        messages = new LinkedList<>();
        final Resources resources = activity.getResources();
        final int size = resources.getDimensionPixelSize(R.dimen.fontsize_m);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        fontMetrics = paint.getFontMetricsInt();
        // Face spans are registered before @ spans, so the built decoder holds them in that order.
        MessageSpanDecoder.Builder builder = new MessageSpanDecoder.Builder(paint.getFontMetricsInt());
        builder.spanDecoders.add(new FaceSpanDecoder());
        builder.spanDecoders.add(new AtSpanDecoder());
        spanDecoder = builder.build();
    }

    @Override
    public int getItemCount() {
        synchronized (messages) {
            return messages.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TextView tv = ((Holder)holder).textView;
        // Spans left from the view's previous message are released before the row is reused, when
        // the TextView supports it.
        if(tv instanceof ISpanRecycler) {
            ((ISpanRecycler)tv).recycle();
        }
        // LinkedList.get walks the list from one end, so each bind costs time proportional to the
        // position.
        final ChatInfo chatInfo = messages.get(position);
        if (chatInfo.chatData != null) {
            // Padding is zeroed before the background is applied; the fallback target below keeps
            // it at zero because adjustPadding is off.
            tv.setPadding(0, 0, 0, 0);
            // A false return means chatData set no background itself. Glide then shows
            // ktv_chat_normal_bg as the placeholder, because the model it is given is empty.
            if(!chatInfo.chatData.setBackground(tv, glide)) {
                DrawableBackgroundViewTarget target = new DrawableBackgroundViewTarget(tv);
                target.adjustPadding = false;
                glide.load("")
                        .placeholder(R.drawable.ktv_chat_normal_bg)
                        .into(target);
            }
            chatInfo.chatData.render(tv, spanDecoder, fragment, fontMetrics);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.item_ktv_chat, parent, false);
        return new Holder(rootView);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public Holder(View itemView) {
            super(itemView);
            // The root of item_ktv_chat must itself be a TextView, or this cast throws when a row
            // is created.
            textView = (TextView) itemView;
            textView.setClickable(true);
        }
    }


    public interface OnNickNameClickListener extends AtSpanDecoder.AtListener {
    }
}
