/*
 * Base for ListView adapters that keeps items in a list and reuses row views. getView builds a new
 * row with createView, wraps it with createHolder and stores that holder as the view's tag, so a
 * recycled row only needs bindItem. Subclasses supply these three steps, and item ids are simply
 * positions.
 */
package com.obtalin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class AbstractListAdapter<T> extends BaseAdapter {
    public class ViewHolder {

	}

    public final ArrayList items = new ArrayList();

    public final Context context;

    public AbstractListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final T getItem(int position) {
        if (items == null) {
            return null;
        }
        return (T) items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The holder is saved as the tag so that, when this row later comes back as convertView,
        // the else branch can fetch it instead of creating it again.
        if (convertView == null) {
            convertView = createView(context);
            viewHolder = createHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        T item = getItem(position);
        bindItem(item, position, viewHolder);
        return convertView;
    }

    public abstract View createView(Context context);

    public abstract ViewHolder createHolder(View convertView);

    public abstract void bindItem(T item, int position, ViewHolder viewHolder);
}
