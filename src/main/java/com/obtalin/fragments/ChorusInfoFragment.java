/*
 * Shows a paged list of chorus songs loaded from a server command, with a pull-to-refresh helper
 * driving SongInfoSource and filling TabSongListAdapter. newInstance packs the API url, command,
 * origin type and friend flag into the arguments. onLayoutReady builds the adapter, builds the
 * helper with an empty-state view, fills the adapter from cache, then wires the source, the
 * adapter and download tracking. In friend mode the source's result listener records the server's
 * friend status, and the empty view reads it to choose its message. onDestroyView releases each
 * piece.
 */
package com.obtalin.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obtalin.R;
import com.obtalin.adapter.TabSongListAdapter;
import com.obtalin.component.ultraptr.PtrClassicFrameLayout;
import com.obtalin.component.ultraptr.mvc.MVCUltraHelper;
import com.obtalin.model.datasource.BaseVolleySource;
import com.obtalin.model.datasource.SongInfoSource;
import com.obtalin.template.LoadMoreViewWrapper;
import com.obtalin.template.LoadingViewWrapper;
import com.obtalin.util.DwnToViewHelper;

import java.util.List;

import org.json.JSONObject;

public class ChorusInfoFragment extends BaseRvFragment {
    public MVCUltraHelper mvcHelper;

    public SongInfoSource songInfoSource;
    public TabSongListAdapter songAdapter;
    public int fromType;
    public DwnToViewHelper dwnHelper;
    /**
     * Defaults to 0, so the empty view shows the plain no-friends-chorus message until a response
     * sets it to 1.
     */
    public int friendStatus; // 服务器返回的好友状态

    /**
     * personalFromFriend turns on friend mode, which changes the empty view and reads the status
     * from each response.
     */
    public static ChorusInfoFragment newInstance(int fromType, String cmd, boolean personalFromFriend) {
        ChorusInfoFragment fragment = new ChorusInfoFragment();
        Bundle args = new Bundle();
        args.putString("url", com.obtalin.url.URLConst.api());
        args.putString("cmd", cmd);
        args.putInt("key_from_type", fromType);
        args.putBoolean("friend", personalFromFriend);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onLayoutReady(PtrClassicFrameLayout frameLayout) {
        // fromType 0 (also the default when the key is missing) is passed to the adapter both as a
        // boolean and as the raw type.
        fromType = getArguments().getInt("key_from_type", 0);
        songAdapter = new TabSongListAdapter(getActivity(), false, fromType == 0, fromType, false);
        songAdapter.playButtonListener = new PlayButtonHandler();
        Bundle arguments = getArguments();
        boolean friend = arguments.getBoolean("friend");
        if (friend) {
            mvcHelper = new MVCUltraHelper<>(frameLayout, new LoadingViewWrapper() {

                @Override
                public final boolean bindCustomViews(TextView tvContent, Button button) {
                    // Status 1 shows the no-friends hint with a follow button that opens friend
                    // search. Any other value hides the button. Both branches place the same
                    // drawable above the text.
                    if (friendStatus == 1) {
                        tvContent.setText(R.string.tips_no_friends_in_chorus);
                        button.setText(R.string.action_focus);
                        Drawable drawable = ChorusInfoFragment.this.getResources().getDrawable(R.drawable.icon_happy_dv);
                        tvContent.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                        button.setOnClickListener(new SearchFriendsClickListener());
                    } else {
                        tvContent.setText(R.string.tips_no_chorus_of_friends);
                        Drawable drawable = ChorusInfoFragment.this.getResources().getDrawable(R.drawable.icon_happy_dv);
                        tvContent.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                        button.setVisibility(View.GONE);
                    }
                    return true;
                }
            }, new LoadMoreViewWrapper());
        } else {
            mvcHelper = new MVCUltraHelper<>(frameLayout, new LoadingViewWrapper() {

                @Override
                public final boolean bindCustomViews(TextView tvContent, Button button) {
                    tvContent.setText(R.string.tips_no_chorus);
                    button.setVisibility(View.GONE);
                    Drawable drawable = ChorusInfoFragment.this.getResources().getDrawable(R.drawable.icon_happy_dv);
                    tvContent.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    return true;
                }
            }, new LoadMoreViewWrapper());
        }

        songInfoSource = new SongInfoSource(arguments.getString("url"), arguments.getString("cmd"));
        // Cached items fill the adapter before the helper gets its source and adapter. A null or
        // empty cache leaves the adapter untouched.
        List list = songInfoSource.loadFromCache(true);
        if (list != null && !list.isEmpty()) {
            songAdapter.init(list);
        }

        mvcHelper.dataSource = songInfoSource;
        if (friend) {
            //为了区分好友状态, 处理Status
            songInfoSource.resultListener = new BaseVolleySource.OnResultListener() {

                @Override
                public final void onResult(JSONObject respDetailObj) {
                    // optInt yields 0 when status is absent, which selects the branch without a
                    // button in the empty view.
                    int status = respDetailObj.optJSONObject("data").optInt("status");
                    friendStatus = status;
                }
            };
        }
        mvcHelper.setAdapter(songAdapter);

        // recyclerView comes from BaseRvFragment. The register call here is matched by unregister
        // in onDestroyView.
        dwnHelper = new DwnToViewHelper(recyclerView);
        dwnHelper.adapter = songAdapter;
        dwnHelper.register();
    }

    @Override
    public final void onDestroyView() {
        // Each field is null-checked because onLayoutReady may not have run. Clearing
        // resultListener drops the anonymous listener, which holds a reference to this fragment.
        super.onDestroyView();
        if (mvcHelper != null) {
            mvcHelper.destroy();
        }
        if (dwnHelper != null) {
            dwnHelper.unregister();
        }
        if (songAdapter != null) {
            songAdapter.release();
        }
        if (songInfoSource != null) {
            songInfoSource.resultListener = null;
        }
    }
}
