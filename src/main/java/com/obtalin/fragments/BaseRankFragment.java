/*
 * Shows a ranking of songs in a RecyclerView with loading, empty and error states. onCreateView
 * inflates the layout, takes the adapter and data filter from the subclass, then requests either
 * an event ranking from SongDataMgr (when the fromEvent argument is true) or the subclass's
 * loadData. Responses arrive through the SongDataMgr.DataListener callbacks onSuccess and onError,
 * which switch the progress bar, empty view and error view; the error view's button repeats the
 * request. Tapping a row opens WorkActivity, first queueing the list in DPlayer when the song has
 * an mp3 path and is not already the current one.
 */
package com.obtalin.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.alravex.dplayer.DPlayer;

import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.activity.SongInfoActivity;
import com.obtalin.activity.WorkActivity;
import com.obtalin.adapter.BaseRankAdapter;
import com.obtalin.component.DividerItemDecoration;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.BankList;
import com.obtalin.model.SongInfo;
import com.obtalin.model.SongSummary;
import com.obtalin.template.OnItemClickListener;
import com.obtalin.util.NetWorkUtil;
import com.utils.LogUtils;

import java.util.List;

public abstract class BaseRankFragment extends BaseFragment implements SongDataMgr.DataListener {

    public RecyclerView recyclerView;
    public BaseRankAdapter adapter;
    public View emptyView;
    public View errorView;

    public ProgressBar loadingBar;

    /**
     * Set once an event ranking has been received, so a later retry goes through loadData instead
     * of the event request; reset to false each time the view is created.
     */
    public boolean fromEventLoaded;
    public final SongDataMgr songDataMgr = SongDataMgr.getInstance();

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_area_rank, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        emptyView = rootView.findViewById(R.id.empty_layout);
        fromEventLoaded = false;
        errorView = rootView.findViewById(R.id.error_layout);
        errorView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The songInfo argument is dereferenced only on the event path, where its id is
                // sent along with the issue argument, which defaults to 1.
                SongInfo songInfo = getArguments().getParcelable("songInfo");
                errorView.setVisibility(View.GONE);
                if (getArguments().getBoolean("fromEvent") && !fromEventLoaded) {
                    songDataMgr.getEventRank(getArguments().getInt("issue", 1), songInfo.id);
                } else {
                    loadData();
                }
                // Progress is shown again for the retry; onSuccess or onError hides it.
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
            }
        });

        errorView.setVisibility(View.GONE);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_pb);
        loadingBar.setVisibility(View.VISIBLE);

        // The shared empty layout is adapted for rankings: tip text and a top icon are set and its
        // action button is hidden.
        TextView infoTv = (TextView) emptyView.findViewById(R.id.tips_info_tv);
        infoTv.setText(R.string.rank_is_empty);
        infoTv.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.icon_happy_dv), null, null);
        View actionLayout = emptyView.findViewById(R.id.tips_action_tv);
        actionLayout.setVisibility(View.GONE);


        adapter = createAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManagerEx(getActivity().getApplicationContext()));
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(),
                R.drawable.divider_line_drawable);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
        adapter.rankListener = new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Taps are ignored when NetWorkUtil does not allow network use for the top
                // activity.
                if (!NetWorkUtil.checkNetworkAllowed(ActivityManager.getInstance().getTopActivity())) {
                    return;
                }

                boolean isFromKtv = getActivity().getIntent().getBooleanExtra("isFromKtv", false);
                LogUtils.logPrint("BaseRankFragment", "isFromKtv:" + isFromKtv);
                // When the activity was launched with isFromKtv true, a tap does nothing.
                if (isFromKtv == false) {
                    SongSummary songInfo = (SongSummary) adapter.items.get(position);
                    Context context = ActivityManager.getInstance().getTopActivity();
                    // A song with no mp3 path (null or empty) opens WorkActivity by songId through
                    // ActivityManager; one with a path starts WorkActivity from the top activity
                    // instead.
                    if (songInfo.mp3Path == null || songInfo.mp3Path.length() == 0) {
                        Intent intent = new Intent(context, WorkActivity.class);
                        intent.putExtra("FromType", getFromType());
                        intent.putExtra("songId", songInfo.songId);
                        ActivityManager.startCurrentActivity(intent);
                    } else {
                        Intent intent = new Intent(context, WorkActivity.class);
                        intent.putExtra("FromType", getFromType());

                        // If the song is already current, the queue is left alone and no info
                        // extra is added; otherwise the whole adapter list is queued starting at
                        // this song and the song is passed as info.
                        if (DPlayer.getInstance().isCurrentSong(songInfo.songId)) {
                            context.startActivity(intent);
                        } else {
                            DPlayer.getInstance().playQueue(adapter.items, songInfo);
                            intent.putExtra("info", songInfo);
                            context.startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }

        };

        // createDataFilter is called before either request is sent; songInfo is read here but
        // dereferenced only on the event path.
        SongInfo songInfo = (SongInfo) getArguments().getParcelable("songInfo");
        createDataFilter();
        if (getArguments().getBoolean("fromEvent")) {
            songDataMgr.getEventRank(getArguments().getInt("issue", 1), songInfo.id);
        } else {
            loadData();
        }

        return rootView;
    }

    public abstract BaseRankAdapter createAdapter();

    public abstract void loadData();

    public abstract void createDataFilter();

    public abstract int getFromType();

    public abstract void releaseResources();

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // releaseResources runs on every view teardown, after the framework's own onDestroyView.
        releaseResources();
    }

    @Override
    public final void onError(String key, ResponseError error) {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }

        // Shown so the user can retry through the button wired in onCreateView.
        errorView.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onSuccess(Object response, String key) {
        // Unchecked cast; on the event path the same object is also cast to BankList, so event
        // responses must be BankList instances carrying a title and subtitle.
        List<SongSummary> result = (List<SongSummary>) response;
        if (result != null && getArguments().getBoolean("fromEvent")) {
            FragmentActivity act = getActivity();
            // Title and subtitle are applied only when hosted by SongInfoActivity, but
            // fromEventLoaded is set whatever the host.
            if (act instanceof SongInfoActivity) {
                BankList forBoard = (BankList) result;
                SongInfoActivity songInfoAct = (SongInfoActivity) act;
                String title = forBoard.title;
                String subTitle = forBoard.subTitle;
                songInfoAct.setTitle(title);
                songInfoAct.subTitleView.setText(subTitle);
            }
            fromEventLoaded = true;
        }

        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }

        // A null or empty response shows the empty view and leaves the adapter untouched;
        // otherwise results are appended rather than replacing the items, so repeated successes
        // accumulate.
        if (result == null || result.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);

            if (adapter != null) {
                adapter.items.addAll(result);
                adapter.notifyDataSetChanged();
            }

            Bundle bundle = getArguments();
            if (bundle != null) {
                SongInfo song = bundle.getParcelable("songInfo");
                if (song != null) {
                    // Each summary, which is the same object now held in adapter.items, gets the
                    // lyric of the songInfo argument; this happens after notifyDataSetChanged.
                    for (SongSummary songScore : result) {
                        songScore.lyric = song.lyric;
                    }
                }
            }
        }
    }
}
