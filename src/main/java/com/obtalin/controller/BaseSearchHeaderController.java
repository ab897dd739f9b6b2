/*
 * Every text change restarts a 500 ms timer on the main thread, so a search runs once typing
 * pauses. The keyboard's search action cancels the timer and searches at once. The search itself
 * is run(), which passes searchType and the trimmed text to the ISearchable. The clear button is
 * shown only while the box has text.
 */
package com.obtalin.controller;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obtalin.R;
import com.obtalin.util.ISearchable;

/**
 * Search box on top of a list: typing (after a short pause), the keyboard's search key and the clear
 * button ask the list to search again with the box's text.
 */
public class BaseSearchHeaderController implements TextWatcher, TextView.OnEditorActionListener, View.OnClickListener, Runnable {
    public final int searchType;
    public final ISearchable searchable;
    public final EditText searchInput;
    public final View clearButton;
    /**
     * A main-looper handler, so the delayed search runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public BaseSearchHeaderController(View headerView, int searchType, ISearchable searchable) {
        this.searchType = searchType;
        this.searchable = searchable;
        searchInput = (EditText) headerView.findViewById(R.id.search_et);
        clearButton = headerView.findViewById(R.id.search_clear);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);
        clearButton.setOnClickListener(this);
        clearButton.setVisibility(View.GONE);
    }

    public String getKeyword() {
        return searchInput.getText().toString().trim();
    }

    @Override
    public void run() {
        searchable.search(searchType, getKeyword());
    }

    @Override
    public void afterTextChanged(Editable s) {
        clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        // Typing three letters 100 ms apart leaves only the last post, so one search runs 500 ms
        // after the third letter.
        handler.removeCallbacks(this);
        handler.postDelayed(this, 500L);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            handler.removeCallbacks(this);
            // Returning true consumes the action, so the keyboard does not handle it further.
            run();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Clearing goes through afterTextChanged, which hides this button and schedules a search
        // with an empty keyword.
        searchInput.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
