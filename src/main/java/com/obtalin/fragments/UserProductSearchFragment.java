/*
 * Lists one user's songs that match a search keyword in a three-column grid, using the
 * command-list paging of its base class. onCreate reads the user id from the arguments,
 * initLazyView inflates a search header that passes entered text back through search, and search
 * stores the keyword and reloads. On every load appendParams adds the user id and, when set, the
 * keyword to the request, and parseResponse turns the songList array into SongSummary items that
 * bindItem draws and a tap opens.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.adapter.SongListAdapter;
import com.obtalin.controller.BaseSearchHeaderController;
import com.obtalin.model.SongSummary;
import com.obtalin.url.URLParam;
import com.obtalin.util.GridItemDecoration;
import com.obtalin.util.ISearchable;
import com.obtalin.util.ResUtils;
import com.obtalin.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProductSearchFragment extends SimpleCmdListFragment implements ISearchable {
    /**
     * Taken from USER_ID in onCreate; it is 0 when that argument is missing, and it is sent as uid
     * on every request.
     */
    public int userId;
    /**
     * Null or empty means no string parameter is added, so the request carries no keyword.
     */
    public String keyword;

    @Override
    public final void search(int searchType, String key) {
        // The keyword is stored before reloadData because appendParams reads it when the new
        // request is built.
        this.keyword = key;
        reloadData();
    }

    @Override
    public final void initLazyView(View fragView, @Nullable Bundle savedInstanceState) {
        super.initLazyView(fragView, savedInstanceState);
        ViewStub stub  = (ViewStub) findViewOrNull(R.id.top_view);
        stub.setLayoutResource(R.layout.base_search_header);
        View view = stub.inflate();
        // The header controller gets this fragment as the ISearchable that receives its searches.
        new BaseSearchHeaderController(view, 0, UserProductSearchFragment.this);
        ((TextView)findViewOrNull(R.id.action_title)).setText(R.string.title_search_user_songs);
        // Back pops this fragment's back stack; with no fragment manager the tap does nothing.
        bindClickById(R.id.action_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    fm.popBackStack();
                }
            }
        });
        dataAdapter.itemClickListener = new BaseRecyclerAdapter.SimpleRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SongSummary songSummary = (SongSummary) dataAdapter.getItem(position);
                if (songSummary != null) {
                    // Opens the tapped song, passing the whole loaded list along with it.
                    SongListAdapter.openSong(songSummary, dataAdapter.dataList, false, 1);
                }
            }
        };
        initActionBar(fragView);
    }


    @Override
    public final int getLayoutRes() {
        return R.layout.fragment_simple_list_action_bar;
    }

    @Override
    public final int getItemLayout(int itemType) {
        return R.layout.item_music_box_song;
    }

    @Override
    public final ArrayList parseResponse(JSONObject response) {
        ArrayList objs = new ArrayList();
        // A response without songList gives an empty list.
        JSONArray array = response.optJSONArray("songList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                objs.add(new SongSummary(obj));
            }
        }
        return objs;
    }

    @Override
    public final RecyclerView.LayoutManager createLayoutManager(FragmentActivity activity) {
        // Three spans, matching the column count given to GridItemDecoration in setupRecyclerView.
        return new GridLayoutManager(activity, 3);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getInt("USER_ID");
        }

    }

    @Override
    public final void bindItem(BaseRecyclerAdapter.Holder holder, Object item, int itemType, int position) {
        SongSummary songSummary = (SongSummary)item;
        SongListAdapter.bindSongItem(Glide.with(this), holder, songSummary, "UserProductSearchFragment");
    }

    @Override
    public final void setupRecyclerView(SimpleRecyclerViewController controller) {
        super.setupRecyclerView(controller);
        // 8dp converted to pixels is the gap passed to the grid decoration.
        int space = Util.dpToPxContext(getActivity(), 8.0F);
        controller.addItemDecoration(new GridItemDecoration(3, space, false, true));
        setPageBackgroundColor(ResUtils.getColor(R.color.dm_color_light_deep_gray_bg));
    }

    @Override
    public final void appendParams(String cmd, URLParam params, int pageNO) {
        super.appendParams(cmd, params, pageNO);
        params.putInt("uid", userId);
        if (!TextUtils.isEmpty(keyword)) {
            params.putString("string", keyword);
        }
    }

}
