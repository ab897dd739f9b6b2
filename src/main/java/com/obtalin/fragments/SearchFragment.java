/*
 * Runs a search screen with four tabbed result pages, a search box, a saved keyword history and a
 * cloud of hot-search tags. initLazyView finds the views, builds the tab fragments with one
 * SearchableHelper per tab, and fills the history list from the shared HistoryRecorder. It then
 * registers with SongDataMgr and asks it for hot searches; the answer arrives in onSuccess, which
 * fills the tag cloud. The keyboard search action and the search button both call search(), which
 * hands the keyword to the selected tab, records it and refreshes the history list.
 * onLazyViewDestroyed undoes both registrations and writes history to the recorder only after a
 * search has run.
 */
package com.obtalin.fragments;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.http.Response;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.component.FlowLayout;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.HotSearchTag;
import com.obtalin.util.AppUtils;
import com.obtalin.util.BundleAndFilterFactory;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.DividerItemDecoration;
import com.obtalin.util.HistoryRecorder;
import com.obtalin.util.ISearchable;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.ResUtils;
import com.obtalin.util.SearchableHelper;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.obtalin.listeners.HotSearchTagClickListener;
import com.obtalin.listeners.SearchItemClickListener;
import com.obtalin.listeners.SearchPagerAdapter;
import com.obtalin.listeners.SearchSuggestionAdapter;
import com.obtalin.listeners.SearchTabListener;

public class SearchFragment extends BaseLazyFragment implements OnDataCallBack, View.OnClickListener {
    /**
     * Read from the "key_from_type" argument in onCreateView and passed into the song and singer
     * tab fragments built in initLazyView, so it must be set before that method runs; stays 0 when
     * there are no arguments.
     */
    public int fromType = 0;

    public TabLayout tabLayout;
    /**
     * Fixed order of songs, singers, chorus, users; tabTitles and searchableHelpers are parallel
     * arrays of the same length, and search() treats index 2 specially.
     */
    public BaseFragment[] tabFragments;
    public String[] tabTitles;
    /**
     * One helper per tab, so each tab decides on its own whether a non-forced search has a new
     * keyword.
     */
    public SearchableHelper[] searchableHelpers;
    public View searchHintLayout;
    public View deleteAllButton;
    public View historyLayout;
    public EditText searchInput;
    public SearchSuggestionAdapter historyAdapter;
    public HistoryRecorder historyRecorder;
    /**
     * Set by the first search that reaches a tab, and checked at destroy so history is saved only
     * when a keyword may have been added.
     */
    public boolean searched = false;
    public final SearchHistoryObserver historyObserver = new SearchHistoryObserver();
    public DataResponseListener dataListener;
    public SongDataMgr songDataMgr;

