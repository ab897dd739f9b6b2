/*
 * Hosts a feed list driven by FeedController, built lazily, with an optional spinner that switches
 * between two feed modes stored in Configure. onAttach reads the refresh and filter flags from the
 * arguments before initLazyView uses them. initLazyView creates the controller, links it to the
 * parent HomeFragment's refresh layout when there is one, and registers on EventBus.
 * onLazyViewDestroyed undoes the registration and destroys the controller. refresh(), event type
 * 2058 and a mode change all scroll the feed to the top.
 */
package com.obtalin.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.component.ultraptr.mvc.ComponentRefreshView;
import com.obtalin.controller.FeedController;
import com.obtalin.event.EventData;
import com.obtalin.util.IRefreshable;
import com.obtalin.util.UiUtils;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

public class FeedFragment extends BaseLazyFragment implements IRefreshable, AdapterView.OnItemSelectedListener {
    /**
     * Null until initLazyView runs, which is why refresh checks it.
     */
    public FeedController feedController;

    /**
     * Defaults apply when the arguments are absent or lack the keys.
     */
    public boolean pullToRefresh = true;
    public Spinner filterSpinner;
    public boolean showFilter = false;

    @Override
    public void refresh() {
        if (feedController != null) {
            feedController.scrollToTop();
        }
    }

    @Override
    public void onLazyViewDestroyed() {
        EventBus.getDefault().unregister(this);
        feedController.destroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed, container, false);
    }

    @Override
    public void initLazyView(@NonNull View fragmentRootView, @Nullable Bundle savedInstanceState) {
        filterSpinner = (Spinner) fragmentRootView.findViewById(R.id.filter_spinner);
        // Hidden unless the filter is enabled; the setup below shows it again.
        filterSpinner.setVisibility(showFilter ? View.VISIBLE : View.GONE);

        feedController = new FeedController();
        feedController.fragment = this;
        feedController.resources = getResources();
        Fragment parentFragment = getParentFragment();
        // A refresh view is wired only when this fragment is nested in a HomeFragment; otherwise
        // the controller gets none.
        if (parentFragment != null && parentFragment instanceof HomeFragment) {
            HomeFragment homeFragment = (HomeFragment) parentFragment;
            ComponentRefreshView componentRefreshView = new ComponentRefreshView(homeFragment.refreshLayout, fragmentRootView
                    .findViewById(R.id.list), fragmentRootView.findViewById(R.id.recom_pull_refresh_view),
                    homeFragment.refreshHandler);
            feedController.refreshView = componentRefreshView;
        }
        // Runs after refreshView is assigned so init can use it.
        feedController.init(fragmentRootView, pullToRefresh);

        if (showFilter) {
            UiUtils.setSpinnerItems(filterSpinner, R.array.feed_filter_options, R.layout.item_single_choice_current);
            // Spinner positions map directly to modes: position 0 is mode 0 and position 1 is mode
            // 1.
            filterSpinner.setSelection(Configure.getInstance().getFeedMode());
            // The listener may fire for the initial selection too; onItemSelected ignores a
            // position that equals the current mode.
            filterSpinner.setOnItemSelectedListener(this);
            filterSpinner.setVisibility(View.VISIBLE);
        }
        // Registered last, and balanced by the unregister in onLazyViewDestroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            pullToRefresh = args.getBoolean("PULL_TO_REFRESH", true);
            showFilter = args.getBoolean("SHOW_FILTER", false);
        }
    }

    /**
     * EventBus calls this on the main thread because of its method name; only type 2058 is acted
     * on, and other types fall through.
     */
    public void onEventMainThread(EventData event) {
        switch (event.type) {
            case 2058: {
                feedController.scrollToTop();
                break;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.logPrint("FeedFragment", "onItemSelected:" + position);
        // The mode is changed and the feed scrolled only when the choice differs: with mode 0,
        // picking position 1 sets mode 1 and scrolls to the top, while picking position 0 does
        // nothing.
        if (position == 0) {
            if (Configure.getInstance().getFeedMode() == 1) {
                Configure.getInstance().setFeedMode(0);
                feedController.scrollToTop();
            }
        } else if (position == 1) {
            if (Configure.getInstance().getFeedMode() == 0) {
                Configure.getInstance().setFeedMode(1);
                feedController.scrollToTop();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Only logs; the stored mode stays unchanged.
        LogUtils.logPrint("FeedFragment", "onNothingSelected");
    }
}
