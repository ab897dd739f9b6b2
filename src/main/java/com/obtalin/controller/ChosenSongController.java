/*
 * Keeps the chosen-song list in step with the search box and with one show event. Text changes
 * either filter the adapter or reload it, and they toggle the clear button and the hint; event
 * type 2006 reloads everything. refreshEmptyState then chooses between the empty placeholder and
 * the list. The view and adapter fields are not assigned here, so they must be set before these
 * callbacks run.
 */
package com.obtalin.controller;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.http.volley.ResponseError;
import com.obtalin.activity.ChosenSongActivity;
import com.obtalin.event.ShowEvent;
import com.obtalin.fragments.ListDialogFragment;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.DwnToViewHelper;
import com.obtalin.util.OnDataCallBack;

import java.util.HashMap;

public class ChosenSongController extends BaseController implements TextWatcher, OnDataCallBack {

    public ChosenSongActivity activity;
    public RecyclerView recyclerView;

    public DwnToViewHelper viewHelper;
    public ListDialogFragment dialog;
    public ChosenSongAdapter adapter;

    public View clearButton;
    public EditText searchEdit;
    public View hintView;
    public View contentView;
    public View emptyView;

    public boolean pending;
    public int pageIndex;

    public SongDataMgr dataMgr;
    public DataResponseListener dataListener;

    public void onEventMainThread(ShowEvent showEvent) {
        // Only event type 2006 is handled; every other type falls through unchanged.
        switch (showEvent.type) {
            case 2006:
                if (adapter != null) {
                    adapter.loadAll();
                }
                refreshEmptyState();
                break;
        }
    }

    @Override
    public void onSuccess(String cmd, Object result, HashMap params) {

    }

    @Override
    public void onFailure(String cmd, ResponseError error, HashMap params) {

    }

    public void refreshEmptyState() {
        // With no items and no filter keyword, the placeholder replaces the list and content
        // views. With no items while a keyword is set, visibility is left unchanged. Any item
        // brings the list and content back.
        if (adapter.getItemCount() == 0) {
            if (TextUtils.isEmpty(adapter.filterKeyword)) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (adapter != null) {
            // Emptying the text drops the filter, reloads the full list and hides both the clear
            // button and the hint.
            if (TextUtils.isEmpty(s)) {
                adapter.filterKeyword = null;
                adapter.loadAll();
                clearButton.setVisibility(View.GONE);
                hintView.setVisibility(View.GONE);
            } else {
                adapter.search(s.toString());
                // The clear button appears only when the search found nothing: a keyword with zero
                // matches shows it, and one match hides it.
                clearButton.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                hintView.setVisibility(View.VISIBLE);
            }
        } else {
            // Without an adapter nothing is filtered, and both controls stay hidden.
            hintView.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
