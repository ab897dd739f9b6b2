/*
 * Searches users and shows a history of past keywords. A keyword typed, submitted or tapped in the
 * history goes through performSearch, which records it, refreshes the history list and reloads the
 * results. The request itself uses the trimmed text of the input field, put as "string" by
 * appendParams. parseResponse puts an exact id match first, followed by nickname matches. An
 * adapter observer hides the history section when it is empty, and the history is saved on
 * teardown only if a search ran.
 */
package com.obtalin.fragments;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.model.HappyUser;
import com.obtalin.url.URLParam;
import com.obtalin.util.DividerItemDecoration;
import com.obtalin.util.HistoryRecorder;
import com.obtalin.util.ResUtils;
import com.obtalin.util.SearchableHelper;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;

import java.util.ArrayList;

import com.obtalin.listeners.HappySearchItemClickListener;
import com.obtalin.listeners.HappySuggestionAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class HappySearchFragment extends HappyUserListFragment implements View.OnClickListener {
    public HistoryRecorder historyRecorder;
    public EditText searchInput;
    public HappySuggestionAdapter historyAdapter;
    public View hintLayout;
    public View historyLayout;
    public View clearButton;
    public SearchableHelper searchHelper;
    /**
     * Set by performSearch and used on teardown to decide whether the history is saved.
     */
    public boolean hasSearched = false;

    /**
     * Registered on the history adapter in initLazyView and removed in onLazyViewDestroyed.
     */
    public final EmptyStateObserver emptyStateObserver = new EmptyStateObserver();

    // 当历史纪录为空的时候把历史搜索的列表隐藏
    private final class EmptyStateObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            // Only onChanged is overridden, so visibility is recomputed on full notifications such
            // as notifyDataSetChanged and not on item-range notifications.
            historyLayout.setVisibility(historyAdapter.dataList.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public final ArrayList parseResponse(JSONObject result) {
        ArrayList list = new ArrayList();
        if (result != null) {
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
                // The single "idList" user goes first, e.g. one id match and two nickname matches
                // give three users with the id match at index 0.
                JSONObject idObject = data.optJSONObject("idList");
                if (idObject != null) {
                    HappyUser user = HappyUser.fromJson(idObject);
                    if (user != null) {
                        list.add(user);
                    }
                }
                JSONArray nickList = data.optJSONArray("nickList");
                if (nickList != null) {
                    list.addAll(HappyUser.fromJsonArray(nickList));
                }
            }
        }
        return list;
    }

    /**
     * Returns false only for an empty keyword, after showing a tip; a skipped repeat still returns
     * true.
     */
    public final boolean performSearch(String keyword, boolean addHistory) {
        if (TextUtils.isEmpty(keyword)) {
            TipHelper.showStringRes(R.string.input_empty, Toast.LENGTH_SHORT);
            return false;
        }
        // Only this path checks for repeats and updates searchHelper.keyword; with addHistory true
        // the search always runs.
        if (!addHistory) {
            // skip a repeated search of the same keyword
            if (TextUtils.isEmpty(keyword) || keyword.equals(searchHelper.keyword)) {
                return true;
            }
            searchHelper.keyword = keyword;
        }
        // The keyword is recorded on both paths.
        historyRecorder.add(keyword);
        hasSearched = true;
        historyAdapter.replaceData(historyRecorder.getHistory());
        // The full notify lets the observer recompute whether the history section is shown.
        historyAdapter.notifyDataSetChanged();
        // The reload reads the input field's text in appendParams, not the keyword passed to this
        // method.
        reloadData();
        hintLayout.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public final void onLazyViewDestroyed() {
        super.onLazyViewDestroyed();
        if (historyAdapter != null) {
            historyAdapter.unregisterAdapterDataObserver(emptyStateObserver);
            // Clears the adapter's list after the observer is removed, so this causes no
            // visibility change.
            historyAdapter.dataList.clear();
        }
        if (hasSearched) {
            // The history is saved only if at least one search ran during this view's lifetime.
            historyRecorder.save();
        }
    }

    @Override
    public final void initLazyView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The shared recorder instance, so the history carries over between screen openings.
        historyRecorder = HistoryRecorder.instance;
        searchInput = (EditText) findViewOrNull(R.id.input);
        bindClickById(R.id.back, this);
        bindClickById(R.id.btn_search, this);
        bindClickById(R.id.btn_clean_history, this);
        clearButton = bindClickById(R.id.search_del_all, this);
        hintLayout = findViewOrNull(R.id.layout_search_hint);
        historyLayout = findViewOrNull(R.id.layout_history);
        searchHelper = new SearchableHelper();

        final RecyclerView recyclerView = (RecyclerView) findViewOrNull(R.id.history_list);
        historyAdapter = new HappySuggestionAdapter(this);
        historyAdapter.itemClickListener = new HappySearchItemClickListener(this);
        historyAdapter.registerAdapterDataObserver(emptyStateObserver);
        historyAdapter.replaceData(historyRecorder.getHistory());
        recyclerView.setLayoutManager(new LinearLayoutManagerEx(getActivity()));
        int padding = Util.dpToPxContext(getActivity(), 12.0f);
        recyclerView.addItemDecoration(new DividerItemDecoration(false, new ColorDrawable(ResUtils.getColor(R.color.dm_color_divider)),
                padding, 0, Util.dpToPxContext(getActivity(), 0.5f), true));
        recyclerView.setAdapter(historyAdapter);

        // Called directly to set the first visibility, because loading the history above makes no
        // notify call in this method.
        emptyStateObserver.onChanged();
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    // Returning false for other actions leaves them to the default editor
                    // handling.
                    return false;
                }
                String keyword = v.getText().toString();
                // The keyboard hides only when a search actually ran, so after the empty-input tip
                // it stays open.
                if (performSearch(keyword, true)) {
                    hideKeyboard(searchInput);
                }
                return true;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Emptying the input brings back the hint and hides the clear button; non-empty
                // text changes neither, since performSearch switches them.
                if (TextUtils.isEmpty(text)) {
                    hintLayout.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        // The base setup runs only after this fragment's views, history and listeners are bound.
        super.initLazyView(view, savedInstanceState);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Activity activity = getActivity();
                if (activity != null) {
                    // Back closes the whole activity instead of popping a fragment.
                    activity.finish();
                }
                break;
            case R.id.search_del_all:
                // Clearing the text fires afterTextChanged, which shows the hint and hides this
                // button.
                searchInput.setText("");
                break;
            case R.id.btn_search:
                if (performSearch(searchInput.getText().toString(), true)) {
                    hideKeyboard(searchInput);
                }
                break;
            case R.id.btn_clean_history:
                historyRecorder.clear();
                historyAdapter.dataList.clear();
                historyAdapter.replaceData(historyRecorder.getHistory());
                // After the recorder is cleared, the adapter is reloaded from it and the full
                // notify lets the observer recompute the history section's visibility.
                historyAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the search layout in place of the base fragment's layout.
        return inflater.inflate(R.layout.fragment_happy_search, container, false);
    }

    @Override
    public final void appendParams(String cmd, URLParam param, int page) {
        super.appendParams(cmd, param, page);
        if (searchInput != null) {
            // The input text is trimmed, and before the input view is bound the parameter is not
            // added.
            param.putString("string", searchInput.getText().toString().trim());
        }
    }
}
