/*
 * Room search screen. initContent builds a KtvRoomSearchPresenter by assigning its fields
 * directly: this activity, an item list, a reusable direct-entry room item and the shared data
 * manager. It registers the presenter for "room.searchRoom" responses and then binds the views.
 * Tapping search sends a single request for the typed text, and text changes rebuild the
 * presenter's list in place. The presenter is started from onStart and destroyed from releaseData,
 * and both calls are skipped while mPresenter is null.
 */
package com.obtalin.ktv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.http.volley.DataFilter;
import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.ktv.adapter.KtvRoomSearchAdapter;
import com.obtalin.ktv.beans.gson.KtvRoomInfo2;
import com.obtalin.ktv.presenters.KtvRoomSearchContact;
import com.obtalin.ktv.presenters.KtvRoomSearchPresenter;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;
import com.utils.RecyclerViewHelper;

import java.util.ArrayList;

public class KtvRoomSearchActivity extends BaseActivity implements KtvRoomSearchContact.View, View.OnClickListener, TextWatcher {
    public EditText mSearchInput;
    public KtvRoomSearchPresenter mPresenter;
    public RecyclerView mRecyclerView;
    public View mLoadingView;
    public View mEmptyView;
    public ImageView mDeleteAllButton;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ktv_room_search);

        // The presenter is wired here rather than through a constructor. Its activity field must
        // be set because onClick and onTextChanged reach this view only through
        // presenter.activity.
        KtvRoomSearchPresenter presenter = new KtvRoomSearchPresenter();
        //先绑定view
        presenter.activity = this;
        presenter.items = new ArrayList<>();
        presenter.roomInfo = new KtvRoomInfo2();
        presenter.dataManager = SongDataMgr.getInstance();
        // The filter uses the same tag that onClick passes to request, so the presenter listens
        // for the answers to the searches started from this screen.
        presenter.dataManager.registerListener(presenter, new DataFilter("room.searchRoom"));
        mPresenter = presenter;

        mLoadingView = findViewById(R.id.loading_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        RecyclerViewHelper.setupVerticalListWithDivider(mRecyclerView);

        findViewById(R.id.search_go_btn).setOnClickListener(this);

        mSearchInput = (EditText) findViewById(R.id.search_content_et);
        mSearchInput.addTextChangedListener(this);

        mSearchInput.setHint(getString(R.string.please_input_room_name_or_id));

        Drawable drawable = getResources().getDrawable(R.drawable.ico_search_new_kroom_gray);
        // Bounds must be set by hand because setCompoundDrawables, unlike
        // setCompoundDrawablesWithIntrinsicBounds, does not draw a drawable that has no bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mSearchInput.setCompoundDrawables(drawable, null, null, null);//只放左边
        mSearchInput.setCompoundDrawablePadding(Util.dpToPxContext(this, 5));

        findViewById(R.id.actionbar_return).setOnClickListener(this);

        mDeleteAllButton = (ImageView) findViewById(R.id.search_del_all);
        mDeleteAllButton.setOnClickListener(this);
        mDeleteAllButton.setClickable(true);

        mEmptyView = findViewById(R.id.empty_layout);
        // The empty view starts hidden. From then on, onTextChanged shows or hides it based on the
        // adapter's item count.
        setEmptyViewVisible(false);
    }

    @Override
    public final void releaseData() {
        if (mPresenter != null) {
            mPresenter.destroy();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.search_go_btn) {
            String roomName = mSearchInput.getText().toString();
            if (mPresenter != null) {
                // Empty text never reaches the server. Only a tip is shown instead.
                if (!TextUtils.isEmpty(roomName)) {
                    // Loading is shown through presenter.activity instead of this, so nothing is shown
                    // once the presenter has dropped its view.
                    KtvRoomSearchActivity presenterView = mPresenter.activity;
                    if (presenterView != null) {
                        presenterView.showLoading(true);
                    }
                    // After the tag, the arguments alternate names and values. With qty 100 and
                    // page 0, only the first page of at most 100 rooms is requested.
                    mPresenter.dataManager.request(null, "room.searchRoom", "cmd", "room.searchRoom", "string", roomName,
                            "qty", String.valueOf(100), "page", String.valueOf(0));
                } else {
                    TipHelper.showText("搜尋內容不能為空", Toast.LENGTH_LONG);
                }
            }
            // This runs on every search tap, including empty input or a null presenter, so the
            // keyboard is always dismissed after a tap.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
        } else if (id == R.id.actionbar_return) {
            finish();
        } else if (id == R.id.search_del_all) {
            // Clearing the Editable fires onTextChanged with empty text. That restores the
            // recent-room list and hides this button.
            mSearchInput.getText().clear();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    /**
     * 输入内容发生变化
     *
     * @param charSequence 输入后内容
     */
    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // The list is rebuilt from presenter.recentRooms on each change; no request is sent
        // while typing. The delete-all button is shown only while the text is non-empty.
        KtvRoomSearchPresenter presenter = mPresenter;
        if (presenter != null) {
            KtvRoomInfo2 directItem = presenter.roomInfo;
            KtvRoomSearchActivity presenterView = presenter.activity;
            ArrayList items = presenter.items;
            // For empty input the list becomes exactly recentRooms, or stays empty when
            // recentRooms is null.
            if (TextUtils.isEmpty(charSequence)) {
                items.clear();
                ArrayList results = presenter.recentRooms;
                if (results != null) {
                    items.addAll(results);
                }
                KtvRoomSearchAdapter adapter = presenter.adapter;
                // The adapter is handed the same list instance the presenter holds. The earlier
                // clear() therefore also empties what the adapter shows until notifyDataSetChanged
                // runs.
                adapter.items = items;
                adapter.notifyDataSetChanged();
                if (presenterView != null) {
                    presenterView.setDeleteAllVisible(false);
                }
            } else {
                // 输入为数字时，首项为直接进入该ID的包房
                try {
                    // Example: typing "42" sets roomId 42 and content "直接進入包房(ID:42)", and the
                    // list becomes [direct item, recent rooms...]. Typing "abc", "12a" or
                    // "99999999999" (outside int range) throws before items.clear(), so the list
                    // keeps its previous contents.
                    directItem.roomId = Integer.parseInt(charSequence.toString());
                    directItem.content = "直接進入包房(ID:" + directItem.roomId + ")";
                    directItem.isGroup = false;
                    items.clear();
                    // The same roomInfo object is reused on every keystroke, so the list never
                    // holds more than one direct-entry item.
                    items.add(directItem);
                    ArrayList results = presenter.recentRooms;
                    if (results != null) {
                        items.addAll(results);
                    }
                    KtvRoomSearchAdapter adapter = presenter.adapter;
                    adapter.items = items;
                    adapter.notifyDataSetChanged();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (presenterView != null) {
                    presenterView.setDeleteAllVisible(true);
                }
            }
            if (presenterView != null) {
                KtvRoomSearchAdapter adapter = presenter.adapter;
                // The empty view appears when the adapter is null or holds no rows, for example on
                // blank input when recentRooms is null.
                presenterView.setEmptyViewVisible(adapter == null || adapter.getItemCount() == 0);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    public final void showLoading(boolean isShow) {
        // Precondition: initContent has run, because mLoadingView is used here without a null
        // check.
        mLoadingView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public final void setDeleteAllVisible(boolean isVisible) {
        if (mDeleteAllButton != null) {
            // INVISIBLE keeps the button's layout space while it is hidden. The empty view below
            // uses GONE, which frees that space.
            mDeleteAllButton.setVisibility(isVisible ? (View.VISIBLE) : View.INVISIBLE);
        }
    }

    public final void setEmptyViewVisible(boolean isVisible) {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(isVisible ? (View.VISIBLE) : View.GONE);
        }
    }
}
