/*
 * Shows a pull-to-refresh list of songs by the artist named in the fragment arguments.
 * onCreateView connects a SongSearchSource for the "melody._searchByArtist" query and a
 * TabSongListAdapter to an MVCUltraHelper, which drives the loading, empty and load-more views,
 * and then starts the first load. A DwnToViewHelper is attached to the same list and adapter.
 * onDestroyView unregisters that helper, destroys the MVC helper and releases the adapter.
 */
package com.obtalin.singer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.adapter.TabSongListAdapter;
import com.obtalin.component.DividerItemDecoration;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.component.ultraptr.PtrClassicFrameLayout;
import com.obtalin.component.ultraptr.mvc.MVCUltraHelper;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.model.datasource.SongSearchSource;
import com.obtalin.template.LoadMoreViewWrapper;
import com.obtalin.template.LoadingViewWrapper;
import com.obtalin.util.DwnToViewHelper;
import com.obtalin.util.ViewUtil;

/**
 * 按歌手搜索歌曲
 */
public class SearchSongByArtistFragment extends BaseFragment {
	public DwnToViewHelper dwnToViewHelper;
	public RecyclerView recyclerView;
	public TabSongListAdapter adapter;
	public SongSearchSource songSearchSource;
	public MVCUltraHelper mvcHelper;
	public PtrClassicFrameLayout refreshLayout;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment needs arguments: "artist" and "fromType" are read from them with no null
		// check on the bundle.
		final Bundle arguments = getArguments();
		final View view = inflater.inflate(R.layout.simple_pull_recylerview, container, false);
		getActivity();

		refreshLayout = view.findViewById(R.id.recom_pull_refresh_view);
		ViewUtil.setupRefresh(refreshLayout, false);

		recyclerView = view.findViewById(R.id.list);

		mvcHelper = new MVCUltraHelper<>(refreshLayout, new LoadingViewWrapper() {
			@Override
			public boolean bindCustomViews(TextView tvMsg, Button btnReload) {
				// Empty state: shows the no-songs message with an icon above it and hides the
				// reload button.
				tvMsg.setText(R.string.singer_no_songs);
				tvMsg.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.icon_happy_dv), null, null);
				btnReload.setVisibility(View.GONE);
				return true;
			}
		}, new LoadMoreViewWrapper());

		songSearchSource = new SongSearchSource("melody._searchByArtist", false);
		// The source must be attached to the helper before refresh is called.
		mvcHelper.setDataSource(songSearchSource);

		RecyclerView.LayoutManager layoutManager = new LinearLayoutManagerEx(AppApplication.getAvalibleContext());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_line_drawable));

		int fromType = getArguments().getInt("fromType");
		// A fromType of 0 turns on the adapter's third flag; the raw fromType is also passed on.
		adapter = new TabSongListAdapter(getActivity(), false, fromType == 0, fromType, false);
		adapter.playButtonListener = new PlayButtonListener();
		mvcHelper.setAdapter(adapter);
		// The keyword is set before refresh, so the very first request already searches for this
		// artist.
		songSearchSource.keyword = arguments.getString("artist");

		// Starts the first load now that the source, the adapter and the keyword are all in place.
		mvcHelper.refresh(false);

		dwnToViewHelper = new DwnToViewHelper(recyclerView);
		dwnToViewHelper.adapter = adapter;
		// Registered only after its adapter is assigned; it is unregistered in onDestroyView.
		dwnToViewHelper.register();

		return view;
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();

		dwnToViewHelper.unregister();
		mvcHelper.destroy();
		if(adapter != null) {
			adapter.release();
		}
	}
}
