/*
 * ListView adapter that shows each string in items as a Button. inflater and items are public
 * fields that must be set before use, and each row's id equals its position.
 */
package com.obtalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.obtalin.R;

public class SimpleButtonAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public String[] items;
    @Override
    public final int getCount() {
        return items.length;
    }

    @Override
    public final Object getItem(int position) {
        return items[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The layout's root must itself be a Button, because the row is cast to one. Recycled rows
        // only get new text.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.area_item_button, parent, false);
        }
        Button btn = (Button) convertView;
        btn.setText(items[position]);
        return btn;
    }
}
