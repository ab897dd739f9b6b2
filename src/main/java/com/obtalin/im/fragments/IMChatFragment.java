/*
 * Shows one chat with its title and back button, and builds a ChatController that takes the view,
 * record view, emoji layout, uid and name. While resumed, it marks its uid as the current chat in
 * ChatMsgHelper and calls readRecord for it. onDestroyView undoes the controller's registrations.
 * Closing either removes it from the KTV room fragment or finishes the activity.
 */
package com.obtalin.im.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.obtalin.R;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.im.controller.ChatController;
import com.obtalin.im.utils.ChatMsgHelper;
import com.obtalin.im.widget.RecordView;
import com.obtalin.ktv.fragments.KtvIMFragment;

/**
 * One conversation: uid > 0 is a user, -4 the secretary, other uids system lists. Inside a KTV
 * room it sits in the room's chat panel (ktvFragment) instead of its own activity.
 */
public class IMChatFragment extends BaseFragment {
    public interface ActionCallBack {
    }

    public KtvIMFragment ktvFragment;
    public ChatController controller;
    public int uid;

    public static IMChatFragment newInstance(int uid, String name, boolean inKtvRoom) {
        IMChatFragment fragment = new IMChatFragment();
        Bundle args = new Bundle();
        args.putInt("uid", uid);
        args.putString("name", name);
        args.putBoolean("inKtvRoom", inKtvRoom);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_im_chat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        uid = args.getInt("uid");
        String name = args.getString("name");
        // Inside a room, the fragment's own action bar setup is skipped, but the title and back
        // button are still bound.
        if (!args.getBoolean("inKtvRoom")) {
            initActionBar(view);
        }
        TextView title = view.findViewById(R.id.action_title);
        title.setText(name);
        view.findViewById(R.id.action_back).setOnClickListener(v -> close());
        // Example: uid 12 or -4 gets the input bar, while uid 0 or -1 hides it.
        boolean haveInputView = uid > 0 || uid == -4;
        view.findViewById(R.id.chat_bar_layout).setVisibility(haveInputView ? View.VISIBLE : View.GONE);
        RecordView recordView = view.findViewById(R.id.record_view);
        controller = new ChatController(this, view, recordView, view.findViewById(R.id.emoji_layout), uid, name, haveInputView);
        // Tapping the content closes the emoji and other panels when an input bar exists.
        controller.contentClickListener = () -> {
            if (controller.inputBar != null) {
                controller.inputBar.closeEmojiAndPanels();
            }
        };
    }

    public final void close() {
        // With ktvFragment set, the fragment removes itself from the room; otherwise it finishes
        // the host activity, and with neither it does nothing.
        if (ktvFragment != null) {
            FragmentManager fm = ktvFragment.getChildFragmentManager();
            fm.beginTransaction().remove(this).commitAllowingStateLoss();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ChatMsgHelper.instance.chatingUid = uid;
        ChatMsgHelper.instance.readRecord(uid);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared only if the mark is still this uid, so a chat resumed in between keeps its mark.
        if (ChatMsgHelper.instance.chatingUid == uid) {
            ChatMsgHelper.instance.chatingUid = 0;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ChatController c = controller;
        if (c != null) {
            // Each registration made for the controller is undone here, and nulling the field
            // makes a second call skip this block.
            c.eventBus.unregister(c);
            c.activity.unregisterReceiver(c.dateChangeReceiver);
            c.songDataMgr.unregisterListener(c.responseListener);
            if (c.emojiController != null) {
                c.emojiController.release();
            }
            controller = null;
        }
    }
}
