/*
 * Shows one song's detail screen: a one-row list with the song and a ViewPager of ranking or
 * recommendation pages. If the intent carries a SongInfo, setupTabs runs at once. Otherwise the
 * song is fetched by songId through SongDataMgr. onSuccess builds the tabs when the reply has a
 * nonzero id, and retries with the chorus command when the id is 0. onError shows a deleted-song
 * layout for one error code and a toast for anything else. The radio buttons switch pages and
 * slide the tab underline, and releaseData unregisters the listener, the adapter and the download
 * helper.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.http.volley.parser.MelodyInfoParser;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.animation.AnimatorProxy;
import com.obtalin.R;
import com.obtalin.adapter.TabSongListAdapter;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.fragments.AreaRankFragment;
import com.obtalin.fragments.ChorusRankFragment;
import com.obtalin.fragments.ChorusRecomFragment;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.DownloadInfo;
import com.obtalin.model.SongInfo;
import com.obtalin.util.DwnToViewHelper;
import com.obtalin.util.TipHelper;
import com.utils.LogUtils;

/**
 * 歌曲详情
 */
public class SongInfoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, SongDataMgr.DataListener {
    // 下载变更监听器
    public DwnToViewHelper downloadHelper;
    // 当前显示的歌曲
    public SongInfo songInfo;
    // 切换tab移动的横线
    public View tabBorder;
    // pager容器
    public ViewPager viewPager;
    // 地区榜单tab
    public TextView areaTab;
    public TextView subTitleView;
    public RecyclerView recyclerView;
    public ProgressBar loadingBar;
    public View noSongLayout;
    public TabSongListAdapter adapter;
    /**
     * Read only when no SongInfo extra is present. It is reused by onSuccess to retry the lookup
     * as a chorus song.
     */
    public int songId;
    /**
     * 来源
     * <br/>0：普通； 1：ktv mode
     * */
    public int fromType;
    /**
     * When true, setupTabs builds a single recommendation page, even for a song that is not a
     * chorus.
     */
    public boolean fromChorusSearch;

