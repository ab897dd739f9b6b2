/*
 * Shows a list of singers fetched by a command and parsed from a JSON response, and opens a
 * songs-by-artist screen when a row is tapped. newInstance packs the command, flags, source type,
 * singer type and empty-list text into arguments, and onCreate reads the source and singer type
 * back. initLazyView, after the superclass has built the adapter and controller, adds the click
 * listener and row dividers. appendParams adds the search keyword and singer type to each request,
 * and search stores a new keyword and reloads.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.activity.RcFragmentActivity;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.component.DividerItemDecoration;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.SingerInfo;
import com.obtalin.singer.SearchSongByArtistFragment;
import com.obtalin.url.URLParam;
import com.obtalin.util.ISearchable;
import com.obtalin.util.ResUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingerListFragment extends SimpleCmdListFragment implements ISearchable {
    public String keyword;
    public int fromType = 0;
    public int type = -1;

    /**
     * 创建实例
     */
    public static SingerListFragment newInstance(String cmd, int fromType, int singerType, boolean autoLoadData, boolean pullToRefresh, boolean lazy) {
        SingerListFragment fragment = new SingerListFragment();
        Bundle args = new Bundle();
        args.putString("CMD", cmd);
        // AUTO_LOAD_MORE is not set here, and SimpleListFragment reads a missing one as true.
        args.putBoolean("AUTO_LOAD_DATA", autoLoadData);
        args.putBoolean("LAZY", lazy);
        args.putBoolean("PULL_TO_REFRESH", pullToRefresh);
        args.putInt("key_from_type", fromType);
        args.putInt("TYPE", singerType);
        args.putString("EMPTY_TIPS", ResUtils.getString(R.string.search_empty_singers));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void initLazyView(View view, @Nullable Bundle savedInstanceState) {
        super.initLazyView(view, savedInstanceState);
        // dataAdapter and controller are assigned inside the super call, so this code must come
        // after it.
        dataAdapter.itemClickListener = new BaseRecyclerAdapter.SimpleRecyclerItemClickListener() {
            @Override
            public final void onItemClick(View view, int pos) {
                SingerInfo singer = (SingerInfo) dataAdapter.getItem(pos);
                // A position with no item is ignored.
                if (null == singer) {
                    return;
                }

                String keyword = singer.name;
                // The singer's name becomes the artist argument of the search screen.
                startSingerSearchActivity(keyword, fromType);
            }
        };

        controller.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_line_drawable));
    }

    private void startSingerSearchActivity(String keyword, int fromType) {
        // The screen is started from whichever activity is on top; if there is none, the tap does
        // nothing.
        BaseActivity activity = ActivityManager.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        Bundle args = new Bundle();
        // Opens SearchSongByArtistFragment at page 0 with the artist name and the source type this
        // list was created with.
        args.putInt("page", 0);
        args.putString("artist", keyword);
        args.putInt("fromType", fromType);
        RcFragmentActivity.startFragmentActivity(activity,
                AppApplication.getAvalibleContext().getString(R.string.title_singer_songs_list),
                null,
                SearchSongByArtistFragment.class,
                args);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_singer;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            // Runs before the view is built, so fromType and type are known by the time
            // initLazyView and appendParams use them.
            fromType = args.getInt("key_from_type", 0);
            type = args.getInt("TYPE", -1);
        }
    }

    @Override
    public void bindItem(BaseRecyclerAdapter.Holder holder, Object item, int pos, int spanCount) {
        SingerInfo singer = (SingerInfo) item;
        TextView vwName = holder.findView(R.id.text);
        vwName.setText(singer.name);
    }

    @Override
    public ArrayList parseResponse(JSONObject result) {
        // A response without a data object, or with a data object but no list array, yields an
        // empty list rather than null.
        JSONObject dataValue = result.optJSONObject("data");
        ArrayList<SingerInfo> singers;
        if (dataValue != null) {
            JSONArray list = dataValue.optJSONArray("list");
            singers = new ArrayList<>();
            if (null != list) {
                int count = list.length();
                for (int i = 0; i < count; ++i) {
                    // optJSONObject returns null for an entry that is not an object, so the optInt
                    // call below then throws and the catch prints the error and drops the entry; a
                    // list of three whose second entry is a number yields two singers.
                    JSONObject json = list.optJSONObject(i);
                    SingerInfo info = null;
                    try {
                        info = new SingerInfo();
                        info.id = json.optInt("id");
                        info.type = json.optInt("type");
                        info.name = json.optString("name");
                        // area defaults to an empty string when it is missing, as name does, while
                        // id and type fall back to 0.
                        info.area = json.optString("area", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        info = null;
                    }
                    if (info != null) {
                        singers.add(info);
                    }
                }
            }
        } else {
            singers = new ArrayList<>();
        }

        return singers;
    }

    @Override
    public void appendParams(String cmd, URLParam param, int page) {
        super.appendParams(cmd, param, page);
        // The keyword is sent as "string" only when it is non-empty, so an empty search sends no
        // keyword at all.
        if (!TextUtils.isEmpty(keyword)) {
            param.putString("string", keyword);
        }
        // type starts at -1 and only positive values are sent, so both -1 and 0 leave the
        // parameter off.
        if (type > 0) {
            param.putInt("type", type);
        }
    }

    @Override
    public void search(int fromType, String keyword) {
        this.keyword = keyword;
        // reloadData does nothing until the list's controller exists, but the keyword is still
        // kept and sent with later requests.
        reloadData();
    }
}
