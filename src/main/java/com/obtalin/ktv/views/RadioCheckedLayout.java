/*
 * Shows a title above a list of single-choice text options whose checked row is set in code with
 * setChecked. The caller builds an OptionAdapter and assigns it to the adapter field. setEnabled
 * switches both the list and the adapter's rows, and clicks reach the listener given to
 * setOnItemClickListener only while rows are enabled.
 */
package com.obtalin.ktv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obtalin.component.FullFillListView;

/**
 * A titled list of options of which one is checked (e.g. the room's enter permission).
 */
public class RadioCheckedLayout extends LinearLayout {
    public final TextView titleView;
    public final ListView listView;
    public OptionAdapter adapter;

    public RadioCheckedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        addView(titleView);
        // in the settings' scroll view every option gets a row: the list is as tall as its rows
        listView = new FullFillListView(context, null);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Needs the adapter to be assigned, unlike setEnabled. The index is not range-checked: -1 or a
     * value past the end leaves every row unchecked.
     */
    public void setChecked(int index) {
        adapter.checkedIndex = index;
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        listView.setEnabled(enabled);
        if (adapter != null) {
            adapter.setEditable(enabled);
        }
    }

    public static class OptionAdapter extends ArrayAdapter<String> {
        /**
         * Starts at 0, so the first option shows as checked until setChecked says otherwise.
         */
        public int checkedIndex;
        /**
         * Starts false, so a new adapter's rows are disabled and unclickable until
         * setEnabled(true) or setEditable(true).
         */
        public boolean editable;

        public OptionAdapter(Context context, String[] options) {
            // The root of this framework layout is a CheckedTextView, which is what lets getView
            // cast the row.
            super(context, android.R.layout.simple_list_item_single_choice, options);
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
            notifyDataSetChanged();
        }

        @Override
        public boolean isEnabled(int position) {
            // Every position gets the same answer, so the whole list is clickable or none of it
            // is.
            return editable;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
            // The checked mark comes only from checkedIndex, not from the ListView's own choice
            // state, and is set again on every bind.
            view.setChecked(position == checkedIndex);
            view.setEnabled(editable);
            return view;
        }
    }
}
