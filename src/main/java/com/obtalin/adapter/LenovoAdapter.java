/*
 * Backs a ListView of song suggestions, showing each SongInfo's name and artist; the caller must
 * supply items and inflater before use. getView reuses convertView and keeps its two text views in
 * a SuggestionHolder stored as the view's tag.
 */
package com.obtalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtalin.R;
import com.obtalin.model.SongInfo;

import java.util.ArrayList;

public class LenovoAdapter extends BaseAdapter {

    /**
     * Raw list whose elements getView casts to SongInfo, so any other element type throws
     * ClassCastException.
     */
    public ArrayList items;
    public LayoutInflater inflater;

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever the items shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only freshly inflated rows get a new holder; recycled rows reuse the one stored in their
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_list_lenovo_item, parent, false);
            SuggestionHolder holder = new SuggestionHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.search_item_text);
            holder.singerText = (TextView) convertView.findViewById(R.id.search_item_singer_tv);
            convertView.setTag(holder);
        }
        SuggestionHolder holder = (SuggestionHolder) convertView.getTag();
        SongInfo songInfo = (SongInfo) items.get(position);
        holder.titleText.setText(songInfo.name);
        holder.singerText.setText(songInfo.artist);
        return convertView;
    }

    public final class SuggestionHolder {
        public TextView titleText;
        public TextView singerText;
    }

}
