/*
 * Shows lyric sentences in a RecyclerView, one text row each, coloured by each sentence's type.
 * setHighlightRange writes a new type into a run of LyricSentence objects and rebinds the list, so
 * the highlight state lives in the sentences themselves. Row click and touch listeners are
 * attached only when clickEnabled is set.
 */
package com.obtalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.activity.LyricMarketActivity;
import com.obtalin.songlyric.LyricSentence;
import com.obtalin.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SimpleTextViewAdapter extends RecyclerView.Adapter {
    /**
     * Holds LyricSentence objects; getItemCount treats a null list as zero rows.
     */
    public ArrayList sentences;
    public LayoutInflater inflater;
    public LyricMarketActivity activity;
    public float textSize;
    public boolean clickEnabled;

    @Override
    public final int getItemCount() {
        return sentences == null ? 0 : sentences.size();
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.lyric_market_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder2, int position) {
        ViewHolder viewHolder = (ViewHolder)viewHolder2;
        BaseActivity activity2 = activity;
        LyricSentence sentence = (LyricSentence) sentences.get(position);
        viewHolder.textView.setText(sentence.text);

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
        // Only the first row gets a 12dp top margin. The others are reset to 0 because a recycled
        // view may still carry the first row's margin.
        if (position == 0) {
            lp.topMargin = Util.dpToPxContext(activity2, 12.0F);
        } else {
            lp.topMargin = 0;
        }

        final TextView textView = viewHolder.textView;
        // Clears any compound drawables left on a recycled row.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // Type 0 uses defined_pure_white, type 1 uses defined_red, and any other value uses
        // defined_blue2.
        switch (sentence.type) {
            case 0:
                textView.setTextColor(activity2.getResources().getColor(R.color.defined_pure_white));
                break;
            case 1:
                textView.setTextColor(activity2.getResources().getColor(R.color.defined_red));
                break;
            default:
                textView.setTextColor(activity2.getResources().getColor(R.color.defined_blue2));
                break;
        }

        if (!clickEnabled) {
            return;
        }
        viewHolder.itemView.setOnClickListener(new LyricSentenceClickListener(this, sentence));
        viewHolder.itemView.setOnTouchListener(new ViewHolderTouchListener(viewHolder));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public ViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.text);
        }
    }

    /**
     * Sets type on every sentence from start to end inclusive; for example, start 2 and end 4
     * change three sentences. A range outside the list, or one with end before start, changes
     * nothing and skips the refresh.
     */
    public final void setHighlightRange(int start, int end, int type) {
        List list = this.sentences;
        int size = list.size();
        if (start >= 0 && end < size && end >= start) {
            while (start <= end) {
                ((LyricSentence)list.get(start)).type = type;
                ++start;
            }

            this.notifyDataSetChanged();
        }
    }

    public SimpleTextViewAdapter() {
        throw null;
    }

    public SimpleTextViewAdapter(int i) {}
}
