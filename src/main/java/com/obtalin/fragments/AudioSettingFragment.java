/*
 * Hosts the tuning panel: a TabLayout over a pager whose pages depend on the host activity, shown
 * and hidden with slide animations. It creates the general page and hands it voiceMoveListener,
 * which must be set before onViewCreated. setMusicHidden and showPanel reach into that page
 * afterwards. It registers with EventBus once the pager exists and unregisters when the view is
 * destroyed, so it can re-measure the pager when the electronic sound page changes height.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.activity.SingSongActivity;
import com.obtalin.activity.SongEditActivity;
import com.obtalin.component.WrapContentViewPager;
import com.obtalin.event.ShowEvent;
import com.obtalin.template.OnChangedListener;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import com.obtalin.listeners.AudioPanelToggleListener;
import com.obtalin.listeners.PageShownListener;
import com.obtalin.listeners.TitledFragmentPagerAdapter;

/**
 * 调音主界面
 */
public class AudioSettingFragment extends BaseFragment {
    /** 基础信息设置*/
    public AudioSettingCommonFragment commonFragment;
    public WrapContentViewPager viewPager;
    public ImageView moveButton;
    public OnChangedListener<Integer, Integer> voiceMoveListener = null;

    /**
     * Stores the flag so a page built later uses it, and also applies it right away when the
     * general page's view already exists.
     */
    public void setMusicHidden(boolean musicHidden) {
        if(commonFragment != null) {
            commonFragment.musicHidden = musicHidden;
            if(commonFragment.getView() != null) {
                View musicLayout = commonFragment.findViewOrNull(R.id.ll_music);
                musicLayout.setVisibility(commonFragment.musicHidden ? View.GONE : View.VISIBLE);
                View pitchLayout = commonFragment.findViewOrNull(R.id.ll_pitch);
                pitchLayout.setVisibility(commonFragment.musicHidden ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Needs the fragment's view to exist; before onCreateView, getView is null.
     */
    public int getPanelVisibility() {
        return getView().getVisibility();
    }

    /**
     * Re-reads the stored tone so the stepper text matches Configure each time the panel opens,
     * then shows the panel and slides it in.
     */
    public void showPanel() {
        if(commonFragment != null) {
            int tone = Configure.getInstance().getRecordMusicTone();
            LogUtils.logPrint("AudioSettingCommonFragment", "");
            commonFragment.updateToneText(tone);
        }
        getView().setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_in);
        getView().startAnimation(anim);
    }

    /**
     * The view is set to GONE only when the animation ends, so the slide-out stays visible while
     * it runs.
     */
    public void dismiss() {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getView().setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        getView().startAnimation(anim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_setting, container, false);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * greenrobot EventBus delivers onEventMainThread on the main thread. Type 2122 comes from the
     * electronic sound page's setSeniorVisible, and requestLayout lets the wrap-content pager
     * measure its new height.
     */
    public void onEventMainThread(ShowEvent event) {
        if (event.type == 2122) {
            if (viewPager != null) {
                viewPager.requestLayout();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        moveButton = (ImageView) findViewInRoot(R.id.iv_move_setting);
        moveButton.setOnClickListener(new AudioPanelToggleListener(this));

        FragmentActivity activity = getActivity();
        // Titles and pages are added under the same conditions, so their indexes line up.
        // SingSongActivity gets general, reverb and source; SongEditActivity gets general, reverb
        // and electronic sound; any other host gets all four.
        boolean isRecord = activity instanceof SingSongActivity;
        boolean isEdit = activity instanceof SongEditActivity;
        //初始化界面
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.audio_setting_common));
        titles.add(getString(R.string.record_reverb));
        if(!isRecord) {
            titles.add(getString(R.string.audio_setting_esound));
        }
        if(!isEdit) {
            titles.add(getString(R.string.audio_setting_source));
        }
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        commonFragment = new AudioSettingCommonFragment();
        // The listener is copied once here, so assigning voiceMoveListener later does not reach
        // the general page.
        commonFragment.voiceMoveListener = voiceMoveListener;
        fragments.add(commonFragment);
        fragments.add(new AudioSettingReverberFragment());
        if(!isRecord) {
            fragments.add(new AudioSettingESoundFragment());
        }
        if(!isEdit) {
            fragments.add(new AudioSettingSourceFragment());
        }

        viewPager = (WrapContentViewPager) findViewOrNull(R.id.viewPager);
        TabLayout tabLayout = (TabLayout) findViewOrNull(R.id.tabLayout);
        TitledFragmentPagerAdapter adapter = new TitledFragmentPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // Keeping as many offscreen pages as there are pages keeps every page's view alive while
        // switching tabs, so their widgets are not rebuilt.
        viewPager.setOffscreenPageLimit(fragments.size());

        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // Gets the same fragment list as the adapter, so page positions match list indexes.
        viewPager.addOnPageChangeListener(new PageShownListener(fragments));

        // Registers only after viewPager is assigned, so a 2122 event always finds the pager.
        EventBus.getDefault().register(this);
    }
}