    private class SearchHistoryObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public final void onChanged() {
            // Hides the whole history section when the adapter list is empty and shows it
            // otherwise; it runs whenever the adapter notifies a change, and once directly at the
            // end of setup.
            historyLayout.setVisibility(historyAdapter.dataList.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public final void onLazyViewDestroyed() {
        // Mirrors the registration at the end of initLazyView, so hot-search results stop reaching
        // this fragment once its views are gone.
        songDataMgr.unregisterListener(dataListener);
        // Skips the observer and list cleanup when the adapter was never created.
        if (null != historyAdapter) {
            historyAdapter.unregisterAdapterDataObserver(historyObserver);
            historyAdapter.dataList.clear();
        }
        if (searched) {
            historyRecorder.save();
        }
    }

    @Override
    public final void initLazyView(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        // A single shared recorder, so history outlives this fragment and is seen by later
        // instances.
        historyRecorder = HistoryRecorder.instance;

        searchInput = (EditText) findViewOrNull(R.id.input);
        bindClickById(R.id.back, this);
        bindClickById(R.id.btn_search, this);
        bindClickById(R.id.btn_clean_history, this);
        // Kept because search() shows this clear button and the text watcher hides it again.
        deleteAllButton = bindClickById(R.id.search_del_all, this);
        searchHintLayout = findViewOrNull(R.id.layout_search_hint);

        historyLayout = findViewOrNull(R.id.layout_history);
        ViewPager viewPager = rootView.findViewById(R.id.viewPager);
        tabLayout = rootView.findViewById(R.id.tabLayout);

        // The index of each tab must match tabTitles below and the chorus check in search().
        tabFragments = new BaseFragment[4];
        tabFragments[0] = SongChooseListFragment.newInstance(
                false, fromType, "melody._search",
                false, false);
        tabFragments[1] = SingerListFragment.newInstance(
                "artist._searchArtist", fromType,
                -1, false, false, false);
        // Built the same way as the songs tab with the same "melody._search" command; it differs
        // only by the first argument that search() passes, which is 1 here.
        tabFragments[2] = SongChooseListFragment.newInstance(
                false, fromType, "melody._search",
                false, false);
        // Configured directly through arguments: the "user.searchUser" command, no automatic load,
        // not lazy and no pull-to-refresh, so it stays empty until search() triggers it.
        UserSearchFragment userSearchFragment = new UserSearchFragment();
        Bundle userArgs = new Bundle();
        userArgs.putString("CMD", "user.searchUser");
        userArgs.putBoolean("AUTO_LOAD_DATA", false);
        userArgs.putBoolean("LAZY", false);
        userArgs.putBoolean("PULL_TO_REFRESH", false);
        userArgs.putString("EMPTY_TIPS", ResUtils.getString(R.string.search_empty_users));
        userSearchFragment.setArguments(userArgs);
        tabFragments[3] = userSearchFragment;

        // Sized from tabFragments so every tab index has a helper.
        searchableHelpers = new SearchableHelper[tabFragments.length];
        for (int i = 0; i < searchableHelpers.length; i++) {
            searchableHelpers[i] = new SearchableHelper();
        }

        tabTitles = new String[tabFragments.length];
        tabTitles[0] = getString(R.string.search_tab_songs);
        tabTitles[1] = getString(R.string.search_tab_singer);
        tabTitles[2] = getString(R.string.search_tab_chorus);
        tabTitles[3] = getString(R.string.search_tab_user);

        viewPager.setAdapter(new SearchPagerAdapter(this, getChildFragmentManager(), tabFragments));
        // Setting the limit to the tab count keeps all four pages alive, so results sent to a tab
        // are still there when the user switches back.
        viewPager.setOffscreenPageLimit(tabFragments.length);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new SearchTabListener(this));

        RecyclerView historyList = (RecyclerView) findViewOrNull(R.id.history_list);
        historyAdapter = new SearchSuggestionAdapter(this);
        historyAdapter.itemClickListener = new SearchItemClickListener(this);
        // Registered before the first data load, so the section's visibility follows every later
        // change to the list.
        historyAdapter.registerAdapterDataObserver(historyObserver);

        historyAdapter.replaceData(historyRecorder.getHistory());
        final FragmentActivity activity = getActivity();
        historyList.setLayoutManager(new LinearLayoutManagerEx(activity));
        // Divider inset of 12dp on both sides and a height of 0.5dp, converted to pixels for the
        // screen density.
        final int paddingHorizontal = Util.dpToPxContext(getActivity(), 12);
        final int color = ResUtils.getColor(R.color.dm_color_divider);
        final ColorDrawable drawable = new ColorDrawable(color);
        int height = Util.dpToPxContext(getActivity(), 0.5f);
        historyList.addItemDecoration(new DividerItemDecoration(
                false, drawable, paddingHorizontal, 0, height, true));
        historyList.setAdapter(historyAdapter);
        // Called directly so the history section gets the right visibility at once, even if no
        // notification followed the initial replaceData.
        historyObserver.onChanged();

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; others return false so default handling
                // still runs. An empty keyword is still consumed but leaves the keyboard open,
                // because search() returns false after its toast.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = v.getText().toString();
                    if (search(keyword, true)) {
                        hideKeyboard(searchInput);
                    }
                    return true;
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the box restores the hint layout and hides the clear button, undoing
                // what search() did; typing text changes neither, because only a search shows the
                // button.
                if (TextUtils.isEmpty(editable.toString())) {
                    searchHintLayout.setVisibility(View.VISIBLE);
                    deleteAllButton.setVisibility(View.GONE);
                }
            }
        });

        //获取热搜
        songDataMgr = SongDataMgr.getInstance();
        // The filter limits callbacks to the hot-search command; onSuccess checks the command
        // again.
        final DataFilter filter = BundleAndFilterFactory.filterFor("melody._hotSearch");
        songDataMgr.registerListener(dataListener = new DataResponseListener(this), filter);
        songDataMgr.getHotSearchList(5);
    }

    @Override
    public void onSuccess(String cmd, Object data, final HashMap tag) {
        // Only hot-search replies are handled; onFailure ignores errors, so the tag area keeps its
        // layout state when a request fails.
        if ("melody._hotSearch".equals(cmd)) {
            final Response response = Response.of(data);
            if (response.isSuccess()) {
                final JSONArray array = response.getArray("data");
                final ArrayList<HotSearchTag> list = new ArrayList<HotSearchTag>();
                // A missing array gives an empty list; items that HotSearchTag.fromJson returns as
                // null are dropped, so 3 objects with one rejected give 2 tags.
                if (null != array) {
                    for (int i = 0, length = array.length(); i < length; i++) {
                        final JSONObject obj = array.optJSONObject(i);
                        final HotSearchTag item = HotSearchTag.fromJson(obj);
                        if (null != item) {
                            list.add(item);
                        }
                    }
                }

                final View hotSearchLayout = findViewOrNull(R.id.layout_hot_search);
                final boolean isEmpty = AppUtils.isEmpty(list);
                // An empty result hides the whole hot-search section instead of leaving an empty
                // cloud.
                hotSearchLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                if (!isEmpty) {
                    final FlowLayout hotSearchFlowLayout = (FlowLayout) findViewOrNull(R.id.hot_search_flow_layout);
                    // Cleared first so a repeated reply replaces the tags instead of adding more.
                    hotSearchFlowLayout.removeAllViews();
                    // One listener serves every tag; each view carries its HotSearchTag through
                    // setTag for the listener to read.
                    HotSearchTagClickListener onClickListener = new HotSearchTagClickListener();
                    for (HotSearchTag item : list) {
                        CheckedTextView tagView = (CheckedTextView) View.inflate(
                                getActivity(), R.layout.item_hot_search_tag, null);
                        tagView.setText(item.tagName);
                        tagView.setTag(item);
                        tagView.setOnClickListener(onClickListener);
                        hotSearchFlowLayout.addView(tagView);
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(String cmd, ResponseError error, final HashMap tag) {
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater,
                                   @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read here because initLazyView needs fromType when it builds the tabs.
        final Bundle args = getArguments();
        if (null != args) {
            fromType = args.getInt("key_from_type", 0);
        }
        return inflater.inflate(R.layout.fragment_search, null);
    }

    /**
     * Returns false only for an empty keyword, after a toast; otherwise it returns true, even when
     * the selected tab is not ISearchable and nothing is sent. A true force skips the
     * changed-keyword check, and both callers here pass true.
     */
    public final boolean search(String keyword, boolean force) {
        if (TextUtils.isEmpty(keyword)) {
            TipHelper.showStringRes(R.string.input_empty, Toast.LENGTH_SHORT);
            return false;
        }
        int tabIndex = tabLayout.getSelectedTabPosition();
        BaseFragment f = tabFragments[tabIndex];
        if (f instanceof ISearchable) {
            // A non-forced search reaches the tab only when that tab's helper reports a changed
            // keyword; history is then updated as well.
            if (force || searchableHelpers[tabIndex].isKeywordChanged(keyword)) {
                ISearchable searchable = (ISearchable) f;
                // The first argument is 1 for the chorus tab at index 2 and 0 otherwise; the songs
                // and chorus tabs share the same command.
                searchable.search(tabIndex == 2 ? 1 : 0, keyword);

                historyRecorder.add(keyword);
                searched = true;

                // History is read back from the recorder, and notifyDataSetChanged fires the
                // observer so the history section reappears if it was hidden.
                historyAdapter.replaceData(historyRecorder.getHistory());
                historyAdapter.notifyDataSetChanged();
            }
            // The hint is hidden and the clear button shown for any ISearchable tab, even when no
            // new query was sent.
            searchHintLayout.setVisibility(View.GONE);
            deleteAllButton.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            final Activity activity = getActivity();
            if (null != activity) {
                activity.finish();
            }
        } else if (id == R.id.btn_search) {
            String keyword = searchInput.getText().toString();
            if (search(keyword, true)) {
                hideKeyboard(searchInput);
            }
        } else if (id == R.id.btn_clean_history) {
            // Clears the recorder and the adapter list, then reloads from the now-empty recorder;
            // the notification makes the observer hide the history section.
            historyRecorder.clear();
            historyAdapter.dataList.clear();
            historyAdapter.replaceData(historyRecorder.getHistory());
            historyAdapter.notifyDataSetChanged();
        } else if (id == R.id.search_del_all) {
            // Emptying the text fires afterTextChanged, which brings back the hint and hides this
            // button.
            searchInput.setText("");
        }
    }
}
