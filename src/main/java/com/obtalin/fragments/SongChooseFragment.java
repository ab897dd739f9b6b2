/*
 * Builds the song picking screen: a collapsing app bar with shortcut buttons over three tabs of
 * ranked song lists, wrapped in a pull-to-refresh layout. fromType, read from the "type" argument
 * in onCreate, shapes the header in onCreateView, can hide the cantata button in initLazyView, and
 * is passed to the singer, chorus, history and search screens opened from onClick. The app bar's
 * offset decides, through canRefresh, whether refreshHandler lets a pull start, and a refresh it
 * begins goes to the selected tab's fragment if that fragment is IRefreshable. EventBus events
 * switch the playing button between an animation and a still icon; registering in initLazyView is
 * paired with unregistering in onLazyViewDestroyed.
 */
package com.obtalin.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.obtalin.R;
import com.obtalin.activity.ChooseChorusActivity;
import com.obtalin.activity.ChosenSongActivity;
import com.obtalin.activity.HotSingerActivity;
import com.obtalin.activity.WorkActivity;
import com.obtalin.activity.TabPageTitleAdapter;
import com.obtalin.component.ultraptr.PtrClassicFrameLayout;
import com.obtalin.component.ultraptr.PtrFrameLayout;
import com.obtalin.component.ultraptr.PtrHandler;
import com.obtalin.event.EventData;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.NewUserTracker;
import com.obtalin.util.IRefreshable;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.PermissionUtils;
import com.obtalin.util.UiUtils;
import com.obtalin.util.Util;
import com.obtalin.util.ViewUtil;

import de.greenrobot.event.EventBus;

import com.obtalin.listeners.SingPermissionListener;
import com.obtalin.listeners.SongChooseTabListener;

