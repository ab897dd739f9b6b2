/*
 * Shows one of two child screens, messages or friends, in two stacked containers and switches
 * between them by toggling visibility from a radio group instead of replacing fragments. The
 * arguments pick the starting tab and whether the screen sits in a KTV room.
 */
package com.obtalin.im.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtalin.R;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.ktv.fragments.KtvIMFragment;

/**
 * Conversations (tab 0) and friends (tab 1), as a screen of its own or inside a KTV room's chat
 * panel (ktvFragment), where chats open in the panel.
 */
public class IMFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    public interface OnActionCallback {
    }

    /**
     * Index 0 is the messages screen in container1, and index 1 is the friends screen in
     * container2.
     */
    public BaseFragment[] fragments;
    public boolean inKtvRoom;
    public KtvIMFragment ktvFragment;
    public View container1;
    public View container2;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_im, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the screen opens on tab 0 and outside a KTV room; any position other
        // than 0 opens the friends tab.
        int position = args != null ? args.getInt("POSITION", 0) : 0;
        inKtvRoom = args != null && args.getBoolean("IS_IN_KTV_ROOM", false);
        container1 = view.findViewById(R.id.container1);
        container2 = view.findViewById(R.id.container2);
        // After recreation the child fragment manager has already restored both children, so they
        // are reused instead of being added a second time.
        BaseFragment existing0 = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.container1);
        BaseFragment existing1 = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.container2);
        if (existing0 != null && existing1 != null) {
            fragments = new BaseFragment[]{existing0, existing1};
        } else {
            fragments = new BaseFragment[]{new MessageFragment(), new IMFriendsFragment()};
            getChildFragmentManager().beginTransaction()
                    .add(R.id.container1, fragments[0])
                    .add(R.id.container2, fragments[1])
                    .commitAllowingStateLoss();
        }
        RadioGroup tabs = view.findViewById(R.id.im_tab_rg);
        // The listener is set before check so the starting tab goes through onCheckedChanged and
        // the containers get their visibility.
        tabs.setOnCheckedChangeListener(this);
        tabs.check(position == 0 ? R.id.im_tab_msg : R.id.im_tab_attention);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Exactly one container is visible: the messages id shows container1, and any other id
        // shows container2.
        boolean messages = checkedId == R.id.im_tab_msg;
        container1.setVisibility(messages ? View.VISIBLE : View.GONE);
        container2.setVisibility(messages ? View.GONE : View.VISIBLE);
    }
}
