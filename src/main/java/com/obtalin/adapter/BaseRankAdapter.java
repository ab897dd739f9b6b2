/*
 * Shared base for ranking list adapters. Subclasses fill items and bind rows, and this class
 * supplies the inflater, a click-listener slot and the item count taken from items. rankIcons
 * holds three drawables, indexed 0 to 2.
 */
package com.obtalin.adapter;

import com.obtalin.template.OnItemClickListener;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.fragments.BaseRankFragment;

import java.util.ArrayList;

public abstract class BaseRankAdapter<VH extends RecyclerView.ViewHolder> extends BaseRecyclerViewAdapter<VH> {
	public final ArrayList items = new ArrayList();
	public final LayoutInflater inflater;
	public static final int[] rankIcons = { R.drawable.rank_1,
			R.drawable.rank_2, R.drawable.rank_3 };

	public OnItemClickListener rankListener;

	public BaseRankAdapter(FragmentActivity activity) {
		super(activity);
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public final int getItemCount() {
		return items.size();
	}
}
