/*
 * Shows a list of strings as a single-choice dialog, with a check box on the selected row. Items
 * arrive in the arguments either as a string array under "data" or as a parcelable list under
 * "data_List", whose elements must implement OnItemBindInfo and are turned into strings by
 * getContent. onCreateDialog builds an AlertDialog with an optional custom title and a
 * RecyclerView backed by ArrayAdapter. Row taps are forwarded to itemClickListener with the
 * position and the item count. The dialog itself neither changes the selection nor dismisses on a
 * tap.
 */
package com.obtalin.family.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.adapter.EasyBothAdapter;
import com.obtalin.util.BaseHolder;
import com.obtalin.util.ResUtils;
import com.obtalin.util.Util;
import com.utils.RecyclerViewHelper;

import java.util.ArrayList;

public class SingleChoiceDialog extends DialogFragment implements EasyBothAdapter.OnItemClickListener {
    public String title;
    public String[] items;
    /**
     * This is the initial checked row, read from the "position" argument (0 by default). Taps do
     * not update it.
     */
    public int position;//选中的位置

    public ArrayAdapter adapter;

    public interface OnItemBindInfo extends Parcelable {
        String getContent();
    }

    /**
     * This holds OnItemBindInfo elements when the "data_List" argument is used, and is null
     * otherwise.
     */
    public ArrayList dataList;

    public interface OnItemClickListener {
        /**
         * total is the number of items shown, so a listener can tell whether the last row was
         * chosen.
         */
        void onItemChosen(SingleChoiceDialog dialog, int position, int total);
    }

    @Override
    public final void onItemClick(View itemView, int position) {
        // Without a listener, taps are ignored.
        if (null != itemClickListener) {
            itemClickListener.onItemChosen(this, position, items.length);
        }
    }

    public OnItemClickListener itemClickListener;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null arguments bundle throws and is caught here, leaving title and items null, which
        // gives an untitled, empty list.
        try {
            // 对话框标题
            title = getArguments().getString("title", null);
            // When both keys are present, "data" takes precedence over "data_List".
            if (getArguments().containsKey("data")) {
                // 获取数据列表
                items = getArguments().getStringArray("data");
            } else if (getArguments().containsKey("data_List")) {
                dataList = getArguments().getParcelableArrayList("data_List");
                int size = dataList == null ? 0 : dataList.size();
                // An empty or missing list leaves items null, so the adapter reports zero rows.
                if (size > 0) {
                    items = new String[size];
                    for (int i = 0; i < size; i++) {
                        // Each element must implement OnItemBindInfo. A ClassCastException would
                        // be caught below and would stop filling at that element.
                        items[i] = ((OnItemBindInfo) dataList.get(i)).getContent();
                    }
                }
            }
            // 选中的位置
            position = getArguments().getInt("position", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The custom title is built only for a non-empty title; otherwise the dialog has no title.
        if (!TextUtils.isEmpty(title)) {//有定制的标题
            final TextView textView = new TextView(getContext());
            final int padding = Util.dpToPxContext(getContext(), 16);
            // The bottom padding is half of the others, for example 32 px on the top and sides and
            // 16 px below.
            textView.setPadding(padding, padding, padding, padding / 2);
            textView.setTextColor(ResUtils.getColor(R.color.dm_color_text_black));
            textView.setText(title);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            builder.setCustomTitle(textView);
        }
        RecyclerView recyclerView = new RecyclerView(getContext());
        RecyclerViewHelper.setupVerticalList(recyclerView);
        recyclerView.setBackgroundColor(ResUtils.getColor(R.color.dm_color_round_white_bg));
        builder.setView(recyclerView);
        // The adapter is created once and kept, and attached to the RecyclerView made on each
        // dialog rebuild; only the selected position is refreshed.
        if (adapter == null) {
            final String[] dataArray = items;
            adapter = new ArrayAdapter(this);
            adapter.items = dataArray;
            adapter.itemClickListener = this;
        }
        recyclerView.setAdapter(adapter);
        // The selection is re-applied on every rebuild, and notifyDataSetChanged redraws all check
        // boxes from it.
        adapter.selectedPosition = position;
        adapter.notifyDataSetChanged();
        return builder.create();
    }

    public static class ArrayAdapter extends EasyBothAdapter {
        public String[] items;
        public int selectedPosition;

        public ArrayAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_check_1, parent, false));
        }

        @Override
        public final int getDataCount() {
            // A null items array yields zero rows instead of a NullPointerException.
            return items == null ? 0 : items.length;
        }

        @Override
        public final void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((BaseHolder) holder).bind(position);
        }

        /**
         * This is a non-static inner class, so it reads the enclosing adapter's items and
         * selectedPosition at bind time.
         */
        public class ItemHolder extends BaseHolder {
            public final TextView contentView;
            public final CheckBox checkBox;

            public ItemHolder(View itemView) {
                super(itemView);
                contentView = itemView.findViewById(R.id.tv_content);
                checkBox = itemView.findViewById(R.id.cbo_check);
            }

            @Override
            public final void bind(int position) {
                // Text from the first newline to the end is drawn at 80% size. For example, in
                // "Gold\n30 days" only "30 days" (and the newline) is smaller.
                final String content = items[position];
                // Empty or null content skips setText, so the row keeps whatever text its view
                // already had.
                if (!TextUtils.isEmpty(content)) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(content);
                    int idx = content.indexOf("\n");
                    if (-1 != idx) {
                        builder.setSpan(new RelativeSizeSpan(0.8F), idx, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    contentView.setText(builder);
                }
                // The box is set explicitly in both branches because holders are reused. A
                // negative selectedPosition leaves every row unchecked.
                if (selectedPosition >= 0 && selectedPosition == position) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }
        }
    }
}