    /**
     * The shared SongDataMgr instance. This activity registers with it in initContent and
     * onSuccess, and unregisters in releaseData.
     */
    public     SongDataMgr    dataMgr;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_song_info);

		Intent intent = getIntent();
        dataMgr = SongDataMgr.getInstance();
        if (null != intent) {
            // key_from_type takes precedence; the boolean isFromKtv is only a fallback. For
            // example, isFromKtv=true with no key_from_type gives fromType 1.
            if (intent.hasExtra("key_from_type")) {
                fromType = intent.getIntExtra("key_from_type", 0);
            } else {
                fromType = intent.getBooleanExtra("isFromKtv",
                        false) ? 1 : 0;
            }
        }
        LogUtils.logPrint("SongInfoActivity", "D--------->" + fromType);
        // When a SongInfo is passed in, no network request is made and the tabs are built
        // directly.
        songInfo = intent.getParcelableExtra("songInfo");
        fromChorusSearch = intent.getBooleanExtra("isFromChorusSearch", false);
        if (songInfo == null) {
            this.songId = intent.getIntExtra("songId", -1);
            // A missing extra defaults to -1, so a call with neither a SongInfo nor a positive id
            // closes the screen before any views are looked up.
            if (songId <= 0) {
                finish();
                return;
            }

            // The listener is registered with a filter for the same command before the request is
            // sent, so that command's reply reaches onSuccess or onError.
            if (intent.getBooleanExtra("isChorus", false)) {
                dataMgr.registerListener(this, new DataFilter("song._getChorusMelody"));
                dataMgr.request(new MelodyInfoParser(), "song._getChorusMelody",
                        new String[]{"cmd", "song._getChorusMelody", "id", String.valueOf(songId), "check", "1"});
            } else{
                dataMgr.registerListener(this, new DataFilter("melody._searchById"));
                dataMgr.request(new MelodyInfoParser(), "melody._searchById",
                        new String[]{"cmd", "melody._searchById", "haveNew", "1", "id", String.valueOf(songId)});
            }
        }


        recyclerView = (RecyclerView) findViewById(R.id.list);
        LinearLayoutManagerEx layoutManager = new LinearLayoutManagerEx(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        tabBorder = findViewById(R.id.song_info_tab_border);
        areaTab = (TextView) findViewById(R.id.song_info_radio_area);
        noSongLayout = findViewById(R.id.tips_no_song_layout);
        viewPager = (ViewPager) findViewById(R.id.song_info_viewpager);
        loadingBar = (ProgressBar) findViewById(R.id.loading_pb);
        subTitleView = (TextView) findViewById(R.id.tv_sub_title);

        // Without a SongInfo, the loading bar stays visible until onSuccess or onError hides it.
        if (songInfo != null) {
            setupTabs();
        } else {
            loadingBar.setVisibility(View.VISIBLE);
        }

        ((RadioButton) findViewById(R.id.song_info_radio_area)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.song_info_radio_friend)).setOnCheckedChangeListener(this);

        // An entry from an event blanks both the screen title and the area tab label.
        if (intent.getBooleanExtra("fromEvent", false)) {
            setTitle("");
            areaTab.setText("");
        } else {
            setTitle(R.string.song_info);
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the button that becomes checked is handled; the matching uncheck callback from the
        // other button is ignored.
        if (isChecked) {
            int id = buttonView.getId();
            int newPageIndex;
            if (id == R.id.song_info_radio_area) {
                newPageIndex = 0;
            } else if (id == R.id.song_info_radio_friend) {
                newPageIndex = 1;
            } else {
                newPageIndex = 0;
            }

            // The current offset is read through AnimatorProxy when NEEDS_PROXY is set, so the
            // animation starts from where ViewHelper placed the border in setupTabs.
            float current = AnimatorProxy.NEEDS_PROXY ? AnimatorProxy.wrap(tabBorder).getTranslationX() : tabBorder.getTranslationX();
            // The target is the button's left edge plus a quarter of the border width, using
            // integer division. On a 1080 px wide screen the border is 360 px, so a button at left
            // 0 gives 90, the same offset setupTabs sets at start.
            float next = buttonView.getLeft() + tabBorder.getWidth() / 4;
            ObjectAnimator animator = ObjectAnimator.ofFloat(tabBorder, "translationX", current, next);
            animator.setDuration(300);
            animator.start();

            // Index 0 is the area ranking page and index 1 the recommendation page, matching the
            // order of the two-tab array in setupTabs.
            viewPager.setCurrentItem(newPageIndex);
        }
    }

    /**
     * Needs songInfo to be non-null, because its chorus flag and download info are read straight
     * away. It can run a second time when a reply arrives.
     */
    public final void setupTabs() {
        SongInfo info = songInfo;
        Fragment[] fragments;
        // Chorus songs and chorus-search entries get one page: ChorusRecomFragment for a search
        // entry, ChorusRankFragment otherwise.
        if (info.chorus || fromChorusSearch) {
            Fragment fragment;
            if (fromChorusSearch) {// 只有一个tab
                boolean fromEvent = getIntent().getBooleanExtra("fromEvent", false);
                int issue = getIntent().getIntExtra("issue", 0);

                fragment = ChorusRecomFragment.newInstance(info, fromEvent, issue);
                TextView titleTv = (TextView) findViewById(R.id.only_chorus_title_tv);
                titleTv.setText(R.string.chorus_recommend);
            } else {
                boolean fromEvent = getIntent().getBooleanExtra("fromEvent", false);
                int issue = getIntent().getIntExtra("issue", 0);

                fragment = new ChorusRankFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("songInfo", info);
                bundle.putBoolean("fromEvent", fromEvent);
                // issue is put into the arguments only for event entries, so the fragment finds no
                // issue key otherwise.
                if (fromEvent) {
                    bundle.putInt("issue", issue);
                }
                fragment.setArguments(bundle);
            }

            fragments = new Fragment[]{fragment};
            // 只有1个tab
            findViewById(R.id.song_info_radiogroup).setVisibility(View.GONE);
            findViewById(R.id.only_chorus_title_layout).setVisibility(View.VISIBLE);
        } else {
            Fragment fragment1 = ChorusRecomFragment.newInstance(info, getIntent().getBooleanExtra("fromEvent", false),
                    getIntent().getIntExtra("issue", 0));

            boolean fromEvent = getIntent().getBooleanExtra("fromEvent", false);
            int issue = getIntent().getIntExtra("issue", 0);

            Fragment fragment;
            fragment = new AreaRankFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("songInfo", info);
            bundle.putBoolean("fromEvent", fromEvent);
            if (fromEvent) {
                bundle.putInt("issue", issue);
            }
            fragment.setArguments(bundle);

            // Area ranking comes first and recommendation second, which is what onCheckedChanged's
            // indices assume.
            fragments = new Fragment[] {fragment, fragment1};
            tabBorder.setVisibility(View.VISIBLE);
        }

        FragmentArrayPagerAdapter pagerAdapter = new FragmentArrayPagerAdapter(
                getSupportFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both pages alive when the user swipes between them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new SongInfoPageChangeListener(this));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The underline is one third of the screen wide and starts at a quarter of its own width.
        // For example, 720 px gives a width of 240 and an offset of 60.
        int width = metrics.widthPixels / 3;
        tabBorder.getLayoutParams().width = width;
        ViewHelper.setTranslationX(tabBorder, width / 4);

        // 设置列表
        TabSongListAdapter adapter1 = new TabSongListAdapter(this, true, true, fromType, false);
        // 重置下载状态
        DownloadInfo downloadInfo = info.downloadInfo;
        // A song without download info gets an empty one, and a stored progress of 2 is reset to 0
        // before the row is shown.
        if (downloadInfo == null) {
            info.downloadInfo = new DownloadInfo();
        } else if (downloadInfo.progress == 2) {
            downloadInfo.progress = 0;
        }
        if (info != null) {
            adapter1.songList.add(info);
            // The song is the list's only row, so it is reported as inserted at the last position.
            adapter1.notifyItemInserted(adapter1.getItemCount() - 1);
        }
        adapter = adapter1;
        recyclerView.setAdapter(adapter);

        // The previous helper is unregistered first, so a repeated setupTabs call does not leave
        // two helpers listening.
        if (downloadHelper != null) {
            downloadHelper.unregister();
        }
        // The helper is bound to this list and adapter, so download changes are shown in the song
        // row.
        DwnToViewHelper helper = new DwnToViewHelper(recyclerView);
        downloadHelper = helper;
        helper.adapter = adapter;
        downloadHelper.register();
    }

    @Override
    public final void releaseData() {
        if (adapter != null) {
            adapter.release();
        }

        if (downloadHelper != null) {
            downloadHelper.unregister();
        }

        dataMgr.unregisterListener(this);
    }

    @Override
    public final void onSuccess(Object data, String tag) {
        // The loading bar is hidden for every reply, including ones that lead to a retry.
        loadingBar.setVisibility(View.GONE);
        if (data != null) {
            if (data instanceof SongInfo) {
                songInfo = (SongInfo) data;
                // A zero id from the chorus command ends the lookup with a toast. A zero id from
                // the search command triggers one chorus request with the same songId, whose reply
                // comes back here under the chorus tag.
                if (songInfo.id == 0 && "song._getChorusMelody".equals(tag)) {
                    TipHelper.showStringRes(R.string.get_melody_failed, Toast.LENGTH_SHORT);
                } else if (songInfo.id == 0) {// id为0时请求一下是不是合唱
                    dataMgr.registerListener(this, new DataFilter("song._getChorusMelody"));
                    dataMgr.request(new MelodyInfoParser(), "song._getChorusMelody",
                            new String[]{"cmd", "song._getChorusMelody", "id", String.valueOf(songId), "check", "1"});
                } else { // 歌曲存在，可以显示了
                    setupTabs();
                }
            }
        }
    }

    @Override
    public final void onError(String tag, ResponseError error) {
        loadingBar.setVisibility(View.GONE);
        // Code 204036 shows the deleted-song tips with a back button that closes the screen; any
        // other or null error only shows a toast.
        if (error != null && error.code == 204036) {
            // 歌曲不存在
            noSongLayout.setVisibility(View.VISIBLE);
            noSongLayout.findViewById(R.id.tips_layout).setVisibility(View.VISIBLE);
            TextView iconTextView = (TextView) noSongLayout.findViewById(R.id.tips_info_tv);
            iconTextView.setText(R.string.song_is_deleted);
            iconTextView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                    R.drawable.icon_happy_dv), null, null);
            TextView actionTv = (TextView) noSongLayout.findViewById(R.id.tips_action_tv);
            actionTv.setText(R.string.back);
            actionTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            TipHelper.showStringRes(R.string.get_melody_failed, Toast.LENGTH_SHORT);
        }
    }
}