public class SongChooseFragment extends BaseLazyFragment implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    public BaseFragment[] fragments;
    public String[] titles;
    public int fromType = 0;
    /**
     * Set by onOffsetChanged; it is true only while the app bar is fully expanded, which is the
     * only time refreshHandler allows a pull.
     */
    public boolean canRefresh;

    public TabLayout tabLayout;
    public PtrClassicFrameLayout refreshLayout;
    public ImageButton musicButton;

    /**
     * Passes pull-to-refresh on to the visible tab rather than handling it in this fragment; tabs
     * that aren't IRefreshable are not called.
     */
    public final PtrHandler refreshHandler = new PtrHandler() {
        @Override
        public final boolean checkCanDoRefresh(PtrFrameLayout frame, View ctnView, View content1) {
            return canRefresh;
        }

        @Override
        public final void onRefreshBegin(PtrFrameLayout frame) {
            int curIndex = tabLayout.getSelectedTabPosition();
            // The selected tab position indexes fragments directly, which works because the pager
            // adapter gets the same array in the same order.
            BaseFragment fragment = fragments[curIndex];
            if (fragment != null && fragment instanceof IRefreshable) {
                IRefreshable refreshable = (IRefreshable) fragment;
                refreshable.refresh();
            }
        }
    };

    @Override
    public void onLazyViewDestroyed() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initLazyView(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        bindClickById(R.id.btn_songs_singer, this);
        bindClickById(R.id.btn_songs_chorus, this);
        bindClickById(R.id.btn_songs_history, this);
        View cantataButton = bindClickById(R.id.btn_songs_cantata, this);
        // A fromType of 1 hides the cantata entry; other values keep it visible.
        if (fromType == 1) {
            cantataButton.setVisibility(View.GONE);
        }

        musicButton = bindClickById(R.id.music_playing, this);
        bindClickById(R.id.back, this);
        bindClickById(R.id.btn_song_search, this);

        AppBarLayout appBar = contentView.findViewById(R.id.appbar);
        appBar.addOnOffsetChangedListener(this);
        refreshLayout = contentView.findViewById(R.id.home_pull_refresh_view);
        refreshLayout.keepHeaderWhenRefresh = true;
        ViewUtil.applyDefaultRefreshStyle(refreshLayout);
        ViewPager viewPager = contentView.findViewById(R.id.viewPager);
        tabLayout = contentView.findViewById(R.id.tabLayout);
        fragments = new BaseFragment[3];
        // The three tabs differ only in their command, and their order must match the titles set
        // below.
        fragments[0] = SongChooseListFragment.newInstance(true, fromType, "melody.recommend", true, true);
        fragments[1] = SongChooseListFragment.newInstance(true, fromType, "melody._singRank", true, true);
        fragments[2] = SongChooseListFragment.newInstance(true, fromType, "song._chorusRank", true, true);

        titles = new String[fragments.length];
        titles[0] = getString(R.string.songs_choose_day_recommend);
        titles[1] = getString(R.string.songs_choose_rank_pick);
        titles[2] = getString(R.string.songs_choose_rank_chorus);

        TabPageTitleAdapter adapter = new TabPageTitleAdapter(this, getChildFragmentManager(), fragments, 2);
        viewPager.setAdapter(adapter);
        // With three pages, a limit of three keeps every tab's fragment from being destroyed while
        // the user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.length);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new SongChooseTabListener(this));

        // Registered last, after musicButton is bound, because the event handler writes to it;
        // onLazyViewDestroyed unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View view) {
        int id  = view.getId();
        if (id == R.id.btn_song_search) {
            // Taps on search, singer and chorus are reported to NewUserTracker; taps on history,
            // the playing button and back are not.
            NewUserTracker.trackAction();
            IntentHelper.startSearchActivity(fromType);
        } else if (id == R.id.btn_songs_singer) {
            NewUserTracker.trackAction();
            Intent intent = new Intent(view.getContext(), HotSingerActivity.class);
            intent.putExtra("key_from_type", fromType);
            ActivityManager.startCurrentActivity(intent);
        } else if (id == R.id.btn_songs_chorus) {
            NewUserTracker.trackAction();
            Intent intent = new Intent(view.getContext(), ChooseChorusActivity.class);
            intent.putExtra("key_from_type", fromType);
            ActivityManager.startCurrentActivity(intent);
        } else if (id == R.id.btn_songs_cantata) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Below Android Q the message uses permission_record_audio, and from Q on it uses
                // permission_record_audio_only; the same id feeds both the reject text and the
                // never-ask-again text, and a SingPermissionListener is handed to the request.
                int messageResId = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? R.string.permission_record_audio : R.string.permission_record_audio_only;
                PermissionUtils.requestRecordAudio(activity, PermissionUtils.getRejectMessage(messageResId, activity),
                        PermissionUtils.getNeverAskAgainMessage(activity, messageResId), new SingPermissionListener(this));
            }
        } else if (id == R.id.btn_songs_history) {
            Intent intent = new Intent(view.getContext(), ChosenSongActivity.class);
            intent.putExtra("key_from_type", fromType);
            ActivityManager.startCurrentActivity(intent);
        } else if (id == R.id.music_playing) {
            // Opens WorkActivity through the activity manager without passing fromType.
            ActivityManager.startActivityOfClass(WorkActivity.class);
        } else if (id == R.id.back) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // onCreate runs before onCreateView, so the header setup there already knows the
            // source.
            fromType = args.getInt("type", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_song_choose, null);
        View header = rootView.findViewById(R.id.action_bar);
        View searchButton = rootView.findViewById(R.id.btn_song_search);
        LinearLayout.LayoutParams searLayoutParams = (LinearLayout.LayoutParams) searchButton.getLayoutParams();
        // fromType 0 gets inset padding, a 12 dp left margin on the search button and no back
        // button; any other value gets a 12 dp right margin and hides the playing button instead.
        if (fromType == 0) {
            UiUtils.applyInsetPaddingMode(header);
            searLayoutParams.leftMargin = Util.dpToPxContext(getActivity(), 12.0F);
            rootView.findViewById(R.id.back).setVisibility(View.GONE);
        } else {
            searLayoutParams.rightMargin = Util.dpToPxContext(getActivity(), 12.0F);
            rootView.findViewById(R.id.music_playing).setVisibility(View.GONE);
        }
        searchButton.setLayoutParams(searLayoutParams);
        return rootView;
    }

    /**
     * EventBus delivers to methods named onEventMainThread on the main thread; event types other
     * than these two are ignored.
     */
    public void onEventMainThread(EventData data) {
        switch (data.type) {
            case 2033:
                // A fresh animation drawable is loaded and started on each such event.
                AnimationDrawable playingAnimation = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.music_playing_anim);
                musicButton.setImageDrawable(playingAnimation);
                playingAnimation.start();
                break;

            case 2034:
                // Only a view animation is cancelled here; the drawable set by the other case is
                // then replaced by the still icon.
                Animation animation = musicButton.getAnimation();
                if (animation != null) {
                    animation.cancel();
                }
                musicButton.setImageResource(R.drawable.cm2_top_icn_playing);
                break;
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 only when the bar is fully expanded, so any collapse, for example an
        // offset of -40, turns refreshing off.
        canRefresh = verticalOffset == 0;
    }
}
