/*
 * Hosts an IMFragment inside a height-limited frame for use in a KTV room. onViewCreated reuses
 * the child IMFragment found under the tag "IMFragment" or adds a new one with arguments, and
 * gives it a back-reference to this fragment. Pressing back or tapping autoSizeView both lead to
 * dismissFragment. That method hides the friends-search keyboard, removes this fragment, then
 * notifies dismissCallback.
 */
package com.obtalin.ktv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obtalin.R;
import com.obtalin.component.LimitHeightFrameLayout;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.im.fragments.IMChatFragment;
import com.obtalin.im.fragments.IMFragment;
import com.obtalin.im.fragments.IMFriendsFragment;
import com.obtalin.util.UiUtils;
import com.obtalin.util.Util;

import app.ui.listeners.DialogDismissListener;

public class KtvIMFragment extends BaseFragment implements IMFragment.OnActionCallback, IMChatFragment.ActionCallBack {

    public View autoSizeView;
    public View bottomGapView;
    public IMFragment imFragment;
    public LimitHeightFrameLayout contentLayout;
    public View navGapView;
    /**
     * Told about dismissal with a null argument after this fragment's removal has been committed.
     */
    public DialogDismissListener dismissCallback;
    public boolean pendingDismiss = false;

    /**
     * Returns true after dismissing, so the back press is consumed here.
     */
    @Override
    public final boolean shouldInterceptBack() {
        dismissFragment();
        return true;
    }

    public final void dismissFragment() {
        // The code expects index 1 of imFragment.fragments to hold an IMFriendsFragment; the cast
        // fails if any other type is there.
        if (null != imFragment.fragments) {
            IMFriendsFragment friendsFragment = (IMFriendsFragment) imFragment.fragments[1];
            friendsFragment.hideKeyboard(friendsFragment.searchEdit);
        }

        FragmentManager fragmentManager = this.getFragmentManager();
        if (null != fragmentManager) {
            // commitAllowingStateLoss lets the removal go through even after the host's state has
            // been saved, where commit would throw.
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        }

        if (null != dismissCallback) {
            dismissCallback.onDismiss(null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ktv_im, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        this.autoSizeView = rootView.findViewById(R.id.auto_size_view);
        this.bottomGapView = rootView.findViewById(R.id.bottom_gap_view);
        navGapView = rootView.findViewById(R.id.nav_gap_view);
        this.contentLayout = rootView.findViewById(R.id.content_layout);

        // The chat area is capped at 0.8 times the screen width; for example, a screen 1080 px
        // wide gives a cap of 864 px.
        int maxHeight = (int)(Util.getScreenWidth() * 0.8f);
        contentLayout.setMaxHeight(maxHeight);

        Bundle bundle = new Bundle();
        // These arguments are applied only to a newly created IMFragment; a restored one keeps the
        // arguments it was saved with.
        bundle.putInt("POSITION", 0);
        bundle.putBoolean("IS_IN_KTV_ROOM", true);


        FragmentManager childFragmentManager = getChildFragmentManager();
        // Looking the child up by tag first keeps a second IMFragment from being added after the
        // fragment is recreated.
        IMFragment restoredFragment = (IMFragment) childFragmentManager.findFragmentByTag("IMFragment");
        imFragment = null != restoredFragment ? restoredFragment : new IMFragment();
        if (null == restoredFragment) {
            imFragment.setArguments(bundle);
        }
        // The back-reference is set on both new and restored instances, because a restored one
        // does not carry it over.
        imFragment.ktvFragment = this;

        if (null == restoredFragment) {
            FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.content_layout, imFragment, "IMFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }

        // Tapping the area outside the content closes the whole fragment.
        this.autoSizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFragment();
            }
        });

        UiUtils.applyInsetPadding(navGapView);

    }
}
