/*
 * Adapts the contact screen for sharing to friends. The title defaults to the invite-friends
 * string and can be replaced by a "title" argument read in onCreate. initFragments builds the
 * friends list and a message list flagged with "isForSendMsg", and onCreateView hides the
 * add-friend and music-playing views.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtalin.R;
import com.obtalin.im.fragments.IMFriendsFragment;
import com.obtalin.im.fragments.MessageFragment;

//分享好友
public class ShareContactFragment extends ContactFragment {
    public int titleRes = R.string.invite_friends;

    @Override
    public final int getMessageTitleRes() {
        return R.string.last_time;
    }

    @Override
    public final int getTitleRes() {
        return titleRes;
    }

    @Override
    public final void initFragments() {
        imFriendsFragment = IMFriendsFragment.newInstance(1, getArguments());
        Bundle arguments = getArguments();
        MessageFragment fragment = new MessageFragment();
        // When arguments exist, the same Bundle gets the flag; otherwise a new Bundle is created,
        // so the message list always receives it.
        if (null == arguments) {
            arguments = new Bundle();
        }
        arguments.putBoolean("isForSendMsg", true);
        fragment.setArguments(arguments);
        messageFragment = fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The containsKey check keeps the default title when no "title" argument is present.
        if (getArguments() != null && getArguments().containsKey("title")) {
            titleRes = getArguments().getInt("title", R.string.invite_friends);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.im_friend_add).setVisibility(View.GONE);
        view.findViewById(R.id.music_playing).setVisibility(View.GONE);
        return view;
    }
}
